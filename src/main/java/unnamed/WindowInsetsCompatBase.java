/*
 * Holds the owning builder and the platform WindowInsets that a version-specific subclass reads.
 * Subclasses answer inset queries by a type mask, with or without visibility, report whether the
 * given types are visible, and copy root view bounds. WindowInsetsCompatBuilder.create calls
 * copyRootViewBounds on its impl only when it is given a view.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

// The version-specific part of WindowInsetsCompatBuilder, reading the platform insets it wraps.
public abstract class WindowInsetsCompatBase {
    public final WindowInsetsCompatBuilder compat;
    public final WindowInsets platformInsets;

    public WindowInsetsCompatBase(WindowInsetsCompatBuilder compat, WindowInsets platformInsets) {
        this.compat = compat;
        this.platformInsets = platformInsets;
    }

    public abstract Insets getInsetsIgnoringVisibility(int types);

    public abstract Insets getInsets(int types);

    public abstract void copyRootViewBounds(View view);

    public abstract boolean isVisible(int types);
}
