/* Stand-in for the host IDE's URL file system (oracle.ide.net), written from this project's calls. Works on local file: URLs
   through java.io/java.nio; other URLs are read through the JDK's URL connections and count as not local. */
package oracle.ide.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public class URLFileSystem {
  private static File toFile(URL url) {
    if (!isLocal(url)) {
      return null;
    }
    try {
      return new File(url.toURI());
    } catch (URISyntaxException | IllegalArgumentException e) {
      return new File(url.getPath());
    }
  }

  public static boolean isLocal(URL url) {
    return url != null && "file".equalsIgnoreCase(url.getProtocol());
  }

  public static boolean isValid(URL url) {
    if (url == null) {
      return false;
    }
    try {
      File file = toFile(url);
      if (file != null) {
        Paths.get(file.getPath());
      }
      return true;
    } catch (InvalidPathException e) {
      return false;
    }
  }

  public static boolean exists(URL url) {
    File file = toFile(url);
    return file != null && file.exists();
  }

  public static boolean canRead(URL url) {
    File file = toFile(url);
    return file != null && file.canRead();
  }

  public static boolean isRegularFile(URL url) {
    File file = toFile(url);
    return file != null && file.isFile();
  }

  public static InputStream openInputStream(URL url) throws IOException {
    File file = toFile(url);
    return file != null ? new FileInputStream(file) : url.openStream();
  }

  /** Opens the file for writing, making its folders first. */
  public static OutputStream openOutputStream(URL url) throws IOException {
    File file = toFile(url);
    if (file == null) {
      throw new IOException("Cannot write to " + url);
    }
    File dir = file.getParentFile();
    if (dir != null) {
      dir.mkdirs();
    }
    return new FileOutputStream(file);
  }

  /** Writes the stream's bytes to the URL. */
  public static void copy(InputStream in, URL url) throws IOException {
    try (OutputStream out = openOutputStream(url)) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) > 0; ) {
        out.write(buf, 0, n);
      }
    }
  }

  /** The folder holding the URL, ending with '/', or null at the root. */
  public static URL getParent(URL url) {
    String path = url == null ? null : url.getPath();
    if (path == null || path.length() <= 1) {
      return null;
    }
    int end = path.endsWith("/") ? path.length() - 1 : path.length();
    int slash = path.lastIndexOf('/', end - 1);
    return slash < 0 ? null : URLFactory.newURL(url, path.substring(0, slash + 1));
  }

  /** The last segment of the path, e.g. "a.xqy". */
  public static String getFileName(URL url) {
    String path = url.getPath();
    if (path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return path.substring(path.lastIndexOf('/') + 1);
  }

  /** The file name without its suffix, e.g. "a" for "a.xqy". */
  public static String getName(URL url) {
    String name = getFileName(url);
    int dot = name.lastIndexOf('.');
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /** The suffix with its dot, e.g. ".xqy", or "" when the file name has none. */
  public static String getSuffix(URL url) {
    String name = getFileName(url);
    int dot = name.lastIndexOf('.');
    return dot >= 0 ? name.substring(dot) : "";
  }

  public static URL ensureSuffix(URL url, String suffix) {
    if (url == null || url.getPath().endsWith(suffix)) {
      return url;
    }
    return URLFactory.newURL(url, getFileName(url) + suffix);
  }

  public static String getPlatformPathName(URL url) {
    File file = toFile(url);
    return file != null ? file.getPath() : url == null ? null : url.toString();
  }

  public static URL canonicalize(URL url) {
    File file = toFile(url);
    if (file == null) {
      return url;
    }
    try {
      String path = file.getCanonicalPath();
      return url.getPath().endsWith("/") ? URLFactory.newDirURL(path) : URLFactory.newFileURL(path);
    } catch (IOException e) {
      return url;
    }
  }

  public static boolean equals(URL a, URL b) {
    if (a == null || b == null) {
      return a == b;
    }
    File fa = toFile(a), fb = toFile(b);
    if (fa != null && fb != null) {
      return fa.getAbsoluteFile().toPath().normalize().equals(fb.getAbsoluteFile().toPath().normalize());
    }
    return a.toString().equals(b.toString());
  }

  /** True when url lies in (or is) the folder base. */
  public static boolean isBaseURLFor(URL base, URL url) {
    if (base == null || url == null || !sameRoot(base, url)) {
      return false;
    }
    String basePath = base.getPath().endsWith("/") ? base.getPath() : base.getPath() + "/";
    String path = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
    return path.startsWith(basePath);
  }

  private static boolean sameRoot(URL a, URL b) {
    // file:/x and file:///x (null and empty authority) share a root
    return a.getProtocol().equalsIgnoreCase(b.getProtocol())
        && (a.getAuthority() == null ? "" : a.getAuthority()).equals(b.getAuthority() == null ? "" : b.getAuthority());
  }

  /**
   * The spec that, resolved against base, gives url: relative to base's folder (base itself when it ends with '/'),
   * with "../" where needed, e.g. file:/a/b/lib.xqy against file:/a/c/main.xqy gives "../b/lib.xqy".
   * The whole url when the two differ in protocol or authority.
   */
  public static String toRelativeSpec(URL url, URL base) {
    if (url == null) {
      return null;
    }
    if (base == null || !sameRoot(url, base)) {
      return url.toString();
    }
    String basePath = base.getPath();
    String[] baseDirs = split(basePath.substring(0, basePath.lastIndexOf('/') + 1));
    String path = url.getPath();
    int slash = path.lastIndexOf('/');
    String[] dirs = split(path.substring(0, slash + 1));
    int common = 0;
    while (common < baseDirs.length && common < dirs.length && baseDirs[common].equals(dirs[common])) {
      common++;
    }
    StringBuilder sb = new StringBuilder();
    for (int i = common; i < baseDirs.length; i++) {
      sb.append("../");
    }
    for (int i = common; i < dirs.length; i++) {
      sb.append(dirs[i]).append('/');
    }
    return sb.append(path.substring(slash + 1)).toString();
  }

  private static String[] split(String dir) {
    String trimmed = dir.replaceAll("^/+|/+$", "");
    return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
  }
}
