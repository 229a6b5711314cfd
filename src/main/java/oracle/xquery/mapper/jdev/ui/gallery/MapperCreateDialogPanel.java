/*
 * Builds the dialog panel that collects everything needed to create a main-module XQuery map file.
 * It holds a file-name field, a directory field with a browse button, an embedded
 * FunctionEditorPanel for the function signature, and two generation-option check boxes. The
 * constructor first builds the widgets, then createContent picks a default directory and a unique
 * file name and adds the function editor. validateContent turns the first failing check of
 * getValidationStatus into at most one Reason and appends the function editor's own reasons. Once
 * the dialog closes, callers read the result through getMapperURL, getCallPoint and getGenOptions.
 */
package oracle.xquery.mapper.jdev.ui.gallery;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;
import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.ide.TitleProvider;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.TechId;
import oracle.ide.model.TechnologyRegistry;
import oracle.ide.model.TechnologyScope;
import oracle.ide.model.TechnologyScopeConfiguration;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLTextField;
import oracle.ide.view.View;
import oracle.jdeveloper.model.J2eeSettings;
import oracle.jdeveloper.wizard.common.HelpContextProvider;
import oracle.tip.tools.ide.common.sca.CommonScaUtils;
import oracle.tip.tools.ide.common.utils.FileUtils;
import oracle.tip.tools.ide.common.utils.LocationUtil;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.mapper.dialogs.FunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UiContentPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UserInputValidator;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;
import oracle.xquery.mapper.jdev.ui.util.MnemonicUtils;

/**
 * Acts as the content of a wrapper dialog: it validates user input, gives help and title text, and
 * creates and dismisses its content.
 */
public class MapperCreateDialogPanel extends JPanel implements UserInputValidator, HelpContextProvider,
                                                               TitleProvider, UiContentPanel {

    /**
     * Outcome of getValidationStatus; validateContent maps each non-SUCCESS value to exactly one
     * error or warning Reason.
     */
    private enum ValidationStatus {
        SUCCESS,
        FILE_NAME_INVALID,
        DIRECTORY_NAME_INVALID,
        ALREADY_EXISTED_IN_PROJECT_AS_MAPPER,
        ALREADY_OPENED_IN_PROJECT_AS_MAPPER,
        ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER,
        ALREADY_EXISTED_IN_FILESYSTEM
    }
    
    /**
     * Help topic id returned unchanged by getHelpContext.
     */
    public static final String CREATE_XQUERY_MAP_WIZARD_HELP_TOPIC =
        "f1_xqry_creat_map_main_mod";

    /** OSB */
    public static final String OSB_TECH_KEY = "ServiceBusTechnology";

    /** SOA */
    public static final String SOA_TECH_KEY = "SOA";
    
    /**
     * Package-visible so MapperCreateGalleryWizard can read the dialog header text from the same
     * bundle.
     */
    static final ResourceBundle mBundle = ResourceBundle.getBundle("oracle/xquery/mapper/jdev/ui/gallery/Bundle");
    
    private Context mContext;

    /**
     * Static namespace context
     */
    private XqNamespaceContext mStaticNsCtxt = new XqNamespaceContext(true);

    /**
     * Directory data model
     */
    private URL[] baseDirectories;
    
    /**
     * Receives the IDE context in the constructor and is passed, with the static namespace
     * context, to the FunctionEditorPanel built in createContent.
     */
    private XQueryMapperContext mXqMapperCtxt = new XQueryMapperContext();
    
    // GUI components
    private FunctionEditorPanel mFep;
    private JButton btnDirBrows;
    private JCheckBox chbGenSchemaValidable;
    private JCheckBox chbGenXqVersion;
    /**
     * Declared as JTextField but always created by createDirectoryField, so the URLTextField casts
     * in getDirectoryURL and setDirectoryURL hold.
     */
    private JTextField fldDirName;
    private JTextField fldFileName;
    private JSeparator jSeparator1;
    private JLabel lblDirName;
    private JLabel lblFileName;
    private JPanel pnlFuncEditor;
    private JPanel pnlOptions;

    /**
     * The order is required: the context must be stored before initComponents, which reads it for
     * the schema check box, and initComponents must create the fields that createContent fills.
     */
    public MapperCreateDialogPanel(Context context) {
        mContext = context;
        mXqMapperCtxt.setIdeContext(mContext);
        initComponents();
        createContent();
    }

    /**
     * Turns the file built from the current field values into a file URL, so the result changes
     * whenever the user edits either field.
     */
    public URL getMapperURL() {
        return URLFactory.newFileURL(getMapperFile());
    }
    
    public XQueryCallPoint getCallPoint() {
        return mFep.getCallPoint();
    }

    /**
     * Starts from the function editor's option map and sets three keys in it; LIBRARY_MODULE is
     * always false, and the other two follow the check boxes as they are when this is called.
     */
    public Map getGenOptions() {
        Map genOptions = mFep.getGenOptions();
        genOptions.put(XQueryMapperApi.GenOptions.LIBRARY_MODULE, Boolean.FALSE);
        genOptions.put(XQueryMapperApi.GenOptions.GEN_XQUERY_VERSION, Boolean.valueOf(chbGenXqVersion.isSelected()));
        genOptions.put(XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS,
                       Boolean.valueOf(chbGenSchemaValidable.isSelected()));
        return genOptions;
    }



    // UiContentPanel
    // Interface implementation

    //@see UiContentPanel#createContent()
    public void createContent() {
        // With a null context, as in main, no default directory is chosen.
        if (mContext != null) {
            Project project = mContext.getProject();
            URL location = LocationUtil.getLocationFromNavigator(mContext);
            if (location != null) { 
                // Default directory priority: the location selected in the navigator, then the SCA
                // XSL root for SCA projects, then the J2EE HTML root directory.
                setDirectoryURL (location);
            } else if (CommonScaUtils.isSCAProject (project)) {
                setDirectoryURL(CommonScaUtils.getSCAXSLRoot(project));
            } else {
                J2eeSettings j2eeSettings = J2eeSettings.getInstance(project);
                setDirectoryURL(j2eeSettings.getHtmlRootDirectory());
            }
        }
        
        String directoryName = getDirectoryName();
        String fileName = null;
		// The unique name is based on "untitled" with the ".xqy" extension inside the directory
		// chosen above, so the directory must be set first.
		fileName = FileUtils.generateUniqueFileName(directoryName, "untitled", ".xqy");
        setFileName(fileName);

        // Each call to createContent registers another listener on the browse button and adds
        // another FunctionEditorPanel.
        btnDirBrows.addActionListener(new ActionListener() {
                   public void actionPerformed(ActionEvent event) {
                       Object src = event.getSource();
                       if (src == btnDirBrows) {
                           URLChooser urlChooser = DialogUtil.newURLChooser(mContext);
                           urlChooser.setSelectionScope(1);
                           // When base directories are set, the chooser is limited to them as
                           // roots, matching the check in isValidDirectory.
                           if (baseDirectories != null) {
                               urlChooser.setRoots(baseDirectories);
                           }
                           
                           URL directoryURL = getDirectoryURL();
                           if (directoryURL != null) {
                               urlChooser.setSelectedURL(directoryURL);
                           }
                           
                           JDialog ownerDlg = CommonUtils.getOwnerDlg(MapperCreateDialogPanel.this);
                           int ret = urlChooser.showOpenDialog(ownerDlg);
                           // The field is updated only when showOpenDialog returns 0; any other
                           // result leaves the current directory unchanged.
                           if (ret == 0) {
                               directoryURL = urlChooser.getSelectedURL();
                               setDirectoryURL(directoryURL);
                           }
                       }
                   }
               });
        
        // mFep exists only after this line, so getCallPoint, getGenOptions, dismissContent and
        // validateContent all depend on createContent having run.
        mFep = new FunctionEditorPanel(mXqMapperCtxt, mStaticNsCtxt, true);
        pnlFuncEditor.add(mFep);
    
        // Runs after the function editor has been added, so the hierarchy it processes includes
        // the editor's components.
        MnemonicUtils.processComponentHierarchy(this);
        validate();
        // validate comes first so that the preferred size, which here becomes the minimum size,
        // includes the embedded function editor.
        setMinimumSize(getPreferredSize());
    }

    //@see UiContentPanel#dismissContent()
    public void dismissContent() {
        // Passes the dismissal on to the function editor.
        mFep.dismissContent();
    }
    
    /**
     * Restricted to directories; initComponents uses this so that fldDirName is a URLTextField.
     */
    private URLTextField createDirectoryField() {
        URLTextField fld = new URLTextField();
        fld.setDirectoryOnly(true);
        return fld;
    }
    
    private String getFileName() {
        // Leading and trailing spaces are removed, so " a " is validated and used as "a".
        return fldFileName.getText().trim();
    }
    
    private void setFileName(String fileName) {
        fldFileName.setText(fileName);
    }
    
    /**
     * Adds ".xqy" only when the name does not already end with it: "orders" becomes "orders.xqy",
     * while "orders.xqy" is unchanged. The test is case-sensitive, so "orders.XQY" becomes
     * "orders.XQY.xqy".
     */
    private File getMapperFile() {
        String fileName = getFileName();
        if (!fileName.endsWith (".xqy")) {
            fileName = fileName + ".xqy";  
        }
        String directoryName = getDirectoryName();
        return new File(directoryName, fileName);
    }

    private void setBaseDirectories(URL[] baseDirectories) {
        this.baseDirectories = baseDirectories;
    }

    /**
     * Returns whatever URL the directory field currently holds; this may be null before a
     * directory is set.
     */
    public URL getDirectoryURL() {
        return URLTextField.class.cast (fldDirName).getURL();
    }
    
    private void setDirectoryURL(URL directoryURL) {
        URLTextField.class.cast (fldDirName).setURL(directoryURL);
    }

    private String getDirectoryName() {
        return URLFileSystem.getPlatformPathName(getDirectoryURL());
    }

    private void setDirectoryName(String directory) {
        setDirectoryURL(URLFactory.newDirURL(directory));
    }
        
    private boolean isValidFileName() {
        return FileUtils.isValidFileName(getFileName());
    }
    
    /**
     * A null or invalid URL fails. With a non-empty base-directory list, the directory must lie
     * under one of those bases. With no base directories, any valid directory passes.
     */
    private boolean isValidDirectory() {
        URL directory = getDirectoryURL();
        if (directory == null) {
            return false;
        }

        if (!URLFileSystem.isValid(directory)) {
            return false;
        }

        if (baseDirectories != null && baseDirectories.length > 0) {
            for (URL baseDirectory : baseDirectories) {
                if (URLFileSystem.isBaseURLFor(baseDirectory, directory)) {
                    return true;
                }
            }

            return false;
        }
        return true;
    }

    /**
     * The checks run in a fixed order and return at the first failure, so a bad file name hides a
     * bad directory, and existence is tested only once both are valid.
     */
    private ValidationStatus getValidationStatus() {
        if (!isValidFileName())
            return ValidationStatus.FILE_NAME_INVALID;

        if (!isValidDirectory())
            return ValidationStatus.DIRECTORY_NAME_INVALID;

        // URLFileSystem.exists is tried first so the IDE's node for the file can be examined. The
        // plain java.io.File test below is reached only when that first test is false.
        URL mapperUrl = getMapperURL();
        if (URLFileSystem.exists(mapperUrl)) {
            Node node = NodeFactory.findOrCreateOrFail(mapperUrl);
            // A DefaultXQueryNode means the file is an existing map: it is an error if an editor
            // has it open, otherwise a warning. Any other node kind, or null, counts as an
            // existing non-map file.
            if (node != null && node instanceof DefaultXQueryNode) { 
                if (isMapperEditorOpen(node)) {
                    return ValidationStatus.ALREADY_OPENED_IN_PROJECT_AS_MAPPER;
                }
                return ValidationStatus.ALREADY_EXISTED_IN_PROJECT_AS_MAPPER;
            } else {   
                return ValidationStatus.ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER;
            }
        } 
        
        // Test if file exists in file-system.
        if (getMapperFile().exists()) {
            return ValidationStatus.ALREADY_EXISTED_IN_FILESYSTEM;    
        }
        
        return ValidationStatus.SUCCESS;
    }

    /**
     * Check whether the editor is opened for the <code>mapperNode</code> passed as param. 
     * 
     * @param mapperNode
     * @return true if an editor for the <code>mapperNode</code> param is opened.
     */
    public static boolean isMapperEditorOpen(Node mapperNode) {
        // Compares each open editor's context node with the argument by reference, so a different
        // Node object for the same URL does not match.
        List allOpenEditors = EditorManager.getEditorManager().getAllEditors();
        
        for (int i = 0; i < allOpenEditors.size(); i++) {
            Editor editor = (Editor)allOpenEditors.get(i);
            Node node = editor.getContext().getNode();
            if (node == mapperNode) {
                return true;
            }
        }
        
        return false;
    }    
    // UserInput validator
    // implementation

    //@see UserInputValidator#validateContent()
    public List<Reason> validateContent() {
        // The switch adds at most one reason; SUCCESS adds none.
        ArrayList<Reason> reasons = new ArrayList<Reason>();
        // The file-name, directory, non-map and open-map cases are errors tied to a field. The two
        // remaining existence cases are warnings that carry a Runnable which deletes the existing
        // file.
        switch (getValidationStatus()) {
        case FILE_NAME_INVALID:
            reasons.add (new Reason(Severity.ERROR,
                                    mBundle.getString("errTitle_FILE_NAME_INVALID"), 
                                    mBundle.getString("errDescr_SPECIFY_FILE_NAME"), 
                                    fldFileName));
            break;

        case DIRECTORY_NAME_INVALID:
            reasons.add (new Reason(Severity.ERROR, 
                                    mBundle.getString("errTitle_DIRECTORY_NAME_INVALID"), 
                                    mBundle.getString("errDescr_SPECIFY_DIRECTORY_NAME"), 
                                    fldDirName));
            break;

        case ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER:
            reasons.add (new Reason(Severity.ERROR,
                                    mBundle.getString("errTitle_FILE_EXIST_IN_PROJECT"), 
                                    MessageFormat.format(mBundle.getString("errDescr_FILE_EXIST_IN_PROJECT_NOT_AS_MAPPER"), getMapperFile()), 
                                    fldFileName));
            break;

        case ALREADY_OPENED_IN_PROJECT_AS_MAPPER:
            reasons.add (new Reason(Severity.ERROR,
                                    mBundle.getString("errTitle_MAP_OPEN_IN_PROJECT"), 
                                    MessageFormat.format(mBundle.getString("errDescr_MAP_OPEN_IN_PROJECT"), getMapperFile()), 
                                    fldFileName));
            break;

        case ALREADY_EXISTED_IN_PROJECT_AS_MAPPER:
            // The handler recomputes the URL and file from the fields when it runs, so it acts on
            // whatever path the fields hold at that time.
            reasons.add (new Reason(Severity.WARNING,
                                         mBundle.getString("wrnTitle_MAP_EXIST_IN_PROJECT"), 
                                         MessageFormat.format(mBundle.getString("wrnDescr_MAP_EXIST_IN_PROJECT"), getMapperFile()), 
                                         // ok_handler
                                         new Runnable() {
                                             public void run () {
                                                 
                                                 // Close the editors before you remove the node
                                                 // otherwise artifacts may be left on the canvas.
                                                 Node mapperNode = NodeFactory.find (getMapperURL());
                                                                 
                                                 if (mapperNode != null) {
                                                     // Close editors for this node.
                                                     try {
                                                         mapperNode.close();
                                                     } catch (IOException ex) {
                                                         Logger.getLogger(MapperCreateDialogPanel.class.getName()).log(Level.SEVERE, null, ex);
                                                     }
                                                 }
                                                         
                                                 // Removes the node from the node cache after the
                                                 // close step, even when no node was found or closing
                                                 // threw an IOException.
                                                 NodeFactory.uncache(getMapperURL(), true);
                                                 
                                                 // The boolean result of delete is ignored, so a
                                                 // failed deletion is not reported here.
                                                 getMapperFile().delete();
                                             }
                                         }));
            break;

        case ALREADY_EXISTED_IN_FILESYSTEM:
            // Reached only when the file exists on disk but URLFileSystem did not report it; no
            // IDE node is involved, so the handler only deletes the file.
            reasons.add (new Reason(Severity.WARNING,
                                    mBundle.getString("wrnTitle_MAP_EXIST_IN_FILESYSTEM"), 
                                    MessageFormat.format(mBundle.getString("wrnDescr_MAP_EXIST_IN_FILESYSTEM"), getMapperFile()), 
                                         // ok_handler
                                         new Runnable() {
                                             public void run () {
                                                 getMapperFile().delete();
                                             }
                                         }));
            break;
        }

        // Test signature editor.
        reasons.addAll (mFep.validateContent());
        // Always includes the function editor's reasons, even when the file or directory check
        // already failed.
        return reasons;
    }
        
        
    // HelpProvider
    // implementation

    //@see HelpContextProvider#getHelpContext()
    public String getHelpContext() {
        return CREATE_XQUERY_MAP_WIZARD_HELP_TOPIC;
    }

        
    // TitleProvider implementation

    //@see TitleProvider#getTitle(View)
    public String getTitle(View parent) {
        // Title text taken from the bundle; the parent view is not used.
        return mBundle.getString("CREATE_MAIN_XQY_MAP_FILE_T");
    }

    

    /**
     * True when the project's technology scope contains the ServiceBus or SOA technology. This
     * sets the default of the schema-validatable check box. A null ctx (the main() preview)
     * gives false.
     */
    public static boolean shouldSelectUseAnnotationsCheckBox(Context ctx) {
        // Without a context there is no project to inspect, so the box starts unchecked.
        if (ctx == null)
            return false;
        Project project = ctx.getProject();
        
        TechnologyScopeConfiguration tsc = 
            TechnologyScopeConfiguration.getInstance(project);
        
        TechnologyScope ts =  tsc.getTechnologyScope();
        
        // check for OSB or SOA
        TechId osbId = TechnologyRegistry.getInstance().getTechId(OSB_TECH_KEY);    
        TechId soaId = TechnologyRegistry.getInstance().getTechId(SOA_TECH_KEY);    
        
        // One of the two technologies in the project scope is enough for true.
        return (ts.contains(osbId) || ts.contains(soaId));
    }
    
    
    /**
     * Creates and lays out every widget except the function editor, which createContent adds into
     * pnlFuncEditor later.
     */
    private void initComponents() {
        lblFileName = new javax.swing.JLabel();
        fldFileName = new javax.swing.JTextField();
        lblDirName = new javax.swing.JLabel();
        fldDirName = createDirectoryField();
        btnDirBrows = new JButton();
        jSeparator1 = new javax.swing.JSeparator();
        pnlFuncEditor = new javax.swing.JPanel();
        pnlOptions = new javax.swing.JPanel();
        chbGenXqVersion = new javax.swing.JCheckBox();
        chbGenSchemaValidable = new javax.swing.JCheckBox();

        lblFileName.setLabelFor(fldFileName);
        lblFileName.setText(mBundle.getString("lbl_file_name"));

        lblDirName.setLabelFor(fldDirName);
        lblDirName.setText(mBundle.getString("label_dir_name"));
        fldDirName.setToolTipText(mBundle.getString("tt_enter_directory"));

        btnDirBrows.setIcon(new ImageIcon(getClass().getResource(
                "/oracle/javatools/icons/directorytreeview.png")));
        btnDirBrows.setToolTipText(mBundle.getString("tt_select_directory"));

        pnlFuncEditor.setLayout(new java.awt.BorderLayout());

        pnlOptions.setBorder(BorderFactory.createTitledBorder(mBundle.getString("lbl_Options")));

        // XQuery version generation starts selected; the schema-validatable box starts from the
        // project technology check.
        chbGenXqVersion.setSelected(true);
        chbGenXqVersion.setText(mBundle.getString("cbx_gen_xquery_version"));

        chbGenSchemaValidable.setText(mBundle.getString("cbxGenSchemaValidable"));
        // Reads mContext, so the constructor must assign it before calling this method.
        chbGenSchemaValidable.setSelected(shouldSelectUseAnnotationsCheckBox(mContext));
        
        GroupLayout pnlOptionsLayout = new GroupLayout(pnlOptions);
        pnlOptions.setLayout(pnlOptionsLayout);
        pnlOptionsLayout.setHorizontalGroup(
            pnlOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlOptionsLayout.createSequentialGroup().addContainerGap().addGroup(pnlOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(chbGenXqVersion).addComponent(chbGenSchemaValidable)).addContainerGap()));
        pnlOptionsLayout.setVerticalGroup(
            pnlOptionsLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(pnlOptionsLayout.createSequentialGroup().addComponent(chbGenXqVersion).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(chbGenSchemaValidable).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally every row fills the width, default 504. The directory row splits into the
        // field, default 473, and a fixed 25-wide browse button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(fldFileName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE).addComponent(lblFileName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE).addComponent(lblDirName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(fldDirName, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(btnDirBrows, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addComponent(pnlOptions, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE).addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE).addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE));
        // Vertically: file label and field, directory label, then the directory field and button
        // centred together, separator, function editor (the only part that grows, default 84
        // high), and the options panel at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(lblFileName).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(fldFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lblDirName).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(fldDirName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(btnDirBrows, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 84, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pnlOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    }

    /**
     * Standalone preview: shows the panel in a frame with a null context and a sample signature,
     * plus a button that exits the JVM.
     */
    public static void main(String[] args) throws IOException {
        JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());

        JPanel auxPane = new JPanel();
        auxPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        auxPane.setLayout(new BorderLayout());

        // A null context means no default directory is chosen and the schema-validatable box
        // starts unchecked.
        MapperCreateDialogPanel mainPanel = new MapperCreateDialogPanel(null);

        auxPane.add(mainPanel, BorderLayout.CENTER);

        ISequenceTypeDeclaration std =
            XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT, null,
                                                             new QName("schemaElement"), null,
                                                             ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        // Fills the function editor with one schema-element parameter that occurs exactly once,
        // giving the preview some content.
        FunctionEditorPanel.populateTestTable(std, mainPanel.mFep);

        JButton closeBtn = new JButton(I18NXQueryUtils.getResource("close"));
        closeBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    frame.setVisible(false);
                    // Ends the whole process, not just this window.
                    System.exit(0);
                }
            });
                    
        JPanel btnPanel = new JPanel();
        btnPanel.setBorder(new EmptyBorder(5, 0, 0, 0));
        btnPanel.add(closeBtn);
        auxPane.add(btnPanel, BorderLayout.SOUTH);

        frame.add(auxPane, BorderLayout.CENTER);
        frame.pack();
        frame.setVisible(true);
    }
    
}
