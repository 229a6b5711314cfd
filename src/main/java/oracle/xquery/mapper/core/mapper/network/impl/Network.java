/*
 * Builds the node network for an XQuery expression and rebuilds it whenever that expression
 * reports an update. The inner NetworkBuilder listens to the expression. On each rebuild it wraps
 * the AST root, looks up the engine context and builds the parameter nodes and the root node
 * through NodeFactory. If building succeeds, the root and parameters are replaced, the flat node
 * cache is cleared and listeners get a GLOBAL event; if it fails, the exception is kept and
 * exprUpdated sends an ERROR event instead. dispose detaches the builder from the expression.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xml.xquery.compiler.Expression;
import oracle.xml.xquery.compiler.ParameterVariable;
import oracle.xml.xquery.compiler.Variable;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.VariableBindings;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkEvent;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.NodeFactory;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.model.IExpression;
import oracle.xquery.mapper.core.model.util.Reference;

public class Network implements INetwork {

  private IExpression m_expr = null;
  private List<Listener> m_listeners = new ArrayList<Listener>();
  protected Context ideContext;
  
  private XQueryASTWrapperNode mAstOriginRoot;
  /**
   * A flat cache of the parameters and the tree nodes, filled lazily by getNodes. A null value
   * means it must be rebuilt.
   */
  protected List<INwNode> m_nodes = null;
  protected AbstractNwNode mRootNode;
  protected List<ParameterNode> mParamNodes = new ArrayList<ParameterNode>();
  protected INetworkEditor m_editor = null;
  protected Map<QName, VariableBindings> m_bindings = new HashMap<QName, VariableBindings>();
  /**
   * Cleared when creating the root node fails; it is set back to true only at the start of
   * exprUpdated.
   */
  protected boolean m_isValid = true;
  private NetworkBuilder m_networkBuilder;
  /**
   * Selects the parameters to include. An empty list, which is the default, gives no parameter
   * nodes; null gives all of them; a non-empty list gives only the parameters whose local names it
   * contains.
   */
  private List<String> m_varNames = new ArrayList<String>();
  
  /**
   * The exception from the last failed build, cleared on each exprUpdated.
   */
  private Exception m_networkException;

  protected Network(IExpression expr, Context ideCtx) {
    m_expr = expr;
    m_networkBuilder = new NetworkBuilder();
    m_expr.addListener(m_networkBuilder);
    // The first build runs in the constructor, outside the try in exprUpdated, so exceptions
    // thrown there reach the caller.
    m_networkBuilder.rebuild();
    this.ideContext = ideCtx;
  }

  protected Network(IExpression expr, List<String> varNames, Context ideCtx) {
    m_expr = expr;
    m_varNames = varNames;
    m_networkBuilder = new NetworkBuilder();
    m_expr.addListener(m_networkBuilder);
    m_networkBuilder.rebuild();
    this.ideContext = ideCtx;
  }

  @Override
  public void dispose() {
    // Nulling the builder makes repeated calls harmless.
    if (m_networkBuilder != null) {
      m_expr.removeListener(m_networkBuilder);
      m_networkBuilder = null;
    }
  }

  @Override
  public IExpression getExpression() {
    return m_expr;
  }
  
  public boolean isValid() {
    return m_isValid;
  }
  
	public XQueryASTWrapperNode getAstOriginRoot() {
		return mAstOriginRoot;
	}
  
  @SuppressWarnings("deprecation")
  @Override
  public List<? extends INwNode> getNodes() {
      
      // Parameters come first, then the tree nodes in traversal order. The cached list itself is
      // returned, so callers must not modify it.
      if (m_nodes == null) { // create
          final List<INwNode> nodes = new ArrayList<INwNode>();
          nodes.addAll(mParamNodes);
          new Network.SimpleTreeTraverser() {
              protected void process(INwNode nwNode) {
                  nodes.add(nwNode);
              }
          }.processRecursively(mRootNode);
          m_nodes = nodes;
      }
      
      return m_nodes;
  }

  public AbstractNwNode getRoot() {
      return mRootNode;
  }

  public List<ParameterNode> getParameters(){
      return mParamNodes;
  }
  
  public INetworkEditor getEditor() {
      
    return m_editor;
  }

  @Override
  public void addListener(Listener l) {
    m_listeners.add(l);
  }

  @Override
  public void removeListener(Listener l) {
    m_listeners.remove(l);
  }

  @Override
  public Exception getNetworkBuildingProblem() {
      return m_networkException;
  }
  
  public Map<QName, VariableBindings> getDeclaredBindings() {
      return m_bindings;
  }

  private void reset(AbstractNwNode rootNode, List<ParameterNode> params) {
      mRootNode = rootNode;
      mParamNodes = params;
	  // Clears the cache before the event so that getNodes builds the list for the new root.
	  m_nodes = null;
	  fireNetworkEvent(new NetworkEvent(NetworkEvent.ChangeType.GLOBAL,
              getNodes(), null));
  }

  private void fireNetworkEvent(NetworkEvent evt) {
    for (Listener l : m_listeners) {
      l.networkChanged(evt);
    }
  }

  protected class NetworkBuilder implements IExpression.Listener {
    protected void rebuild() {
        List<INwNode> nodes = new ArrayList<INwNode>();
        
        // When there is no AST root or no context is found, nothing changes: the previous root
        // stays in place and no event is fired.
        if (m_expr.getRoot() != null) {
            mAstOriginRoot = new XQueryASTWrapperNode(m_expr.getRoot());

            if (getContext(mAstOriginRoot) != null) {
                List<ParameterNode> params = createParameterNodes(nodes, mAstOriginRoot);
                AbstractNwNode rootNode = createExpressionNode(nodes, mAstOriginRoot);
                // On failure, reset is skipped, so listeners keep the old nodes until exprUpdated
                // sends the ERROR event.
                if (m_isValid) {
                    reset(rootNode, params);
                }
            }
        }
    }
    
    @Override
    public void exprUpdated() {
        // Clears the results of the previous attempt so that an earlier failure does not block a
        // good rebuild.
        m_isValid = true;
        m_networkException = null;
        try {                
            rebuild();
        } catch (Exception e) {
            ContextUtil.checkXQEngineException(e);
        }
        // m_isValid is false when createExpressionNode failed; in that case listeners get an ERROR
        // event with empty node and link lists.
        if (!isValid()) {
            fireNetworkEvent(new NetworkEvent(NetworkEvent.ChangeType.ERROR, Collections.<INwNode> emptyList(), Collections
	                    .<ILink> emptyList()));
        }      
    }

    private List<ParameterNode> createParameterNodes(List<INwNode> nodes, XQueryASTWrapperNode root) {
        Debug.where((short) 4);
        Debug.calledFrom((short) 4);

        oracle.xml.xquery.xdbc.Context context = getContext(root);
        List<ParameterNode> params = new ArrayList<ParameterNode>();
        // With an empty name list, returns before reading the context.
        if (null != m_varNames && m_varNames.isEmpty()) {
            return params;
        }
        for (Iterator iter = context.getAllVariables().values().iterator(); iter.hasNext();) {
            Variable variable = (Variable)iter.next();
            // Only declared parameters become nodes; other variables in the context are ignored.
            if (!(variable instanceof ParameterVariable)) {
                continue;
            }
            QName varQName = variable.getName().asQName();
            String varLocalName = varQName.getLocalPart();
            // Names starting with "$" are skipped, and so is any name missing from a non-empty
            // list. With m_varNames ["order"], "order" is kept and "customer" is skipped.
            if ((varLocalName.startsWith("$"))
                    || ((null != m_varNames && !m_varNames.isEmpty()) && !m_varNames.contains(varLocalName))) {
                //skip predefined and out of scope parameters
                continue;
            }

            ParameterNode node = new ParameterNode(variable, context);
            params.add(node);
        }
        nodes.addAll(params);
        return params;
    }
    
    
    
    private AbstractNwNode createExpressionNode(List<INwNode> nodes, XQueryASTWrapperNode exprNode) {
        Debug.where((short) 4);
        Debug.calledFrom((short) 4);
        
        try {
            assert (exprNode.getType() == 293);
            
            // The root has no parent and uses the MAPPING branch kind. Any exception is logged at
            // FINE, marks the network invalid and returns null.
            AbstractNwNode root = NodeFactory.createNode(nodes, exprNode, null, Reference.BranchKind.MAPPING);
            nodes.add(root);
            return root;
        } catch (Exception ex) {
           Logger.getLogger(this.getClass().getName()).log(Level.FINE, null, ex);
           m_isValid = false;
           m_networkException = ex;
           return null;
        }
    }
    
    /**
     * A depth-first search that returns the first context attached to an expression, checking a
     * node before its children. It returns null when no node has one.
     */
    private oracle.xml.xquery.xdbc.Context getContext(XQueryASTWrapperNode root) {
        Expression expression = root.getToAST().getExpression();
        oracle.xml.xquery.xdbc.Context ctx = (expression == null) ? null: expression.getContext();
        if (ctx != null) {
            return ctx;
        }
        
        for (XQueryASTWrapperNode child : root.getChildren()) {
           ctx = getContext(child);
           if (ctx != null) {
               return ctx;
           }
        }
        
        return null;
    }
  }

    @Override
    public String toString() {
		
		final StringBuilder sb = new StringBuilder();
		// Parameters are listed before the expression tree.
		for (ParameterNode param : getParameters()) {
			sb.append("Parameter: ");
			sb.append(param.toString());
			sb.append("\n");
			
		}
		new Network.SimpleTreeTraverser() {
			@SuppressWarnings("deprecation")
			protected void process(INwNode nwNode) {
				// Indents each node by four spaces per nesting level of the traversal.
				String spaces = CommonUtils.spaces(mNestingLevel * 4);
				sb.append(spaces);
				sb.append(nwNode.toString());
				sb.append("\n");
			}
		}.processRecursively(getRoot());
		return sb.toString();
	}
	
}
