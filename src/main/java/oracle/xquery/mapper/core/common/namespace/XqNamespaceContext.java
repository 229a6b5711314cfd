/*
 * Keeps an XQuery namespace context: a two-way mapping between prefixes and namespace URIs in
 * which each binding is one reference-counted NsCtxtItem, held both in a prefix-keyed map and in a
 * per-URI list. The nested prefix class splits the empty prefix into three distinct keys (default
 * element, default function and general default), so an empty prefix for elements and one for
 * functions never collide. registerPrefix adds a binding or increments its count, and
 * unregisterPrefix decrements it and drops it from both maps at zero; when the default function
 * binding disappears, the fn namespace is restored as the default. Contexts can be seeded with
 * predefined bindings, cloned, compared with calculateDifference and filled from a parsed model's
 * prolog.
 */
package oracle.xquery.mapper.core.common.namespace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.util.PrologUtil;

public class XqNamespaceContext implements IXqNamespaceContext {

    /**
     * Map key for a prefix. Non-empty prefixes compare by text. The empty prefix is represented
     * only by the three singletons below, which are told apart by identity, so their equality,
     * hash and ordering depend on which singleton they are.
     */
    private static class XqNsPrefix implements Comparable {

        private String mText;

        /**
         * Each of the three singletons has empty text; construct hands them out for "", so a
         * lookup with an empty prefix always hits the same key object for a given kind.
         */
        public static XqNsPrefix DEFAULT_FUNC_PREFIX = new XqNsPrefix();
        public static XqNsPrefix DEFAULT_ELEM_PREFIX = new XqNsPrefix();
        public static XqNsPrefix DEFAULT_PREFIX = new XqNsPrefix();


        /**
         * Used only by the three singletons; all other instances come from the string constructor.
         */
        private XqNsPrefix() {
            mText = "";
        }

        private XqNsPrefix(String text) {
            // The assertion keeps empty text reserved for the singletons, because equals on an
            // empty-text instance falls back to identity.
            assert text != null && !text.isEmpty();
            mText = text;
        }

        /**
         * @param text - XQuery textual representation of prefix: either "" corresponding to
         *               supported "declare default element namespace" or "declare default function namespace",
         *               or some other alphanumeric string.
         * @param form - either STANDARD_NAMESPACE or one of the DEFAULT_*_NAMESPACE forms.
         */
        public static XqNsPrefix construct(String text, NsDeclDescriptor.NsDeclForm form) {
            // Only an empty text selects a singleton. Any non-empty text yields a fresh instance
            // that matches others by content, so ("xs", DEFAULT_ELEM_NAMESPACE) and ("xs",
            // STANDARD_NAMESPACE) give equal keys.
            if (text.isEmpty()) {
                switch (form) {
                    case STANDARD_NAMESPACE:
                        return DEFAULT_PREFIX;
                    case DEFAULT_ELEM_NAMESPACE:
                        return DEFAULT_ELEM_PREFIX;
                    case DEFAULT_FUNC_NAMESPACE:
                        return DEFAULT_FUNC_PREFIX;
                }
            }
            return new XqNsPrefix(text);
        }

        /**
         * @param text - XQuery textual representation of prefix: either "" or some other alphanumeric string.
         * @param kind - GENERAL, ELEM or FUNC; for ELEM or FUNC an empty prefix means
         *               "declare default element namespace" or "declare default function namespace".
         */
        public static XqNsPrefix construct(String text, QNameKind kind) {
            // Same selection by kind: GENERAL gives DEFAULT_PREFIX, ELEM gives DEFAULT_ELEM_PREFIX
            // and FUNC gives DEFAULT_FUNC_PREFIX; non-empty text ignores the kind.
            if (text.isEmpty()) {
                switch (kind) {
                    case GENERAL:
                        return DEFAULT_PREFIX;
                    case ELEM:
                        return DEFAULT_ELEM_PREFIX;
                    case FUNC:
                        return DEFAULT_FUNC_PREFIX;
                }
            }
            return new XqNsPrefix(text);
        }

        public String getText() {
            return mText;
        }

        @Override
        public String toString() {
            // The singletons print as labels so that debug output can tell the three empty
            // prefixes apart.
            if (mText.isEmpty()) {
                if (this == DEFAULT_ELEM_PREFIX) {
                    return "DEFAULT_ELEM_PREFIX";
                } else if (this == DEFAULT_FUNC_PREFIX) {
                    return "DEFAULT_FUNC_PREFIX";
                } else if (this == DEFAULT_PREFIX) {
                    return "DEFAULT_PREFIX";
                }
            }
            return mText;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof XqNsPrefix)) {
                return false;
            }
            XqNsPrefix otherPrefix = (XqNsPrefix) other;
            // Two empty-text keys are equal only when they are the same singleton, so the default
            // element and default function bindings occupy separate map entries.
            if (mText.isEmpty()) {
                return this == otherPrefix;
            } else {
                return mText.equals(otherPrefix.mText);
            }
        }

        @Override
        public int hashCode() {
            // The sort index separates the singletons, whose text hash is 0: elem gives 59*8 =
            // 472, func gives 59*9 = 531 and default gives 59*10 = 590. A non-empty prefix has
            // index 0, so "xs" hashes to 413 + "xs".hashCode().
            int hash = 7 + getDefaultSortIndex();
            hash = 59 * hash + (this.mText != null ? this.mText.hashCode() : 0);
            return hash;
        }

        @Override
        public int compareTo(Object other) {
            if (!(other instanceof XqNsPrefix)) {
                throw new IllegalStateException("XqNsPrefix objects can be compared only with objects of the same class.");
            }
            XqNsPrefix otherPrefix = (XqNsPrefix) other;
            if (mText.isEmpty()) {
                // Between singletons the index difference orders elem (1) before func (2) before
                // default (3).
                return getDefaultSortIndex() - otherPrefix.getDefaultSortIndex();
            } else {
                return mText.compareTo(otherPrefix.mText);
            }
        }

        /**
         * @return 0 if the prefix isn't one of the pre-defined prefix, or an integer >=1 that
         * defines relative position of the pre-defined prefix in comparison with all prefixes.
         */
        private int getDefaultSortIndex() {
            // Identity checks pick the index, because all three singletons share the same empty
            // text.
            if (mText.isEmpty()) {
                if (this == DEFAULT_ELEM_PREFIX) {
                    return 1;
                } else if (this == DEFAULT_FUNC_PREFIX) {
                    return 2;
                } else if (this == DEFAULT_PREFIX) {
                    return 3;
                }
            }
            return 0;
        }
    }



    /**
     * Each key holds at most one binding at a time; re-registering the same key and URI only
     * raises that item's reference count.
     */
    private Map<XqNsPrefix, NsCtxtItem> mPrefix2NsItemMap = new HashMap<XqNsPrefix, NsCtxtItem>();

    /**
     * Lists hold the same item objects as the prefix map, in registration order. A URI bound to
     * several prefixes has several entries, and getPrefix picks the first.
     */
    private Map<String, List<NsCtxtItem>> mUri2NsItemMap = new HashMap<String, List<NsCtxtItem>>();

    /**
     * Only an empty prefix with ELEM or FUNC yields a default form: ("", ELEM) gives
     * DEFAULT_ELEM_NAMESPACE, ("x", ELEM) gives STANDARD_NAMESPACE, and ("", GENERAL) also stays
     * STANDARD_NAMESPACE.
     */
    public static NsDeclDescriptor.NsDeclForm convertKind2Form(String prefix, QNameKind kind) {
        NsDeclDescriptor.NsDeclForm nsDeclForm = NsDeclDescriptor.NsDeclForm.STANDARD_NAMESPACE;
        if (prefix.isEmpty()) {
            switch (kind) {
                case ELEM:
                    nsDeclForm = NsDeclDescriptor.NsDeclForm.DEFAULT_ELEM_NAMESPACE;
                    break;
                case FUNC:
                    nsDeclForm = NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE;
                    break;
            }
        }
        return nsDeclForm;
    }

    /**
     * Calculates prefix. If provided one resides in the namespace context then new one is constructed
     * by appending a counter to the template: <i>ns1</i>, <i>ns2</i>, etc. A null template is replaced
     * with the default prefix for the uri.
     */
    public static String calculateUniquePrefix(IXqNamespaceContext ctxt, String prefixTemplate, String nsUri) {
        if (prefixTemplate == null) {
            prefixTemplate = PrologUtil.getDefaultPrefixForUri(nsUri);
        }
        String nsPrefix;
        // The template "ns" is always numbered and tries ns1 first; other templates try the bare
        // text first, e.g. "tns", then "tns1", "tns2". With ns1 and ns2 taken, the loop advances
        // the counter to 3 and returns "ns3".
        int counter = "ns".equals(prefixTemplate) ? 1 : 0;
        nsPrefix = counter == 0 ? prefixTemplate : prefixTemplate + counter;
        // The check is made against non-empty keys only, so default bindings never block a
        // candidate.
        while (ctxt.isKnownNotEmptyPrefix(nsPrefix)) {
            counter++;
            nsPrefix = prefixTemplate + counter;
        }
        return nsPrefix;
    }

    public XqNamespaceContext(boolean includePredefinedNs) {
        if (includePredefinedNs) {
            // The context starts empty and every prefix-and-kind pair below is distinct, so none
            // of these registrations can conflict.
            try {
                //General namespaces:
                registerPrefix("xs", "http://www.w3.org/2001/XMLSchema", QNameKind.ELEM);
                registerPrefix("local", "http://www.w3.org/2005/xquery-local-functions", QNameKind.FUNC);
                registerPrefix("fn", "http://www.w3.org/2005/xpath-functions", QNameKind.FUNC);
                registerPrefix("xsi", "http://www.w3.org/2001/XMLSchema-instance", QNameKind.ELEM);
                registerPrefix("xml", "http://www.w3.org/XML/1998/namespace", QNameKind.ELEM);
                // Makes fn the default function namespace. The fn URI then lists "fn" first and ""
                // second, so getPrefix for that URI returns "fn".
                registerPrefix("", "http://www.w3.org/2005/xpath-functions", QNameKind.FUNC);
            } catch (NsRegistrationException nrex) {
                //Will not happen
            }
        }
    }

    /**
     * @return new object with its own maps; the namespace items are shared.
     */
    @Override
    public XqNamespaceContext clone() {
        // The source is built without predefined bindings, so copying does not add them twice. URI
        // lists are copied into new ArrayLists, so adding or removing bindings in one context
        // leaves the other's lists unchanged. The NsCtxtItem objects themselves are shared, so
        // addRef or removeRef on an existing binding changes the count seen by both contexts.
        XqNamespaceContext nsCtxt = new XqNamespaceContext(false);
        for (Map.Entry<XqNsPrefix, NsCtxtItem> entry : mPrefix2NsItemMap.entrySet()) {
            nsCtxt.mPrefix2NsItemMap.put(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<NsCtxtItem>> entry : mUri2NsItemMap.entrySet()) {
            List<NsCtxtItem> items = new ArrayList<NsCtxtItem>(entry.getValue());
            nsCtxt.mUri2NsItemMap.put(entry.getKey(), items);
        }
        return nsCtxt;
    }

    /**
     * Calculates the namespace declarations that differ between two namespace contexts.
     * 
     * @param before - namespace context before processing a statement.
     * @param after - namespace context after processing the statement.
     * @return list of namespace declaration descriptors that represent those <prefix,URI> that
     * were added or delete between the given points in the namespace context.
     */
    public static NsContextDifference calculateDifference(XqNamespaceContext before, XqNamespaceContext after) {
        List<NsCtxtItem> addedNsDecls = new ArrayList<NsCtxtItem>();
        List<NsCtxtItem> deletedNsDecls = new ArrayList<NsCtxtItem>();
        // keySet returns live views, so the copies below absorb removeAll without altering either
        // context.
        Set<XqNsPrefix> beforePrfxs = before.mPrefix2NsItemMap.keySet();
        Set<XqNsPrefix> afterPrfxs = after.mPrefix2NsItemMap.keySet();
        Set<XqNsPrefix> afterPrfxsCopy = new HashSet<XqNsPrefix>(afterPrfxs);
        Set<XqNsPrefix> beforePrfxsCopy = new HashSet<XqNsPrefix>(beforePrfxs);

        //Process default function namespace:
        NsCtxtItem afterDefFuncNsItem = after.mPrefix2NsItemMap.get(XqNsPrefix.DEFAULT_FUNC_PREFIX);
        NsCtxtItem beforeDefFuncNsItem = before.mPrefix2NsItemMap.get(XqNsPrefix.DEFAULT_FUNC_PREFIX);
        // A default function binding to the fn URI is left out of both lists. A changed default
        // function namespace therefore reports only its non-fn sides, e.g. fn replaced by urn:f
        // gives urn:f as added and nothing as deleted.
        if (!CommonUtils.nullEquals(afterDefFuncNsItem, beforeDefFuncNsItem)) {
            if (afterDefFuncNsItem != null && !"http://www.w3.org/2005/xpath-functions".equals(afterDefFuncNsItem.getNsUri())) {
                addedNsDecls.add(afterDefFuncNsItem);
            }
            if (beforeDefFuncNsItem != null && !"http://www.w3.org/2005/xpath-functions".equals(beforeDefFuncNsItem.getNsUri())) {
                deletedNsDecls.add(beforeDefFuncNsItem);
            }
        }
        //Process default element namespace:
        NsCtxtItem afterDefElemNsItem = after.mPrefix2NsItemMap.get(XqNsPrefix.DEFAULT_ELEM_PREFIX);
        NsCtxtItem beforeDefElemNsItem = before.mPrefix2NsItemMap.get(XqNsPrefix.DEFAULT_ELEM_PREFIX);
        // Any change of the default element binding is reported, with the new item added and the
        // old one deleted.
        if (!CommonUtils.nullEquals(afterDefElemNsItem, beforeDefElemNsItem)) {
            if (afterDefElemNsItem != null) {
                addedNsDecls.add(afterDefElemNsItem);
            }
            if (beforeDefElemNsItem != null) {
                deletedNsDecls.add(beforeDefElemNsItem);
            }
        }

        //Process other prefixes:
        afterPrfxsCopy.removeAll(beforePrfxs);
        Set<XqNsPrefix> addedPrfxs = afterPrfxsCopy;
        for (XqNsPrefix prefix : addedPrfxs) {
            if (!prefix.equals(XqNsPrefix.DEFAULT_ELEM_PREFIX) && !prefix.equals(XqNsPrefix.DEFAULT_FUNC_PREFIX)) {
                NsCtxtItem newItem = after.mPrefix2NsItemMap.get(prefix);
                addedNsDecls.add(newItem);
            }
        }
        beforePrfxsCopy.removeAll(afterPrfxs);
        Set<XqNsPrefix> deletedPrfxs = beforePrfxsCopy;
        for (XqNsPrefix prefix : deletedPrfxs) {
            if (!prefix.equals(XqNsPrefix.DEFAULT_ELEM_PREFIX) && !prefix.equals(XqNsPrefix.DEFAULT_FUNC_PREFIX)) {
                NsCtxtItem deletedItem = before.mPrefix2NsItemMap.get(prefix);
                deletedNsDecls.add(deletedItem);
            }
        }

        return new NsContextDifference(addedNsDecls, deletedNsDecls);
    }

    /**
     * Removes the prefixes whose ctxt items have 0 reference count.
     */
    public void cleanZeroRefItems() {
        // Removal goes through the key-set iterator, so entries can be dropped from the map while
        // it is being iterated. Each dropped item is also removed from its URI list by identity,
        // and an emptied list is removed so that the URI no longer counts as registered.
        Set<XqNsPrefix> prefixes = mPrefix2NsItemMap.keySet();
        Iterator<XqNsPrefix> prefixItr = prefixes.iterator();
        while (prefixItr.hasNext()) {
            XqNsPrefix prefix = prefixItr.next();
            NsCtxtItem item = mPrefix2NsItemMap.get(prefix);
            if (item.getRefCount() < 1) {
                prefixItr.remove();
                List<NsCtxtItem> items = mUri2NsItemMap.get(item.getNsUri());
                if (items != null) {
                    Iterator<NsCtxtItem> itemItr = items.iterator();
                    while (itemItr.hasNext()) {
                        if (itemItr.next() == item) {
                            itemItr.remove();
                            break;
                        }
                    }
                    if (items.isEmpty()) {
                        mUri2NsItemMap.remove(item.getNsUri());
                    }
                }
            }
        }
    }

    @Override
    public String getNamespaceURI(String prefix, QNameKind kind) {
        // An unknown prefix yields "" rather than null; the registration code relies on "" to
        // detect that no default namespace is declared.
        NsCtxtItem item = mPrefix2NsItemMap.get(XqNsPrefix.construct(prefix, kind));
        if (item != null) {
            return item.getNsUri();
        }
        return "";
    }

    @Override
    public String getPrefix(String nsUri, QNameKind kind) {
        //There can be more than 1 prefix per single uri. So select the first found:
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        if (items != null && !items.isEmpty()) {
            return items.get(0).getNsPrefix();
        }
        return null;
    }

    @Override
    public Iterator getPrefixes(String nsUri, QNameKind kind) {
        List<String> result = new ArrayList<String>();
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        if (items != null) {
            for (NsCtxtItem item: items) {
                result.add(item.getNsPrefix());
            }
        }
        return result.iterator();
    }

    @Override
    public int getPrefixesCount(String nsUri) {
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public void registerPrefix(QName subj, QNameKind kind) throws NsRegistrationException {
        // A null name is ignored. The kind matters only when the name's prefix is empty.
        if (subj == null) {
            return;
        }
        registerPrefix(subj.getPrefix(), subj.getNamespaceURI(), kind);
    }

    /**
     * @param populateEmptyPrefix - overrides empty prefix when the prefix cannot be redeclared.
     */
    public void registerPrefix(QName subj, QNameKind kind, boolean populateEmptyPrefix) throws NsRegistrationException {
        // An empty prefix whose URI differs from the current default for that kind cannot be bound
        // as "" without conflicting or replacing the default, so a non-empty prefix is
        // substituted. For example, {urn:a}x with an empty prefix, kind ELEM and default element
        // namespace urn:b reuses an existing prefix for urn:a (raising its count) or else
        // generates one. The QName itself keeps its empty prefix.
        if (!populateEmptyPrefix) {
            registerPrefix(subj, kind);
            return;
        }
        if (subj == null) {
            return;
        }
        String prefix = subj.getPrefix();
        String nsUri = subj.getNamespaceURI();
        boolean needUpdatePrefix = false;
        if (prefix.isEmpty()) {
            switch(kind) {
                case GENERAL:
                    // For GENERAL, any non-empty URI needs a real prefix.
                    if (!nsUri.isEmpty()) {//That problem case
                        needUpdatePrefix = true;
                    }
                    break;
                case ELEM:
                    // getNamespaceURI gives "" when no default element namespace is set, so any
                    // non-empty URI then needs a prefix.
                    String defaultElemNsUri = getNamespaceURI("", kind);
                    if (!nsUri.isEmpty() && !nsUri.equals(defaultElemNsUri)) {
                        needUpdatePrefix = true;
                    }
                    break;
                case FUNC:
                    String defaultFuncNsUri = getNamespaceURI("", kind);
                    if (!nsUri.isEmpty() && !nsUri.equals(defaultFuncNsUri)) {
                        needUpdatePrefix = true;
                    }
                    break;
                default:
                    break;//Cannot register empty prefix.
            }
        }
        if (needUpdatePrefix) {
            prefix = getPrefix(nsUri, kind);
            // An empty result means the first binding for the URI is a default one, which cannot
            // serve as a prefix, so a fresh one is generated from the URI's default template.
            if (prefix == null || prefix.isEmpty()) {
                prefix = calculateUniquePrefix(this, null, nsUri);
            }
        }
        registerPrefix(prefix, nsUri, kind);
    }

    @Override
    public void registerPrefix(String prefix, String nsUri, QNameKind kind) throws NsRegistrationException {
        // An empty prefix with an empty URI is a no-op, so that pair never enters either map.
        if (prefix.isEmpty() && nsUri.isEmpty()) {
            return;
        }  
        NsDeclDescriptor.NsDeclForm nsDeclForm = convertKind2Form(prefix, kind);
        XqNsPrefix xqPrefix = XqNsPrefix.construct(prefix, kind);
        // An existing key with the same URI gains a reference, a different URI throws, and the
        // only exception is a FUNC binding that currently points at fn.
        NsCtxtItem item = mPrefix2NsItemMap.get(xqPrefix);
        if (item != null) {
            if (!item.getNsUri().equals(nsUri)) {
                // When the current mapping holds the fn functions URI and a FUNC registration
                // brings a different URI, the old mapping is replaced rather than rejected. The
                // old prefix entry is dropped, and the replaced item itself is removed from the
                // fn URI list. The call then recurses, and the recursion ends
                // because the key is now absent, so the new item takes the add branch.
                if (kind == QNameKind.FUNC && item.getNsUri().equals("http://www.w3.org/2005/xpath-functions")) {
                    //This is a special case just for the "fn" namespace uri: the incoming
                    //declaration replaces the previous default function namespace declaration.
                    mPrefix2NsItemMap.remove(xqPrefix);
                    List<NsCtxtItem> items = mUri2NsItemMap.get("http://www.w3.org/2005/xpath-functions");
                    Iterator<NsCtxtItem> itr = items.iterator();
                    while (itr.hasNext()) {
                        NsCtxtItem nsItem = itr.next();
                        if (nsItem == item) {
                            itr.remove();
                            break;
                        }
                    }
                    registerPrefix(prefix, nsUri, kind);
                    return;
                }
                // Reports the existing URI, the existing prefix and the rejected URI.
                throw new NsRegistrationException(item.getNsUri(), item.getNsPrefix(), nsUri);
            }
            //else - the very same mapping declaration was established previously. Just
            //increment the reference counter.
            item.addRef();
        } else {
            // Every new item goes into both maps. unregisterPrefix relies on finding it in the URI
            // list as the same object.
            NsCtxtItem newItem = new NsCtxtItem(nsUri, prefix, nsDeclForm);
            // The list is created on first use for each URI.
            List<NsCtxtItem> items = mUri2NsItemMap.get(newItem.getNsUri());
            if (items == null) {
                items = new ArrayList<NsCtxtItem>();
                mUri2NsItemMap.put(nsUri, items);
            }
            items.add(newItem);

            mPrefix2NsItemMap.put(xqPrefix, newItem);
        }
    }

    @Override
    public void unregisterPrefix(String prefix, String nsUri, QNameKind kind) {
        // Ignored in the same way as in registerPrefix, so the calls stay symmetric.
        if (prefix.isEmpty() && nsUri.isEmpty()) {
            return;
        }
        XqNsPrefix xqPrefix = XqNsPrefix.construct(prefix, kind);
        NsCtxtItem regItem = mPrefix2NsItemMap.get(xqPrefix);
        if (regItem == null) {
            return;
        }
        // A URI mismatch leaves the context untouched, so unregistering a binding that was
        // replaced or never made has no effect.
        if (!CommonUtils.nullEquals(nsUri, regItem.getNsUri())) {
            return;
        }
        // A binding registered twice survives one unregister: the count drops to 1 and the item
        // stays in both maps. Only a count below 1 removes it from both the prefix map and the URI
        // list.
        regItem.removeRef();
        boolean prefixRemoved = false;
        if (regItem.getRefCount() < 1) {
            mPrefix2NsItemMap.remove(xqPrefix);
            prefixRemoved = true;
        }
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        if (items != null) {
            ListIterator<NsCtxtItem> itr = items.listIterator();
            NsCtxtItem foundItem = null;
            while (itr.hasNext()) {
                NsCtxtItem anItem = itr.next();
                if (anItem == regItem) {
                    foundItem = anItem;
                    //Drop the item once it is no longer referenced:
                    if (anItem.getRefCount() < 1) {
                        assert prefixRemoved : "Prefix must be removed from the both maps!";
                        itr.remove();//Remove iterator's current item.
                    }
                    break;
                }
            }
            // An emptied list is removed so that isKnownNsUri and getRegisteredNsUri stop
            // reporting the URI.
            if (items.isEmpty()) {
                mUri2NsItemMap.remove(nsUri);
            }
            assert foundItem != null : "Inconsistency between 2 maps is detected";
        }
        // Once the last default function binding is gone, fn is registered again as a new item.
        // For example, urn:f replaces fn via the special branch of registerPrefix; unregistering
        // ("", urn:f, FUNC) drops it, getNamespaceURI returns "" and fn is restored. The early
        // returns above mean this only runs when a matching binding existed.
        if (kind == QNameKind.FUNC && prefix.isEmpty()) {
            String defaultFuncNsUri = getNamespaceURI("", kind);
            if ("".equals(defaultFuncNsUri)) {
                //Revert to FN namespace because no more default function ns is declared:
                try {
                    registerPrefix("", "http://www.w3.org/2005/xpath-functions",  QNameKind.FUNC);
                } catch (NsRegistrationException e) {
                    //Will not happen
                }
            }
        }
    }

    @Override
    public void unregisterPrefix(QName qName, QNameKind kind) {
        if (qName == null) {
            return;
        }
        String prefix = qName.getPrefix();
        String nsUri = qName.getNamespaceURI();
        // Names without a namespace are skipped, mirroring the empty-pair check of the string
        // overload.
        if (!"".equals(nsUri) && prefix != null) {
            unregisterPrefix(prefix, nsUri, kind);
        }
    }

    /**
     * @param populateEmptyPrefix - overrides empty prefix when the prefix cannot be redeclared.
     */
    public void registerPrefixes(ISequenceTypeDeclaration std, boolean populateEmptyPrefix) throws NsRegistrationException {
        // Each form registers the names it carries, always with kind ELEM, so an empty prefix
        // binds the default element namespace even for the attribute forms. A document node is
        // handled through its nested content form, and any form not listed registers nothing.
        switch (std.getForm()) {
            case ATOMIC_TYPE:
                registerPrefix(std.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);//TODO: differentiate the name kind when 'item()' is in use.
                break;
            case DOCUMENT_NODE_OF_ELEMENT:
                IDocumentContent dc = std.getDocumentContentType();
                switch (dc.getForm()) {
                    case ELEMENT_OF_SCHEMA_TYPE:
                        registerPrefix(dc.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                        registerPrefix(dc.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                        break;
                    case SCHEMA_ELEMENT:
                        registerPrefix(dc.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                        break;
                   case UNTYPED_ELEMENT:
                        registerPrefix(dc.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                        break;
                }
                break;
            case ELEMENT_OF_SCHEMA_TYPE:
                registerPrefix(std.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                registerPrefix(std.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                break;
            case ATTRIBUTE_OF_SCHEMA_TYPE:
                registerPrefix(std.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                registerPrefix(std.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                break;
            case SCHEMA_ATTTRIBUTE:
                registerPrefix(std.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix); //TODO ?! Render as attribute qname
                break;
            case SCHEMA_ELEMENT:
                registerPrefix(std.getTypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                break;
            case UNTYPED_ATTRIBUTE:
                registerPrefix(std.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix); //TODO ?! Render as attribute qname
                break;
            case UNTYPED_ELEMENT:
                registerPrefix(std.getUntypedObjName(), QNameKind.ELEM, populateEmptyPrefix);
                break;
        }
    }

    @Override
    public Set<String> getRegisteredNsUri() {
        // This is the live key view of the URI map, so it reflects later registrations, and
        // removing from it removes the mapping.
        return mUri2NsItemMap.keySet();
    }

    @Override
    public Set<String> getRegisteredNotEmptyPrefix() {
        // The empty-text singletons are excluded, so default bindings never appear here.
        Set<XqNsPrefix> prefSet = mPrefix2NsItemMap.keySet();
        Set<String> result = new HashSet<String>();
        for (XqNsPrefix prefix : prefSet) {
            if (!prefix.getText().isEmpty()) {
                result.add(prefix.getText());
            }
        }
        return result;
    }

    @Override
    public boolean isKnownNotEmptyPrefix(String prefix) {
        if (prefix == null || "".equals(prefix)) {
            return false;
        }
        // A plain text key matches only non-empty prefixes, whatever kind they were registered
        // with.
        NsCtxtItem item = mPrefix2NsItemMap.get(new XqNsPrefix(prefix));
        return item != null;
    }

    @Override
    public boolean isKnownNsUri(String nsUri) {
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        return (items != null && !items.isEmpty());
    }

    @Override
    public String toString() {
        // URIs are sorted so the output does not depend on hash order; each URI is followed by its
        // items on indented lines.
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        Set<String> nsUriSet = mUri2NsItemMap.keySet();
        List<String> nsUriList = new ArrayList<String>(nsUriSet);
        Collections.sort(nsUriList);
        for (String nsUri : nsUriList) {
            sb.append(nsUri).append("\n");
            
            List<NsCtxtItem> items = new ArrayList<NsCtxtItem>(mUri2NsItemMap.get(nsUri));
            // Sorting happens on a copy, so the stored lists keep their registration order.
            Collections.sort(items);
            for (NsCtxtItem item : items) {
                sb.append("    ").append(item.toShortString()).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * @return null if the prefix is not known to the context.
     */
    NsCtxtItem getCtxtItem(String prefix, QNameKind kind) {
        // An empty prefix is resolved per kind, exactly as in getNamespaceURI.
        XqNsPrefix xqPrefix = XqNsPrefix.construct(prefix, kind);
        return mPrefix2NsItemMap.get(xqPrefix);
    }

    /**
     * Returns all prefixes registered for the given uri. The uri may be registered with
     * different prefixes, so the returned set may contain more than 1 entry.
     */
    Set<String> getPrefixesSet(String nsUri) {
        // A set collapses repeated prefixes, and it includes "" when the URI is bound as a default
        // namespace.
        Set<String> result = new HashSet<String>();
        List<NsCtxtItem> items = mUri2NsItemMap.get(nsUri);
        if (items != null) {
            for (NsCtxtItem item: items) {
                result.add(item.getNsPrefix());
            }
        }
        return result;
    }

    /**
     * Registers the target namespace and the namespaces declared by the prolog elements of the model.
     */
    public void populateFromModel(IXQueryModel model) {
        // The target namespace is registered first, so a later prolog declaration binding the same
        // prefix to another URI throws. With assertions disabled, the conflict is silently
        // skipped.
        NsDescriptor nsDescr = model.getTargetNamespace();
        if (nsDescr != null) {
            try {
                registerPrefix(nsDescr.getNsPrefix(), nsDescr.getNsUri(), QNameKind.GENERAL);
            } catch (NsRegistrationException ex) {
                assert false : "Conflicting namespace declaration inside of XQuery file!\n" + ex.toString();
                //Just ignore - NO SUPPORT FOR ERROR REPORTING.
            }
        }
        for (IPrologElement element : model.getPrologElements()) {
            // The try block is inside the loop, so a conflicting declaration skips only that
            // element and processing continues with the next.
            try {
                if (element instanceof INamespaceDecl) {
                    INamespaceDecl nsd = (INamespaceDecl) element;
                    String prefix = nsd.getPrefix();
                    String nsUri = nsd.getNamespaceURI();
                    assert prefix != null;
                    // Each declaration form maps to a kind: standard to GENERAL, default element
                    // to ELEM with "", and default function to FUNC with "", which replaces fn
                    // through registerPrefix's special branch.
                    switch (nsd.getForm()) {
                        case STANDARD_NAMESPACE:
                            registerPrefix(prefix, nsUri, QNameKind.GENERAL);
                            break;
                        case DEFAULT_ELEM_NAMESPACE:
                            registerPrefix("", nsUri, QNameKind.ELEM);
                            break;
                        case DEFAULT_FUNC_NAMESPACE:
                            registerPrefix("", nsUri, QNameKind.FUNC);
                            break;
                    }
                } else if (element instanceof ISchemaImport) {
                    //Map XQuery-wide declaration.
                    ISchemaImport si = (ISchemaImport) element;
                    String prefix = si.getPrefix();
                    String nsUri = si.getNamespaceURI();
                    assert prefix != null;
                    // A default schema import sets the default element namespace.
                    switch (si.getNsDeclForm()) {
                        case STANDARD_NAMESPACE:
                            registerPrefix(prefix, nsUri, QNameKind.GENERAL);
                            break;
                        case DEFAULT_NAMESPACE:
                            registerPrefix("", nsUri, QNameKind.ELEM);
                            break;
                    }
                } else if (element instanceof IModuleImport) {
                    IModuleImport mi = (IModuleImport) element;
                    //prefix can be null;
                    if (mi.getPrefix() == null) {
                        continue;
                    }
                    registerPrefix(mi.getPrefix(), mi.getNamespaceURI(), QNameKind.GENERAL);
                }
            } catch (NsRegistrationException ex) {
                // As above, a conflict fails only when assertions are enabled and is otherwise
                // ignored.
                assert false : "Conflicting namespace declaration inside of XQuery file!\n" + ex.toString();
                //Just ignore - NO SUPPORT FOR ERROR REPORTING.
            }
        }
    }

}
