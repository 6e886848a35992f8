/*
 * Builder type for ProtoMessage, returned by its newBuilder and dispatch methods, that adds
 * nothing to MessageBuilderBase.
 */
package unnamed;

public final class MessageWrapper extends MessageBuilderBase {
   public MessageWrapper(ProtoMessageBase message) {
      super(message);
   }
}
