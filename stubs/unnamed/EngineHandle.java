/*
 * Stand-in for the Flutter engine (not served): the engine, with its Dart executor and the
 * plugins registered on it by class.
 */
package unnamed;

import java.util.HashMap;

public final class EngineHandle {
    public final DartExecutorHandle dartExecutor = new DartExecutorHandle();
    public final PluginRegistry pluginRegistry = new PluginRegistry();

    public static final class PluginRegistry {
        public final HashMap<Class<?>, EnginePlugin> plugins = new HashMap<>();
    }
}
