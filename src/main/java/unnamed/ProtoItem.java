package unnamed;

// The element type of ProtoMessage's repeated items field.
public final class ProtoItem {
}
