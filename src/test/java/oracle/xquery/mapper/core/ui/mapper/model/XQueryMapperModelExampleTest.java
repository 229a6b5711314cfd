package oracle.xquery.mapper.core.ui.mapper.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.TreeNode;

import oracle.ide.Context;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.type.IPlaceHolderTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.mapper.util.TreeNodeUtils;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;

import org.junit.Test;

/**
 * The mapping the mapper editor shows for the example's function, from the model it builds for it:
 * the source tree (the parameter with its schema structure), the links already in the body and the
 * target tree (the structure the body builds, compared with the declared return type).
 */
public class XQueryMapperModelExampleTest {

    /** The mapper model of the example main module's function, from a copy in a temp folder whose invoice.xqy has the given body. */
    static XQueryMapperModel exampleModel(String body) throws Exception {
        File dir = Files.createTempDirectory("xqmapper").toFile();
        for (String f : new String[] { "invoice.xqy", "prices.xqy", "order.xsd" }) {
            Files.copy(new File("example", f).toPath(), new File(dir, f).toPath());
        }
        File file = new File(dir, "invoice.xqy");
        if (body != null) {
            String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            text = text.substring(0, text.indexOf("<ns:invoice ")) + body + text.substring(text.indexOf("</ns:invoice>") + 13);
            Files.write(file.toPath(), text.getBytes("UTF-8"));
        }
        XQueryNodeRecognizer.initialize();
        Node node = NodeFactory.findOrCreate(file.toURI().toURL());
        IXQueryModel xqModel = ((IXQueryModelProvider)node).getXQueryModel(Context.newIdeContext(node));
        return new XQueryMapperModel(xqModel, xqModel.getFunctions().get(0));
    }

    private static List<String> labels(TreeNode node) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++) {
            labels.add(TreeNodeUtils.getNameLabel((IXQTreeTypeNode)node.getChildAt(i)));
        }
        return labels;
    }

    @Test
    public void sourceTreeLinksAndTargetTree() throws Exception {
        XQueryMapperModel model = exampleModel(null);

        TreeNode source = model.getSourceRoot();
        assertEquals(1, source.getChildCount());
        String variable = null;
        for (INwNode n : model.getNetwork().getNodes()) {
            if (n instanceof ReferableNode && n.getTreeType() == source.getChildAt(0)) {
                variable = ((ReferableNode)n).getVariableName().getLocalPart();
            }
        }
        assertEquals("in", variable);
        assertEquals("[@id ?, customer, item +]", labels(source.getChildAt(0)).toString());
        assertEquals("[name, price, quantity]", labels(source.getChildAt(0).getChildAt(2)).toString());

        TreeNode target = model.getTargetRoot();
        assertEquals("[invoice]", labels(target).toString());
        assertEquals("[@order, customer, total]", labels(target.getChildAt(0)).toString());

        List<String> links = new ArrayList<String>();
        for (FcMapperLink link : model.getLinks()) {
            links.add(((FcTreeNode)link.getSource()).getTreeNode() + "->" + ((FcTreeNode)link.getTarget()).getTreeNode());
        }
        Collections.sort(links);
        assertEquals("[customer->customer, id->order, item->total, price->total, price->total, quantity->total]", links.toString());
    }

    /** A where on a variable bound to two paths of the source gives a condition link from each path. */
    @Test
    public void conditionOnAVariableOfTwoSourcesLinksEach() throws Exception {
        XQueryMapperModel model = exampleModel("<ns:invoice>{for $i in $in/ns:item let $v := ($in/ns:customer, $in/@id) where $v = \"1\" " +
            "return <ns:customer>{fn:data($i/ns:name)}</ns:customer>}</ns:invoice>");
        List<String> sources = new ArrayList<String>();
        for (ILink link : model.getHierarchy().getMappings().keySet()) {
            INwNode src = link.getSourcePort().getNode();
            if (link.getStyle() == ILink.Style.CONDITION && src instanceof ReferableNode &&
                "v".equals(((ReferableNode)src).getVariableName().getLocalPart())) {
                sources.add(link.getSourcePort().getPath().toString());
            }
        }
        Collections.sort(sources);
        assertEquals("[[order, customer], [order, id]]", sources.toString());
    }

    /** The type-difference overlay, set as XQueryMapperView.populateView sets it: missing parts of the return type show as placeholders. */
    @Test
    public void typeDifferenceShowsMissingNodes() throws Exception {
        XQueryMapperModel model = exampleModel("<ns:invoice><ns:customer>{fn:data($in/ns:customer)}</ns:customer></ns:invoice>");
        IXQTreeTypeNode returnType = TypeNodeUtil.getReturnXQTreeTypeForFunction(model.getXQueryFunction(), model.getXQueryModel());
        XQFunctionNetwork.setTargetRecursive4Diff(model.getRootNode(), returnType, true);

        TreeNode invoice = model.getTargetRoot().getChildAt(0);
        List<String> placeHolders = new ArrayList<String>();
        for (int i = 0; i < invoice.getChildCount(); i++) {
            placeHolders.add(invoice.getChildAt(i) + (invoice.getChildAt(i) instanceof IPlaceHolderTreeTypeNode ? "?" : ""));
        }
        assertEquals("[order?, customer, total?]", placeHolders.toString());
    }

    /** Under a default element namespace an unprefixed computed attribute is still the schema's attribute: only total is missing. */
    @Test
    public void computedAttributeTakesNoDefaultElementNamespace() throws Exception {
        XQueryMapperModel model = exampleModel("<invoice xmlns=\"http://example.com/order\">{attribute order {fn:data($in/@id)}}" +
            "<customer>{fn:data($in/ns:customer)}</customer></invoice>");
        IXQTreeTypeNode returnType = TypeNodeUtil.getReturnXQTreeTypeForFunction(model.getXQueryFunction(), model.getXQueryModel());
        XQFunctionNetwork.setTargetRecursive4Diff(model.getRootNode(), returnType, true);

        TreeNode invoice = model.getTargetRoot().getChildAt(0);
        List<String> placeHolders = new ArrayList<String>();
        for (int i = 0; i < invoice.getChildCount(); i++) {
            if (invoice.getChildAt(i) instanceof IPlaceHolderTreeTypeNode) {
                placeHolders.add(invoice.getChildAt(i).toString());
            }
        }
        assertEquals("[total]", placeHolders.toString());
    }

    /** The overlay's type labels of the invoice's children, with the type difference shown for the mapped value's type. */
    private static String typeLabels(XQueryMapperModel model) {
        IXQTreeTypeNode returnType = TypeNodeUtil.getReturnXQTreeTypeForFunction(model.getXQueryFunction(), model.getXQueryModel());
        XQFunctionNetwork.setTargetRecursive4Diff(model.getRootNode(), returnType, true);
        TreeNode invoice = model.getTargetRoot().getChildAt(0);
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < invoice.getChildCount(); i++) {
            labels.add(TreeNodeUtils.getTypeLabelWithTypeDiffInfo((IXQTreeTypeNode)invoice.getChildAt(i),
                                                                  model.getRootNode().getContext(), new boolean[1]));
        }
        return labels.toString();
    }

    /** Mapped values of the target's types show no difference (the example); a string mapped to the decimal total shows one. */
    @Test
    public void typeDifferenceComparesMappedValueTypes() throws Exception {
        assertEquals("[string, string, decimal]", typeLabels(exampleModel(null)));
        assertEquals("[string, string, decimal {(xs:string)}]", typeLabels(exampleModel(
            "<ns:invoice order=\"{fn:data($in/@id)}\"><ns:customer>{fn:data($in/ns:customer)}</ns:customer>" +
            "<ns:total>{fn:data($in/ns:customer)}</ns:total></ns:invoice>")));
        // a predicate keeps the item type of what it filters
        assertEquals("[string, string, decimal]", typeLabels(exampleModel(
            "<ns:invoice order=\"{fn:data($in/@id)}\"><ns:customer>{fn:data($in/ns:item[1]/ns:name)}</ns:customer>" +
            "<ns:total>{fn:data($in/ns:item[1]/ns:price)}</ns:total></ns:invoice>")));
    }
}
