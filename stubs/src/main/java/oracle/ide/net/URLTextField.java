/* Stand-in for the host IDE's URL text field (oracle.ide.net), written from this project's calls: a text field holding a path. */
package oracle.ide.net;

import java.io.File;
import java.net.URL;

import javax.swing.JTextField;

public class URLTextField extends JTextField {
  private boolean mDirectoryOnly;

  public void setDirectoryOnly(boolean directoryOnly) {
    mDirectoryOnly = directoryOnly;
  }

  public URL getURL() {
    String text = getText().trim();
    if (text.isEmpty()) {
      return null;
    }
    String path = new File(text).getAbsolutePath();
    return mDirectoryOnly ? URLFactory.newDirURL(path) : URLFactory.newFileURL(path);
  }

  public void setURL(URL url) {
    setText(url == null ? "" : URLFileSystem.getPlatformPathName(url));
  }
}
