/*
 * Stand-in for the Flutter engine (not served): the activity that hosts the engine. onCreate
 * makes the engine, shows an empty Flutter view and calls the engine hook,
 * configureFlutterEngine, as Flutter does when the engine is made; onDestroy drops the engine.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public class FlutterHostActivity extends Activity {
    public static final int FLUTTER_VIEW_ID = View.generateViewId();
    public final Delegate delegate = new Delegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EngineHandle engine = new EngineHandle();
        delegate.engine = engine;
        FrameLayout flutterView = new FrameLayout(this);
        flutterView.setId(FLUTTER_VIEW_ID);
        flutterView.setFocusable(true);
        setContentView(flutterView);
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(EngineHandle engine) {
    }

    @Override
    protected void onDestroy() {
        delegate.engine = null;
        super.onDestroy();
    }

    public static final class Delegate {
        public EngineHandle engine;
    }
}
