/*
 * A Consumer whose action depends on the kind fixed at construction. Kind 1 hands the value as a
 * URL to MimeTypesFactory.a, and every other kind stops the value as a Process.
 */
package unnamed;

import java.net.URL;
import java.util.function.Consumer;

import org.apache.tika.mime.MimeTypesFactory;

public final class DispatchConsumer implements Consumer {
   public final int kind;

   public DispatchConsumer(int kind) {
      this.kind = kind;
   }

   @Override
   public final void accept(Object value) {
      switch (this.kind) {
         case 0 -> {
            ProcessUtils.stop((Process)value);
         }
         case 1 -> {
            MimeTypesFactory.a((URL)value);
         }
         // Any kind other than 0 or 1 behaves like 0, so the value must be a Process or the cast
         // throws ClassCastException.
         default -> {
            ProcessUtils.stop((Process)value);
         }
      }

   }
}
