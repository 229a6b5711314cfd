/*
 * Wraps a function editor panel and adds an options group with one checkbox that marks the
 * function as the module's main function. Loading the function, the call point and the generation
 * options are all delegated to the inner FunctionEditorPanel, which createContent builds after
 * initComponents has made the host panel. getGenOptions adds the checkbox state, and
 * validateContent adds a warning when the box is ticked. A main method shows the panel in a frame
 * for manual testing.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;
import javax.xml.namespace.QName;

import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.ui.util.MnemonicUtils;

public class MainModuleFuncEditorPanel extends JPanel implements UserInputValidator, 
                                                                 UiContentPanel {

    /**
     * The same bundle object as DialogUtils.
     */
    private static final ResourceBundle sBundle = DialogUtils.sBundle;
    
    /* Data Model */
    private XQueryMapperContext mXqMapperCtxt = new XQueryMapperContext();
    
    /* Static namespace context. */
    private XqNamespaceContext mStaticNsCtxt;
    
    /* Subordinate UI */
    private FunctionEditorPanel mFep;
    
    /**
     * Passes no static namespace context, so the inner editor receives null for it.
     */
    public MainModuleFuncEditorPanel(XQueryMapperContext xqMapperCtxt) {
        this(xqMapperCtxt, null);
    }

    /**
     * initComponents must come first, because createContent adds the inner editor to
     * pnlFuncEditor, which initComponents creates.
     */
    public MainModuleFuncEditorPanel(XQueryMapperContext xqMapperCtxt, 
                                     XqNamespaceContext staticNsCtxt) {
        mXqMapperCtxt = xqMapperCtxt;
        mStaticNsCtxt = staticNsCtxt;
        initComponents();
        createContent();
    }
    
    /**
     * Forwards to the inner editor, which exists only once createContent has run.
     */
    public void setXQueryFunction(IXQueryFunction xqFunc) {
        mFep.setXQueryFunction(xqFunc);
    }
    
    public XQueryCallPoint getCallPoint() {
        return mFep.getCallPoint();
    }
    
    /**
     * Puts the checkbox state, as a Boolean under SET_AS_MAIN_FUNCTION, into the map returned by
     * the inner editor. The caller gets the inner options plus this flag.
     */
    public Map getGenOptions() {
        Map genOptions = mFep.getGenOptions();
        genOptions.put(XQueryMapperApi.GenOptions.SET_AS_MAIN_FUNCTION, chbSetAsMain.isSelected());
        return genOptions;
    }
    
    @Override
    public void createContent() {
        
        mFep = new FunctionEditorPanel(mXqMapperCtxt, mStaticNsCtxt, false);
        // pnlFuncEditor uses BorderLayout, so adding without a constraint puts the editor in the
        // center, where it fills the host area.
        pnlFuncEditor.add(mFep);
        // Mnemonics are processed after the inner editor is added, so its components are included.
        MnemonicUtils.processComponentHierarchy(this);
        // validate lays out the new child first, so getPreferredSize includes the inner editor,
        // and the minimum size then keeps the panel from shrinking below it.
        validate();
        
        setMinimumSize(getPreferredSize());
    }
    
    @Override
    public void dismissContent() {
        // Only the inner editor is disposed; the checkbox has no listeners.
        mFep.dismissContent();
    }

    @Override
    public List<Reason> validateContent() {

        ArrayList<Reason> reasons = new ArrayList<UserInputValidator.Reason>();
        
        // A ticked checkbox gives a warning rather than an error, with texts from a bundle in
        // another package. It is listed before the inner editor's reasons.
        if (chbSetAsMain.isSelected()) {
            ResourceBundle bundle =
                ResourceBundle.getBundle("oracle/xquery/mapper/jdev/ui/source/actions/controllers/Bundle");
            reasons.add(new Reason(Severity.WARNING, 
                                   bundle.getString("wrnTitle_SetAsMain"), 
                                   bundle.getString("wrnDescr_SetAsMain"),
                                   chbSetAsMain));
        }
        
        reasons.addAll(mFep.validateContent());
        return reasons;
    }
    
    private void initComponents() {

        pnlOptions = new JPanel();
        chbSetAsMain = new JCheckBox();
        pnlFuncEditor = new JPanel();

        pnlOptions.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lbl_Options")));

        chbSetAsMain.setText(sBundle.getString("cbxSetAsMain"));

        GroupLayout pnlOptionsLayout = new GroupLayout(pnlOptions);
        pnlOptions.setLayout(pnlOptionsLayout);
        pnlOptionsLayout.setHorizontalGroup(
            pnlOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(chbSetAsMain)
                .addContainerGap(305, Short.MAX_VALUE))
        );
        pnlOptionsLayout.setVerticalGroup(
            pnlOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(pnlOptionsLayout.createSequentialGroup()
                .addComponent(chbSetAsMain)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pnlFuncEditor.setLayout(new BorderLayout());

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 485, Short.MAX_VALUE)
            .addComponent(pnlOptions, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The function editor takes all spare height, starting from 122 pixels, while the options
        // group keeps its preferred height at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 122, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pnlOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }
    
    private JCheckBox chbSetAsMain;
    private JPanel pnlFuncEditor;
    private JPanel pnlOptions;
    
    /**
     * Runs the panel alone in a frame with a null mapper context and a new
     * XqNamespaceContext(true). The inner editor is filled by populateTestTable with a
     * schema-element type named schemaElement that occurs exactly once.
     */
    public static void main(String[] args) throws IOException {
        
        final JFrame frame = new JFrame();
        
        frame.setLayout(new BorderLayout());
        
        JPanel auxPane = new JPanel();
        auxPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        auxPane.setLayout(new BorderLayout());
        
        MainModuleFuncEditorPanel mainPanel = new MainModuleFuncEditorPanel(null, new XqNamespaceContext(true));
        auxPane.add(mainPanel, BorderLayout.CENTER);
        
        ISequenceTypeDeclaration std = 
            XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, 
                                                             null, 
                                                             new QName("schemaElement"), 
                                                             null, 
                                                             ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        FunctionEditorPanel.populateTestTable(std, mainPanel.mFep);
        
        final JButton closeBtn = new JButton(I18NXQueryUtils.getResource("close"));
        closeBtn.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                
                // The close button hides the frame and then ends the JVM.
                frame.setVisible(false);
                System.exit(0);
            }
        });
        
        JPanel btnPanel = new JPanel();
        btnPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        btnPanel.add(closeBtn);
        
        auxPane.add(btnPanel, BorderLayout.SOUTH);
        
        frame.add(auxPane, BorderLayout.CENTER);
        
        frame.pack();
        // The frame's minimum size is fixed at its packed preferred size.
        Dimension prefSize = frame.getPreferredSize();
        frame.setMinimumSize(prefSize);
        
        frame.setVisible(true);
    }
}
