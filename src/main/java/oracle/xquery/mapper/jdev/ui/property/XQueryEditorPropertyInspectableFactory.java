/*
 * Gives the inspector an XQueryEditorPropertyInspectable bound to the context only when the
 * context's node is an AbstractXQueryNode; for any other node, including null, it returns null.
 */
package oracle.xquery.mapper.jdev.ui.property;

import oracle.ide.Context;
import oracle.ide.inspector.Inspectable;
import oracle.ide.inspector.InspectableFactory;
import oracle.ide.model.Node;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class XQueryEditorPropertyInspectableFactory implements InspectableFactory
{

  /** @see InspectableFactory#getInspectable(Context)
   */
  public Inspectable getInspectable(Context context)

  {

    Node n = context.getNode();
    if (n instanceof AbstractXQueryNode) {
      context.getElement();
      return new XQueryEditorPropertyInspectable(context);
    }
    return null;
  }
  
}
