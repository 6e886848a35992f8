package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function whose behaviour is picked by kind.
 */
public final class SerializerFactory implements Function1 {
    public final int kind;

    public SerializerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // One byte as two lowercase hex digits
                return String.format("%02x", (Byte) value);
            case 23: {
                // The GL extension check: true when the space-separated extension names offer a
                // renderable 16-bit float colour buffer, which the HDR output surface needs
                java.util.List<String> names = java.util.Arrays.asList(((String) value).trim().split("\\s+"));
                return names.contains("GL_EXT_color_buffer_half_float") || names.contains("GL_EXT_color_buffer_float");
            }
            case 5:
                // The base directory as its ordinal, and back
                return ((DirectoryConfig) value).ordinal();
            case 6:
                return DirectoryConfig.values()[(Integer) value];
            default:
                throw new IllegalArgumentException("SerializerFactory kind " + this.kind);
        }
    }
}
