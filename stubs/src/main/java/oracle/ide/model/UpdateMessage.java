/* Stand-in for the host IDE's update message sent to observers (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public class UpdateMessage {
  private final int mMessageId;

  public UpdateMessage(int messageId) {
    mMessageId = messageId;
  }
}
