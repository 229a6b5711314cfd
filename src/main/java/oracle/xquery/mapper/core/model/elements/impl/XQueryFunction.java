/*
 * Binds a function declaration to its model and to a definition object that exposes the body as an
 * expression. The declaration must be set before the definition is built, because the definition
 * reads the body through getFunctionDecl. updateFunctionDecl swaps the declaration and then has
 * the definition re-read its body. The editor is created on first request with the model's IDE
 * context and reused afterwards.
 */
package oracle.xquery.mapper.core.model.elements.impl;

import java.util.List;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionEditor;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;

/** Implementation of query function */
public class XQueryFunction implements IXQueryFunction
{
  // - Model life cycle methods - //
  
  public void updateFunctionDecl(IFunctionDecl newFnDecl)
  {
    // Assigned before the definition update because that update reads the body from this
    // declaration.
    m_fnDecl = newFnDecl;
    
    // Update the function definition. It may need to update state based on new declaration info.
    m_fnDefn.update(this);
  }
  
  public IXQueryModel getModel()
  {
    return m_model;
  }

  // - Public interface - //
  
  public IFunctionDecl getFunctionDecl()
  {
    return m_fnDecl;
  }
  
  public IXQueryFunctionDefinition getFunctionDefinition()
  {
    return m_fnDefn;
  }
  
  public IXQueryFunctionEditor getEditor()
  {
    if (m_editor == null)
      m_editor = new XQueryFunctionEditor(this, m_model.getIdeContext());
    return m_editor;
  }
  
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // Output has the form name($p1, $p2): the function's local part, then each parameter's name
    // string after a dollar sign, separated by comma and space.
    sb.append(getFunctionDecl().getName().getLocalPart()).append("(");
    try
    {
      List<INamedType> params = getFunctionDecl().getParameters();
      int n = params.size();
      for (int i = 0; i < n; i++)
      {
        INamedType param = params.get(i);
        sb.append("$").append(QNameUtil.qNameToString(param.getName()));
        if (i != n - 1)
          sb.append(", ");
      }
    }
    catch (Exception ex)
    {
      // A failure while reading parameters is only logged; the text is still closed with a
      // parenthesis.
      LogUtil.logStackTrace(XQueryFunction.class.getName(), ex);
    }
    sb.append(")");
    return sb.toString();
  }
  
  // - Implementation helper methods - //
  
  protected XQueryFunction(IXQueryModel model, IFunctionDecl fnAST)
  {
    m_model = model;
    m_fnDecl = fnAST;

    // Built last because its constructor reads the body through this object's declaration.
    m_fnDefn = new XQueryFunctionDefinition(this);
  }
  
  protected void initialize()
  {
    // Nothing for now
  }
  
  protected IFunctionDecl m_fnDecl = null;
  protected IXQueryFunctionDefinition m_fnDefn = null;
  protected IXQueryFunctionEditor m_editor = null;
  protected IXQueryModel m_model = null;

  private static String getOccurrenceSymbolStr(ISequenceTypeDeclaration.Occurrence occurrence)
  {
    return occurrence == ISequenceTypeDeclaration.Occurrence.ZERO_OR_MORE
           ? "*"
           : (occurrence == ISequenceTypeDeclaration.Occurrence.ZERO_OR_ONE
              ? "?"
              : (occurrence == ISequenceTypeDeclaration.Occurrence.ONE_OR_MORE
                 ? "+"
                 : ""));
  }
}
