/*
 * Adapts a Swing text Document to the source edit model. Document inserts and removes made outside
 * an edit session reach listeners as ADD and REMOVE changes. Edits made between startEditSession
 * and endEditSession are silent and produce a single EDIT change when the session ends. The source
 * is identified by its file path or, without a file, by a SHA-256 hash of its text.
 */
package oracle.xquery.mapper.core.source;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class DocumentSourceEditModel implements ISourceEditModel, IIdentifiableSource {

  public DocumentSourceEditModel(Document doc, File sourceFile) {
    m_document = doc;
    m_sourceFile = sourceFile;

    // This listener reacts to every insert and remove on the Document, whoever makes them, and is
    // never removed.
    m_document.addDocumentListener(new DocumentListener() {

      public void insertUpdate(DocumentEvent e) {
        if (!m_editSession) {
          fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.ADD, DocumentSourceEditModel.this));
        }

      }

      public void removeUpdate(DocumentEvent e) {
        if (!m_editSession) {
          fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.REMOVE, DocumentSourceEditModel.this));
        }
      }

      // Attribute-only changes leave the text as it is and are not reported.
      public void changedUpdate(DocumentEvent e) {
      }

    });
  }

  public void addSourceModelListener(SourceModelListener lis) {
    m_listeners.add(lis);
  }

  public void removeSourceModelListener(SourceModelListener lis) {
    m_listeners.remove(lis);
  }

  public boolean hasEditSession() {
    return this.m_editSession;
  }

  /**
   * Sets only a flag and takes no lock, so the session does nothing but suppress per-change
   * events; a second start before the end throws.
   */
  public void startEditSession() throws Exception {
    if (this.m_editSession) {
      throw new IllegalStateException("Edit session already active");
    }
    this.m_editSession = true;
  }

  public Object endEditSession() throws Exception {
    if (!this.m_editSession) {
      throw new IllegalStateException("Edit session already discarded");
    }
    this.m_editSession = false;
    this.fireSourceChanged(new SourceModelChange(SourceModelChange.ChangeType.EDIT, this));
    return null;
  }

  /**
   * Needs an active session, which is checked only when assertions are enabled. The returned event
   * has an empty property name, an empty old value and the inserted text as its new value.
   */
  public Object insert(int offset, String s) throws Exception {
    assert (this.m_editSession);
    m_document.insertString(offset, s, null);
    return new PropertyChangeEvent(this, "", "", s);
  }

  public Object remove(int offset, int length) throws Exception {
    assert (this.m_editSession);
    String oldString = m_document.getText(offset, length);
    m_document.remove(offset, length);
    return new PropertyChangeEvent(this, "", oldString, "");
  }

  /**
   * Old text is read before removal. The events from the nested remove and insert are dropped in
   * favor of one event carrying both the old and the new text.
   */
  public Object replace(int offset, int length, String s) throws Exception {
    assert (this.m_editSession);
    String oldString = m_document.getText(offset, length);
    remove(offset, length);
    insert(offset, s);
    return new PropertyChangeEvent(this, "", oldString, s);
  }

  public String getText(int offset, int length) throws Exception {
    return m_document.getText(offset, length);
  }

  public String getText() throws Exception {
    return m_document.getText(0, m_document.getLength());
  }

  public Reader getSourceReader() throws IOException {
    try {
      return new StringReader(m_document.getText(0, m_document.getLength()));
    } catch (BadLocationException ble) {
      throw new IOException (ble);
    }
  }

  public File getXQuerySourceFile() {
    return m_sourceFile;
  }

  /**
   * Without a file, the identifier follows the content, so any text change yields a different
   * hash. The hex form drops leading zeros, and either exception yields an empty string.
   */
  public String getSourceIdentifier() {
    if (m_sourceFile!= null) {
      return m_sourceFile.getPath();
    } 
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(m_document.getText(0, m_document.getLength()).getBytes());
      return new BigInteger(1, digest.digest()).toString(16);

    } catch (NoSuchAlgorithmException e) {
      return "";
    } catch (BadLocationException ble) {
      return "";
    }
  }

  /*********************************************************************
   * Listener API 
   *********************************************************************/     
  
  protected void fireSourceChanged(SourceModelChange change) {    
    // Listeners run in registration order on the calling thread. Adding or removing a listener
    // inside a callback makes the iterator throw ConcurrentModificationException.
    for (SourceModelListener lis : m_listeners) {      
      lis.sourceChanged(change);
    }
  }
  
  private File m_sourceFile;
  private Document m_document;
  private transient boolean m_editSession;
  private transient List<SourceModelListener> m_listeners = new ArrayList<SourceModelListener>();

}
