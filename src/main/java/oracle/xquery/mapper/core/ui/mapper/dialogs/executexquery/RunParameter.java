package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.io.Serializable;
import java.net.URL;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.jdev.api.XQueryTypeFactory;

/**
 * One external variable, or the context item, of the query to run: its name and type, the module
 * it comes from and the schema that defines its type. Two parameters are equal when they have the
 * same source, name and kind, whatever their type, so stored values find their row again.
 */
public class RunParameter implements Serializable {

    /**
     * A parameter for the external variable decl, named varName as the query refers to it. A
     * variable declared without a type takes item()*.
     */
    public RunParameter(IVariableDecl decl, QName varName) {
        this.variableName = varName;
        this.type = decl.getVariableType() != null ? decl.getVariableType() :
                    XQueryTypeFactory.createItemType(ISequenceTypeDeclaration.Occurrence.ZERO_OR_MORE);
    }

    /**
     * The context item of the query, of the given type.
     */
    public RunParameter(ISequenceTypeDeclaration contextItemType) {
        this.variableName = new QName(CONTEXT_ITEM_NAME);
        this.type = contextItemType;
        this.contextItem = true;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public QName getVariableName() {
        return variableName;
    }

    public ISequenceTypeDeclaration getVariableType() {
        return type;
    }

    public void setType(ISequenceTypeDeclaration type) {
        this.type = type;
    }

    public URL getSchemaUrl() {
        return schemaUrl;
    }

    public void setSchemaUrl(URL schemaUrl) {
        this.schemaUrl = schemaUrl;
    }

    public String getSchemaUri() {
        return schemaUri;
    }

    public void setSchemaUri(String schemaUri) {
        this.schemaUri = schemaUri;
    }

    public boolean isContextItem() {
        return contextItem;
    }

    /**
     * True when the type's schema is inline in a WSDL rather than an xsd file.
     */
    public boolean isFromWsdl() {
        return schemaUrl != null && schemaUrl.getPath().toLowerCase().endsWith(".wsdl");
    }

    /**
     * Most elements generated for a maxOccurs="unbounded" particle, as typed by the user.
     */
    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    /**
     * Deepest level of optional elements generated, as typed by the user.
     */
    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RunParameter))
            return false;
        RunParameter other = (RunParameter)obj;
        return contextItem == other.contextItem && variableName.equals(other.variableName) &&
            (source == null ? other.source == null : source.equals(other.source));
    }

    @Override
    public int hashCode() {
        return variableName.hashCode();
    }

    /** Name shown for the context item. */
    public static final String CONTEXT_ITEM_NAME = ".";

    private static final long serialVersionUID = 1L;
    private String source;
    private final QName variableName;
    private ISequenceTypeDeclaration type;
    private URL schemaUrl;
    private String schemaUri;
    private boolean contextItem;
    private String width;
    private String depth;
}
