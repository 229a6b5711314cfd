/*
 * Sets up the preferred layout for the XQuery mapper editor. When the layout is first initialized
 * it turns on the palette and the inspector. Each time the layout is activated it moves the
 * inspector into the same tab stack as the IDE log window and brings it to the front.
 */
package oracle.xquery.mapper.jdev.ui.mapper.editor;

import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockingParam;
import oracle.ide.inspector.InspectorManager;
import oracle.ide.layout.Layout;
import oracle.ide.layout.PreferredLayoutEvent;
import oracle.ide.layout.PreferredLayoutListener;
import oracle.ide.log.LogManager;

/** 
 * Defines the 'XQuery mapper' preferred layout.
 */
public class XQueryPreferredLayoutListener implements PreferredLayoutListener {


    public XQueryPreferredLayoutListener() {
        super();
    }

    public void onInitializeLayout(PreferredLayoutEvent e) {
        Layout layout = e.getLayout();
        if (layout != null) {
            // Layout properties are stored as strings, so the flags are written as "true".
            layout.setProperty("Layout.ShowPalette2",
                               Boolean.TRUE.toString());

            layout.setProperty("Layout.ShowInspector",
                               Boolean.TRUE.toString());
        }
    }

    public void onPreferredLayoutActivate(PreferredLayoutEvent e) {
        DockStation dockStation = DockStation.getDockStation();
        if (dockStation != null) {
            Dockable inspector = InspectorManager.getInspectorManager().getLastView();
            Dockable logWindow = LogManager.getIdeLogWindow();
            if(inspector != null){
                DockingParam dockingParam = new DockingParam();
                dockingParam.setTabbedWith(logWindow);
                // The inspector is undocked first so that it can be docked again at the new place,
                // tabbed with the log window.
                dockStation.undock(inspector);
                dockStation.dock(inspector, dockingParam);
                dockStation.activateDockable(inspector);
            }
        }
    }
    
    
    
}
