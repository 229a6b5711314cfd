package oracle.xquery.mapper.core.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;

/**
 * Provides QName utililties useful during xml-source compilation & execution.
 */
public class QNameUtil {

    /**
     * Helper for determining prefixes for elements in QName.
     */
    public static class PrefixProvider {
        private Context mXdbcContext;
        private IXqNamespaceContext mJdkNsContext;

        public PrefixProvider(final Context xdbcContext) {
            mXdbcContext = xdbcContext;
        }

        public PrefixProvider(final IXqNamespaceContext jdkNsContext) {
            mJdkNsContext = jdkNsContext;
        }

        /**
         * Each constructor sets exactly one source. The xdbc context is preferred and ignores the
         * kind; with neither set, no prefix is found.
         */
        public String getPrefix(final String namespaceURI, final IXqNamespaceContext.QNameKind kind) {
            if (mXdbcContext != null) {
                return ContextUtil.findPrefixFromContext(namespaceURI, mXdbcContext);
            } else if (mJdkNsContext != null) {
                return mJdkNsContext.getPrefix(namespaceURI, kind);
            } else {
                return null;
            }
        }

        public Context getXdbcContext() {
            return mXdbcContext;
        }
    }

    /**
     * Renders {@link QName} to string with prefix colon localName notation.
     * @param qName the QName to process
     * @return string value of this QName; or <code>null</code> if the source QName is <code>null</code>
     */
    public static String qNameToString(final QName qName) {
        return qNameToString(qName, (Context) null);
    }

    /**
     * Renders {@link QName} to string with prefix colon localName notation.
     * @param qName the QName to process
     * @param ctx the context; may be <code>null</code> (in this case prefix must present in the specified QName)
     * @return string value of this QName; or <code>null</code> if the source QName is <code>null</code>
     */
    public static String qNameToString(QName qName, final Context ctx) {
        if (qName == null) {
            return null;
        }
        // With a null ctx, normalizePrefix returns the name unchanged, so an unprefixed name
        // renders as its bare local part. With a context, the prefix is looked up even when the
        // namespace URI is empty.
        if (qName.getPrefix().trim().equals("")) {
            qName = QNameUtil.normalizePrefix(qName, ctx);
        }

        String prefix = qName.getPrefix();
        StringBuilder sb = new StringBuilder();
        // QName("urn:a", "x", "p") renders as "p:x". A blank prefix gives just "x", and the
        // namespace URI never appears in the output.
        if (!"".equals(prefix.trim())) {
            sb.append(prefix).append(":");
        }
        sb.append(qName.getLocalPart());
        return sb.toString();
    }

    public static String qNameToString(final QName qName, final PrefixProvider pp,
                                       final IXqNamespaceContext.QNameKind kind) {
        if (qName == null) {
            return null;
        }

        String prefix = qName.getPrefix();
        if ("".equals(prefix.trim())) {
            final String uri = qName.getNamespaceURI();
            // The provider is asked only for a non-blank URI. A null answer keeps the empty
            // prefix, so the name renders unprefixed.
            if (pp != null && !"".equals(uri.trim())) {
                final String newPrefix = pp.getPrefix(uri, kind);
                if (newPrefix != null) {
                    prefix = newPrefix;
                }
            }
        }

        StringBuilder sb = new StringBuilder();
        if (!"".equals(prefix.trim())) {
            sb.append(prefix).append(":");
        }
        sb.append(qName.getLocalPart());
        return sb.toString();
    }

    /**
     * Render QName to String, by using namespace prefix mapping from the specified Namespace Context.
     *
     * @param qName the QName to render to String.
     * @param nsCtxt the namespace context to use in event of setting right prefix. May be <code>null</code>
     * @param kind the kind of output Qname
     * @return the rendered Qname; or <code>null</code> if the specified {@code qName} is <code>null</code>.
     */
    public static String qNameToString(QName qName, final IXqNamespaceContext nsCtxt,
                                       final IXqNamespaceContext.QNameKind kind) {
        if (qName == null) {
            return null;
        }

        // if namespace context is specified, then let's try to normalize given QName
        if (nsCtxt != null) {
            // normalize returns a name without prefix when a default namespace is mapped; such a
            // name renders as the bare local part.
            qName = normalize(qName, nsCtxt, kind);
        }

        String prefix = qName.getPrefix();
        StringBuilder sb = new StringBuilder();
        if (!"".equals(prefix.trim())) {
            sb.append(prefix).append(":");
        }
        sb.append(qName.getLocalPart());
        return sb.toString();
    }

    /**
     * The first group is greedy, so the split is at the last colon: "a:b:c" gives prefix "a:b" and
     * local part "c". With no colon, group 2 is null. The pattern can match the empty string, so
     * find() succeeds on any non-empty input here.
     */
    private static final Pattern sParseQName = Pattern.compile("((.*):)?(.*)");

    /**
     * Builds QName from raw-string representation of QName itself. This raw-string representation contains prefix,
     * and used to replicate prefixing behaviour of XML-stuff in display tree and editors.
     * @param qNameText the source qname of raw-string
     * @return the composed qname; or <i>null</i> is the source raw-string can't be parsed.
     */
    public static QName stringToQName(final String qNameText) {
        if (qNameText != null && !qNameText.isEmpty()) {
            final Matcher m = sParseQName.matcher(qNameText);
            if (m.find()) {
                String prefix = m.group(2);
                String localPart = m.group(3);
                if (localPart != null && !localPart.isEmpty()) {
                    if (prefix == null) {
                        prefix = "";
                    }
                    // The namespace URI is always empty here and only the prefix text is kept.
                    // QName equality ignores the prefix, so this equals any other no-namespace
                    // name with the same local part.
                    return new QName("", localPart, prefix);
                }
            }
        }
        return null;
    }

    public static QName stringToQName(final String qNameText, final Context xdbcCtxt) {
        if (qNameText != null && !qNameText.isEmpty()) {
            final Matcher m = sParseQName.matcher(qNameText);
            if (m.find()) {
                String prefix = m.group(2);
                String localPart = m.group(3);
                if (localPart != null && !localPart.isEmpty()) {
                    if (prefix == null) {
                        prefix = "";
                    }
                    String nsUri = "";
                    if (xdbcCtxt != null) {
                        // The empty prefix is looked up too. If the context returns null, the
                        // QName constructor stores an empty namespace URI.
                        nsUri = xdbcCtxt.getNamespace(prefix);
                    }
                    return new QName(nsUri, localPart, prefix);
                }
            }
        }
        return null;
    }

    /**
     * Normalizes QName (adds namespace by prefix or restores prefix by namespace).
     * @param original the QName to transform to normalized
     * @param nsCtxt the context to use
     * @param kind the kind of the QName
     * @return normalized name
     */
    public static QName normalize(final QName original, final IXqNamespaceContext nsCtxt,
                                  final IXqNamespaceContext.QNameKind kind) {

        if (original == null) {
            return null;
        }

        // Only checked with assertions enabled; otherwise a null context fails at the first
        // lookup.
        assert (nsCtxt != null);

        String prefix = original.getPrefix().trim();
        String nsUri = original.getNamespaceURI().trim();

        boolean emptyNsUri = "".equals(nsUri);
        boolean emptyPrefix = "".equals(prefix);

        // With an empty prefix, a mapped default namespace wins and replaces whatever namespace
        // URI the name carried; the result has no prefix.
        if (emptyPrefix) {
            // trying to find mapped default namespace
            String defaultNsUri = nsCtxt.getNamespaceURI(prefix, kind);
            if (defaultNsUri != null && !defaultNsUri.isEmpty()) {
                return new QName(defaultNsUri, original.getLocalPart());
            } else {
                // default namespace is not mapped, look up a prefix for the namespace URI
                prefix = nsCtxt.getPrefix(nsUri, kind);
                if (prefix != null && !"".equals(prefix.trim())) {
                    // if suitable prefix found - create normalized name
                    return new QName(nsUri, original.getLocalPart(), prefix);
                }
            }
        } else if (emptyNsUri) {
            nsUri = nsCtxt.getNamespaceURI(prefix, kind);
            if (nsUri != null && !"".equals(nsUri.trim())) {
                return new QName(nsUri, original.getLocalPart(), prefix);
            }
        }

        return original;
    }

    /**
     * Normalizes QName (adds namespace by prefix or restores prefix by namespace).
     * @param original the QName to transform to normalized
     * @param nsCtxt the context to use
     * @param kind the kind of the QName
     * @return normalized name
     */
    public static QName normalize2(final QName original, final IXqNamespaceContext nsCtxt,
                                   final IXqNamespaceContext.QNameKind kind) {

        if (original == null) {
            return null;
        }

        assert (nsCtxt != null);

        String prefix = original.getPrefix().trim();
        String nsUri = original.getNamespaceURI().trim();

        boolean emptyPrefix = "".equals(prefix);
        boolean emptyNsUri = "".equals(nsUri);

        // The default namespace is consulted only when the URI is empty too, so an existing URI is
        // kept, unlike normalize. When nothing resolves, a new QName with the same parts is still
        // built below.
        if (emptyNsUri || emptyPrefix) {
            // only when prefix or namespace URI is missing there is something to complete
            if (emptyPrefix) {
                if (emptyNsUri) {
                    // trying to find mapped default namespace
                    String defaultNsUri = nsCtxt.getNamespaceURI(prefix, kind);
                    if (defaultNsUri != null && !defaultNsUri.isEmpty()) {
                        return new QName(defaultNsUri, original.getLocalPart());
                    }
                } else {
                    prefix = nsCtxt.getPrefix(nsUri, kind);
                }
            } else {
                // If the context returns null, the QName constructor stores an empty namespace
                // URI.
                nsUri = nsCtxt.getNamespaceURI(prefix, kind);
            }
            return new QName(nsUri, original.getLocalPart(), prefix);
        }

        return original;
    }

    public static QName normalizeNsUri(QName name, final Context xdbcCtx) {

        if (name == null) {
            return null;
        }

        // fix namespace URI
        if (!"".equals(name.getPrefix().trim()) && "".equals(name.getNamespaceURI())) {
            String nsURI = xdbcCtx.getNamespace(name.getPrefix());
            if (nsURI != null) {
                name = new QName(nsURI, name.getLocalPart(), name.getPrefix());
            }
        }
        return name;
    }

    public static QName normalizePrefix(QName name,final Context xdbcCtx) {

        if (name == null) {
            return null;
        }

        // fix prefix
        if (xdbcCtx != null) {
            // Any prefix the context maps to the URI replaces the existing one, even a non-empty
            // prefix.
            String prefix = xdbcCtx.getPrefix(name.getNamespaceURI());
            if (prefix != null) {
                name = new QName(name.getNamespaceURI(), name.getLocalPart(), prefix);
            }
        }

        return name;
    }

    public static QName fromXdk(final QNameToken qNameToken) {
        String localName = qNameToken.getName();
        String prefix = qNameToken.getPrefix();

        // The two-argument constructor gives an empty prefix; the three-argument one throws
        // IllegalArgumentException on a null prefix.
        if (prefix == null) {
            return new QName(qNameToken.getURI(), localName); // in-scope namespace
        } else {
            return new QName(qNameToken.getURI(), localName, prefix);
        }
    }

    public static QName fromXdk(final NameTest nameTest) {
        // only name tests of kind 0 carry a QName
        if (nameTest.getKind() != 0) {
            return null;
        }
        String localName = nameTest.getLocalNCName();
        String nsUri = nameTest.getURI();
        // The prefix is not carried over; QName equality ignores it anyway.
        return new QName(nsUri, localName);
    }

    public static QName qnameFromToken(final XQueryToken token){
        if(token.getInputStream() != null) {
            final String text = token.getOriginalText();
            // "p:x" becomes prefix "p" and local part "x", with no namespace. Any other part
            // count, as for "a:b:c" or "p:", keeps the whole text as the local part.
            final String[] parts = text.split(":");
            if(parts.length == 2){
                return new QName("",parts[1],parts[0]);
            }else{
                return new QName(text);
            }
        }
        return null;
    }


    public static QName qnameFromToken(final XQueryToken token, final Context xdbcCtxt,
                                       final IXqNamespaceContext.QNameKind qNameKind) {
        if (token.getInputStream() != null) {
            final String text = token.getOriginalText();
            // split(":") drops trailing empty strings. So "p:" yields one part and is handled as
            // the unprefixed name "p:", while ":x" yields prefix "" and local part "x". Three or
            // more parts throw below.
            final String[] parts = text.split(":");

            // token is a prefixed name
            if (parts.length == 2) {
                // try resolve name by prefix to namespace
                if (xdbcCtxt != null) {
                    String nsUri = xdbcCtxt.getNamespace(parts[0]);

                    if (nsUri != null) {
                        return new QName(nsUri, parts[1], parts[0]);
                    }
                }

                // failed to resolve, return prefixed name without namespace resolved
                return new QName("", parts[1], parts[0]);
            } // token is un-prefixed name
            else if (parts.length == 1) {
                if (xdbcCtxt != null) {
                    String nsUri = null;

                    // try resolve default element or function namespace
                    switch (qNameKind) {
                    case ELEM:
                        nsUri = xdbcCtxt.getDefaultElementNamespace();
                        break;
                    case FUNC:
                        nsUri = xdbcCtxt.getDefaultFunctionNamespace();
                        break;
                    default:
                        break;
                    }

                    if (nsUri != null) {
                        return new QName(nsUri, text, "");
                    }
                }

                // failed to resolve, return non-prefixed name without namespace resolved
                return new QName(text);
            } else {
                throw new IllegalStateException("The specified name can't be parsed as QName: " + text);
            }
        }
        return null;
    }

    /**
     * Adds the namespace to a function QName: resolved by prefix, or the default function namespace when no
     * prefix is set.
     * @param funcName the name following QName semantics
     * @param xdbcContext the context
     * @return the qualified name.
     */
    public static QName normalizeFunctionQName(QName funcName, Context xdbcContext) {

        String prefix = funcName.getPrefix();
        String namespace;
        // A QName never returns a null prefix, so this is in effect a non-empty check. A null
        // namespace from the context becomes an empty URI in the result.
        if (prefix != null && prefix.length() > 0) {
            namespace = xdbcContext.getNamespace(prefix);
        } else {
            namespace = xdbcContext.getDefaultFunctionNamespace();
        }
        return new QName(namespace, funcName.getLocalPart(), prefix);
    }

    public static QName qnameFromFunctionToken(final XQueryToken token, final Context xdbcCtxt){
        if(token.getInputStream() != null) {
            final String text = token.getOriginalText();
            // A name with two or more colons does not throw here, unlike the kind-aware
            // qnameFromToken; the whole text becomes the local part.
            final String[] parts = text.split(":");
            if(parts.length == 2){
                // try resolve name by prefix to namespace
                if (xdbcCtxt != null) {
                    String nsUri = xdbcCtxt.getNamespace(parts[0]);

                    if (nsUri != null) {
                        return new QName(nsUri, parts[1], parts[0]);
                    }
                }

                // failed to resolve, return prefixed name without namespace resolved
                return new QName("", parts[1], parts[0]);

            }else{
                return new QName(text);
            }
        }
        return null;
    }

    /**
     * Return a string in the format {Namespace}LocalPart.
     * @return a string in the format {Namespace}LocalPart
     */
    public static String qNameToLongString(QName qName) {
        if (qName == null) {
            return null;
        }
        String nsUri = qName.getNamespaceURI();
        String localPart = qName.getLocalPart();

        assert localPart != null && localPart.length() > 0: "local part have to be specified";

        // Clark notation: QName("urn:a", "x") gives "{urn:a}x". A name in no namespace gives just
        // "x", never "{}x".
        if (nsUri != null && nsUri.length() > 0) {
            return "{" + nsUri + "}" + localPart;
        } else {
            return localPart;
        }
    }

    /**
     * Method compares QName for ordered content of namespace and local part. Prefix ignored.
     */
    public static int compareQNamesIgnorePrefix(final QName one, final QName two) {
        String oneTN = one.getNamespaceURI(); // Target Namespace
        String twoTN = two.getNamespaceURI();
        // The namespace decides first and the local part only on a tie, so ("urn:a","z") sorts
        // before ("urn:b","a"). Both names must be non-null.
        int result = compareStr(oneTN, twoTN);
        if (result != 0) {
            return result;
        }

        String oneLP = one.getLocalPart(); // Local Part
        String twoLP = two.getLocalPart();
        result = compareStr(oneLP, twoLP);
        return result;
    }

    public static int compareStr(final String s1, final String s2) {
        // The same reference, including two nulls, is equal; null sorts before any string.
        if (s1 == s2) {
            return 0;
        }
        if (s1 == null) {
            return -1;
        }
        if (s2 == null) {
            return 1;
        }
        return s1.compareTo(s2);
    }
}
