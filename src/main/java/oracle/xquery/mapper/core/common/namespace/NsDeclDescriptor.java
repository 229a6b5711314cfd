/*
 * Extends a namespace descriptor with the form of its declaration: default element namespace,
 * default function namespace or a standard prefixed binding. The form takes part in equals,
 * hashCode and compareTo. It also chooses the XQuery prolog statement that toNsDeclarationString
 * builds.
 */
package oracle.xquery.mapper.core.common.namespace;

public class NsDeclDescriptor extends NsDescriptor {

    public enum NsDeclForm {
        DEFAULT_ELEM_NAMESPACE,
        DEFAULT_FUNC_NAMESPACE,
        STANDARD_NAMESPACE;
    }

    private NsDeclForm mNsDeclForm;

    public NsDeclDescriptor(String nsUri, String nsPrefix, NsDeclForm aForm) {
        super(nsUri, nsPrefix);
        this.mNsDeclForm = aForm;
    }

    public NsDeclForm getNsDeclForm() {
        return mNsDeclForm;
    }

    @Override
    public String toString() {
        return super.toString() + "  " + mNsDeclForm;
    }

    @Override
    public String toNsDeclarationString() {
        // Only standard bindings use the prefix, through the superclass, while the default forms
        // print just the URI. For example, the function form with URI U gives declare default
        // function namespace "U";.
        switch (mNsDeclForm) {
            case STANDARD_NAMESPACE:
                return super.toNsDeclarationString();
            case DEFAULT_ELEM_NAMESPACE:
                return "declare default element namespace \"" + this.getNsUri() + "\";";
            case DEFAULT_FUNC_NAMESPACE:
                return "declare default function namespace \"" + this.getNsUri() + "\";";
        }
        return null;
    }

    @Override
    public boolean equals(Object other) {
        // Objects of other types are never equal, and the forms must match before the superclass
        // comparison runs.
        if (!(other instanceof NsDeclDescriptor)) return false;
        NsDeclDescriptor otherItem = NsDeclDescriptor.class.cast(other);
        if (this.mNsDeclForm != otherItem.mNsDeclForm) return false;
        return super.equals(other);
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 53 * hash + (this.mNsUri != null ? this.mNsUri.hashCode() : 0);
        hash = 53 * hash + (this.mNsPrefix != null ? this.mNsPrefix.hashCode() : 0);
        hash = 53 * hash + (this.mNsDeclForm != null ? this.mNsDeclForm.hashCode() : 0);
        return hash;
    }

    @Override
    public int compareTo(Object other) {
        if (!(other instanceof NsDeclDescriptor)) return -1;
        NsDeclDescriptor otherItem = NsDeclDescriptor.class.cast(other);

        // Orders first by form in declaration order, element default before function default
        // before standard, and then by the superclass. An argument that is not a descriptor gives
        // -1.
        int result = this.mNsDeclForm.compareTo(otherItem.mNsDeclForm); // enum's own CompareTo
        if (result != 0) return result;

        result = super.compareTo(other);
        return result;
    }


}
