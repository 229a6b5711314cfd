/*
 * Turns a requested signature edit of an XQuery function into text edits. It reads the new return
 * type, the parameters and two flags from an argument map keyed by fixed strings, then passes them
 * to the model editor. On an XQueryException it reports the error to the user and returns null
 * instead of throwing.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.change;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

public class FunctionEditChange
{
  protected File m_File = null;
  protected IXQueryFunction m_function = null;
  protected String m_newName = null;
  protected Map<String, Object> m_functionArgs;
  
  
  //-------------------------------------------------------------------------
  //      public
  //------------------------------------------------------------------------- 
  public FunctionEditChange(String name, File file, IXQueryFunction function, String newName,  Map<String, Object> functionArgs)
  {
    m_File = file;
    m_function = function;
    m_newName = newName;
    m_functionArgs = functionArgs;
  }
  
  public List<CodeChange> getChanges()
  {
    List<CodeChange> editchanges = null;
    try
    {
      QName oldName = m_function.getFunctionDecl().getName();
      // Only the local part changes; the namespace URI and prefix of the old name are kept, so
      // renaming a:f to g gives a:g in the same namespace.
      QName newName = new QName(oldName.getNamespaceURI(), m_newName,oldName.getPrefix());
      
      // Each value is cast from the map by its key. An entry of another type throws
      // ClassCastException, and a missing key passes null.
      editchanges = m_function.getModel().getEditor().editFunctionSignature(
          m_function, 
          newName, 
          (ISequenceTypeDeclaration)m_functionArgs.get("FunctionReturnType"), 
          (List)m_functionArgs.get("FunctionParameters"), 
          (Boolean)m_functionArgs.get("FunctionIsSignatureChanged"), 
          (Boolean)m_functionArgs.get("FunctionIsSetAsMainFunction")
          );      
    }
    catch (XQueryException e)
    {
      // The error is logged at WARNING and then shown in a modal dialog with no parent window,
      // which blocks the calling thread until the user dismisses it.
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING, I18NXQueryUtils.getResource("error.while.trying.to.edit.function.signature"), e);
      JOptionPane.showMessageDialog(null, 
          (I18NXQueryUtils.getFormattedResource("error.occured.while.trying.to.edit.0.signature.1", m_function.toString(), e.getLocalizedMessage())), 
          I18NXQueryUtils.getResource("error"), 
          JOptionPane.WARNING_MESSAGE);
    }
    // Null when an XQueryException was caught, so callers must check for null before using the
    // list.
    return editchanges;
  }
 

}
