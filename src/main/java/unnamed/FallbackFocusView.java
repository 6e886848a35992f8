package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

// A 1x1 focusable view inside the Flutter view, so D-pad focus on TV always has a target there.
public final class FallbackFocusView extends View {
    public FallbackFocusView(Context context, Activity activity, ViewGroup host) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
