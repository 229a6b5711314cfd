/*
 * Pairs a QName with a sequence type declaration and prints the pair, with or without qualified
 * names.
 */
package oracle.xquery.mapper.core.model;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;

/**
 * NamedType
 */
public interface INamedType {

    public QName getName();

    public ISequenceTypeDeclaration getType();

    public String toString(IXqNamespaceContext nsContext, boolean qualified);

}
