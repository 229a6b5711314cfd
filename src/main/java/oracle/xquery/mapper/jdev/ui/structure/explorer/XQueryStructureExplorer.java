/*
 * Builds the structure tree for XQuery nodes and keeps it current. When a node is shown,
 * buildElementTreeImpl fetches that node's model, moves the one shared listener from the model
 * shown before to this one, and returns a root folder over the model. Each later model update then
 * schedules a rebuild of the tree. The tree's mouse listener fills the context menu from whatever
 * element is selected.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import javax.swing.JPopupMenu;

import oracle.ide.Context;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.jdevimpl.java.explorer.CodeExplorer;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.core.ui.common.menu.FcContextMenuAdapter;
import oracle.xquery.mapper.core.ui.common.menu.IContextMenuProvider;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;
import oracle.xquery.mapper.jdev.ui.actions.ShowStructureInMapperAction;
import oracle.xquery.mapper.jdev.ui.actions.ShowStructureInSourceAction;

public class XQueryStructureExplorer extends CodeExplorer {
    /**
     * The model the listener is registered on; it stays null until the first successful build.
     */
    private IXQueryModel dataModel;

    /**
     * The context menu of an element offers its declaration in the source and, for a function,
     * the function in the mapper.
     */
    public XQueryStructureExplorer() {
        getTree().addMouseListener(new FcContextMenuAdapter(new IContextMenuProvider() {
            public void buildContextMenu(JPopupMenu menu, Object source) {
                // The context is read when the menu opens, so the actions target the element
                // selected at that moment; any other element type gets no entries.
                Context context = getContext(null);
                Element element = context.getElement();
                if (element instanceof XQueryExplorerPrologElement)
                    menu.add(new ShowStructureInSourceAction(context, ((XQueryExplorerPrologElement)element).getPrologElement()));
                if (element instanceof XQueryFunctionElement)
                    menu.add(new ShowStructureInMapperAction(context, ((XQueryFunctionElement)element).getFunctionDecl()));
            }
        }));
    }

    protected String getAccessibleTitle(String title) { return title; }

    protected LeafElement buildElementTreeImpl(Node node) {  
      if (node instanceof AbstractXQueryNode)
      {
        try
        {
          IXQueryModelProvider mp = (IXQueryModelProvider)node;
          IXQueryModel xm=mp.getXQueryModel(getContext());
          // Only a different model instance triggers the swap, so rebuilding for the same model
          // does not register the listener twice. Detaching from the old model first keeps its
          // updates from rebuilding this tree.
          if (xm!=dataModel)
          {
            if (dataModel!=null)
              dataModel.removeListener(modelListener);
            dataModel=xm;
            dataModel.addListener(modelListener);
          }
          return new XQueryRootFolder(dataModel);
        }
        catch (Exception e) {
                     LogUtil.logStackTrace(XQueryStructureExplorer.class.getName(), e);
        }
      }
      return null;
    }
      
    private IXQueryModel.ModelListener modelListener =
        new XQueryModelChangeAdapter() {
            public void modelUpdate(){                
                XQueryStructureExplorer.this.scheduleRebuild();
            }
    };           
   
}
