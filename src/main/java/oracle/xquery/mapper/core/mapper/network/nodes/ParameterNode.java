/*
 * Source node for a declared function parameter, built from a compiler Variable and its Context
 * rather than from an AST node, so it has no AST node and no parent. The constructor names the
 * node after the variable and derives its tree type from the variable's declared type. For
 * non-builtin types it looks up an element declaration in the context's type manager. The node
 * serves as its own single source path and has an editor whose replace yields no code changes.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.Variable;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.BuiltinTypes;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.IReferableNodeEditor;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;

/**
 * Artificial source node for parameter declaration which belongs to the prolog part of a
 * function body mapper.
 */
public class ParameterNode extends ReferableNode implements INwNode
{
  private UserNsXdbcContext m_ctx = null;
  
  public ParameterNode(Variable var, Context context)
  {
    super(null, null, INwNode.NodeType.PARAMETER);
    setVariableName(var.getName().asQName());
    // The given Context is wrapped once and kept; getContext returns this wrapper, not the
    // original context.
    m_ctx = new UserNsXdbcContext(context);
    XQueryType retType = var.returnType(true);
    // Builtin types get a type node built straight from the type and named after the variable.
    if (BuiltinTypes.isBuiltin(retType))
    {
      m_treeType = TreeTypeFactory.createXQTypeNode(retType);
      try
      {
        m_treeType.setName(var.getName().asQName());
      }
      catch (Exception e) {}
    }
    else
    {
      try
      {
        // A non-builtin type is resolved to the element declaration matching its name test; if the
        // lookup or the node creation throws, a plain type node built from retType is used
        // instead.
        m_treeType = TreeTypeFactory.createXQTypeNode(context.getTypeManager().findElement(retType.nameTest().asQName()));
      }
      catch (Exception e)
      {
        m_treeType = TreeTypeFactory.createXQTypeNode(retType);
      }
    }
  }
  
  public UserNsXdbcContext getContext()
  {
    return m_ctx;
  }
  
  public NodeType getNodeType()
  {
    return INwNode.NodeType.PARAMETER;
  }
  
  public List<SourcePath> getSourcePaths()
  {
    // Built on first call as a single SourcePath rooted at this node; later calls return the same
    // list.
    if (m_sourcePaths == null)
    {
      m_sourcePaths = new ArrayList<SourcePath>();
      m_sourcePaths.add(new SourcePath(this));
    }
    return m_sourcePaths;
  }

  public ParameterNodeEditor getEditor()
  {
    if(m_nodeEditor == null)
    {
      m_nodeEditor = new ParameterNodeEditor(this);
    }
    return (ParameterNodeEditor) m_nodeEditor;
  }
  
  @Override
  public void accept(NetworkVisitor nwVisitor)
  {
    nwVisitor.visit(this);
  } 
  
  
  /**
   * Editor for parameter nodes; replace returns an empty list, so replacing a parameter produces
   * no code changes.
   */
  public static class ParameterNodeEditor extends AbstractNodeEditor implements IReferableNodeEditor
  {

    public ParameterNodeEditor(ParameterNode node)
    {
      super(node);   
    }

    @Override
    public List<CodeChange> renameVariable(QName newName)
    {
      return null;
    }

    @Override
    public List<CodeChange> replace(String replacementText)
    {
      return Collections.emptyList();
    }
    
  }
}
