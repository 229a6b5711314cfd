package oracle.xquery.mapper.core.model;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.chooser.XmlChooserElement;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

/**
 * Edits to the model are expressed as CodeChange descriptors. commitChanges accepts a list of
 * them.
 */
public interface IXQueryModelEditor {
    
    /**
     *  Adds a new namespace, variable or schema import declaration to the XQuery prolog. 
     *  The declaration is added at the end of the Ast. Temporarily no attempt is made to order the elements.
     *  The symbol and context information is not immediately set from what's in the parsed tree,
     *  as the source model will later rebuild most information, anyway.
     *  Depending on a parameter, containing the CodeChange descriptor, the Ast root is exchanged,
     *  or better the entire model is parsed from the source.
     */
    CodeChange addPrologElement( IPrologElement prologElem);
    
    /**
     *  Updates an already existing namespace, variable or schema import declaration in the 
     *  XQuery prolog. The declaration is added at the end of the Ast. 
     *  Temporarily no attempt is made to order the elements.
     *  The symbol and context information is not immediately set from what's in the parsed tree,
     *  as the source model will later rebuild most information, anyway.
     *  Depending on a parameter, containing the CodeChange descriptor, the Ast root is exchanged,
     *  or better the entire model is parsed from the source.
     */
    CodeChange updatePrologElement( IPrologElement oldElement, IPrologElement newElement, Context ctx );
    
    /**
     * Processes a list of code changes passed by an api 
     * 
     */
    boolean commitChanges(List<CodeChange> ccList);

    
    /**
     * Returns a list of changes because one import can need several edits. The list has the form
     * commitChanges accepts.
     */
    List<CodeChange> addSchemaImport(XqNamespaceContext ctx, XmlChooserElement chooserElement);

    /**
     * The order of parameterList is the order of the parameters in the signature. isFunction,
     * isExternal and isUpdating are fixed when the function is created.
     */
    List<CodeChange> addFunction(QName functionName, ISequenceTypeDeclaration returnType, List<INamedType> parameterList, boolean isFunction, boolean isExternal, boolean isUpdating, XqNamespaceContext nsCtx) throws XQueryException;

    /**
     * isExternal and isFunction are not parameters here, so this method cannot change them. Only
     * the name, the types, the parameters, visibility and the updating flag can be edited.
     */
    List<CodeChange> editFunctionSignature(IXQueryFunction f, QName functionName,  ISequenceTypeDeclaration returnType, List<INamedType> parameterList, boolean isPublic, boolean isUpdating) throws XQueryException;


}
