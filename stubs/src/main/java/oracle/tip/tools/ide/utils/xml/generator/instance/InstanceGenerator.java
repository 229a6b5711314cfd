/* Stand-in for the tool library's sample instance generator (oracle.tip.tools.ide.utils.xml.generator.instance.InstanceGenerator), written from
   this project's calls; compiles the schemas with xmlbeans and hands on to its sample-instance support (SampleXmlUtil). */
package oracle.tip.tools.ide.utils.xml.generator.instance;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamResult;

import oracle.xml.parser.v2.XMLDocument;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaTypeSystem;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xsd2inst.SampleXmlUtil;

public class InstanceGenerator {

    /**
     * Writes a sample instance of the global element {namespace}name of the schema documents;
     * relative schema locations are resolved against baseUrl. With an empty namespace the first
     * global element of that local name is taken. Width and depth are not used: xmlbeans decides
     * how many repeating and optional items the sample holds.
     */
    public static void generateInstance(XMLDocument[] schemas, URL baseUrl, String namespace, String name,
                                        String width, String depth, StreamResult result) throws InstanceGenerationException {
        try {
            List<XmlObject> docs = new ArrayList<XmlObject>();
            for (XMLDocument schema : schemas) {
                docs.add(SchemaDocument.Factory.parse(schema.getDOMDocument(), sourceOptions(baseUrl)));
            }
            generate(docs, namespace, name, result);
        } catch (InstanceGenerationException e) {
            throw e;
        } catch (Exception e) {
            throw (InstanceGenerationException) new InstanceGenerationException().initCause(e);
        }
    }

    /** As above, for the schema file at schemaUrl (or, without a URL, at the path schemaFileName). */
    public static void generateInstance(String schemaFileName, URL schemaUrl, String namespace, String name,
                                        String width, String depth, StreamResult result) throws InstanceGenerationException {
        try {
            URL url = schemaUrl != null ? schemaUrl : new File(schemaFileName).toURI().toURL();
            List<XmlObject> docs = new ArrayList<XmlObject>();
            docs.add(SchemaDocument.Factory.parse(url, sourceOptions(url)));
            generate(docs, namespace, name, result);
        } catch (InstanceGenerationException e) {
            throw e;
        } catch (Exception e) {
            throw (InstanceGenerationException) new InstanceGenerationException().initCause(e);
        }
    }

    private static XmlOptions sourceOptions(URL url) {
        XmlOptions options = new XmlOptions();
        if (url != null) {
            options.setDocumentSourceName(url.toString());
        }
        return options;
    }

    private static void generate(List<XmlObject> docs, String namespace, String name, StreamResult result) throws Exception {
        XmlOptions options = new XmlOptions();
        options.setCompileDownloadUrls();
        options.setCompileNoUpaRule();
        options.setCompileNoPvrRule();
        SchemaTypeSystem sts = XmlBeans.compileXsd(docs.toArray(new XmlObject[docs.size()]), XmlBeans.getBuiltinTypeSystem(), options);
        SchemaGlobalElement element = sts.findElement(new QName(namespace == null ? "" : namespace, name));
        if (element == null && (namespace == null || namespace.isEmpty())) {
            for (SchemaGlobalElement e : sts.globalElements()) {
                if (e.getName().getLocalPart().equals(name)) {
                    element = e;
                    break;
                }
            }
        }
        if (element == null) {
            throw new InstanceGenerationException();
        }
        String sample = SampleXmlUtil.createSampleForType(element);
        Writer writer = result.getWriter();
        if (writer == null && result.getOutputStream() != null) {
            writer = new OutputStreamWriter(result.getOutputStream(), StandardCharsets.UTF_8);
        }
        if (writer == null) {
            throw new InstanceGenerationException();
        }
        writer.write(sample);
        writer.flush();
    }
}
