/*
 * Inspector panel that shows only a localized message saying there are no XQuery properties;
 * initializing and applying do nothing.
 */
package oracle.xquery.mapper.jdev.ui.property.ui;

import javax.ide.view.GUIPanel;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.inspector.PropertyModel;
import oracle.ide.inspector.layout.CustomGUIComponent;
import oracle.xquery.I18NXQueryUtils;

public class XQueryEmptyPIPanel extends CustomGUIComponent {

    public XQueryEmptyPIPanel() {
    }

    public void onInitialize(PropertyModel propertyModel) {
    }

    public void onApply(PropertyModel propertyModel) {
    }

    public GUIPanel getGUIPanel() {
        // A new panel and label are built on every call instead of being cached.
        JPanel panel = new JPanel();
        JLabel label = new JLabel(I18NXQueryUtils.getResource("no.xquery.properties"));
        panel.setOpaque(true);
        panel.add(label);
        return new GUIPanel(panel, panel);
    }

}
