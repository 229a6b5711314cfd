/*
 * Declares how XQuery tooling looks up the URL of an external schema type, element or attribute,
 * or an XQuery function or variable, identified by kind, namespace URI and name. RemoteObject is
 * the lookup key and defines ordering, equality and hashing over those three parts, so it works in
 * sorted and hashed collections. LpDifference holds the keys added and deleted between two
 * providers. Its static calculate picks whichever provider is non-null and calls that provider's
 * calculateDifference, passing inverse when the arguments had to be swapped.
 */
package oracle.xquery.mapper.jdev.api;

import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import oracle.xquery.mapper.core.common.util.CommonUtils;

/**
 * Provides locations of external objects that XQuery programs
 * may have references to.
 *
 */
public interface LocationProvider {

    /**
     * Declaration order matters, because RemoteObject.compareTo sorts by ordinal first.
     */
    enum ObjectType {
        SCHEMA_TYPE,
        SCHEMA_ELEMENT,
        SCHEMA_ATTRIBUTE,

        XQUERY_FUNCTION,
        XQUERY_VARIABLE;
    }

    /**
     * This class represents objects that may require external resolution
     * in XQuery. RemoteObject uses namespace and name from a QName.
     */
    final class RemoteObject implements Comparable<RemoteObject> {
        private ObjectType mObjType;
        private String mNsUri;
        private String mName;

        public RemoteObject(ObjectType objType, String nsUri, String name) {
            mObjType = objType;
            // A null namespace is stored as "", so a key built with null equals one built with the
            // empty namespace.
            mNsUri = (nsUri == null) ? "" : nsUri;
            mName = name;
        }

        public ObjectType getType() {
            return mObjType;
        }

        public String getName() {
            return mName;
        }

        public String getNsUri() {
            return mNsUri;
        }

        @Override
        public String toString() {
            return mObjType.name() + " {" + mNsUri + "} " + mName;
        }

        @Override
        public int compareTo(RemoteObject ro2) {
            int result;
            
            // Kind first, then name, then namespace; for example, SCHEMA_TYPE sorts before
            // SCHEMA_ELEMENT whatever the names are.
            result = mObjType.ordinal() - ro2.mObjType.ordinal();
            if (result != 0) return result;
            
            result = mName.compareTo(ro2.mName);
            if (result != 0) return result;
            
            result = mNsUri.compareTo(ro2.mNsUri);
            return result;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RemoteObject) {

                RemoteObject another = RemoteObject.class.cast(o);
                if (mObjType != another.mObjType) return false;
                if (!CommonUtils.nullEquals(mName, another.mName)) return false;
                if (!CommonUtils.nullEquals(mNsUri, another.mNsUri)) return false;
                return true;
            
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Combines the same three fields as equals, so equal keys hash alike.
            int hash = 3;
            hash = 73 * hash + (this.mObjType != null ? this.mObjType.hashCode() : 0);
            hash = 73 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
            hash = 73 * hash + (this.mName != null ? this.mName.hashCode() : 0);
            return hash;
        }
    }

    /**
     * This class represents a difference between two LocationProviders. The RemoteObjects
     * present in the later LocationProvider but not in the earlier one are the added ones;
     * those present only in the earlier one are the deleted ones.
     */
    final class LpDifference {
        private List<? extends RemoteObject> mAddedRo;
        private List<? extends RemoteObject> mDeletedRo;

        /**
         * Returns null when both are null. When only before is null, after is asked with inverse
         * set, so a provider going from nothing to keys k1 and k2 reports them as added and
         * nothing as deleted.
         */
        public static <T extends LocationProvider> LpDifference calculate(T before, T after) {
            if (before != null) return before.calculateDifference(after, false);
            else if (after != null) return after.calculateDifference(before, true);
            else return null;
        }

        /**
         * The caller's lists are wrapped in read-only views, so later changes to those lists still
         * show through the getters.
         */
        public LpDifference(List<? extends RemoteObject> addedRo, List<? extends RemoteObject> deletedRo) {
            mAddedRo = Collections.unmodifiableList(addedRo);
            mDeletedRo = Collections.unmodifiableList(deletedRo);
        }

        public List<? extends RemoteObject> getAddedRemoteObjects() {
            return mAddedRo;
        }

        public List<? extends RemoteObject> getDeletedRemoteObjects() {
            return mDeletedRo;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("\nAdded: ").append(mAddedRo).append("\n")
                    .append   ("Deleted: ").append(mDeletedRo).toString();
        }

    }

    URL getLocation(ObjectType type, String nsUri, String name);
    URL getLocation(RemoteObject remObj);

    Set<RemoteObject> getRegisteredRemoteObjects();

    /**
     * inverse tells the implementation that this provider is the later state and the argument the
     * earlier one, so added and deleted must be swapped.
     */
    LpDifference calculateDifference(LocationProvider after, boolean inverse);
}
