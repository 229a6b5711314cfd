/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

import oracle.ide.model.Project;
import oracle.ide.model.TextNode;

/**
 * A usage in a text node. The refactoring releases each entry when it is done with it.
 */
public class UsageEntry extends BaseUsageEntry {
  public static final UsageType TYPE_USAGE = UsageType.USAGE;

  private final ValidityType m_validity;
  private boolean m_released;

  public UsageEntry(Project project, TextNode node, int offset, int length, UsageType type, ValidityType validity) {
    super(project, node, offset, length, type);
    m_validity = validity;
  }

  public ValidityType getValidity() {
    return m_validity;
  }

  public boolean isReleased() {
    return m_released;
  }

  public void release() {
    m_released = true;
  }
}
