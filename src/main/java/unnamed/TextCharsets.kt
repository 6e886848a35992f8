/*
 * Exposes the UTF-8 Charset as a static field for Java callers.
 */
package unnamed

import java.nio.charset.Charset

object TextCharsets {
    @JvmField val UTF_8: Charset = Charsets.UTF_8
}
