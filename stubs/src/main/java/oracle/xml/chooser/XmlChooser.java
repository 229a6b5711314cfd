/* Stand-in for the host IDE's XML schema object chooser (oracle.xml.chooser.XmlChooser), written from this project's calls.
   A plain Swing dialog listing the global elements, attributes and types of the schema files beside the context's node
   (xsd files and WSDL inline schemas, read with xmlbeans), plus any file added with "Add File...", and the built-in types. */
package oracle.xml.chooser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.tip.tools.ide.utils.URIUtil;
import oracle.tip.tools.ide.utils.xml.wsdl.WSDLUtil;
import oracle.xml.parser.v2.XMLElement;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelAttribute;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelComplexType;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelElement;
import org.apache.xmlbeans.impl.xb.xsdschema.TopLevelSimpleType;

public class XmlChooser {

    private final Context mContext;
    private final Component mParent;
    private final XmlChooserElement mSelected;
    private final List<XmlChooserTarget> mTargets;
    private final DefaultListModel<XmlChooserElement> mModel = new DefaultListModel<XmlChooserElement>();
    private XmlChooserElement mResult;

    XmlChooser(Context context, Component parent, XmlChooserElement selected, XmlChooserTarget[] targets) {
        mContext = context;
        mParent = parent;
        mSelected = selected;
        mTargets = Arrays.asList(targets);
    }

    /** Shows the dialog; returns the chosen object, or null when the dialog is cancelled. */
    public XmlChooserElement openDialog() {
        Node node = mContext == null ? null : mContext.getNode();
        File nodeFile = node == null ? null : toFile(node.getURL());
        File dir = nodeFile == null ? null : nodeFile.getParentFile();
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                addFile(file);
            }
        }
        File selectedFile = mSelected == null ? null : toFile(mSelected.getURL());
        if (selectedFile != null && (dir == null || !dir.equals(selectedFile.getParentFile()))) {
            addFile(selectedFile);
        }
        if (mTargets.contains(XmlChooserTarget.SCHEMA_PRIMITIVE_TYPE)) {
            for (SchemaType type : XmlBeans.getBuiltinTypeSystem().globalTypes()) {
                if (type.isSimpleType()) {
                    mModel.addElement(new XmlChooserElement.Adapter(null, XmlChooserTarget.SCHEMA_PRIMITIVE_TYPE, type.getName()));
                }
            }
        }

        Window owner = mParent == null ? null : (mParent instanceof Window ? (Window) mParent : SwingUtilities.getWindowAncestor(mParent));
        final JDialog dialog = new JDialog(owner, "Choose Schema Object", JDialog.DEFAULT_MODALITY_TYPE);
        final JList<XmlChooserElement> list = new JList<XmlChooserElement>(mModel);
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                XmlChooserElement e = (XmlChooserElement) value;
                String text = e.getTarget() + "  " + e.getEntity() +
                              (e.getURL() == null ? "" : "  (" + new File(e.getURL().getPath()).getName() + ")");
                return super.getListCellRendererComponent(l, text, index, selected, focus);
            }
        });
        for (int i = 0; mSelected != null && i < mModel.size(); i++) {
            XmlChooserElement e = mModel.get(i);
            if (e.getEntity().equals(mSelected.getEntity())) {
                list.setSelectedIndex(i);
                list.ensureIndexIsVisible(i);
                break;
            }
        }
        JButton add = new JButton("Add File...");
        add.addActionListener(ev -> {
            JFileChooser fc = new JFileChooser(dir);
            fc.setFileFilter(new FileNameExtensionFilter("Schema and WSDL files", "xsd", "wsdl"));
            if (fc.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                addFile(fc.getSelectedFile());
            }
        });
        JButton ok = new JButton("OK");
        ok.addActionListener(ev -> {
            mResult = list.getSelectedValue();
            dialog.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(ev -> dialog.dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(add);
        buttons.add(ok);
        buttons.add(cancel);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(ok);
        dialog.setSize(560, 420);
        dialog.setLocationRelativeTo(mParent);
        mResult = null;
        dialog.setVisible(true);
        return mResult;
    }

    private static File toFile(URL url) {
        return url == null || !"file".equals(url.getProtocol()) ? null : new File(URIUtil.toURI(url));
    }

    /** Adds the global objects of an xsd file, or of the inline schemas of a WSDL file, that the targets ask for. */
    private void addFile(File file) {
        String name = file.getName().toLowerCase();
        try {
            URL url = file.toURI().toURL();
            if (name.endsWith(".xsd")) {
                addSchema(SchemaDocument.Factory.parse(file).getSchema(), url, false);
            } else if (name.endsWith(".wsdl")) {
                for (XMLElement schema : WSDLUtil.getSchemaElements(file.toURI())) {
                    addSchema(SchemaDocument.Factory.parse(schema.getDOMElement()).getSchema(), url, true);
                }
            }
        } catch (Exception e) {
            // not a readable schema: it offers nothing
        }
    }

    private void addSchema(SchemaDocument.Schema schema, URL url, boolean wsdl) {
        String ns = schema.getTargetNamespace() == null ? "" : schema.getTargetNamespace();
        XmlChooserTarget target = wsdl ? XmlChooserTarget.WSDL_SCHEMA_ELEMENT : XmlChooserTarget.SCHEMA_ELEMENT;
        for (TopLevelElement e : schema.getElementArray()) {
            add(url, target, new QName(ns, e.getName()));
        }
        target = wsdl ? XmlChooserTarget.WSDL_SCHEMA_ATTRIBUTE : XmlChooserTarget.SCHEMA_ATTRIBUTE;
        for (TopLevelAttribute a : schema.getAttributeArray()) {
            add(url, target, new QName(ns, a.getName()));
        }
        target = wsdl ? XmlChooserTarget.WSDL_SCHEMA_COMPLEX_TYPE : XmlChooserTarget.SCHEMA_COMPLEX_TYPE;
        for (TopLevelComplexType t : schema.getComplexTypeArray()) {
            add(url, target, new QName(ns, t.getName()));
        }
        target = wsdl ? XmlChooserTarget.WSDL_SCHEMA_SIMPLE_TYPE : XmlChooserTarget.SCHEMA_SIMPLE_TYPE;
        for (TopLevelSimpleType t : schema.getSimpleTypeArray()) {
            add(url, target, new QName(ns, t.getName()));
        }
    }

    private void add(URL url, XmlChooserTarget target, QName name) {
        if (mTargets.contains(target)) {
            mModel.addElement(new XmlChooserElement.Adapter(url, target, name));
        }
    }
}
