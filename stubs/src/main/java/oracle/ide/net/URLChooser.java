/* Stand-in for the host IDE's URL chooser (oracle.ide.net), written from this project's calls: a JFileChooser over local
   file: URLs. Selection scope 1 chooses folders, 0 files. Without a display the dialogs return CANCEL_OPTION. */
package oracle.ide.net;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class URLChooser {
  private final JFileChooser mChooser = new JFileChooser();
  private URL mSelectedURL;

  public void setSelectionMode(int mode) {
    mChooser.setFileSelectionMode(mode);
  }

  public void setSelectionScope(int scope) {
    mChooser.setFileSelectionMode(scope == 1 ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
  }

  public void setRoots(URL[] roots) {
    if (roots != null && roots.length > 0 && URLFileSystem.isLocal(roots[0])) {
      mChooser.setCurrentDirectory(new File(URLFileSystem.getPlatformPathName(roots[0])));
    }
  }

  public void setFileNameURL(String name) {
    mChooser.setSelectedFile(new File(name));
  }

  public void setSelectedURL(URL url) {
    mSelectedURL = url;
    if (URLFileSystem.isLocal(url)) {
      mChooser.setSelectedFile(new File(URLFileSystem.getPlatformPathName(url)));
    }
  }

  public URL getSelectedURL() {
    return mSelectedURL;
  }

  public void setURLFilter(final URLFilter filter) {
    mChooser.setFileFilter(new FileFilter() {
      public boolean accept(File f) {
        return f.isDirectory() || filter.accept(URLFactory.newFileURL(f));
      }

      public String getDescription() {
        return filter.toString();
      }
    });
  }

  public int showOpenDialog(Component parent) {
    return show(parent, null, true);
  }

  public int showOpenDialog(Component parent, String title) {
    return show(parent, title, true);
  }

  public int showSaveDialog(Component parent, String title) {
    return show(parent, title, false);
  }

  private int show(Component parent, String title, boolean open) {
    if (GraphicsEnvironment.isHeadless()) {
      return JFileChooser.CANCEL_OPTION;
    }
    mChooser.setDialogTitle(title);
    int ret = open ? mChooser.showOpenDialog(parent) : mChooser.showSaveDialog(parent);
    if (ret == JFileChooser.APPROVE_OPTION) {
      File f = mChooser.getSelectedFile();
      mSelectedURL = f.isDirectory() ? URLFactory.newDirURL(f.getAbsolutePath()) : URLFactory.newFileURL(f);
    }
    return ret;
  }
}
