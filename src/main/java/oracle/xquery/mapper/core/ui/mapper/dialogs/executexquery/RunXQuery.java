package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xquery.XQConstants;
import javax.xml.xquery.XQException;
import javax.xml.xquery.XQItem;
import javax.xml.xquery.XQItemType;
import javax.xml.xquery.XQPreparedExpression;
import javax.xml.xquery.XQResultSequence;

import oracle.ide.editor.EditorManager;
import oracle.ide.net.URLFileSystem;
import oracle.xml.xquery.OXQConnection;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

import org.w3c.dom.Document;

/**
 * Runs a prepared query with the values of the run dialog and delivers its result.
 */
public final class RunXQuery {

    private RunXQuery() {
    }

    /**
     * Binds every parameter value to stmt, executes it and serializes the result. The result is
     * written to the target path when saving is asked for, and opened in an editor when showing
     * is asked for (from a temporary file when it is not saved).
     */
    public static void runXQuery(RunXQueryProperties props, XQPreparedExpression stmt,
                                 OXQConnection xqCon) throws Exception {
        if (props.getParameters() != null) {
            for (VariableTableCell cell : props.getParameters()) {
                bind(cell, stmt, xqCon);
            }
        }
        String result;
        XQResultSequence rs = stmt.executeQuery();
        try {
            Properties output = new Properties();
            output.setProperty("method", "xml");
            output.setProperty("indent", "yes");
            output.setProperty("omit-xml-declaration", "yes");
            result = rs.getSequenceAsString(output);
        } finally {
            rs.close();
        }

        URL resultUrl = null;
        if (props.isSaveResultToFile() && props.getTargetPath() != null) {
            resultUrl = props.getTargetPath();
        } else if (props.isShowResultInJDev()) {
            resultUrl = File.createTempFile("xquery-result", ".xml").toURI().toURL();
        }
        if (resultUrl == null)
            return;
        File file = new File(URLFileSystem.getPlatformPathName(resultUrl));
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            writer.write(result);
        } finally {
            writer.close();
        }
        if (props.isShowResultInJDev()) {
            final URL openUrl = resultUrl;
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    EditorManager.getEditorManager().openDefaultEditorInFrame(openUrl);
                }
            });
        }
    }

    /**
     * Binds one value: strings as untyped atomic values, so the query converts them to the
     * declared type, URLs as the documents they address (or their document element when the
     * parameter is of an element type, as the file holds an instance of that element), lists as
     * sequences. A context item without a value is left unbound.
     */
    private static void bind(VariableTableCell cell, XQPreparedExpression stmt,
                             OXQConnection xqCon) throws Exception {
        RunParameter param = cell.getParameter();
        QName name = param.isContextItem() ? XQConstants.CONTEXT_ITEM : param.getVariableName();
        Object value = cell.getValue();
        boolean element = isElementType(param.getVariableType());
        if (value == null) {
            if (param.isContextItem())
                return;
            value = new ArrayList<Object>();
        }
        if (value instanceof List) {
            List<XQItem> items = new ArrayList<XQItem>();
            for (Object item : (List)value) {
                items.add(createItem(item, element, xqCon));
            }
            stmt.bindSequence(name, xqCon.createSequence(items.iterator()));
        } else if (value instanceof URL) {
            stmt.bindItem(name, createItem(value, element, xqCon));
        } else {
            stmt.bindAtomicValue(name, value.toString(), untypedAtomic(xqCon));
        }
    }

    private static XQItem createItem(Object item, boolean element, OXQConnection xqCon) throws Exception {
        if (item instanceof URL && element) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(item.toString());
            return xqCon.createItemFromNode(doc.getDocumentElement(), null);
        }
        if (item instanceof URL)
            return xqCon.createItemFromDocument(new StreamSource(item.toString()), null);
        return xqCon.createItemFromAtomicValue(String.valueOf(item), untypedAtomic(xqCon));
    }

    private static boolean isElementType(ISequenceTypeDeclaration type) {
        return type.getForm() == ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT ||
            type.getForm() == ISequenceTypeDeclaration.Form.ELEMENT_OF_SCHEMA_TYPE ||
            type.getForm() == ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT;
    }

    private static XQItemType untypedAtomic(OXQConnection xqCon) throws XQException {
        return xqCon.createAtomicType(XQItemType.XQBASETYPE_UNTYPEDATOMIC,
                                      new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "untypedAtomic"), null);
    }
}
