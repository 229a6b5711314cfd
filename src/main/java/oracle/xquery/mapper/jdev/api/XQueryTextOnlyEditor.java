package oracle.xquery.mapper.jdev.api;

import javax.swing.JPanel;
import javax.swing.text.Document;

import oracle.ide.Context;

/**
 * A simple panel serving as a text-only XQuery editor that keeps
 * the IDE context it was created with.
 *
 */
public class XQueryTextOnlyEditor extends JPanel {
    
    private Context mIdeCtxt;
    
    /**
     * Only stores the IDE context; no components are added to the panel here.
     */
    public XQueryTextOnlyEditor(Context ideCtxt) {

        mIdeCtxt = ideCtxt;
    }

    public Context getIdeContext() {
        return mIdeCtxt;
    }

    private void initGui() {
    }

    public void setDocument(Document doc) {
    }


}
