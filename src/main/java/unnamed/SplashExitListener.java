package unnamed;

import android.window.SplashScreenView;

// Removes the system splash screen as soon as it may exit; the window background already shows the theme colour.
public final class SplashExitListener implements android.window.SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
