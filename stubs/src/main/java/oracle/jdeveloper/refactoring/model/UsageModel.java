/* Stand-in for the host IDE's refactoring framework (oracle.jdeveloper.refactoring), written from this project's calls. */
package oracle.jdeveloper.refactoring.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.ide.model.Node;

/**
 * The usages found by a refactoring search, in the order found.
 */
public class UsageModel {
  private final List<BaseUsageEntry> m_entries = new ArrayList<BaseUsageEntry>();

  public UsageModel() {
  }

  public void addUsageEntry(UsageEntry entry) {
    m_entries.add(entry);
  }

  public List<BaseUsageEntry> getUsageEntries() {
    return Collections.unmodifiableList(m_entries);
  }

  /** The nodes holding usages, each once, in the order first found. */
  public Node[] getDistinctNodes() {
    Set<Node> nodes = new LinkedHashSet<Node>();
    for (BaseUsageEntry entry : m_entries) {
      nodes.add(entry.getNode());
    }
    return nodes.toArray(new Node[nodes.size()]);
  }
}
