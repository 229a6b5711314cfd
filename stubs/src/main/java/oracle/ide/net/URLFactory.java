/* Stand-in for the host IDE's URL factory (oracle.ide.net), written from this project's calls. Malformed input gives null. */
package oracle.ide.net;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class URLFactory {
  /** Lets URLs of protocols the JDK has no handler for (the host's own ones) be made; they cannot be opened. */
  private static final URLStreamHandler NO_HANDLER = new URLStreamHandler() {
    protected URLConnection openConnection(URL u) throws IOException {
      throw new IOException("No handler for " + u);
    }
  };

  public static URL newURL(String spec) {
    if (spec == null) {
      return null;
    }
    try {
      return new URL(spec);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static URL newURL(URL base, String spec) {
    try {
      return new URL(base, spec);
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static URL newURL(String protocol, String path) {
    if (protocol == null || path == null) {
      return null;
    }
    try {
      return new URL(protocol, "", path);
    } catch (MalformedURLException e) {
      try {
        return new URL(protocol, "", -1, path, NO_HANDLER);
      } catch (MalformedURLException e2) {
        return null;
      }
    }
  }

  /** A file: URL of the path as given, with '/' separators and a leading '/'; a relative path is not made absolute. */
  public static URL newFileURL(String path) {
    if (path == null) {
      return null;
    }
    path = path.replace(File.separatorChar, '/');
    return newURL("file", path.startsWith("/") ? path : "/" + path);
  }

  public static URL newFileURL(File file) {
    return file == null ? null : newFileURL(file.getAbsolutePath());
  }

  public static URL newDirURL(String path) {
    return path == null ? null : ensureSlash(newFileURL(path));
  }

  public static URL newDirURL(URL base, String name) {
    return ensureSlash(newURL(ensureSlash(base), name));
  }

  private static URL ensureSlash(URL url) {
    if (url == null || url.getPath().endsWith("/")) {
      return url;
    }
    return withPath(url, url.getPath() + "/");
  }

  private static URL withPath(URL url, String path) {
    try {
      return new URL(url.getProtocol(), url.getHost(), url.getPort(), path);
    } catch (MalformedURLException e) {
      try {
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), path, NO_HANDLER);
      } catch (MalformedURLException e2) {
        return null;
      }
    }
  }

  /** Percent-encodes the characters of the URL's path that a URI does not allow, using the given encoding. */
  public static URL encodeURL(URL url, String encoding) {
    if (url == null) {
      return null;
    }
    try {
      String path = url.getPath();
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < path.length(); i++) {
        char c = path.charAt(i);
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~/!$&'()*+,;=:@".indexOf(c) >= 0) {
          sb.append(c);
        } else {
          int end = Character.isHighSurrogate(c) && i + 1 < path.length() ? i + 2 : i + 1;
          for (byte b : path.substring(i, end).getBytes(encoding == null ? "UTF-8" : encoding)) {
            sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
              .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
          }
          i = end - 1;
        }
      }
      return withPath(url, sb.toString());
    } catch (UnsupportedEncodingException e) {
      return url;
    }
  }
}
