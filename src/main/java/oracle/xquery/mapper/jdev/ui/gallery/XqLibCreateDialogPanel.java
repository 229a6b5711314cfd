/*
 * Builds and checks the IDE dialog panel that creates a new XQuery library module file (.xqy),
 * then hands the chosen file, call point and generation options to its caller. The constructor
 * runs initComponents to create the Swing widgets, then createContent to choose a default
 * directory and a unique file name, wire the browse button, and create the target-namespace
 * controller and the function editor. Those two share one DialogNamespaceContext layered over a
 * static namespace context. validateContent turns the current input into a list of Reasons.
 * getMapperURL, getCallPoint and getGenOptions read the result, and dismissContent releases the
 * controllers built in createContent, so it must come after createContent.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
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
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.mapper.dialogs.LibFunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.NamespaceUiEditorController;
import oracle.xquery.mapper.core.ui.mapper.dialogs.QNameUiEditorController;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UiContentPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.UserInputValidator;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;
import oracle.xquery.mapper.jdev.ui.util.MnemonicUtils;

/**
 * Serves the dialog as validator (validateContent), help provider, title provider and content
 * panel; every widget field is created in initComponents and every controller field in
 * createContent.
 */
public class XqLibCreateDialogPanel extends JPanel implements UserInputValidator,
                                                              HelpContextProvider, TitleProvider, UiContentPanel {

    /**
     * Help topic id that getHelpContext returns.
     */
    public static final String CREATE_XQUERY_MAP_WIZARD_HELP_TOPIC = "f1_xqry_creat_map_lib_mod";

    /**
     * One bundle shared by all instances; it supplies every label, tooltip and validation message
     * shown by the panel.
     */
    static final ResourceBundle sBundle =
        ResourceBundle.getBundle("oracle/xquery/mapper/jdev/ui/gallery/Bundle");

    private Context mContext;
    /**
     * Built with the flag true and passed as the parent of mDlgNsCtxt in createContent.
     */
    private XqNamespaceContext mStaticNsCtxt = new XqNamespaceContext(true);
    /**
     * Shared by mTargetNsEC and mFep, so both work against the same namespace declarations; it is
     * created before them and dismissed after them.
     */
    private DialogNamespaceContext mDlgNsCtxt;
    /**
     * Optional roots that limit both the browse dialog and isValidDirectory; null or empty means
     * no limit. Only setBaseDirectories assigns it.
     */
    private URL[] baseDirectories;
    /**
     * Carries the IDE context into the function editor; the constructor sets that context before
     * createContent builds mFep.
     */
    private XQueryMapperContext mXqMapperCtxt = new XQueryMapperContext();
    /**
     * Turns the URI combo box and prefix field into the NsDescriptor returned by
     * getTargetNamespace and reports namespace validation issues.
     */
    private NamespaceUiEditorController mTargetNsEC;
    private LibFunctionEditorPanel mFep;   // Function Editor Panel
    private JButton btnDirBrows;
    private JComboBox cbxTargetNsUri;
    private JCheckBox chbGenSchemaValidable;
    private JCheckBox chbGenXqVersion;
    /**
     * Declared as a JTextField, but initComponents always creates it with createDirectoryField, so
     * the URLTextField casts in getDirectoryURL and setDirectoryURL succeed.
     */
    private JTextField fldDirName;
    private JTextField fldFileName;
    private JTextField fldTargetNsPrefix;
    private JSeparator jSeparator1;
    private JLabel lblDirName;
    private JLabel lblFileName;
    private JLabel lblTargetNsUri;
    private JLabel lblTargetPrefix;
    private JPanel pnlFuncEditor;
    private JPanel pnlOptions;

    /**
     * Result of getValidationStatus. Only the first failing check is reported, in the order file
     * name, directory, existing mapper node, existing plain file.
     */
    protected enum ValidationStatus {
        SUCCESS,
        FILE_NAME_INVALID, // the typed by user file name is invalid
        DIRECTORY_NAME_INVALID, //the typed directory path is invalid
        ALREADY_EXISTED_IN_PROJECT_AS_MAPPER,
        ALREADY_OPENED_IN_PROJECT_AS_MAPPER,
        ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER,
        ALREADY_EXISTED_IN_FILESYSTEM
    }

    /**
     * A null context is accepted; createContent then skips the default-directory lookup, as in
     * main.
     */
    public XqLibCreateDialogPanel(Context context) {
        // Assigned before initComponents, because initComponents passes mContext to
        // MapperCreateDialogPanel to preset the type-annotations checkbox.
        mContext = context;
        mXqMapperCtxt.setIdeContext(mContext);
        // Must run before createContent, which reads the directory field and adds listeners and
        // the editor to widgets created here.
        initComponents();
        createContent();
    }

    /**
     * Wraps getMapperFile in a file URL, so the name carries the .xqy suffix even if the user left
     * it off.
     */
    public URL getMapperURL() {
        return URLFactory.newFileURL(getMapperFile());
    }

    /**
     * Delegates to the function editor; the call point reflects whatever function the user defined
     * there.
     */
    public XQueryCallPoint getCallPoint() {
        return mFep.getCallPoint();
    }

    @SuppressWarnings("unchecked")
    public Map getGenOptions() {
        // Assembles the options the generator consumes. The function QName is added only for a
        // non-empty name and is built from the target namespace. For example, URI urn:a with
        // prefix lib and name f gives QName(urn:a, f, lib). Without a name, FUNCTION_NAME is
        // absent from the map.
        Map genOptions = new HashMap();
        NsDescriptor nsDescr = getTargetNamespace();
        String funcName = mFep.getFunctionName();
        if (funcName != null && !funcName.isEmpty()) {
            QName funcQName = new QName(nsDescr.getNsUri(), funcName, nsDescr.getNsPrefix());
            genOptions.put(XQueryMapperApi.GenOptions.FUNCTION_NAME, funcQName);
        }

        // LIBRARY_MODULE is always true and POPULATE_EMPTY_PREFIX always false; the two checkboxes
        // set only the version and type-annotation options.
        genOptions.put(XQueryMapperApi.GenOptions.LIBRARY_MODULE, true);
        genOptions.put(XQueryMapperApi.GenOptions.TARGET_NAMESPACE, nsDescr);
        genOptions.put(XQueryMapperApi.GenOptions.GEN_XQUERY_VERSION, chbGenXqVersion.isSelected());
        genOptions.put(XQueryMapperApi.GenOptions.USE_TYPE_ANNOTATIONS,
                       chbGenSchemaValidable.isSelected());
        genOptions.put(XQueryMapperApi.GenOptions.POPULATE_EMPTY_PREFIX, Boolean.FALSE);

        return genOptions;
    }

    /**
     * Recomputed from the controller on each call, so it reflects the fields as they are at call
     * time.
     */
    public NsDescriptor getTargetNamespace() {
        return mTargetNsEC.calculateNsDescr();
    }

    /**
     * Called once by the constructor. A second call would add a second browse listener, a second
     * function editor and new namespace objects.
     */
    public void createContent() {
        // Default directory: navigator location, SCA root or HTML root of the project
        if (mContext != null) {
            Project project = mContext.getProject();
            URL location = LocationUtil.getLocationFromNavigator(mContext);
            // A location selected in the navigator wins. Otherwise an SCA project uses its SCA XSL
            // root, and any other project uses its HTML root.
            if (location != null){
                setDirectoryURL(location);
            } else if (CommonScaUtils.isSCAProject(project)) {
                setDirectoryURL(CommonScaUtils.getSCAXSLRoot(project));
            } else {
                setDirectoryURL(J2eeSettings.getInstance(project).getHtmlRootDirectory());
            }
        }

        // Generate unique file name
        String directoryName = getDirectoryName();
        String fileName = null;
        // Picks a name starting with untitled and ending in .xqy that is unused in the chosen
        // directory, so the first proposal does not collide with an existing file.
        fileName = FileUtils.generateUniqueFileName(directoryName, "untitled", ".xqy");
        setFileName(fileName);

        // Opens the IDE URL chooser and writes an approved directory back into the directory
        // field.
        btnDirBrows.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    Object src = event.getSource();
                    if (src == btnDirBrows) {
                        URLChooser urlChooser = DialogUtil.newURLChooser(mContext);
                        urlChooser.setSelectionScope(1);
                        // With base directories set, the chooser offers only those roots, matching
                        // the check in isValidDirectory.
                        if (baseDirectories != null) {
                            urlChooser.setRoots(baseDirectories);
                        }
                        URL directoryURL = getDirectoryURL();
                        // Preselects the current directory so browsing starts where the field
                        // points.
                        if (directoryURL != null) {
                            urlChooser.setSelectedURL(directoryURL);
                        }
                        // The chooser is parented to the dialog that holds this panel.
                        JDialog ownerDlg = CommonUtils.getOwnerDlg(XqLibCreateDialogPanel.this);
                        int ret;
                        ret = urlChooser.showOpenDialog(ownerDlg);
                        // Cancelling leaves the directory field unchanged.
                        if (ret == JFileChooser.APPROVE_OPTION) {
                            directoryURL = urlChooser.getSelectedURL();
                            setDirectoryURL(directoryURL);
                        }
                    }
                }
            });
        // Must exist before the controller and editor below, since both take it as their namespace
        // context.
        mDlgNsCtxt = new DialogNamespaceContext(mStaticNsCtxt);
        // Binds the URI combo box, the prefix field and their labels; the controller is later
        // queried by getTargetNamespace and validateContent.
        mTargetNsEC =
            new NamespaceUiEditorController(mDlgNsCtxt, cbxTargetNsUri, lblTargetNsUri, fldTargetNsPrefix,
                                            lblTargetPrefix,
                                            IXqNamespaceContext.QNameKind.GENERAL);
        // The function editor shares both the mapper context and the dialog namespace context; it
        // is placed into the BorderLayout panel reserved for it.
        mFep = new LibFunctionEditorPanel(mXqMapperCtxt, mDlgNsCtxt,
                                          true);
        pnlFuncEditor.add(mFep);
        // prepare Mnemonic support, store all Back mnemonics in this dialog
        MnemonicUtils.processComponentHierarchy(this);

        // Lays out first, so the preferred size is current when it becomes the minimum size and
        // the dialog cannot shrink below the full layout.
        validate();
        setMinimumSize(getPreferredSize());
    }

    /**
     * Needs createContent to have run, since all three objects are created there; the shared
     * namespace context is dismissed after the two components built on it.
     */
    public void dismissContent() {
        mTargetNsEC.dismiss();
        mFep.dismissContent();
        mDlgNsCtxt.dismiss();
    }

    /**
     * Restricted to directories, and the only source of fldDirName, which lets the URL casts below
     * hold.
     */
    private URLTextField createDirectoryField() {
        URLTextField fld = new URLTextField();
        fld.setDirectoryOnly(true);
        return fld;
    }

    /**
     * Trims surrounding spaces, so " lib.xqy " and "lib.xqy" name the same file everywhere.
     */
    private String getFileName() {
        return fldFileName.getText().trim();
    }

    private void setFileName(String fileName) {
        fldFileName.setText(fileName);
    }


    /**
     * Appends .xqy only when it is missing, so "lib" becomes lib.xqy and "lib.xqy" stays as it is.
     * The test is case-sensitive, so "lib.XQY" becomes lib.XQY.xqy.
     */
    private File getMapperFile() {
        String fileName = getFileName();
        if (!fileName.endsWith(".xqy")) {
            fileName += ".xqy";
        }
        String directoryName = getDirectoryName();

        return new File(directoryName, fileName);
    }

    private void setBaseDirectories(URL[] baseDirectories) {
        this.baseDirectories = baseDirectories;
    }

    /**
     * Reads the URL held by the URLTextField rather than the raw text.
     */
    public URL getDirectoryURL() {
        return URLTextField.class.cast(fldDirName).getURL();
    }

    private void setDirectoryURL(URL directoryURL) {
        URLTextField.class.cast(fldDirName).setURL(directoryURL);
    }

    /**
     * Converts the directory URL to a local path for java.io.File and the unique-name helper.
     */
    private String getDirectoryName() {
            return URLFileSystem.getPlatformPathName(getDirectoryURL());
    }

        /**
         * Turns a path string into a directory URL before storing it.
         */
        private void setDirectoryName(String directory) {
            setDirectoryURL(URLFactory.newDirURL(directory));
    }

    /**
     * Checks the trimmed name, not the name with the .xqy suffix added.
     */
    private boolean isValidFileName() {
       return FileUtils.isValidFileName(getFileName());
    }

    /**
     * Returns false for a missing or invalid URL. When base directories are set and non-empty, the
     * directory must lie under one of them; an empty array imposes no limit.
     */
    private boolean isValidDirectory() {
        URL directory = getDirectoryURL();

        if (directory == null) {
            return false;
        }
        if (URLFileSystem.isValid(directory) == false) {
            return false;
        } else {
            if ((baseDirectories != null) && (baseDirectories.length > 0)) {
                for (URL baseDirectory : baseDirectories) {
                    if (URLFileSystem.isBaseURLFor(baseDirectory, directory)) {
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /*
     * returns the validation status, depending on input data(file name, directory name, mapper file)
     */
    private ValidationStatus getValidationStatus() {
        if (!isValidFileName()) {
            return ValidationStatus.FILE_NAME_INVALID;
        }
        if (!isValidDirectory()) {
            return ValidationStatus.DIRECTORY_NAME_INVALID;
        }

        URL mapperUrl = getMapperURL();
        // A file already known at this URL is classified by the node the IDE gives for it. A
        // DefaultXQueryNode is a mapper; any other node type is an error case.
        if (URLFileSystem.exists(mapperUrl)) {
            Node node = NodeFactory.findOrCreateOrFail(mapperUrl);
            if ((node != null) && (node instanceof DefaultXQueryNode)) {
                // A mapper open in an editor is an error; a closed one is only a warning, because
                // it can be replaced.
                if (isMapperEditorOpen(node)) {
                    return ValidationStatus.ALREADY_OPENED_IN_PROJECT_AS_MAPPER;
                }
                return ValidationStatus.ALREADY_EXISTED_IN_PROJECT_AS_MAPPER;
            }
            return ValidationStatus.ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER;
        }
        // Reached only when URLFileSystem reports nothing at the URL but java.io still finds the
        // file.
        if (getMapperFile().exists()) {
            return ValidationStatus.ALREADY_EXISTED_IN_FILESYSTEM;
        }
        return ValidationStatus.SUCCESS;
    }

        /*
     * returns true if mapper editor is opened
     */
    public static boolean isMapperEditorOpen(Node mapperNode) {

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

    /**
     * Adds at most one reason from the file and directory status, then the function editor's
     * reasons, then one reason per namespace issue. The list is empty when no check reports a
     * problem.
     */
    public List<Reason> validateContent() {
        ArrayList<UserInputValidator.Reason> reasons = new ArrayList<UserInputValidator.Reason>();
        switch (getValidationStatus()) {
        case FILE_NAME_INVALID:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                      sBundle.getString("errTitle_FILE_NAME_INVALID"),
                                                      sBundle.getString("errDescr_SPECIFY_FILE_NAME"),
                                                      fldFileName));
            break;
        case DIRECTORY_NAME_INVALID:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                      sBundle.getString("errTitle_DIRECTORY_NAME_INVALID"),
                                                      sBundle.getString("errDescr_SPECIFY_DIRECTORY_NAME"),
                                                      fldDirName));
                break;
        // A non-mapper file at the target path is an error, with no way to proceed.
        case ALREADY_EXISTED_IN_PROJECT_NOT_AS_MAPPER:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                      sBundle.getString("errTitle_FILE_EXIST_IN_PROJECT"),
                                                      MessageFormat.format(sBundle.getString("errDescr_FILE_EXIST_IN_PROJECT_NOT_AS_MAPPER"),
                                                                           getMapperFile()),
                                                      fldFileName));
            break;

        case ALREADY_OPENED_IN_PROJECT_AS_MAPPER:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                      sBundle.getString("errTitle_MAP_OPEN_IN_PROJECT"),
                                                      MessageFormat.format(sBundle.getString("errDescr_MAP_OPEN_IN_PROJECT"),
                                                                           getMapperFile()),
                                                      fldFileName));
            break;

        // A closed existing mapper gives a warning whose Runnable closes its node, drops it from
        // the NodeFactory cache and deletes the file. Deletion comes last, after the IDE has
        // released the node.
        case ALREADY_EXISTED_IN_PROJECT_AS_MAPPER:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.WARNING,
                                                      sBundle.getString("wrnTitle_MAP_EXIST_IN_PROJECT"),
                                                      MessageFormat.format(sBundle.getString("wrnDescr_MAP_EXIST_IN_PROJECT"),
                                                                           getMapperFile()),
                                                                           new Runnable() {
                public void run() {
                    // get and close mapper node
                    Node mapperNode = NodeFactory.find(getMapperURL());
                    // find returns null when no node is loaded; uncache and delete still run.
                    if (mapperNode != null) {
                        try {
                            mapperNode.close();
                        } catch (IOException ex) {
                            Logger.getLogger(MapperCreateDialogPanel.class.getName()).log(Level.SEVERE,
                                                                                          null,
                                                                                          ex);
                        }
                    }
                    // uncache mapper node
                    NodeFactory.uncache(getMapperURL(), true);
                    // delete mapper file
                    getMapperFile().delete();
                }
            }));
            break;

        // A file unknown to the IDE needs no node cleanup, so its Runnable only deletes it.
        case ALREADY_EXISTED_IN_FILESYSTEM:
            reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.WARNING,
                                                      sBundle.getString("wrnTitle_MAP_EXIST_IN_FILESYSTEM"),
                                                      MessageFormat.format(sBundle.getString("wrnDescr_MAP_EXIST_IN_FILESYSTEM"),
                                                                           getMapperFile()),
                                                                           new Runnable() {
                public void run() {
                    getMapperFile().delete();
                }
            }));
            break;
        }
        // Function editor reasons follow the file reasons, whatever the file status was.
        reasons.addAll(mFep.validateContent());

        // Each namespace issue becomes an error attached to the field it concerns: URI issues to
        // the combo box, prefix issues to the prefix field.
        List<QNameUiEditorController.ValidationIssue> issues = mTargetNsEC.getValidationStatus();
        for (QNameUiEditorController.ValidationIssue issue : issues) {
            switch(issue) {
            case EMPTY_NS_URI:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_EMPTY_TARGET_NS_URI"),
                                                          sBundle.getString("errDescr_EMPTY_TARGET_NS_URI"),
                                                          cbxTargetNsUri));
                break;
            case EMPTY_PREFIX:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_EMPTY_TARGET_NS_PREFIX"),
                                                          sBundle.getString("errDescr_EMPTY_TARGET_NS_PREFIX"),
                                                          fldTargetNsPrefix));
                break;
            case NS_URI_CONTAINS_SPACE:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_TargetNsUriContainsSpace"),
                                                          sBundle.getString("errDescr_TargetNsUriContainsSpace"),
                                                          cbxTargetNsUri));
                break;
            case PREFIX_CONTAINS_SPACE:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_TargetPrefContainsSpace"),
                                                          sBundle.getString("errDescr_TargetPrefContainsSpace"),
                                                          fldTargetNsPrefix));
                break;
            case INVALID_NS_URI:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_InvalidTargetNsUri"),
                                                          sBundle.getString("errDescr_InvalidTargetNsUri"),
                                                          cbxTargetNsUri));
                break;
            case INVALID_PREFIX:
                reasons.add(new UserInputValidator.Reason(UserInputValidator.Severity.ERROR,
                                                          sBundle.getString("errTitle_InvalidTargetPrefix"),
                                                          sBundle.getString("errDescr_InvalidTargetPrefix"),
                                                          fldTargetNsPrefix));
                break;
            // The controller builds this reason itself; when it returns null, nothing is added.
            case PREFIX_OCCUPIED:
                Reason reason = mTargetNsEC.constructPrefixOccupiedReason();
                if (reason != null) {
                    reasons.add(reason);
                    break;
                }
            }
        }
        return reasons;
    }

    // Implements HelpContextProvider interface
    public String getHelpContext() {
        return CREATE_XQUERY_MAP_WIZARD_HELP_TOPIC;
    }

    // Implements TitleProvider interface
    //
    public String getTitle(View view) {
        return sBundle.getString("CREATE_LIB_XQY_MAP_FILE_T");
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    //GEN-BEGIN:initComponents
    private void initComponents() {

        lblFileName = new JLabel();
        fldFileName = new JTextField();
        lblDirName = new JLabel();
        fldDirName = createDirectoryField();
        btnDirBrows = new JButton();
        lblTargetNsUri = new JLabel();
        lblTargetPrefix = new JLabel();
        cbxTargetNsUri = new JComboBox();
        fldTargetNsPrefix = new JTextField();
        jSeparator1 = new JSeparator();
        pnlFuncEditor = new JPanel();
        pnlOptions = new JPanel();
        chbGenSchemaValidable = new JCheckBox();
        chbGenXqVersion = new JCheckBox();

        // setLabelFor links each label to its field, so label mnemonics set later move focus to
        // the field.
        lblFileName.setLabelFor(fldFileName);
        lblFileName.setText(sBundle.getString("lbl_file_name"));
         
        lblDirName.setLabelFor(fldDirName);
        lblDirName.setText(sBundle.getString("label_dir_name"));
        fldDirName.setToolTipText(sBundle.getString("tt_enter_directory"));
        
        
        btnDirBrows.setIcon(new ImageIcon(getClass().getResource("/oracle/javatools/icons/directorytreeview.png"))); // NOI18N
        btnDirBrows.setToolTipText(sBundle.getString("tt_select_directory"));

        lblTargetNsUri.setText(sBundle.getString("lblTargetNs"));
        lblTargetPrefix.setText(sBundle.getString("lblTargetPrefix"));

        pnlFuncEditor.setLayout(new BorderLayout());

        pnlOptions.setBorder(BorderFactory.createTitledBorder(sBundle.getString("lbl_Options")));

        chbGenSchemaValidable.setText(sBundle.getString("cbxGenSchemaValidable"));
        // Preset from the IDE context through MapperCreateDialogPanel, which is why mContext is
        // assigned before this method runs.
        chbGenSchemaValidable.setSelected(MapperCreateDialogPanel.shouldSelectUseAnnotationsCheckBox(mContext));
        // Writing the XQuery version declaration is on by default.
        chbGenXqVersion.setSelected(true);
        chbGenXqVersion.setText(sBundle.getString("cbx_gen_xquery_version"));


        // The two checkboxes are stacked in one left-aligned column inside the titled Options
        // border.
        GroupLayout pnlOptionsLayout = new GroupLayout(pnlOptions);
        pnlOptions.setLayout(pnlOptionsLayout);
        pnlOptionsLayout.setHorizontalGroup(
            pnlOptionsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlOptionsLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pnlOptionsLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(chbGenXqVersion)
                    .addComponent(chbGenSchemaValidable))
                .addContainerGap(214, Short.MAX_VALUE))
        );
        pnlOptionsLayout.setVerticalGroup(
            pnlOptionsLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(pnlOptionsLayout.createSequentialGroup()
                .addComponent(chbGenXqVersion)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(chbGenSchemaValidable)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Top to bottom: file name, directory with browse button, URI and prefix side by side,
        // separator, function editor, options. The function editor panel takes the extra height.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(fldFileName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
            .addComponent(lblFileName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
            .addComponent(lblDirName, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(fldDirName, GroupLayout.DEFAULT_SIZE, 473, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(btnDirBrows, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(cbxTargetNsUri, 0, 416, Short.MAX_VALUE)
                    .addComponent(lblTargetNsUri))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(lblTargetPrefix, GroupLayout.DEFAULT_SIZE, 76, Short.MAX_VALUE)
                    .addComponent(fldTargetNsPrefix, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)))
            .addComponent(jSeparator1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
            .addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 504, Short.MAX_VALUE)
            .addComponent(pnlOptions, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(lblFileName)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(fldFileName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(lblDirName)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(fldDirName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(btnDirBrows, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(lblTargetNsUri)
                    .addComponent(lblTargetPrefix))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(fldTargetNsPrefix, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(cbxTargetNsUri, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.UNRELATED)
                .addComponent(pnlFuncEditor, GroupLayout.DEFAULT_SIZE, 70, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(pnlOptions, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>
    //GEN-END:initComponents

    // Main method example to display the content
    //
    public static void main(String[] args) throws IOException {

        // Standalone preview with a null context, so no default directory is chosen and IDE
        // lookups are skipped.
        final JFrame frame = new JFrame();
        frame.setLayout(new BorderLayout());

        JPanel auxPane = new JPanel();
        auxPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        auxPane.setLayout(new BorderLayout());
        XqLibCreateDialogPanel mainPanel = new XqLibCreateDialogPanel(null);
        auxPane.add(mainPanel, BorderLayout.CENTER);

        // Test with a Std
        ISequenceTypeDeclaration std =
            XQueryModelFactory.createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form.SCHEMA_ELEMENT,
                                                             null,
                                                             new QName("schemaElement"),
                                                             null,
                                                             ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE);
        // Fills the function editor with a sample declaration of one schema element, occurring
        // exactly once, so the table shows content.
        LibFunctionEditorPanel.populateTestTable(std, mainPanel.mFep);

        JButton closeBtn = new JButton(I18NXQueryUtils.getResource("close"));

        // Closing exits the JVM, which ends this preview.
        closeBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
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

        frame.setVisible(true);
    }
}
