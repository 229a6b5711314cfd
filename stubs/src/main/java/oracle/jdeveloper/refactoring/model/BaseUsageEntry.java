/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

import java.net.URL;

import oracle.ide.model.Project;
import oracle.ide.model.TextNode;

/**
 * A usage found by a refactoring search: a range of a text node.
 */
public abstract class BaseUsageEntry {
  public enum UsageType {
    USAGE, DECLARATION
  }

  public enum ValidityType {
    VALID, IGNORE
  }

  private final Project m_project;
  private final TextNode m_node;
  private final int m_offset;
  private final int m_length;
  private final UsageType m_type;

  protected BaseUsageEntry(Project project, TextNode node, int offset, int length, UsageType type) {
    m_project = project;
    m_node = node;
    m_offset = offset;
    m_length = length;
    m_type = type;
  }

  public Project getProject() {
    return m_project;
  }

  public TextNode getNode() {
    return m_node;
  }

  public URL getURL() {
    return m_node.getURL();
  }

  public int getOffset() {
    return m_offset;
  }

  public int getLength() {
    return m_length;
  }

  public UsageType getUsageType() {
    return m_type;
  }
}
