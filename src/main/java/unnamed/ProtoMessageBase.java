package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base of the generated lite messages: each class registers its default instance, and dispatch
 * answers the numbered requests (5 makes a builder).
 */
public abstract class ProtoMessageBase {
    private static final Map<Class<?>, ProtoMessageBase> DEFAULTS = new ConcurrentHashMap<>();

    public static void registerDefault(Class<?> type, ProtoMessageBase instance) {
        DEFAULTS.put(type, instance);
    }

    public abstract Object dispatch(int method);

    public Object createBuilder() {
        return dispatch(5);
    }
}
