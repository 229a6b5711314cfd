/*
 * Builds the mapper's view model for one XQuery function. The constructor wraps the function
 * definition in a HierarchicalFacade, and then init fills the base model in order. It sets a
 * pseudo source root whose children are the sorted data sources, and the network root's tree type
 * as the target root. It then adds the transformation containers, the drawn links for mappings and
 * if-then-else conditions, a grouping of where and order-by condition ports by node, and the
 * nesting levels of the FLWOR zones. Without a facade, init leaves an empty source root and no
 * target, links or levels.
 */
package oracle.xquery.mapper.core.ui.mapper.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.util.Pair;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.hierarchical.HierarchicalFacade;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.mapper.network.IXQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.impl.MarkZonesVisitor;
import oracle.xquery.mapper.core.mapper.network.impl.XQNetworkEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferableNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ReferringNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.util.IZoneable;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTransformationsContainerNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcTreeNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.IMapperModelProvider;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;

public class XQueryMapperModel extends FcMapperModel implements IMapperModelProvider {
	
	private IXQueryModel _xqModel;
	private IXQueryFunction _xqFunc;
	private HierarchicalFacade _hierarchy;
	private INetworkEditor _networkEditor;
	private AbstractNwNode _rootNwNode;
	/**
	 * Maps each where or order-by node to the source ports of the condition links that end under
	 * it. These links are grouped here instead of being drawn.
	 */
	private HashMap<AbstractNwNode, ArrayList<IPort>> _woNodeToSourcePortsMap;
	/**
	 * Maps each FLWOR zone node to its nesting depth, counting the zone itself as 1.
	 */
	private HashMap<AbstractNwNode, Integer> _flwors;
	private int _maxFlworLevel;
	
	public XQueryMapperModel(IXQueryModel xqModel, IXQueryFunction xqFunc) {
		_xqModel = xqModel;
		_xqFunc = xqFunc;
		// A failure while building the facade is logged and leaves _hierarchy null, so init still
		// runs and produces an empty model.
		try {
		  _hierarchy = (xqFunc == null) ? null :
		    new HierarchicalFacade(xqFunc.getFunctionDefinition(), xqModel.getIdeContext());
		} catch (Exception ex) {
		  LogUtil.logStackTrace(XQueryMapperModel.class.getName(), ex);
		}
		try {
			init();
		} catch (Exception e) {
			ContextUtil.checkXQEngineException(e);
		}
	}

	@Override
	public void dispose() {
		if(_hierarchy != null){
			_hierarchy.dispose();
			_hierarchy = null;
		}
		_xqModel = null;
		_xqFunc = null;
		super.dispose();
	}

	@Override
	public AbstractNwNode getReturnNode() {
		// Returns the same root as getRootNode, but reads it from the network on every call
		// instead of caching it.
		return (_hierarchy == null) ? 
				null : (AbstractNwNode)_hierarchy.getNetwork().getRoot();
	}

	private void init(){
		// Set the Source Tree
		IXQTreeTypeNode sourceRootNode = TreeTypeFactory.createPseudoTreeTypeNodeForElement(new QName("sourceRoot"), IXQTreeTypeNodeFacade.ExtendedTreeNodeTypeKind.ROOT);
		setSourceRoot(sourceRootNode);
		final List<INwNode> dataSources = new ArrayList<INwNode>();
		if(_hierarchy != null){
			dataSources.addAll(_hierarchy.getDataSources());
		}
  	// Data sources are ordered by compare: parameters first, in declaration order, then the
  	// remaining nodes by collated variable name.
  	Collections.sort(dataSources, new Comparator<INwNode>(){
			public int compare(INwNode n1, INwNode n2) {
				return XQueryMapperModel.this.compare(n1, n2);
			}
	  });
		for(INwNode node : dataSources){
	    sourceRootNode.addChild(node.getTreeType());
		}
    if (dataSources.size() == 0) {
      try {
        sourceRootNode.getChildren();
      }
      catch (NullPointerException e) {
        // ignore
      }
    }
    
		// Set the Return Tree
		INwNode nwRootNode = getRootNode();
		if(nwRootNode != null){
	    setTargetRoot(nwRootNode.getTreeType());
		}
		if(_hierarchy != null){
			for(FunctionsContainerModel fccModel : _hierarchy.getTransformations()){
				addTransformContainer(new FcTransformationsContainerNode(fccModel));
			}
		}

		// call visitor
		AbstractNwNode returnNode = getRootNode();
		if (returnNode != null) {
			returnNode.accept(new MarkZonesVisitor());
		}
		
		// init links
		initMappingLinks();
		initConditionLinks();

		// nesting levels of the FLWOR zones
		initFlworInfo();
	}

	/**
	 * Orders two data-source nodes for the source tree, and a parameter sorts before any node of
	 * another type. A node's name comes from the node itself or, for a referring node, from its
	 * parent, when that is a ReferableNode; otherwise the name is empty. Non-parameters compare
	 * their names with a collator.
	 */
	private int compare(INwNode node1, INwNode node2){
		if(node1.getNodeType() != node2.getNodeType()){
			if(node1.getNodeType() == INwNode.NodeType.PARAMETER){
				return -1;
			} else if(node2.getNodeType() == INwNode.NodeType.PARAMETER){
				return 1;
			}
		}
		String s1 = "";
		String s2 = "";
	  INwNode typeNode1 = node1;
	  if(typeNode1 instanceof ReferringNode){
	  	typeNode1 = typeNode1.getParent();
	  }
		if(typeNode1 instanceof ReferableNode){
  		s1 = ((ReferableNode)typeNode1).getVariableName().toString();
		}
	  INwNode typeNode2 = node2;
	  if(typeNode2 instanceof ReferringNode){
	  	typeNode2 = typeNode2.getParent();
	  }
		if(typeNode2 instanceof ReferableNode){
  		s2 = ((ReferableNode)typeNode2).getVariableName().toString();
  	}
		// Reaching here with node1 a parameter means node2 is one too. Two parameters sort by
		// position in the declared list: with parameters (a, b), comparing b to a gives 1 - 0 = 1,
		// so b comes after a. A name that is not in the list gets index -1 and sorts first.
		if(node1.getNodeType() == INwNode.NodeType.PARAMETER){
    	List<INamedType> params = _xqFunc.getFunctionDecl().getParameters();
    	if(params == null || params.isEmpty()){
    		return 0;
    	}
    	List<String> paramNames = new ArrayList<String>();
    	for(INamedType param : params){
    		paramNames.add(param.getName().getLocalPart());
    	}
    	int pIdx1 = paramNames.indexOf(s1);
    	int pIdx2 = paramNames.indexOf(s2);
    	if(pIdx1 == pIdx2){
    		return 0;
    	} else {
    		return pIdx1 - pIdx2;
    	}
    }
		return FcStrUtil.collatorCompare(s1, s2);
	}

	@Override
	public IXQueryModel getXQueryModel() {
		return _xqModel;
	}
	
	@Override
	public IXQueryFunction getXQueryFunction() {
		return _xqFunc;
	}
	
	public HierarchicalFacade getHierarchy(){
	  return _hierarchy;
	}

	public INetwork getNetwork(){
		return (_hierarchy == null) ? null : _hierarchy.getNetwork();
	}
	
	public INetworkEditor getNetworkEditor() {
		if(_networkEditor == null){
			// Created on the first call and reused afterwards; it edits the same network that
			// getNetwork returns.
			_networkEditor = new XQNetworkEditor((IXQFunctionNetwork)getNetwork(), _xqModel.getIdeContext());
		}
		return _networkEditor;
	}
	
	public AbstractNwNode getRootNode(){
		// Cached on the first call that finds a facade.
		if(_rootNwNode == null && _hierarchy != null){
			_rootNwNode = (AbstractNwNode)_hierarchy.getNetwork().getRoot();
		}
		return _rootNwNode;
	}
	
  private void initMappingLinks(){
  	if(_hierarchy == null){
			return;
		}
    for(Map.Entry<ILink, Pair<INwNode, INwNode>> entry : _hierarchy.getMappings().entrySet()){
      ILink link = entry.getKey();
      // Condition-style links are handled by initConditionLinks instead.
      if(link.getStyle() == ILink.Style.CONDITION){
      	continue;
      }
      IPort srcPort = link.getSourcePort();
      IPort tgtPort = link.getDestinationPort();
      
      TreePath tgtPath = tgtPort.getPath();
      // Links whose destination port has no tree path are not drawn. Each drawn mapper link keeps
      // the network link as its data.
      if(tgtPath != null){
	      FcMapperLink fclink = addLink(new FcTreeNode((IXQTreeTypeNode)srcPort.getPath().getLastPathComponent()), 
	      		new FcTreeNode((IXQTreeTypeNode)tgtPath.getLastPathComponent()));
	      fclink.setData(link);
      }
    }
  }

  private void initConditionLinks(){
  	// The map is created before the facade check, so the getter returns an empty map rather than
  	// null when there is no facade.
  	_woNodeToSourcePortsMap = new HashMap<AbstractNwNode, ArrayList<IPort>>();
  	if(_hierarchy == null){
  		return;
  	}
    for(Map.Entry<ILink, Pair<INwNode, INwNode>> entry : _hierarchy.getMappings().entrySet()){
      ILink link = entry.getKey();
      if(link.getStyle() != ILink.Style.CONDITION){
      	continue;
      }
      IPort srcPort = link.getSourcePort();
      IPort destPort = link.getDestinationPort();
      
      // Walks up from the destination node to the nearest if-then-else, where or order-by node. A
      // condition link with no such ancestor is dropped.
      AbstractNwNode condRootNode = (AbstractNwNode)destPort.getNode();
      while(condRootNode != null && 
      		condRootNode.getNodeType() != INwNode.NodeType.IF_THEN_ELSE &&
      		condRootNode.getNodeType() != INwNode.NodeType.WHERE &&
      		condRootNode.getNodeType() != INwNode.NodeType.ORDERBY){
      	condRootNode = condRootNode.getParent();
      }
      if(condRootNode != null){
      	switch (condRootNode.getNodeType()) {
      	// If-then-else conditions are drawn as ordinary mapper links between the two port nodes.
      	case IF_THEN_ELSE :
					FcMapperLink fclink = addLink(new FcTreeNode((IXQTreeTypeNode)srcPort.getPath().getLastPathComponent()), 
	      				new FcTreeNode((IXQTreeTypeNode)destPort.getPath().getLastPathComponent()));
	    		fclink.setData(link);
	    		break;
      	// Where and order-by conditions are not drawn. Their source ports are collected for each
      	// condition node and read through getWONodeToSourcePortsMap.
      	case WHERE :
      	case ORDERBY :
      		ArrayList<IPort> srcPorts = _woNodeToSourcePortsMap.get(condRootNode);
	      	if(srcPorts == null){
	      		srcPorts = new ArrayList<IPort>();
	      		_woNodeToSourcePortsMap.put(condRootNode, srcPorts);
	      	}
	      	srcPorts.add(srcPort);
	      	break;
      	default :
      		break;
      	}
      }
    }
  }
  
  public HashMap<AbstractNwNode, ArrayList<IPort>> getWONodeToSourcePortsMap(){
  	// Created here if initConditionLinks has not run, for example when init failed before reaching
  	// it.
  	if(_woNodeToSourcePortsMap == null){
  		_woNodeToSourcePortsMap = new HashMap<AbstractNwNode, ArrayList<IPort>>();
  	}
  	return _woNodeToSourcePortsMap;
  }
  
  private void initFlworInfo(){
  	_flwors = new HashMap<AbstractNwNode, Integer>();
  	if(_hierarchy == null){
  		return;
  	}
  	for(INwNode node : _hierarchy.getNetwork().getNodes()){
  		if(node.getTreeType() instanceof IZoneable && ((IZoneable)node.getTreeType()).isZone()){
  			// The level counts the zone itself plus every zone among its tree-type ancestors, so a
  			// zone nested inside two other zones gets 3. Ancestors that are not zones do not
  			// count.
  			int level = 1;
  			ITreeTypeNode parent = node.getTreeType();
  			while((parent = parent.getParent()) != null){
  				if(parent instanceof IZoneable && ((IZoneable)parent).isZone()){
  					level++;
  				}
  			}
  			_flwors.put((AbstractNwNode)node, level);
  		}
  	}
  	// Stays 0 when there are no zones.
  	int maxLevel = 0;
  	for(Map.Entry<AbstractNwNode, Integer> entry : _flwors.entrySet()){
  		int level = entry.getValue();
  		if(level > maxLevel){
  			maxLevel = level;
  		}
  	}
  	_maxFlworLevel = maxLevel;
  }
  
  public HashMap<AbstractNwNode, Integer> getFlworNodesMap(){
  	return _flwors;
  }
  
  public int getMaxFlworLevel(){
  	return _maxFlworLevel;
  }
}
