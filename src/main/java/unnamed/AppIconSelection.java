package unnamed;

import android.app.Activity;

// The app icon the user picked is switched when the user leaves; switcher holds the AppIconSwitcher.
public final class AppIconSelection {
    public final Activity activity;
    public boolean leaving;
    public final LazyValue switcher;

    public AppIconSelection(Activity activity) {
        this.activity = activity;
        this.switcher = new LazyValue(() -> new AppIconSwitcher(activity));
    }
}
