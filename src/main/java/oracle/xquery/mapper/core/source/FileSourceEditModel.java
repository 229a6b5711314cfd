package oracle.xquery.mapper.core.source;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import oracle.tip.tools.ide.utils.LogUtil;

/**
 * String edit model backed by a file. The file is read once on construction and rewritten in full
 * after every edit.
 */
public class FileSourceEditModel extends StringSourceEditModel {

  /**
   * The constructor reads the file into the edit buffer
   */
  public FileSourceEditModel(File file) {
    super();
    m_file = file;
    fileToBuffer();
  }

  /**
   * Inserts the given string at the given offset. Immediately saves
   * the buffer.
   */
  public Object insert(int offset, String s) throws IndexOutOfBoundsException {
    super.insert(offset, s);
    bufferToFile();
    // Unlike the superclass, this returns null instead of a change event.
    return null;
  }

  /**
   * Removes the given number of characters from the given offset. Immediately
   * saves the buffer
   */
  public Object remove(int offset, int length) throws IndexOutOfBoundsException {
    super.remove(offset, length);
    bufferToFile();
    return null;
  }

  /**
   * Replaces the given number of characters from the given offset with the 
   * string argument. Immediately saves the buffer.
   */
  public Object replace(int offset, int length, String s) throws IndexOutOfBoundsException {
    // super.replace calls the overridden remove and insert, so the file is written three times,
    // including the intermediate states.
    super.replace(offset, length, s);
    bufferToFile();
    return null;
  }

  /**
   * Inserts a string before and after the given region. Immediately saves
   * the buffer.
   */
  public Object enclose(int offset, int length, String pre, String post) throws IndexOutOfBoundsException {
    // Likewise, the file is written after each of the two inserts and once more here.
    super.enclose(offset, length, pre, post);
    bufferToFile();
    return null;
  }

  public void read() {
    fileToBuffer();
  }
  
  public Reader getSourceReader() throws IOException {    
    // The stream used for sniffing is closed and the file reopened, so decoding starts from the
    // first byte.
    FileInputStream is = new FileInputStream(m_file);
    String defaultCharset = System.getProperty("file.encoding");
    // The sniffed charset is kept so that bufferToFile writes back in the encoding the file was
    // read with.
    m_charSetName = sniffFileEncoding(is, defaultCharset);
    is.close();
    return new BufferedReader(new InputStreamReader(new FileInputStream(m_file), m_charSetName));
  }
  
  public File getXQuerySourceFile() {    
    return m_file;
  }

  protected String sniffFileEncoding(InputStream is, String defaultEncoding) throws IOException
  {    
    // Falls back to the given default only when the file is missing or the sniffed encoding is
    // unsupported. Other I/O errors propagate.
    try {
      XQueryEncodingSniffer sniffer = new XQueryEncodingSniffer(is, null);
      return sniffer.getJavaEncoding();        
    }
    catch (FileNotFoundException fne) {
      return defaultEncoding;
    }   
    catch (UnsupportedEncodingException uee) {
      return defaultEncoding;
    } 
  }

  void fileToBuffer()
  {

    Reader reader = null;
    StringWriter writer = null;

    // Use FileInputStream to read in bytes which subsequently will
    // be sniffed for encoding
    try {
      // Any exception skips the buffer update, so a failed read keeps the previous content.
      reader = getSourceReader();
      writer = new StringWriter();

      // Read the file into a string buffer.
      while (reader.ready()) {
        int read = reader.read();
        writer.write(read);
      }

      // Replace the buffer content.
      m_buffer.setLength(0);
      m_buffer.append(writer.toString());
    } catch (Exception e) {
      LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
      return;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
        }
      }

      reader = null;
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
        }
      }
      writer = null;
    }
  }

  /**
   * Truncates and rewrites the whole file. Write and close failures are logged.
   */
  void bufferToFile() {
    Writer writer = null;
    FileOutputStream os = null;
    try {
      os = new FileOutputStream(m_file);
      writer = new OutputStreamWriter(os, m_charSetName);
      writer.write(m_buffer.toString());
      writer.flush();  
    } catch (FileNotFoundException e) {
      LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
      return;
    } catch (UnsupportedEncodingException e) {
      LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
      return;
    } catch (IOException e) {
      LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
      return;
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
        }
      } else if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          LogUtil.logStackTrace(FileSourceEditModel.class.getName(), e);
        }
      }
      writer = null;
    }
  }

  @Override
  public String getSourceIdentifier() {
    return m_file.getPath();
  }
  
  private File m_file;
  private String m_charSetName = System.getProperty("file.encoding");

}
