/* Stand-in for the host IDE's XML chooser factory (oracle.xml.chooser.XmlChooserManager), written from this project's calls. */
package oracle.xml.chooser;

import java.awt.Component;

import oracle.ide.Context;

public class XmlChooserManager {

    private static final XmlChooserManager MANAGER = new XmlChooserManager();

    public static XmlChooserManager getManager() {
        return MANAGER;
    }

    public XmlChooser createXmlChooser(Context context, Component parent, XmlChooserTarget[] targets) {
        return new XmlChooser(context, parent, null, targets);
    }

    /** A chooser that starts with the given object selected. */
    public XmlChooser createXmlChooser(Context context, Component parent, XmlChooserElement selected, XmlChooserTarget[] targets) {
        return new XmlChooser(context, parent, selected, targets);
    }
}
