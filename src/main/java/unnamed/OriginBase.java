package unnamed;

// Base of the holders that name where a value came from.
public abstract class OriginBase {
}
