package oracle.xquery.mapper.jdev.ui.structure.explorer;

import oracle.ide.model.Node;
import oracle.jdevimpl.java.explorer.CodeExplorer;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;
import oracle.xquery.mapper.jdev.model.IXQueryModelProvider;

/**
 * Builds the structure tree for XQuery nodes and rebuilds it whenever the current model reports an
 * update.
 */
public class XQueryStructureExplorer extends CodeExplorer {
    private IXQueryModel dataModel;

    protected String getAccessibleTitle(String title) { return title; }

    protected LeafElement buildElementTreeImpl(Node node) {  
      if (node instanceof AbstractXQueryNode)
      {
        try
        {
          IXQueryModelProvider mp = (IXQueryModelProvider)node;
          IXQueryModel xm=mp.getXQueryModel(getContext());
          // The listener moves only when the provider returns a different model, so the old model
          // stops triggering rebuilds and the same model is not subscribed twice from here.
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
      // Other node types, or any exception while getting the model, give no tree.
      return null;
    }
      
    private IXQueryModel.ModelListener modelListener =
        new XQueryModelChangeAdapter() {
            public void modelUpdate(){                
                XQueryStructureExplorer.this.scheduleRebuild();
            }
    };           
   
}
