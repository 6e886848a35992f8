// Stand-in for the native libass subtitle renderer (libass cannot be had here): a plain object
// that lets CapabilityProbe case 2 make its instance.
package com.beldevex.plezy.libass;

public final class Ass {
}
