/*
 * Orders element nodes, and attribute nodes, by QName without the prefix, using QNameUtil with the
 * arguments swapped, which reverses that helper's order. Any other pairing, or a missing name,
 * falls back to hash codes.
 */
package oracle.xquery.mapper.core.mapper.type.util;

import java.util.Comparator;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

/**
 * Comparator of schema trees
 */
public class SchemaTypeComparator implements Comparator<IXQTreeTypeNode> {

    @Override
    public int compare(IXQTreeTypeNode n1, IXQTreeTypeNode n2) {
        if ( (n1.isElement() && n2.isElement()) || (n1.isAttribute() && n2.isAttribute()) ) {
            QName qn1 = n1.getQName();
            QName qn2 = n2.getQName();
            if (qn1 != null && qn2 != null)		
                return QNameUtil.compareQNamesIgnorePrefix(qn2, qn1);
        }
        // Reached for mixed kinds, nodes that are neither element nor attribute, or a null QName,
        // so such nodes get an order with no link to their names.
        return n1.hashCode() - n2.hashCode();
    }

}
