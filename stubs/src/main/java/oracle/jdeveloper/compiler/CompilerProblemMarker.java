/* Stand-in for the host IDE's compiler problem marker (oracle.jdeveloper.compiler.CompilerProblemMarker), written from this project's calls. */
package oracle.jdeveloper.compiler;

import oracle.ide.markers.ProblemMarker;

/**
 * A problem reported by a compiler: severity, description and offset in the file.
 */
public class CompilerProblemMarker implements ProblemMarker {
  private int m_severity;
  private String m_description;
  private int m_offset;

  public CompilerProblemMarker() {
  }

  public void severity(int severity) {
    m_severity = severity;
  }

  public void description(String description) {
    m_description = description;
  }

  public void offset(int offset) {
    m_offset = offset;
  }

  public String toString() {
    String kind = m_severity == Severity.ERROR.value ? "Error" : m_severity == Severity.WARNING.value ? "Warning" : "Info";
    return kind + " at offset " + m_offset + ": " + m_description;
  }
}
