package oracle.xquery.mapper.core.model;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.IPropertyChangeNotifier;

/**
 * Wrapper around XQueryRoot.<br>
 * we wrap the XQueryRoot and the context to hold together in one place all
 * pieces of information that are needed to traverse and edit an XQueryAst tree.
 */
public interface IExpression extends IPrintableXQueryElement {

    /**
     * The wrapped XQueryAST root. Traversal and editing of the expression start here.
     */
    XQueryAST getRoot();

    void updateExpression(XQueryAST root);


    interface Listener {
        /**
         * Notifies listeners when this expression has been updated.
         */
        void exprUpdated();
    }


    /**
     * Listeners added here receive exprUpdated. They stay registered until removeListener is
     * called with the same listener.
     */
    void addListener(Listener listener);

    void removeListener(Listener listener);


    /**
     * Bundled information on the environment of this expression:<br>
     * - document dirty (needs save) y/n<br>
     * - document open y/n<br>
     * - optional expression container for some context information<br>
     * - properties bag<br>
     * - property change event mechanism
     */
    interface IExpressionContext extends IPropertyChangeNotifier {
        /**
         * A bag of named properties. Values are untyped Objects, so callers must cast them to the
         * type they stored.
         */
        Object getProperty(String name);

        void setProperty(String name, Object value);

        /**
         * Returned as Object, and optional, so callers must check for its absence and cast.
         */
        Object getExpressionContainer();

        /**
         * Indicates that there are unsaved changes to the source file
         */
        boolean isDocumentDirty();
        
        /**
         * Indicates that the document is open in the IDE Source Editor
         */
        boolean isDocumentOpen();

    }

    IExpressionContext getExpressionContext();


    ISequenceTypeDeclaration getResultType();

}
