/*
 * Builds a flattened view of an XQuery function network for display as mappings: root data
 * sources, links between sources and their eventual destinations, and containers for chains of
 * transforming function calls. The constructor and each GLOBAL network event call explore(), which
 * resets all derived state and then works in three steps. First it classifies nodes into root
 * sources, referable nodes and mappable endpoints. Then it propagates variable bindings back to
 * root sources. Last, it creates MAPPING, CONDITION, SCOPE and TRANSFORM_SUBJECT links from those
 * bindings. Links are kept in m_links and keyed in m_mappings to (source model, destination model)
 * pairs, and registered listeners are told after every exploration.
 */
package oracle.xquery.mapper.core.mapper.hierarchical;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.VariableBindings;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.INwNode.NodeType;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.NetworkEvent;
import oracle.xquery.mapper.core.mapper.network.impl.Link;
import oracle.xquery.mapper.core.mapper.network.impl.NetworkFactory;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall.ArgumentNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupBy2Node;
import oracle.xquery.mapper.core.mapper.network.nodes.GroupByNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ISourcingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ITransformingNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.ParameterNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingFunctionCall;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.util.TypeNodeUtil;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionDefinition;
import oracle.xquery.mapper.core.model.util.IZoneable;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.model.util.XPath;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionNodeModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.ITransformationNodeModel;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.TransformationsTree;

/**
 * Implements IMappingsContainerModel so that createAndAddLink can take this facade as the
 * container and record pairs through addMapping.
 */
public class HierarchicalFacade implements IMappingsContainerModel {
    /**
     * Owned by the facade: created in the constructor, disposed and nulled in dispose.
     */
    private IXQFunctionNetwork m_network;
    /**
     * Root data sources found in the latest valid exploration; cleared by reset.
     */
    private List<INwNode> m_sourceNodes = new ArrayList<INwNode>();
    /**
     * Keyed by binding node; each entry lists the nodes that variable is bound to, with tree paths
     * and a root flag, and link creation reads these entries.
     */
    private Map<ISourcingNode,VariableBindings> m_bindings = new HashMap<ISourcingNode,VariableBindings>();
    /**
     * Tree type nodes that received a binding, appended without a duplicate check;
     * disableVariableGroupedOn scans them.
     */
    private List<IXQTreeTypeNode> m_boundTreeNodes = new ArrayList<IXQTreeTypeNode>();
    /**
     * Used to skip links equal to one already created, so duplicates depend on ILink equality.
     */
    private List<ILink> m_links = new ArrayList<ILink>();
    /**
     * Maps each link to the pair (source node model, destination node model) used as its end
     * points.
     */
    private Map<ILink, Pair<INwNode, INwNode>> m_mappings = new HashMap<ILink, Pair<INwNode, INwNode>>();
    /**
     * Containers for transforming call trees; createLinksToRootSource reuses one per outermost
     * call through alreadyProcessed.
     */
    private List<FunctionsContainerModel> m_transformationContainers  = new ArrayList<FunctionsContainerModel>();
    /**
     * Set by an ERROR event or by an exploration that finds the network null or invalid; only
     * reset clears it, at the start of a valid exploration.
     */
    private boolean m_isCurrentlyInvalid;
    /**
     * Kept so dispose can unregister it.
     */
    private INetwork.Listener m_networkListener;
    private List<Listener> m_listeners = new ArrayList<Listener>();
    
    /**
     * Registers the network listener before the first explore, so later GLOBAL changes rebuild the
     * view.
     */
    public HierarchicalFacade(IXQueryFunctionDefinition funcDef, Context ideContext) {
        Debug.where((short) 4);
        m_network = NetworkFactory.createXQFunctionNetwork(funcDef, ideContext);
        m_networkListener = new INetwork.Listener() {
            public void networkChanged(NetworkEvent e) {
                // A GLOBAL change triggers a full rebuild; event types other than GLOBAL and ERROR
                // are ignored.
                if (e.getType() == NetworkEvent.ChangeType.GLOBAL) {
                    explore();
                } else if (e.getType() == NetworkEvent.ChangeType.ERROR) {
                    // An ERROR only flags the view as invalid; links and bindings stay as built
                    // until the next exploration.
                    m_isCurrentlyInvalid = true;
                }
            }
        };
        m_network.addListener(m_networkListener);
        // No listener can be registered yet, so nobody is notified of this first exploration.
        explore();
    }

    /**
     * Unregisters the listener before disposing the network, so later network events no longer
     * reach this facade. Afterwards getNetwork returns null and a second call does nothing.
     */
    public void dispose() {
        if (m_network != null) {
            if (m_networkListener != null) {
                m_network.removeListener(m_networkListener);
                m_networkListener = null;
            }
            m_network.dispose();
            m_network = null;
        }
    }
    
    public INetwork getNetwork() {
        return m_network;
    }
    
    /**
     * Returns the live list, which reset clears and explore refills, so a caller that holds it
     * sees it change.
     */
    public List<INwNode> getDataSources() {
        return (m_sourceNodes == null) ? Collections.emptyList() : m_sourceNodes;
    }
    
    /**
     * Also the live, modifiable list rebuilt by each exploration.
     */
    public List<FunctionsContainerModel> getTransformations(){
        return m_transformationContainers;    
    }
    
    /**
     * A read-only view that is still backed by m_mappings, so it reflects later explorations.
     */
    public Map<ILink, Pair<INwNode, INwNode>> getMappings() {
        return Collections.unmodifiableMap(m_mappings);
    }

    /**
     * Called from createAndAddLink through the container parameter; a key equal to an existing
     * link replaces its pair.
     */
    public void addMapping(ILink key, Pair<INwNode, INwNode> value) {
        m_mappings.put(key, value);        
    }
    
    public boolean isCurrentlyValid() {
        return !m_isCurrentlyInvalid;
    }    
    
    public void addListener(Listener lis) {
        m_listeners.add(lis);
    }    
    
    public void removeListener(Listener lis) {
        m_listeners.remove(lis);
    }    
    
    /**
     * Rebuilds everything only when the network exists and is valid; otherwise it sets the invalid
     * flag and keeps the previous lists. Listeners are notified in both cases.
     */
    private void explore() {
        Debug.where((short) 4);
        Debug.calledFrom((short) 4);
        if (m_network != null && m_network.isValid()) {
            // Clearing first ensures nothing from an earlier pass survives; reset also clears the
            // invalid flag.
            reset();
            // Traverse through nodes to find Parameters, referable node and source nodes
            List<ReferableNode> referableNodes = new ArrayList<ReferableNode>();
            List<INwNode> mappableNodes = new ArrayList<INwNode>();
            
            // First pass: classify each node. A node can land in more than one list.
            for (INwNode node : m_network.getNodes()) {
                // Fill source nodes
                if(isRootDataSourceNode(node)) {
                    m_sourceNodes.add(node);
                }
                
                // Fill referable nodes
                if (node instanceof ReferableNode && (node.getNodeType() != NodeType.PARAMETER && node.getNodeType() != NodeType.GROUP_BY_AS_VAR) ) {
                    referableNodes.add((ReferableNode) node);
                }               
                else if (isRootDataSourceNode(node)) {
                    // A root source binds its own variable on its own tree type, with the root
                    // flag set, and is recorded as its own bound node in m_bindings.
                    ISourcingNode srcNode = (ISourcingNode) node; 
                    // add root node bindings
                    QName varName = srcNode.getVariableName();                   
                    ((IXQTreeTypeNode) node.getTreeType()).addBinding(varName, srcNode, true);
                    m_boundTreeNodes.add((IXQTreeTypeNode) node.getTreeType());
                    addVariableBinding(srcNode, (ISourcingNode) node, new TreePath(node.getTreeType()), true, Collections.<ArgumentNode>emptyList());
                }
               
                // Fill Mappable nodes, which are used to track end points of mappings/transformations/conditions
                if(node.getNodeType() == NodeType.PARAMETER ||
                   (node.getNodeType() == NodeType.FUNCTION_CALL && ((AbstractFunctionCall) node).isSourcing()) || 
                   node.getParent() == null ) {
                   mappableNodes.add(node);
                }
                else if (node.getNodeType() == NodeType.FOR_LET_EXPR || node.getNodeType() == NodeType.GROUPBY || node.getNodeType() == NodeType.GROUPBY2) {
                     mappableNodes.add(node);
                }         
            } // end of mappable nodes preparation
            
            // traverse referable nodes, not including parameter nodes
            // and accumulate bindings for the referable nodes references
            processVariableInitializations(referableNodes);
            
            // process all the referring nodes
            // this will create individual mappings between where the data comes from and where is the eventual destination
            for (INwNode node : m_network.getNodes()) {
                if (node instanceof ReferringNode) {
                    createMappingAndConditionLinks((ReferringNode) node, mappableNodes);
                }          
                if(node.getNodeType() == NodeType.FOR_LET_EXPR) {
                    createScopingLink(node, mappableNodes);
                    
                }
                // Obscured function calls are excluded. Other transforming calls get a container
                // only when createLinkWithoutSource finds they reference no source.
                if( ! (node instanceof ObscuredFunctionCall)){
                    if (node instanceof TransformingFunctionCall)
                            createLinkWithoutSource((TransformingFunctionCall) node, mappableNodes);
                    }
            }
        } else {
            m_isCurrentlyInvalid = true;
        }
        for (ILink  l : m_links) {
            ((Link) l).printLink();           
        }
        // Runs after both valid and invalid explorations.
        notifyListeners();
    }
    
    private void notifyListeners() {
        for (Listener l : m_listeners) {
            l.hierarchyUpdated();
        }    
    }
    
    // traverse referable nodes, not including parameter nodes
    // and accumulate bindings for the referable nodes references
    private void processVariableInitializations(List<ReferableNode> referableNodes) {
        for (ReferableNode bindingNode : referableNodes) {
            QName varName = bindingNode.getVariableName();
            if (varName != null) {
                // create binding to itself
                addVariableBinding(bindingNode, bindingNode, new TreePath(bindingNode.getTreeType()), false, Collections.<ArgumentNode>emptyList());
                // when processing groupby the eclipsed variable binding is disabled
                if (bindingNode.getNodeType() == NodeType.GROUPBY) {
                    // group by as node
                    QName eclipsedVarName = ((GroupByNode)bindingNode).getGroupVarNode().getReferences().get(0).getVarName();
                    // The grouped-on name comes from the first reference of the group variable
                    // node, so that node must have at least one reference. Disabling happens only
                    // if a for/let of that name exists in the enclosing FLWOR. Only tree nodes
                    // already in m_boundTreeNodes are affected, so the outcome depends on the
                    // order of referableNodes.
                    INwNode eclipsedNode = findEclipsedNode(eclipsedVarName, bindingNode);
                    if(eclipsedNode != null) {
                        disableVariableGroupedOn(eclipsedVarName, eclipsedNode, m_boundTreeNodes);
                    }
                }
                else if(bindingNode.getNodeType() == NodeType.GROUPBY2) {
                    // group by expression
                    ReferringNode referrer = (ReferringNode) ((GroupBy2Node)bindingNode).getGroupByExpr(); 
                    // For the expression form, the name comes from the first reference of the
                    // group-by expression, which is cast to ReferringNode.
                    QName eclipsedVarName = referrer.getReferences().get(0).getVarName();
                    INwNode eclipsedNode = findEclipsedNode(eclipsedVarName, bindingNode);
                    if(eclipsedNode != null) {
                        disableVariableGroupedOn(eclipsedVarName, eclipsedNode, m_boundTreeNodes);
                    }
                }
                // Each source path either binds directly to a root source or recurses through
                // intermediate sourcing nodes.
                for (SourcePath srcPath : bindingNode.getSourcePaths()) {
                    ISourcingNode srcNode = srcPath.getNode();
                    TreePath path = srcPath.getTreePath();
                    bindOrCauseRecurse(varName, bindingNode, srcNode, path);
                }   // end of source paths processing for each node
            }   // end of variable Bindings      
        }   // end of Prebinding
    }

    // Get all the sources of the specified nodeToGoUp and recursively go up.
    // Binds a node until it reaches a root source.
    private void recursivelyTraverseSources(QName bindingVarName, ISourcingNode bindingNode, ISourcingNode nodeToGoUp, XPath xpath) {
        for (SourcePath srcPath : nodeToGoUp.getSourcePaths()) {
            ISourcingNode srcNode = srcPath.getNode();
            TreePath path = srcPath.getTreePath();
            IXQTreeTypeNode srcTreeTypeNode = (IXQTreeTypeNode) path.getLastPathComponent();
            // With a null xpath no source path is followed, and the binding ends here.
            if((xpath != null) && (xpath.getTypeTreePath(srcTreeTypeNode) != null)) {
                TreePath treePath = xpath.getTypeTreePath(srcTreeTypeNode);
                // if treePath is not relative, add the preceding path components.
                IXQTreeTypeNode pathRoot = (IXQTreeTypeNode) treePath.getPathComponent(0);
                TreePath properPath = TypeNodeUtil.getPrecedingTreePath(pathRoot);
                // With no preceding path, the translated path is used as it stands.
                if(properPath != null) {
                    for(Object pathElement : treePath.getPath()) {
                        properPath = properPath.pathByAddingChild(pathElement);
                    }
                    path = properPath;
                } else {
                    path = treePath;
                }         
                
                // The recursion ends when a root data source is reached or no source path
                // translates.
                bindOrCauseRecurse(bindingVarName, bindingNode, srcNode, path);
            }             
        }
    }

    // Binds a node until it reaches a root source. 
    // If the source is not a root source, recursively traverse the sources of the source node
    private void bindOrCauseRecurse(QName bindingVarName, ISourcingNode bindingNode, ISourcingNode srcNode, TreePath path) {        
       // A null path is logged and the binding is skipped, not propagated.
       if(path==null) {
           Logger.getLogger(HierarchicalFacade.class.getName()).log(Level.WARNING, "Path is null for bindOrRecurse");
           return;
       }
       
       // The binding is attached to the tree node at the end of the path, not to the root of the
       // tree.
       IXQTreeTypeNode srcTreeTypeNode = (IXQTreeTypeNode) path.getLastPathComponent();
       // if you reach a root node, create the binding
       if (isRootDataSourceNode(srcNode)) {
           // Root flag true: the binding node is marked on the root source's tree node, and the
           // full path is stored in m_bindings.
           srcTreeTypeNode.addBinding(bindingVarName, bindingNode, true); 
           m_boundTreeNodes.add(srcTreeTypeNode);

           // add binding
           addVariableBinding(bindingNode, srcNode, path, true, Collections.<ArgumentNode>emptyList());
       }
       else {
           // if the source is a referencing node, recursively set the binding 
           XPath srcNodePath = XPath.create((IXQTreeTypeNode) srcNode.getTreeType(), path);
           recursivelyTraverseSources(bindingVarName, bindingNode, srcNode, srcNodePath);
       }         
    }
    
    // create mapping links between a referring node and the source of the input.
    // if the referring node is a condition, do not add a transform path
    private void createMappingAndConditionLinks(ReferringNode inputAcceptingNode, List<INwNode> mappableNodes) {        
        List<Reference> references = inputAcceptingNode.getReferences();
        for (Reference ref : references) {
            INwNode srcNode = inputAcceptingNode.getReferredNode(ref.getVarName());
            
            if (srcNode == null) {
                srcNode = getParameterNode(m_sourceNodes, ref.getVarName());
            }
            
            if (srcNode != null) {
                // either the link between true data sources is a mapping or a condition
                ILink.Style style = (ref.getKind() == Reference.BranchKind.MAPPING) ? ILink.Style.MAPPING : ILink.Style.CONDITION; 
                if (style == ILink.Style.MAPPING ) {
                    // Check if it is an invalid mapping
                    if( canCreateMapping(srcNode, inputAcceptingNode, mappableNodes)) {
                        SourcePath sinkNodeSourcePath = getCorrespondingSourcePath(inputAcceptingNode, ref.getVarName(), ref.getPath(), srcNode);
                        //Adding links to outermost transformations if any
                        if(sinkNodeSourcePath != null) {
                            List<ArgumentNode> sinkNodeTransforms = sinkNodeSourcePath.getTransformations();
                            createLinksToRootSource(inputAcceptingNode, inputAcceptingNode.getPath(), srcNode, ref.getPath(), sinkNodeTransforms, mappableNodes);
                        }
                    }
                }
                else {
                    // The sink port sits on the referring node's own path; this link is a template
                    // that createConditionLink copies once for each bound root.
                    TreePath path = inputAcceptingNode.getPath();
                    ILink link = NetworkFactory.createLink(style);
                    IPort dstPort = NetworkFactory.createSinkPort(inputAcceptingNode, link, path);
                    link.setDestinationPort(dstPort);
                    // May be null when no ancestor is mappable.
                    INwNode dstNodeModel = getClosestLinkableNode(inputAcceptingNode, mappableNodes);
                    // Only referable sources get condition links.
                    if (srcNode instanceof ReferableNode) {
                        IXQTreeTypeNode treeType = ((ReferableNode) srcNode).getTreeType();
                        // no condition link without a type tree node
                        if (treeType == null) {
                            continue;
                        }
                        // The reference xpath is translated onto the source's tree type; without
                        // an xpath, or when it does not translate, the tree root alone is used.
                        TreePath srcPath = null;
                        XPath xpath = ref.getPath();
                        if (xpath != null) {
                            srcPath = xpath.getTypeTreePath(treeType);
                        }
                        if (srcPath == null) {
                            srcPath = new TreePath(treeType);
                        }
                        createConditionLink(dstNodeModel, (ReferableNode) srcNode, link,  srcPath);
                    }
                }
            }
        }
    }

    /**
     * Depth-first search of the AST that returns true on the first node, this one or any
     * descendant, whose type is either of the two codes tested.
     */
    private boolean isRefAnySource(XQueryASTWrapperNode node) {
        if (node.getType() == 343 || node.getType() == 370) {
            return true;
        } else {
            for (XQueryASTWrapperNode child : node.getChildren()) {
                if (isRefAnySource(child)) {
                    return true;
                }
            }
        }
        return false;
    }
   
    /**
     * Checks only ancestors, not the node itself; it returns false on the first ancestor of the
     * tested type code and true after reaching the AST root.
     */
    private boolean isTopLevelTransform(XQueryASTWrapperNode node) {
        while(node.getParent() != null) {
            node = node.getParent();
            if(node.getType() == 302) {
                return false;
            }                    
        }
        return true;
    }
    
    /**
     * For a transforming call whose AST passes both checks, this adds a new container rooted at
     * the call. A TRANSFORM_SUBJECT link runs from the call (source port) to its parent (sink
     * port), both on the call's path. The pair is (parent, closest mappable node). No
     * alreadyProcessed lookup is made here.
     */
    private void createLinkWithoutSource(TransformingFunctionCall node, List<INwNode> mappableNodes) {
        XQueryASTWrapperNode astNode = node.getASTWrapperNode();
        if ( !isRefAnySource(astNode) && isTopLevelTransform(astNode) ) { 
            INwNode dest =  getClosestLinkableNode(node, mappableNodes) ;
            ITransformationNodeModel root = new FunctionNodeModel(node);            
            FunctionsContainerModel model = new FunctionsContainerModel(new TransformationsTree(root), dest, node.getPath(), null);
            m_transformationContainers.add(model);
            createAndAddLink(ILink.Style.TRANSFORM_SUBJECT, node.getParent(), dest, node, node.getParent(), node.getPath(), node.getPath(), this, model);
        }
    }
    
    // Creates scope links from the bound sources of a for/let expression to the return body of its FLWOR.
    private void createScopingLink(INwNode forletNode, List<INwNode> mappableNodes) {       
        if (forletNode.getTreeType() instanceof IZoneable && forletNode.getNodeType() == NodeType.FOR_LET_EXPR) {
            ILink.Style scopeStyle = ILink.Style.SCOPE;
            INwNode dstNodeModel;
            // Only for/let expressions directly under a for/let clause produce scope links.
            if (forletNode.getParent().getNodeType() == NodeType.FOR_LET_CLAUSE) {
                INwNode parent1 = forletNode.getParent();
                if (parent1 != null) {
                    FlworNode flwrNode = (FlworNode) parent1.getParent();
                    if(flwrNode != null && flwrNode.getReturnBodyNode() != null) {
                        TreePath path = flwrNode.getReturnBodyNode().getPath();
                        dstNodeModel = getClosestLinkableNode(flwrNode, mappableNodes);
                        // Relies on processVariableInitializations having created the for/let's
                        // bindings entry.
                        VariableBindings b = m_bindings.get((ISourcingNode)forletNode);
                        for (VariableBindings.BindingInfo info : b.getBoundNodes()) {
                            if (info.isSourceNode()) {
                                ILink scopeLink = NetworkFactory.createLink(scopeStyle);
                                IPort scopeInPort = NetworkFactory.createSinkPort(flwrNode, scopeLink, path);
                                INwNode srcNodeModel = info.getNode();
                                IPort scopeOutPort = NetworkFactory.createSourcePort(forletNode, scopeLink, info.getPath());
                                scopeLink.setSourcePort(scopeOutPort);
                                scopeLink.setDestinationPort(scopeInPort);
                                // Each iteration builds a new link, so duplicates are detected
                                // only through ILink equality.
                                if (!m_links.contains(scopeLink)) {
                                    m_mappings.put(scopeLink, new Pair(srcNodeModel, dstNodeModel));
                                    m_links.add(scopeLink);
                                }
                            }
                        }
                    }
                }
            } 
        }
    }
    
   // Get the bound nodes and draw conditions for its ancestors, maybe till the root node
   private IPort createConditionLink(INwNode dstNodeModel, ReferableNode source, ILink link, TreePath sourcePath) { 
        VariableBindings b = m_bindings.get(source);  
         for (VariableBindings.BindingInfo info : b.getBoundNodes()) {   
             if (info.isSourceNode()) {
                 // in order to draw links over the ancestors, construct the xpath
                 XPath xpath = XPath.create(source.getTreeType(), sourcePath);                 
                 //create source path
                 TreePath path = info.getPath();
                 IXQTreeTypeNode srcTypeNode = (IXQTreeTypeNode) path.getLastPathComponent();
                 TreePath pathTranslatedToSource = xpath.getTypeTreePath(srcTypeNode);
                 if(pathTranslatedToSource != null) {
                    if(pathTranslatedToSource.getPathCount() > 1) {
                        for(int i = 1; i < pathTranslatedToSource.getPathCount(); i++) {
                            path = path.pathByAddingChild(pathTranslatedToSource.getPathComponent(i));
                        } 
                    }
                    
                    // Each bound source node gets a copy of the link, to the same sink port.
                    ILink srcLink = link.createCopy();
                    // The source port sits on the referable source node at the extended path,
                    // while the mapping pair names the bound root as the source model.
                    IPort srcPort = NetworkFactory.createSourcePort(source, srcLink, path);
                    srcLink.setSourcePort(srcPort);
                    
                    if (!m_links.contains(srcLink)) {
                        m_mappings.put(srcLink, new Pair(info.getNode(), dstNodeModel));
                        m_links.add(srcLink);
                   }
                }
            }
         }        
        return null;
    }

    /**
     * For each bound root of a referable source, this extends the root path as in
     * createConditionLink. It then creates either one MAPPING link or a TRANSFORM_SUBJECT chain
     * through the sink's transformation arguments. Sources that are not ReferableNode produce
     * nothing.
     */
    private void createLinksToRootSource(INwNode sinkNode, TreePath sinkPath, INwNode srcNode, XPath refXPath, List<ArgumentNode> sinkNodeTransforms, List<INwNode> mappableNodes) {
        if (srcNode instanceof ReferableNode) {
            ReferableNode source = (ReferableNode) srcNode;
            VariableBindings b = m_bindings.get(source);
            for (VariableBindings.BindingInfo info : b.getBoundNodes()) {
                if (info.isSourceNode()) {
                    try {
                        //create source path
                        TreePath path = info.getPath();
                        // A null refXPath yields a one-component path, so the extension loop is
                        // skipped and the root binding path is used as it is.
                        TreePath pathTranslatedToSource = ((refXPath == null) ? new TreePath(path.getLastPathComponent()) :
                                                                               refXPath.getTypeTreePath((IXQTreeTypeNode) path.getLastPathComponent()));
                        if (pathTranslatedToSource != null) {
                            if (pathTranslatedToSource.getPathCount() > 1) {
                                for (int i = 1; i < pathTranslatedToSource.getPathCount(); i++) {
                                    path = path.pathByAddingChild(pathTranslatedToSource.getPathComponent(i));
                                }
                            }
                            
                            // A copy, so the SourcePath's own list is never modified here.
                            List<ArgumentNode> allTransforms = new ArrayList<ArgumentNode>();
                            allTransforms.addAll(sinkNodeTransforms);
                            // Just one mapping is required if there are no transformations
                            if (allTransforms.isEmpty()) {
                                // create and draw a link.
                                INwNode dstNodeModel = getClosestLinkableNode(sinkNode, mappableNodes);
                                createAndAddLink(ILink.Style.MAPPING, info.getNode(), dstNodeModel, srcNode, sinkNode, path, sinkPath, this, null);
                            } else {
                                // create links starting from the outermost transformation node
                                INwNode dstNode = sinkNode;
                                INwNode dstNodeModel = getClosestLinkableNode(sinkNode, mappableNodes);
                                // Check if the node is already processed and if it is not, then create a tree, container model.
                                ITransformingNode outermostTransform = (ITransformingNode)allTransforms.get(allTransforms.size()-1).getParent();
                                FunctionsContainerModel model = alreadyProcessed(outermostTransform);
                                if(model == null) {
                                    ITransformationNodeModel root = new FunctionNodeModel((TransformingFunctionCall) allTransforms.get(allTransforms.size()-1).getParent());                            
                                    model = new FunctionsContainerModel(new TransformationsTree(root), dstNodeModel, sinkPath, path);
                                    m_transformationContainers.add(model);
                                }
                                for (int i = allTransforms.size(); i-- > 0; ) {
                                    ArgumentNode argNode = allTransforms.get(i);
                                    INwNode sourceNode = argNode.getParent();
                                    if (i == allTransforms.size() - 1) {
                                        createAndAddLink(ILink.Style.TRANSFORM_SUBJECT, sourceNode, dstNodeModel, sourceNode, 
                                                         dstNode, path, sinkPath, this, model);
                                       }
                                    dstNode = (INwNode) argNode;
                                    dstNodeModel = (INwNode) argNode.getParent();
                                }
                                // The source port stays on the referable source node, but the pair
                                // records the bound root as the source model.
                                createAndAddLink(ILink.Style.TRANSFORM_SUBJECT, info.getNode(), dstNodeModel, srcNode, dstNode, path, sinkPath, this, model);
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one binding is logged and the remaining bindings are still
                        // processed.
                        Logger.getLogger(HierarchicalFacade.class.getName()).log(Level.SEVERE, "Error in tracing to root", e);
                    }
                }
            } 
        }
    }
        
    // Creates a mapping and adds into map and returns it
    // The srcPort owner object. It can be the root source node or any of the intermediate transformation nodes
    private ILink createAndAddLink(ILink.Style linkStyle, INwNode srcNodeModel, INwNode dstNodeModel, INwNode srcNode, INwNode dstNode, TreePath srcPath, TreePath dstPath, IMappingsContainerModel container, FunctionsContainerModel transformationsContainer)  {
        ILink link = NetworkFactory.createLink(linkStyle);
        IPort dstPort;        
        IPort srcPort;

        if(dstNode instanceof ArgumentNode) {
            dstPort = NetworkFactory.createSinkPort(transformationsContainer, dstNode, link, dstPath);
        }
        else {
            dstPort = NetworkFactory.createSinkPort(dstNode, link, dstPath);
        }
        if(!(srcNode instanceof ITransformingNode)) {
            srcPort = NetworkFactory.createSourcePort(srcNode, link, srcPath);
        }
        else {
            // To create multiple links to one function call, share the tree model. 
            srcPort = NetworkFactory.createSourcePort(transformationsContainer, srcNode, link, srcPath);
        }             
        link.setSourcePort(srcPort);
        link.setDestinationPort(dstPort);
        // The pair is recorded through the container parameter, which every caller here passes as
        // this facade.
        if (!m_links.contains(link)) {
            container.addMapping(link, new Pair(srcNodeModel, dstNodeModel));
            m_links.add(link);
            return link;
        }
        return null;
    }

    // check if there is a corresponding sourcePath for this node
    private static SourcePath getCorrespondingSourcePath(ReferringNode node, QName varName, XPath xpath, INwNode srcNode) {
        for (SourcePath srcPath : node.getSourcePaths()) {
            if (srcPath.getReferenceVarName().equals(varName) && srcPath.getNode().equals(srcNode) && CommonUtils.nullEquals(xpath, srcPath.getOriginalXPath())) {
                return srcPath;
            }
        }
        return null;
    }

    // Adds variable bindings. If binding is not yet put into the map, a new variable binding is created.
    private void addVariableBinding(ISourcingNode bindingNode, ISourcingNode srcNode, TreePath path, boolean isRootNode, List<ArgumentNode> transforms){ 
        if(m_bindings.get(bindingNode) == null) {
            VariableBindings binding = new VariableBindings(bindingNode.getVariableName());
            m_bindings.put(bindingNode,  binding);
        }
        m_bindings.get(bindingNode).addBoundNode(srcNode, path, isRootNode, transforms);
    }

    // Disables the bindings of the eclipsed node to its bound tree nodes,
    // since the variable grouped on is eclipsed by the group by.
    private static void disableVariableGroupedOn(QName eclipsedVarName, INwNode eclipsedNode,  List<IXQTreeTypeNode> boundTreeNodes) {
        for(IXQTreeTypeNode treeNode: boundTreeNodes) {
            Collection<XQTreeTypeNodeVariableBindings> bindings = treeNode.getBindingsList();            
            for(XQTreeTypeNodeVariableBindings binding: bindings) {
                if(binding.getVariableName().equals(eclipsedVarName)) {

                    List<Pair<ISourcingNode,Boolean>> boundNodes = binding.getBoundNodes();
                    ListIterator<Pair<ISourcingNode,Boolean>> boundNodeInfosItor = boundNodes.listIterator();
                    while(boundNodeInfosItor.hasNext()) {
                        Pair<ISourcingNode,Boolean> boundNodeInfo = boundNodeInfosItor.next();
                        if(boundNodeInfo.first() == eclipsedNode) {
                            if(boundNodeInfo.second()) {
                                boundNodeInfosItor.set(new Pair(boundNodeInfo.first(), false));
                            }
                        }
                    }  
                }         
            }
        }
    }
    
    // Goes up till the enclosing FLWOR and returns its for/let expression of the given variable.
    private static INwNode findEclipsedNode(QName varName, INwNode groupByNode) {

        // The climb starts at the parent, so the given node is never tested itself. It stops at
        // the first FLWOR ancestor or at the top.
        INwNode parentFlower;
        do {
           parentFlower = groupByNode.getParent();  
           groupByNode = parentFlower;        
        }
        while (parentFlower != null && parentFlower.getNodeType() != NodeType.FLWOR);
        if(parentFlower != null && parentFlower.getNodeType() == NodeType.FLWOR) {
            // Only for/let expressions that are direct children of a for/let clause are searched;
            // the first name match wins.
            for (INwNode child : parentFlower.getChildren()){
                if(child.getNodeType() == NodeType.FOR_LET_CLAUSE ) {
                    for (INwNode node : child.getChildren()) {
                        if(node.getNodeType() == NodeType.FOR_LET_EXPR) {
                            if (((ForLetExpr)node).getVariableName().equals(varName)) {
                                return node;
                            }
                        }
                    } 
                }
            }            
        }
        return null;
    }
    
    // checks if can create a mapping to an inputAcceptingNode
    private static boolean canCreateMapping(INwNode srcNode, INwNode inputAcceptingNode, List<INwNode> mappableNodes) {
        // No need to create mapping from, forLet to its bound nodes
        if (srcNode != getParentForLetExpr(inputAcceptingNode)) {
            // within goupby's, the variables references are to be treated as conditions
            if(getParentGroupBy(inputAcceptingNode) == null || getParentGroupBy(inputAcceptingNode) != getParentGroupBy(srcNode)) {
                // may be a return node or function node or group by                
                INwNode dstNodeModel = getClosestLinkableNode(inputAcceptingNode, mappableNodes);
                if (dstNodeModel != null && isReturnTypeNode(dstNodeModel)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Climbs from the node itself through its ancestors and returns the first one found in the
     * list, by equals, or null when none is.
     */
    public static INwNode getClosestLinkableNode(INwNode node, List<INwNode> nodes) {
        int i = nodes.indexOf(node);
        while (i < 0 && node.getParent() != null) {
            node = node.getParent();
            i = nodes.indexOf(node);
        }
        return (i < 0) ? null : nodes.get(i);
    }

    /**
     * Root data sources are parameters and function calls flagged as sourcing.
     */
    private static boolean isRootDataSourceNode(INwNode node) {
        return node.getNodeType() == NodeType.PARAMETER || (node.getNodeType() == NodeType.FUNCTION_CALL && ((AbstractFunctionCall) node).isSourcing());
    }
    
    /**
     * A return node is any top-level node that is neither a parameter nor a function call.
     */
    private static  boolean isReturnTypeNode (INwNode node) {
        return (node.getParent() == null && node.getNodeType() != INwNode.NodeType.PARAMETER && node.getNodeType() != INwNode.NodeType.FUNCTION_CALL); // indicates  return node
    }

    /**
     * Returns the first ParameterNode in the collection with the given variable name; other node
     * kinds are skipped.
     */
    private static INwNode getParameterNode(Collection<INwNode> nodes, QName varName) {
        for (INwNode node : nodes) {
            if (node instanceof ParameterNode && ((ParameterNode) node).getVariableName().equals(varName)) {
                return node;
            }
        }
        return null;
    }

    /**
     * Includes the node itself; null when no ancestor is a for/let expression.
     */
    private static INwNode getParentForLetExpr(INwNode node) {
        while (node != null && node.getNodeType() != NodeType.FOR_LET_EXPR) {
            node = node.getParent();
        }
        return node;
    }
    
    /**
     * Matches only GROUPBY, not GROUPBY2; includes the node itself.
     */
    private static INwNode getParentGroupBy(INwNode node) {
        while (node != null && node.getNodeType() != NodeType.GROUPBY) {
            node = node.getParent();
        }
        return node;
    }
    
    /**
     * Finds the container whose tree root wraps a transform equal to the given node; null when
     * none exists.
     */
    private FunctionsContainerModel alreadyProcessed(ITransformingNode node) {
        for (FunctionsContainerModel transformationsContainer : m_transformationContainers) {
            if (transformationsContainer.getTransformationTree().getRootNode().getTransform().equals(node)) {
                return transformationsContainer;
            }
        }
        return null;
    }
    
    /**
     * Clears derived state and the invalid flag only; the network, its listener and the registered
     * listeners are kept.
     */
    private void reset() {        
        m_sourceNodes.clear();
        m_links.clear();
        m_isCurrentlyInvalid = false;
        m_bindings.clear();
        m_boundTreeNodes.clear();
        m_transformationContainers.clear();
        m_mappings.clear();
    }
    
    /**
     * Provides call back for updates of the hierarchy
     * 
     */
    public interface Listener {
      /**
       * Called once after each exploration, valid or not, on the thread that built the facade or
       * delivered the GLOBAL network event.
       */
      public void hierarchyUpdated(); 
    }
}
