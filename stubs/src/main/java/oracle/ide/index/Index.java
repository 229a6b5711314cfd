/* Stand-in for the host IDE's file index (oracle.ide.index.Index), written from this project's calls. */
package oracle.ide.index;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import oracle.ide.index.task.BackgroundTask;
import oracle.ide.model.Project;
import oracle.ide.net.URLFactory;

/**
 * The index of a project's files. The stand-in indexes nothing ahead: each query walks the
 * project's directory (the project URL if it is a directory, else the directory holding it).
 */
public class Index {
  private final Project m_project;

  Index(Project project) {
    m_project = project;
  }

  /**
   * The URLs of the project's regular files matching the criteria ("file.extension": the name
   * ends with it), sorted by path.
   */
  public BackgroundTask<URL[]> query(final QueryCriteria criteria) {
    return new BackgroundTask<URL[]>(new Callable<URL[]>() {
      public URL[] call() throws IOException {
        List<URL> urls = new ArrayList<URL>();
        File dir = getProjectDirectory();
        final String extension = criteria.get("file.extension");
        if (dir != null && dir.isDirectory()) {
          try (Stream<Path> files = Files.walk(dir.toPath())) {
            files.filter(p -> Files.isRegularFile(p))
              .filter(p -> extension == null || p.getFileName().toString().endsWith(extension))
              .sorted().forEach(p -> urls.add(URLFactory.newFileURL(p.toFile())));
          }
        }
        return urls.toArray(new URL[urls.size()]);
      }
    }).start();
  }

  private File getProjectDirectory() {
    URL url = m_project == null ? null : m_project.getURL();
    if (url == null || !"file".equals(url.getProtocol())) {
      return null;
    }
    try {
      File file = new File(url.toURI());
      return file.isDirectory() ? file : file.getParentFile();
    } catch (URISyntaxException e) {
      return null;
    }
  }

  /** Gives the index back; nothing is held. */
  public void release() {
  }
}
