/* Stand-in for the tool library's schema grammar reader (oracle.tip.tools.ide.utils.xml.xsdgrammar.GrammarInfo), written from this project's calls;
   reads the schema file with xmlbeans. */
package oracle.tip.tools.ide.utils.xml.xsdgrammar;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.bali.xml.grammar.ElementDef;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelSimpleType;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;

/** The global components declared in one schema file. */
public class GrammarInfo {

    private final SchemaDocument.Schema mSchema;
    private final String mTargetNamespace;

    /** Throws when the file cannot be read or is not a schema. */
    public GrammarInfo(URL schemaUrl) throws Exception {
        mSchema = SchemaDocument.Factory.parse(schemaUrl).getSchema();
        if (mSchema == null) {
            throw new XmlException("not a schema: " + schemaUrl);
        }
        mTargetNamespace = mSchema.getTargetNamespace() == null ? "" : mSchema.getTargetNamespace();
    }

    /** The global element of that name, or null. */
    public ElementDef getGlobalElementElementDefByQName(QName name) {
        if (!mTargetNamespace.equals(name.getNamespaceURI())) {
            return null;
        }
        for (TopLevelElement element : mSchema.getElementArray()) {
            if (name.getLocalPart().equals(element.getName())) {
                return new ElementDef(element.getName());
            }
        }
        return null;
    }

    /** The QNames of the global complex and simple types. */
    public List<QName> getAllGlobalTypes() {
        List<QName> types = new ArrayList<QName>();
        for (TopLevelComplexType type : mSchema.getComplexTypeArray()) {
            types.add(new QName(mTargetNamespace, type.getName()));
        }
        for (TopLevelSimpleType type : mSchema.getSimpleTypeArray()) {
            types.add(new QName(mTargetNamespace, type.getName()));
        }
        return types;
    }
}
