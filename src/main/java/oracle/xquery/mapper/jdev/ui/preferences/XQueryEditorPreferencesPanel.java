/*
 * Swing preferences page for the mapper's tree display settings, built once in the constructor and
 * kept in step with XQueryEditorPreferences by the traversal callbacks. onEntry copies the four
 * stored values into three text fields and a check box. onExit parses the fields and throws
 * TraversalException for any value that is not positive, and only then writes all four values
 * back. The visible-level field can be edited only while the auto-expand check box is selected.
 */
package oracle.xquery.mapper.jdev.ui.preferences;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcStrUtil;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.layout.GridBagHelper;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;

final class XQueryEditorPreferencesPanel extends DefaultTraversablePanel
{
    private static final long serialVersionUID = 0L;

    /**
     * These fields hold raw user text and are parsed only in onExit, so the page can hold invalid
     * text until the user tries to leave it.
     */
    private JTextField _recursionDepthText;
    private JTextField _maxTreeSizeText;
    private JCheckBox     _autoExpandTreeCkb;
    private JTextField _autoExpandTreeVisibleLevelText;

    public XQueryEditorPreferencesPanel()
    {
        createComponents();
    }

    private void createComponents()
    {
        setLayout(new BorderLayout());

        FcPanel content = new FcPanel();
        add(content, BorderLayout.WEST);

        FcPanel treeGroup = new FcPanel();
        treeGroup.setBorder(new TitledBorder(I18NXQueryUtils.getResource("xquery.tree.display.settings")));
        content.add(treeGroup, "0LHX");

        content.add(FcUIHelper.newFiller(), "0LVY");

        Component c;
        Container container;
        FcPanel treeGroupContent = new FcPanel();
        treeGroup.add(treeGroupContent, "0L");
        treeGroup.add(FcUIHelper.newFiller(), GridBagHelper.newConstraints("1LHX"));

        c = new JLabel(I18NXQueryUtils.getResource("recursion.depth"));
        treeGroupContent.add(c, GridBagHelper.newConstraints("0L", FcUIHelper.FIELD_SPACING_INSET));
        container = treeGroupContent;

        c = _recursionDepthText = new JTextField();
        _recursionDepthText.setColumns(4);
        // Setting the minimum size to the preferred four-column size keeps the field from
        // collapsing when the grid gets less room than it prefers.
        _recursionDepthText.setMinimumSize(_recursionDepthText.getPreferredSize());
        container.add(c, GridBagHelper.newConstraints("13L", FcUIHelper.FIELD_SPACING_INSET));

        c = new JLabel(I18NXQueryUtils.getResource("maximum.number.of.nodes"));
        treeGroupContent.add(c, GridBagHelper.newConstraints("0L", FcUIHelper.FIELD_SPACING_INSET));
        container = treeGroupContent;

        c = _maxTreeSizeText = new JTextField();
        _maxTreeSizeText.setColumns(8);
        _maxTreeSizeText.setMinimumSize(_maxTreeSizeText.getPreferredSize());
        container.add(c, GridBagHelper.newConstraints("13L", FcUIHelper.FIELD_SPACING_INSET));

        // expand tree panel
        c = _autoExpandTreeCkb = new JCheckBox(I18NXQueryUtils.getResource("automatically.expand.tree.to.show.at.level"));
        treeGroupContent.add(c, GridBagHelper.newConstraints("01L", FcUIHelper.FIELD_SPACING_INSET));
        // Each toggle of the check box decides again whether the level field can be edited.
        _autoExpandTreeCkb.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e)
                {
                    enableDisable();
                }
            });

        c = _autoExpandTreeVisibleLevelText = new JTextField();
        _autoExpandTreeVisibleLevelText.setColumns(4);
        _autoExpandTreeVisibleLevelText.setMinimumSize(_autoExpandTreeVisibleLevelText.getPreferredSize());
        treeGroupContent.add(c, GridBagHelper.newConstraints("2L", FcUIHelper.FIELD_SPACING_INSET));
    }

    private void enableDisable()
    {
        _autoExpandTreeVisibleLevelText.setEnabled(_autoExpandTreeCkb.isSelected());
    }

    public void onEntry(TraversableContext dataContext)
    {
        XQueryEditorPreferences prefs = getPreferences(dataContext);

        // init ui
        _recursionDepthText.setText(String.valueOf(prefs.getSchemaRecursionDepth()));
        _maxTreeSizeText.setText(String.valueOf(prefs.getSchemaMaxTreeSize()));
        _autoExpandTreeCkb.setSelected(prefs.isAutoExpandTree());
        _autoExpandTreeVisibleLevelText.setText(String.valueOf(prefs.getAutoVisibleTreeLevel()));
        // Needed because setSelected above changes the check box without firing an ActionEvent, so
        // the listener would not update the level field.
        enableDisable();
    }

    public void onExit(TraversableContext dataContext)
        throws TraversalException
    {
        int recursionDepth = FcStrUtil.toInt(_recursionDepthText.getText());
        if(recursionDepth <= 0) {
            throw new TraversalException("Recursion depth value must be a positive integer.");
        }
        int maxTreeSize = FcStrUtil.toInt(_maxTreeSizeText.getText());
        if(maxTreeSize <= 0) {
            throw new TraversalException("Node size value must be a positive integer.");
        }
        // Unlike the two parses above, this one passes -1 as the fallback, so text that cannot be
        // read as a number fails the positive check below. The level is checked even when
        // auto-expand is off and the field is disabled, so leaving the page always needs a
        // positive level.
        int expandTreeLevel = FcStrUtil.toInt(_autoExpandTreeVisibleLevelText.getText(), -1);
        if(expandTreeLevel <= 0) {
            throw new TraversalException("Tree visible level value must be a positive integer.");
        }

        // Reached only when all three checks pass, so either every preference is written or none
        // is; a failing field leaves the stored values untouched.
        XQueryEditorPreferences prefs = getPreferences(dataContext);
        prefs.setSchemaRecursionDepth(recursionDepth);
        prefs.setSchemaMaxTreeSize(maxTreeSize);
        prefs.setAutoExpandTree(_autoExpandTreeCkb.isSelected());
        prefs.setAutoVisibleTreeLevel(expandTreeLevel);
    }

    /**
     * Builds a new adapter over the context's property storage on each call, so onEntry and onExit
     * each work on the storage of the context they are given.
     */
    private static XQueryEditorPreferences getPreferences(TraversableContext dataContext)
    {
        return XQueryEditorPreferences.getInstance(dataContext.getPropertyStorage());
    }
}
