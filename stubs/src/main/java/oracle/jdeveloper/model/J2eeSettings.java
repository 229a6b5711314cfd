/* Stand-in for the host IDE's web project settings (oracle.jdeveloper.model.J2eeSettings), written from this project's calls. */
package oracle.jdeveloper.model;

import java.net.URL;

import oracle.ide.model.Project;
import oracle.ide.net.URLFactory;

/**
 * The web settings of a project.
 */
public class J2eeSettings {
  private final Project m_project;

  private J2eeSettings(Project project) {
    m_project = project;
  }

  public static J2eeSettings getInstance(Project project) {
    return new J2eeSettings(project);
  }

  /** The project's directory (the stand-in's projects have no separate web root). */
  public URL getHtmlRootDirectory() {
    URL url = m_project == null ? null : m_project.getURL();
    if (url == null || url.getPath().endsWith("/")) {
      return url;
    }
    return URLFactory.newURL(url, ".");
  }
}
