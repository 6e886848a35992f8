/*
 * Stand-in for the Flutter engine (not served): a plugin attached to the engine.
 */
package unnamed;

public interface EnginePlugin {
}
