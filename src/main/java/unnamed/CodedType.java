package unnamed;

// A constant identified by a numeric code.
public class CodedType {
    public final int value;

    public CodedType(int value) {
        this.value = value;
    }
}
