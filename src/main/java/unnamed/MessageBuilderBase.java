package unnamed;

// Builder of a lite message: keeps the default instance and a fresh mutable instance (dispatch 4).
public abstract class MessageBuilderBase {
    public final ProtoMessageBase defaultInstance;
    public final ProtoMessageBase instance;

    protected MessageBuilderBase(ProtoMessageBase defaultInstance) {
        this.defaultInstance = defaultInstance;
        this.instance = (ProtoMessageBase) defaultInstance.dispatch(4);
    }
}
