/*
 * Two public constants, ENUM and INSTANCE_B, separate instances that both carry the value 19.
 */
package unnamed;

public final class TypeConstants extends CodedType {
   public static final TypeConstants ENUM = new TypeConstants(19);
   public static final TypeConstants INSTANCE_B = new TypeConstants(19);

   public TypeConstants(int value) {
      super(value);
   }
}
