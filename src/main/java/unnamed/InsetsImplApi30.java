/*
 * Answers window-inset queries by delegating to the platform WindowInsets that the base class
 * holds as platformInsets. Each compat type mask is converted with InsetsTypes.toPlatform, and
 * each platform result is wrapped with Insets.of.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public class InsetsImplApi30 extends WindowInsetsCompatBase {
    public static final WindowInsetsCompatBuilder CONSUMED;

    static {
        // Shared instance built around the platform's WindowInsets.CONSUMED constant.
        CONSUMED = WindowInsetsCompatBuilder.create(WindowInsets.CONSUMED, null);
    }

    public InsetsImplApi30(WindowInsetsCompatBuilder windowInsetsCompat, WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public Insets getInsetsIgnoringVisibility(int i) {
        return Insets.of(this.platformInsets.getInsetsIgnoringVisibility(InsetsTypes.toPlatform(i)));
    }

    @Override
    public Insets getInsets(int i) {
        return Insets.of(this.platformInsets.getInsets(InsetsTypes.toPlatform(i)));
    }

    @Override
    public void copyRootViewBounds(View view) {
    }

    @Override
    public boolean isVisible(int i) {
        return this.platformInsets.isVisible(InsetsTypes.toPlatform(i));
    }
}
