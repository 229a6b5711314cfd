/*
 * Extends Port with a reference to the functions container model of a transformation, set once at
 * construction and returned unchanged by getAttachmentContainer. Equality and hashing are
 * inherited from Port, so two such ports that differ only in their container compare equal.
 */
package oracle.xquery.mapper.core.mapper.network.impl;

import javax.swing.tree.TreePath;

import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.IPort;
import oracle.xquery.mapper.core.ui.mapper.model.functionstree.FunctionsContainerModel;

/**
 * A port that also holds the functions container
 * of the transformation it provides an attachment for.
 */
public class TransformationContainerPort 
  extends Port
{
  /**
   * Package-private, so only code in this package can create one; the path goes to the TreePath
   * constructor of Port, so no XPath is stored and getXPath returns null.
   */
  TransformationContainerPort(FunctionsContainerModel transformsContainer,
                              INwNode node, ILink link,
                              TreePath path, IPort.Type type)
  {
    super(node, link, path, type);
    m_transformationsContainer = transformsContainer;
  }
  
  public FunctionsContainerModel getAttachmentContainer()
  {
	return m_transformationsContainer;  
  } 
  
  private FunctionsContainerModel m_transformationsContainer;
}
