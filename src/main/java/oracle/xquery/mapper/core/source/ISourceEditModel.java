/*
 * Common contract for editable source text. Edits are offset-based and grouped between
 * startEditSession and endEditSession. Each edit call returns a value of type T chosen by the
 * implementation.
 */
package oracle.xquery.mapper.core.source;

import java.io.File;
import java.io.IOException;
import java.io.Reader;

/**
 * Defines a protocol for edit operations on source code.
 */
public interface ISourceEditModel<T> {
  public void           addSourceModelListener(SourceModelListener lis);
  public void           removeSourceModelListener(SourceModelListener lis);
  
  public boolean        hasEditSession();
  public void           startEditSession() throws Exception;
  /**
   * The implementations in this package report a session's edits to listeners as one EDIT change
   * when it ends.
   */
  public T              endEditSession() throws Exception;

  public T              insert(int offset, String s) throws Exception;
  public T              remove(int offset, int length) throws Exception;
  public T              replace(int offset, int length, String s) throws Exception;

  public String         getText(int offset, int length) throws Exception;
  public String         getText() throws Exception;
  
  public Reader         getSourceReader() throws IOException;
  public File           getXQuerySourceFile();
  
  /**
   * Receives a SourceModelChange that carries the change type and the model it came from.
   */
  public static interface SourceModelListener {
    public void sourceChanged(SourceModelChange change);
  }
  
}
