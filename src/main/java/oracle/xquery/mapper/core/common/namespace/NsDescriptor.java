/*
 * Holds a namespace URI and the prefix bound to it, renders the pair as an XQuery namespace
 * declaration, and registers or unregisters that binding in a namespace context for a given QName
 * kind. Equality, hashing and ordering all use both fields and tolerate nulls, so descriptors
 * behave consistently as keys in hash and sorted collections.
 */
package oracle.xquery.mapper.core.common.namespace;

import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * A namespace URI with the prefix bound to it. Descriptors are equal when URI and prefix are
 * equal, and they sort by URI, then by prefix.
 */
public class NsDescriptor implements Comparable {

    protected String mNsUri;
    protected String mNsPrefix;

    public NsDescriptor(String nsUri, String nsPrefix) {
        this.mNsUri = nsUri;
        this.mNsPrefix = nsPrefix;
    }

    public String getNsUri() {
        return mNsUri;
    }

    public String getNsPrefix() {
        return mNsPrefix;
    }

    /**
     * For example: declare namespace p = "u";
     */
    public String toNsDeclarationString() {
        return "declare namespace " + mNsPrefix + " = \"" + mNsUri + "\";";
    }

    public void registerIn(IXqNamespaceContext ctx, IXqNamespaceContext.QNameKind kind)
        throws IXqNamespaceContext.NsRegistrationException {
        ctx.registerPrefix(mNsPrefix, mNsUri, kind);
    }

    public void unregisterIn(IXqNamespaceContext ctx, IXqNamespaceContext.QNameKind kind) {
        ctx.unregisterPrefix(mNsPrefix, mNsUri, kind);
    }

    @Override
    public String toString() {
        return mNsPrefix + " = " + mNsUri;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof NsDescriptor)) return false;
        NsDescriptor otherItem = (NsDescriptor) other;
        return CommonUtils.nullEquals(mNsUri, otherItem.mNsUri) && CommonUtils.nullEquals(mNsPrefix, otherItem.mNsPrefix);
    }

    @Override
    public int hashCode() {
        // The hash mixes the URI first and then the prefix, with a null field adding 0, so
        // descriptors that are equal under nullEquals always get the same hash.
        int hash = 5;
        hash = 53 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
        hash = 53 * hash + (this.mNsPrefix != null ? this.mNsPrefix.hashCode() : 0);
        return hash;
    }

    /**
     * The URI decides the order and the prefix only breaks ties, e.g. ("a", "z") sorts before
     * ("b", "a").
     */
    public int compareTo(Object other) {
        // A non-descriptor sorts first; nulls sort before any string.
        if (!(other instanceof NsDescriptor)) return -1;
        NsDescriptor otherItem = (NsDescriptor) other;
        int result = compare(mNsUri, otherItem.mNsUri);
        return result != 0 ? result : compare(mNsPrefix, otherItem.mNsPrefix);
    }

    private static int compare(String s1, String s2) {
        if (s1 == null || s2 == null) {
            // With one null the result is -1 or 1, e.g. s1 null and s2 "x" gives 0 - 1 = -1, so
            // null comes first; two nulls give 0.
            return (s1 == null ? 0 : 1) - (s2 == null ? 0 : 1);
        }
        return s1.compareTo(s2);
    }
}
