/* Stand-in for the host IDE's text node (oracle.ide.model), written from this project's calls: its text is loaded from its
   URL into one TextBuffer (in the load encoding) on first use, edits mark it dirty, save writes it back in the save
   encoding, close drops it. The node's lock is the buffer's lock. */
package oracle.ide.model;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.URL;

import oracle.ide.net.URLFileSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.buffer.TextBufferListener;

public class TextNode extends Node {
  private TextBuffer mBuffer = new TextBuffer();
  private volatile boolean mLoaded;

  public TextNode() {
  }

  public TextNode(URL url) {
    super(url);
  }

  public String getLoadEncoding() {
    return IdeUtil.getIdeEncoding();
  }

  public String getSaveEncoding() {
    return IdeUtil.getIdeEncoding();
  }

  protected synchronized TextBuffer getLock() {
    return mBuffer;
  }

  /** The node's buffer, loaded from the URL if that has not been done. */
  public TextBuffer getTextBufferDirectly() {
    try {
      return load();
    } catch (IOException e) {
      return getLock();
    }
  }

  public TextBuffer acquireTextBuffer() {
    return getTextBufferDirectly();
  }

  /** The buffer is kept until the node is closed. */
  public void releaseTextBuffer() {
  }

  private TextBuffer load() throws IOException {
    final TextBuffer tb = getLock();
    if (mLoaded) {
      return tb;
    }
    tb.writeLock();
    try {
      if (!mLoaded) {
        URL url = getURL();
        if (url != null && URLFileSystem.exists(url)) {
          try (Reader reader = new InputStreamReader(URLFileSystem.openInputStream(url), getLoadEncoding())) {
            tb.read(reader);
          }
        }
        mLoaded = true;
        tb.addTextBufferListener(new TextBufferListener() {
          public void insertUpdate(TextBuffer buffer, int offset, int length, char[] data) {
            markDirty(true);
          }

          public void removeUpdate(TextBuffer buffer, int offset, int length, char[] data) {
            markDirty(true);
          }

          public void attributeUpdate(TextBuffer buffer, int attribute) {
          }
        });
      }
      return tb;
    } finally {
      tb.writeUnlock();
    }
  }

  protected void openImpl() throws IOException {
    load();
  }

  protected void closeImpl() throws IOException {
    synchronized (this) {
      mBuffer = new TextBuffer();
      mLoaded = false;
    }
  }

  protected void saveImpl() throws IOException {
    TextBuffer tb = load();
    String encoding = getSaveEncoding();
    String text;
    tb.readLock();
    try {
      text = tb.getString(0, tb.getLength());
    } finally {
      tb.readUnlock();
    }
    try (OutputStream out = URLFileSystem.openOutputStream(getURL())) {
      out.write(text.getBytes(encoding));
    }
  }

  /** The buffer's text in the save encoding once loaded, the file's bytes before. */
  public InputStream getInputStream() throws IOException {
    if (!mLoaded) {
      return super.getInputStream();
    }
    TextBuffer tb = getTextBufferDirectly();
    tb.readLock();
    try {
      return new ByteArrayInputStream(tb.getString(0, tb.getLength()).getBytes(getSaveEncoding()));
    } finally {
      tb.readUnlock();
    }
  }
}
