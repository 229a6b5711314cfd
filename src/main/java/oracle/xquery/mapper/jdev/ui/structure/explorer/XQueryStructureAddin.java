/*
 * IDE add-in whose initialize step registers XQueryStructureExplorer with the explorer manager for
 * nodes of type AbstractXQueryNode. The registration uses the localized xquery.structure text as
 * its title and the structure icon.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import oracle.ide.Addin;
import oracle.ide.explorer.ExplorerManager;
import oracle.javatools.icons.OracleIcons;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.jdev.model.AbstractXQueryNode;

public class XQueryStructureAddin implements Addin {

    public XQueryStructureAddin() {
        super();
    }

    public void initialize() {
        ExplorerManager explorerMgr = ExplorerManager.getExplorerManager();
        explorerMgr.register(AbstractXQueryNode.class,
                XQueryStructureExplorer.class, 
                null, 
                I18NXQueryUtils.getResource("xquery.structure"), 
                OracleIcons.getIcon("adf_structure.png"));
    }
}
