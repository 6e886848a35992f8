package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function whose behaviour is picked by kind.
 */
public final class MappingFunction implements Function1 {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 7: {
                // One Dolby Vision decoder for the log: name(type, profiles [..], software)
                DecoderInfo info = (DecoderInfo) value;
                return info.name + "(" + info.mimeType + ", profiles " + info.profiles + (info.softwareOnly ? ", software)" : ")");
            }
            case 16:
                // A task status as its ordinal, and back
                return ((TaskStatus) value).ordinal();
            case 17:
                return TaskStatus.values()[(Integer) value];
            case 20:
                // Which updates a task sends as its ordinal, and back
                return ((Updates) value).ordinal();
            case 21:
                return Updates.values()[(Integer) value];
            default:
                throw new IllegalArgumentException("MappingFunction kind " + this.kind);
        }
    }
}
