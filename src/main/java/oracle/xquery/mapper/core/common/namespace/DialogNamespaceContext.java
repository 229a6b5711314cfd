package oracle.xquery.mapper.core.common.namespace;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * Namespace context specialized for dialog needs.
 *
 */
public class DialogNamespaceContext implements IXqNamespaceContext {
    

    /**
     * REGISTERED_SET_CHANGED follows register, unregister and updateFrom. FREE_PREFIX_CHANGED
     * follows discardFreePrefix.
     */
    public enum ChangeKind {
        REGISTERED_SET_CHANGED,
        FREE_PREFIX_CHANGED;
    }

    public static class ContextChangeEvent extends ChangeEvent {
        private ChangeKind mChangeKind;

        public ContextChangeEvent(Object aSource, ChangeKind aChangeKind) {
            super(aSource);
            mChangeKind = aChangeKind;
        }

        public ChangeKind getChangeKind() {
            return mChangeKind;
        }

    }
    
    /**
     *  Context for static ns registry as
     *  in-scope bindings
     *  user-defined bindings made by 
     *  in-scope user-defined schemas 
     *  
     */
    private XqNamespaceContext mStaticCtxt;

    /**
     * Context for main fields.
     */
    private XqNamespaceContext mDynamicCtxt; 

    /**
     *  List of change listeners
     */
    protected EventListenerList listenerList = new EventListenerList();

    /**
     * Some suitable prefix.
     */
    private String mFreePrefix;

    //
    // Constructors
    //

    public DialogNamespaceContext(XqNamespaceContext aStaticCtxt) {
        // Starts with an empty dynamic context of its own.
        mStaticCtxt = aStaticCtxt;
        mDynamicCtxt = new XqNamespaceContext(false);
    }

    public DialogNamespaceContext(XqNamespaceContext aStaticCtxt, XqNamespaceContext dynamicCtxt) {
        mStaticCtxt = aStaticCtxt;
        mDynamicCtxt = dynamicCtxt;
    }

    /**
     * Clones context as if cloning current state of registry.
     *
     * @return
     */
    @Override
    public DialogNamespaceContext clone() {
        // Only the dynamic context is copied. The static context is shared with the clone, and
        // listeners and the free prefix are not carried over.
        XqNamespaceContext newDynContext = mDynamicCtxt.clone();
        DialogNamespaceContext newCtxt = new DialogNamespaceContext(mStaticCtxt, newDynContext);
        return newCtxt;
    }

    /**
     * Replaces instances of XqNamespaceContext with the given one, but does NOT
     * replace reference to the object itself.
     * @param fromCtxt
     */
    public void updateFrom(DialogNamespaceContext fromCtxt) {
        // Takes fromCtxt's dynamic context by reference, so both objects share it afterwards. Only
        // this object's listeners are notified.
        mDynamicCtxt = fromCtxt.mDynamicCtxt;
        // mStaticCtxt is not changed during copying anyway
        fireChangeNotify(ChangeKind.REGISTERED_SET_CHANGED);
    }

    //----------------------------------------------------
    // Implementation of IXqNamespaceContext
    //----------------------------------------------------

    @Override
    public void registerPrefix(QName subj, QNameKind kind) throws NsRegistrationException {
        registerPrefix(subj.getPrefix(), subj.getNamespaceURI(), kind);
    }

    @Override
    public void registerPrefix(String prefix, String nsUri, QNameKind kind)
            throws NsRegistrationException {
        // Static bindings win. Binding the same URI again does nothing and fires no event. A
        // different URI is allowed only over the static default function namespace bound to the fn
        // URI; anything else throws.
        NsCtxtItem regItem = mStaticCtxt.getCtxtItem(prefix, kind);
        if (regItem != null) {
            if (regItem.getNsUri().equals(nsUri)) {
                return; // ok, this URI already registered in static context for the prefix
            } else if ((regItem.getNsDeclForm() == NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE)
                    && NamespaceConst.DEFAULT_FN_NS_URI.equals(regItem.getNsUri())) {
                // the default function namespace of the static context
                // may be overridden in the dynamic context
            } else {
                throw new NsRegistrationException(regItem.getNsUri(), prefix, nsUri);
            }
        }

        mDynamicCtxt.registerPrefix(prefix, nsUri, kind);
        // Registering the reserved free prefix releases it, so the next request computes a new
        // one. FREE_PREFIX_CHANGED is fired before REGISTERED_SET_CHANGED.
        if (CommonUtils.nullEquals(prefix, mFreePrefix)) {
            discardFreePrefix();
        }
        fireChangeNotify(ChangeKind.REGISTERED_SET_CHANGED);
    }

    @Override
    public void unregisterPrefix(String prefix, String nsUri, QNameKind kind) {
        // Static bindings cannot be removed. The same URI is silently ignored, and a different URI
        // throws IllegalStateException unless it overrides the static default function namespace.
        NsCtxtItem regItem = mStaticCtxt.getCtxtItem(prefix, kind);
        if (regItem != null) {
            if (regItem.getNsUri().equals(nsUri))  {
                return; // not allowed
            } else if ((regItem.getNsDeclForm() == NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE)
                    && NamespaceConst.DEFAULT_FN_NS_URI.equals(regItem.getNsUri())) {
                // the dynamic override of the default function namespace may be removed
            } else {
                throw new IllegalStateException();
            }
        }

        mDynamicCtxt.unregisterPrefix(prefix, nsUri, kind);
        // Cleanup runs after every unregister and before listeners are notified.
        mDynamicCtxt.cleanZeroRefItems();
        fireChangeNotify(ChangeKind.REGISTERED_SET_CHANGED);
    }

    @Override
    public void unregisterPrefix(QName qName, QNameKind kind) {
        if (qName == null) return;
        String prefix = qName.getPrefix();
        String nsUri = qName.getNamespaceURI();
        // An empty URI or a null prefix is ignored, with no event fired.
        if ("".equals(nsUri) || prefix == null) {
            return; // not allowed
        }
        unregisterPrefix(prefix, nsUri, kind);
    }

    //----------------------------------------------------
    // Registry querying
    //----------------------------------------------------

    @Override
    public Set<String> getRegisteredNsUri() {
        // This is the union of both contexts, so a URI present in both appears once.
        Set<String> result = new HashSet<String>();
        result.addAll(mStaticCtxt.getRegisteredNsUri());
        result.addAll(mDynamicCtxt.getRegisteredNsUri());
        return result;
        
    }

    @Override
    public Set<String> getRegisteredNotEmptyPrefix() {
        Set<String> result = new HashSet<String>();
        result.addAll(mStaticCtxt.getRegisteredNotEmptyPrefix());
        result.addAll(mDynamicCtxt.getRegisteredNotEmptyPrefix());
        return result;
    }

    //----------------------------------------------------
    // Pure registry querying
    //----------------------------------------------------

    @Override
    public int getPrefixesCount(String nsUri) {
        // The counts are added, so a URI bound in both contexts is counted in each.
        return mStaticCtxt.getPrefixesCount(nsUri)
                + mDynamicCtxt.getPrefixesCount(nsUri);
    }

    @Override
    public boolean isKnownNotEmptyPrefix(String prefix) {
        return mStaticCtxt.isKnownNotEmptyPrefix(prefix)
                || mDynamicCtxt.isKnownNotEmptyPrefix(prefix);
    }

    @Override
    public boolean isKnownNsUri(String nsUri) {
        return mStaticCtxt.isKnownNsUri(nsUri)
                || mDynamicCtxt.isKnownNsUri(nsUri);
    }

    //----------------------------------------------------
    // Free prefix management
    //----------------------------------------------------

    /**
     * Requests some free prefix for registering. It is allocated if not
     * allocated yet and held until either getFreePrefix used for registering
     * or discarded.
     */
    public String getFreePrefix(String nsUri) {
        // Computed once from the base "ns" and kept until it is registered or discarded. Later
        // calls return the same prefix even when nsUri differs.
        if (mFreePrefix == null) {
            mFreePrefix = XqNamespaceContext.calculateUniquePrefix(this, "ns", nsUri);
        }
        return mFreePrefix;
    }

    /**
     * Declares acquired free prefix is no more needed or been just registered.
     */
    public void discardFreePrefix() {
        mFreePrefix = null;
        fireChangeNotify(ChangeKind.FREE_PREFIX_CHANGED);
    }

    //----------------------------------------------------
    // Namespace URI retrieving
    //----------------------------------------------------

    @Override
    public String getNamespaceURI(String prefix, QNameKind kind) {
        // The static context is consulted first; the dynamic one is used when the static result is
        // null or empty, or when it overrides the static default function namespace.
        NsCtxtItem regItem = mStaticCtxt.getCtxtItem(prefix, kind);
        if (regItem != null
                && (regItem.getNsDeclForm() == NsDeclDescriptor.NsDeclForm.DEFAULT_FUNC_NAMESPACE)
                && NamespaceConst.DEFAULT_FN_NS_URI.equals(regItem.getNsUri())) {
            String dynUri = mDynamicCtxt.getNamespaceURI(prefix, kind);
            if (dynUri != null && !"".equals(dynUri)) {
                return dynUri;
            }
        }
        String nsUri = mStaticCtxt.getNamespaceURI(prefix, kind);
        if (nsUri == null || "".equals(nsUri)) {
            nsUri = mDynamicCtxt.getNamespaceURI(prefix, kind);
        }
        return nsUri;
    }

    /**
     * Returns prefix for provided URI.
     * 
     * @param namespaceURI
     * @return
     */
    @Override
    public String getPrefix(String namespaceURI, QNameKind kind) {
        // Only a null result falls through; an empty prefix from the static context is returned as
        // is.
        String prefix = mStaticCtxt.getPrefix(namespaceURI, kind);
        if (prefix == null) {
            prefix = mDynamicCtxt.getPrefix(namespaceURI, kind);
        }
        return prefix;
    }

    /**
     * Returns prefixes for provided URI.
     * 
     * @param namespaceURI
     * @return
     */
    @Override
    public Iterator getPrefixes(String namespaceURI, QNameKind kind) {
        // kind is not used here; prefixes from both contexts are merged.
        Set<String> result = new HashSet<String>();
        result.addAll(mStaticCtxt.getPrefixesSet(namespaceURI));
        result.addAll(mDynamicCtxt.getPrefixesSet(namespaceURI));
        return result.iterator();
    }

    //----------------------------------------------------
    // Listener management
    //----------------------------------------------------

    public synchronized void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public synchronized void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Fires a ChangeEvent if any listeners
     * @param aChangeKind
     */
    private void fireChangeNotify(ChangeKind aChangeKind) {
        ContextChangeEvent changeEvent = new ContextChangeEvent(this, aChangeKind);
        fireChangeNotify(changeEvent);
    }

    /**
     * Fires ChangeEvent
     *
     * @param changeEvent
     */
    private void fireChangeNotify(ContextChangeEvent changeEvent) {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores type/listener pairs. Walking backward notifies the most
        // recently added listener first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public void dismiss() {
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("============ Dynamic Context ==========");
        sb.append(mDynamicCtxt.toString());
        sb.append("============ Static Context ==========");
        sb.append(mStaticCtxt.toString());
        return sb.toString();
    }
}
