/*
 * Holds an expression's parsed XQuery tree, where null stands for the empty expression, and
 * notifies registered listeners each time updateExpression() replaces it. getResultType() reads
 * the type from the compiler expression attached to the root's tree node and wraps it through
 * XQueryModelFactory. Each instance also owns an ExpressionContext, whose property changes go out
 * through its own PropertyChangeSupport, separate from the expression listeners.
 */
package oracle.xquery.mapper.core.model.impl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.model.IExpression;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/** 
 * Base class for different kinds of expressions. 
 */ 
public class Expression 
extends Object
implements IExpression
{
    @Override 
    public XQueryAST getRoot()
    {
        return m_rootNode;
    }

    /** 
     * Updates the AST representing the expression tree and notifies the registered listeners
     * about the update. The parameter can be null (representing the empty expression). 
     *  
     * @param root new expression tree, can be null 
     */
    @Override 
    public void updateExpression(XQueryAST root)
    {
        // The root is replaced before listeners run, so exprUpdated() handlers that call getRoot()
        // see the new tree. Listeners are notified even when the same tree is set again.
        m_rootNode = root;
        fireExprUpdated();
    }

    @Override 
    public void addListener(Listener l) 
    {
        // Duplicates are kept: a listener added twice is notified twice, and each removeListener()
        // call drops one occurrence.
        m_listeners.add(l);    
    }

    @Override 
    public void removeListener(Listener l) 
    {
        m_listeners.remove(l);    
    }
    
    @Override 
    public IExpressionContext getExpressionContext()
    {
        return m_exprCtx;
    }
    
    @Override 
    public ISequenceTypeDeclaration getResultType()
    {
        ISequenceTypeDeclaration result = null;
        
        // the empty expression has no result type
        if (m_rootNode == null)
        {
            return result;
        }
        
        TreeNode xdkTreeNode = m_rootNode.getTreeNode();
        // The result stays null when the root's tree node is not a compiler Expression. The cast
        // to Object lets the instanceof compile whatever the static relation between TreeNode and
        // that class.
        if ((Object) xdkTreeNode instanceof oracle.xml.xquery.compiler.Expression)
        {
            oracle.xml.xquery.compiler.Expression xdkExpr = 
                oracle.xml.xquery.compiler.Expression.class.cast(xdkTreeNode);
        
            XQueryType xdkType = xdkExpr.returnType(true);
            result = XQueryModelFactory.createSequenceTypeDeclaration(xdkType);
        }

        return result; 
    }
    
    protected Expression(XQueryAST root)
    {
        m_rootNode = root;
        m_exprCtx = new ExpressionContext();
    }
 
    protected class ExpressionContext 
    implements IExpressionContext
    {
        public Object getProperty(String key)
        {
            return null;
        }
        
        public void setProperty(String key, Object newValue)
        {
            // getProperty() returns null here, so every call reports a null old value and
            // PropertyChangeSupport fires each time, even for a null newValue. Nothing is stored,
            // so a later getProperty() still returns null.
            Object oldValue = getProperty(key);
            firePropertyChange(key, oldValue, newValue);
        }
    
        public Object getExpressionContainer()
        {
            return null;
        }
        
        public boolean isDocumentDirty()
        {
            return m_isDocumentDirty;
        }
    
        public boolean isDocumentOpen()
        {
            return m_isDocumentOpen;
        }

        public void addPropertyChangeListener(PropertyChangeListener listener)
        {
            // Inside this class, m_listeners names the context's PropertyChangeSupport, which
            // shadows Expression's list of expression listeners.
            m_listeners.addPropertyChangeListener(listener);
        }   
        
        public void firePropertyChange(String propName, Object oldValue, Object newValue)
        {
            m_listeners.firePropertyChange(propName, oldValue, newValue);
        }   
        
        public void removePropertyChangeListener(PropertyChangeListener listener)
        {
            m_listeners.removePropertyChangeListener(listener);
        }   
        
        protected PropertyChangeSupport getPropertyChangeSupport()
        {
            return m_listeners;
        }   

        
        private PropertyChangeSupport m_listeners =
            new PropertyChangeSupport(this);
        
        protected boolean m_isDocumentDirty;
        
        protected boolean m_isDocumentOpen;
    }

    private void fireExprUpdated()
    {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a listener may add or remove
        // listeners during exprUpdated() without a ConcurrentModificationException. Such changes
        // apply from the next update.
        for (Listener listener: m_listeners)
        {
            listener.exprUpdated();
        }
    }    
    
    protected IExpressionContext m_exprCtx;
    
    private XQueryAST m_rootNode = null;
    
    private final CopyOnWriteArrayList<Listener> m_listeners = 
        new CopyOnWriteArrayList<Listener>();
}
