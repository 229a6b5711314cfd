package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.namespace.QName;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.FcFileUtil;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.layout.GridBagHelper;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.refactor.actions.XQFunctionTargetTypeRefactorAction;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.core.ui.mapper.util.SchemaUtils;
import oracle.xquery.mapper.core.ui.mapper.util.TargetSchemaProvider;

import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 * This action creates or updates a schema file to represent
 * the changes specified by the given treetype. 
 */
public class CreateOrUpdateTargetSchemaAction extends XQFunctionTargetTypeRefactorAction {

  private static final long serialVersionUID = 0l;

  //to store the Graphical node (optional) associated with this method
  private INwNode      m_node; 

  // the location of the new or existing schema file
  private String             m_location;

  // the TargetSchemaProvider which would be used to create the schema file from the tree type
  private TargetSchemaProvider m_targetSchemaProvider;

  // the input components
  private JTextField m_fileLocationText;
  private JTextField m_namespaceText;
  private JTextField m_nameText;

  /**
   * Constructor to create CreateOrUpdateTargetSchemaAction
   * 
   * @param graphicalView
   * @param file
   * @param xqModel
   * @param function
   * @param root
   * @param networknode
   */
  public CreateOrUpdateTargetSchemaAction(IMapperGraphicalView graphicalView,
                                          File file,
                                          IXQueryModel xqModel,
                                          IXQueryFunction function,
                                          ITreeTypeNode root,
                                          INwNode networknode ) {
    super(graphicalView, file, xqModel, function, root);
    putValue(NAME, I18NXQueryUtils.getResource("save.xml.type")); //Create XML TYPE operation name
    m_node = networknode; 
  }

  /**
   * Initialize the action. 
   */
  public void initialize() {

    // create a schema file path relative to the location of the xquery file
    String name = m_file.getName(); // name.xq
    // i > 0 keeps a name starting with a dot whole; "map.xq" becomes "map", giving a default
    // location of "map.xsd" beside the xquery file.
    int i = name.lastIndexOf(".");
    if (i > 0 ) {
      name = name.substring(0, i);  // remove the extension
    }
    URI parentURI = m_file.getParentFile().toURI();
    this.m_location = new File(parentURI).getAbsolutePath() + File.separator + name + ".xsd";

    // get the qname of the return type of the function
    this.m_targetName = this.m_treeType.getQName();
    // When the tree type has no QName the target name stays null and is not normalized; without a
    // node it is kept as it is.
    if (m_targetName != null && m_node != null){
      // normalize the namespace URI against the node's context
      m_targetName = QNameUtil.normalizeNsUri(m_targetName, m_node.getContext());
    }
    
    // create a schema provider
    XQueryMapperModel xqMapperModel = (XQueryMapperModel) _graphicalView.getMapperModel();
    m_networkEditor = xqMapperModel.getNetworkEditor();
    // The provider gets the initial name, but processChange passes the current m_targetName
    // explicitly, so later edits still take effect.
    m_targetSchemaProvider = new TargetSchemaProvider( m_targetName,(XQFunctionNetwork)xqMapperModel.getNetwork());

  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.ui.mapper.refactor.actions.XQFunctionRefactorAction#createComponent()
   */
  public JComponent createComponent() {
    return createDialogArea();
  } 

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.ui.mapper.refactor.panels.XQFunctionRefactorPanel.IChangeListener#hasUserInput()
   */
  public boolean hasUserInput() {
    return true;
  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.ui.mapper.refactor.actions.XQFunctionRefactorAction#getWizardTitle()
   */
  protected String getWizardTitle() {
    return I18NXQueryUtils.getResource("save.xml.type");
  }

  /* (non-Javadoc)
   * @see oracle.xquery.mapper.core.ui.mapper.refactor.actions.XQFunctionRefactorAction#processChange()
   * create the schema file, and afterwards update the xq file to reference the new schema file
   */
  protected void processChange() throws Exception{
    // Uses the name and location last set by handleInputChanged, not the defaults from initialize.
    SchemaDocument schema = m_targetSchemaProvider.createSchema(m_treeType, m_targetName);
    setReturnTypeSchemaRef(m_location, schema);
  }

  /**
   * Runs on every edit of the three fields and once when the dialog is built; all problems merge
   * into one status, so several can show at once.
   */
  private void handleInputChanged() {
    RefactoringStatus status = new RefactoringStatus();

    // check for valid namespace
    if (m_namespaceText.getText().trim().length() > 0) {
      try {
        // Only URI syntax is checked; the untrimmed text is parsed.
        new URI(m_namespaceText.getText());
      } catch (Exception e) {
        status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("invalid.namespace")));
      }
    }

    // check for element name
    if(m_nameText.getText().trim().length() == 0) {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("please.specify.a.name")));
    }
    else if(!NCNameUtil.isValidNCName(m_nameText.getText())) {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("invalid.element.name")));
    }
    
    // check for valid file location
    if( this.m_fileLocationText.getText().trim().length() == 0 ) {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("please.specify.a.schema.location")));
    }

    // check that element name and namespace do not conflict with any existing schemas
    
    m_targetName = new QName( m_namespaceText.getText(), m_nameText.getText());
    ICompilerResult result = m_xqModel.getLastCompilerResult();
    if( result != null ) {
       Context ctx = result.getCompilerContext();
       if( ctx != null ) {
         String schemaFile = SchemaUtils.getSchemaFileAbsolutePathForQName(m_targetName, ctx);
         String location_ = new File(m_fileLocationText.getText()).getAbsolutePath();
         // A collision is reported only when another schema file already defines this QName; the
         // same file is allowed because it may be updated.
         if( schemaFile != null && schemaFile.length() > 0 && !schemaFile.equals(location_ )) {
           status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getFormattedResource("please.modify.either.the.namespace.or.the.name.to.prevent.collision", schemaFile)));
         }
       }
    }

    File xsdFileLocation = new File (this.m_fileLocationText.getText());

    // validations to make sure we have a valid xsd file location
    if (xsdFileLocation.isDirectory() || xsdFileLocation.getParentFile() == null || !xsdFileLocation.getParentFile().exists()) {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("invalid.schema.file.location")));
    }
    else if (!NCNameUtil.isValidNCName(xsdFileLocation.getName()) || !isValidXSDFileName(xsdFileLocation.getName())) {
        status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("invalid.schema.file.name")));
    }
    else if (!isWithinSameProject(xsdFileLocation)) {
        status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("schema.file.location.should.be.within.the.same.project")));
    }
    else {
      // An existing file only warns, since this action may update it.
      if (xsdFileLocation.exists()) {
        status.merge(RefactoringStatus.createWarningStatus(I18NXQueryUtils.getResource("the.specified.schema.file.already.exists")));
      }
    }

    // Stored even when invalid; the fatal status set below is what blocks the action.
    this.m_location = this.m_fileLocationText.getText();
    
    // Only a direct element constructor, or a node whose representative is one, passes; with no
    // node this is always fatal.
    if(!canCurrentFunctionBodyBeRefactored()) {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("proceeding.with.this.action.might.cause.current.function.to.go.invalid")));
    }
    else {
      // hasOtherReadFunctions always returns false, so this branch adds nothing at present.
      if(hasOtherReadFunctions()) {
        status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils.getResource("proceeding.with.this.action.might.cause.some.functions.in.the.xquery.file.to.go.invalid")));
      }
    }

    setMessage(status);

  }

  /**
   * Checks if newFileLocation is in the same project as the xquery file;
   * currently always true.
   * @param newFileLocation
   * @return
   */
  private boolean isWithinSameProject(File newFileLocation) {
    return true;
  }

  /**
   * check if the given filename is a valid xsd filename
   * @param name
   * @return
   */
  private static boolean isValidXSDFileName(String name) {
    // Exactly one dot, the one in the ".xsd" suffix; null fails.
    if( name == null || (!name.endsWith(".xsd")) || (name.indexOf(".") != name.lastIndexOf(".")) ) {
      return false ;
    }
    return true;
  }

  /**
   * Create the controls
   * @return
   */
  private JComponent createDialogArea() {
    // main panel
    JComponent content = new FcPanel();

    // name space panel
    JLabel nameSpaceLabel = new JLabel( I18NXQueryUtils.getResource("namespace"));
    content.add(nameSpaceLabel, "0L");
    // initialize has to run first; with an unnamed tree type the fields start empty.
    m_namespaceText = new JTextField( m_targetName != null ? m_targetName.getNamespaceURI() : "");
    content.add(m_namespaceText, GridBagHelper.newConstraints("1LHX", FcUIHelper.FIELD_SPACING_INSET));

    // name panel
    JLabel nameLabel = new JLabel( I18NXQueryUtils.getResource("name") );
    content.add(nameLabel, "0L");
    m_nameText = new JTextField( m_targetName != null ? m_targetName.getLocalPart() : "" );
    content.add(m_nameText, GridBagHelper.newConstraints("1LHX", FcUIHelper.FIELD_SPACING_INSET));

    // file location panel
    JLabel fileLocationLabel = new JLabel(I18NXQueryUtils.getResource("location"));
    content.add(fileLocationLabel, "0L");
    m_fileLocationText = new JTextField(m_location);
    content.add(m_fileLocationText, GridBagHelper.newConstraints("1LHX", FcUIHelper.FIELD_SPACING_INSET));
    JButton fileBrowseButton = new JButton();
    fileBrowseButton.setMargin(FcUIHelper.BUTTON_MARGIN_SLIM);
    content.add(fileBrowseButton, GridBagHelper.newConstraints("2,2L", FcUIHelper.FIELD_SPACING_INSET));

    // browse action
    AbstractAction browseAction = new AbstractAction("Browse...") {
      private static final long serialVersionUID = 0l;

      public void actionPerformed(ActionEvent e) {
        // current location
        File currDir = new File(m_fileLocationText.getText()).getParentFile();

        URI currDirectoryURI = m_file.getParentFile().toURI();
        String currFilePath = m_file.getAbsolutePath();

        // The project folder is the first directory under the root: for "/work/proj/a/b.xq" the
        // segment is "/work/" and projectPath becomes "/work/"; on Windows "C:\work\proj\a\b.xq"
        // gives "C:\work\".
        int firstSlashIndex = currFilePath.indexOf(File.separator); //if on *nix system we will get at '/' and on windows '\\'."
        int secondSlashIndex = currFilePath.indexOf(File.separator, firstSlashIndex+1); //the files would be in a folder named with name of project.
        String projectDirNameWithSlashes = currFilePath.substring(firstSlashIndex, secondSlashIndex+1);

        String currDirectoryPath = new File(currDirectoryURI).getAbsolutePath();
        String projectPath = currDirectoryPath.substring(0, currDirectoryPath.indexOf(projectDirNameWithSlashes)+projectDirNameWithSlashes.length());

        File projDir = new File(projectPath);
        
        // Falls back to the project folder when the typed location has no existing parent.
        if (currDir == null || !currDir.exists()) {
          currDir = projDir;
        }
        else {
          // Any occurrence of the project path within the current path counts, not only a prefix.
          int idx = currDir.getAbsolutePath().indexOf(projDir.getAbsolutePath());

          // not an ancestor path
          if (idx < 0) {
            currDir = projDir;
          }
        }
        final JFileChooser fileChooser = new JFileChooser(currDir);
        fileChooser.setAcceptAllFileFilterUsed(true);
        fileChooser.addChoosableFileFilter(FcFileUtil.newFileFilter(".xsd", I18NXQueryUtils.getResource("xml.schema.files.xsd")));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(I18NXQueryUtils.getResource("create.new.xml.type"));
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        // The open dialog only picks a path; nothing is written here.
        final int rc = fileChooser.showOpenDialog(_graphicalView.getComponent());
        if (rc != JFileChooser.APPROVE_OPTION)              
          return;

        File selectedFile = fileChooser.getSelectedFile();
        String savePath = selectedFile.getAbsolutePath();
        // contains, not endsWith: a name holding ".xsd" anywhere is kept as typed, otherwise
        // ".xsd" is appended.
        if(!savePath.contains(".xsd"))
          savePath += ".xsd"; //add the .xsd extension
        // setText fires the document listener, so the new path is validated at once.
        m_fileLocationText.setText(savePath);
      }
    };
    fileBrowseButton.setAction(browseAction);

    JComponent referenceStrategyComponent = createReferenceButton(true);
    content.add(referenceStrategyComponent, "02LHX");


    // register Document Listener
    DocumentListener docListener = new DocumentListener() {
      public void changedUpdate(DocumentEvent e) {
        handleInputChanged();
      }

      public void insertUpdate(DocumentEvent e) {
       handleInputChanged();
      }

      public void removeUpdate(DocumentEvent e) {
        handleInputChanged();
      }
    };

    // Listeners are added after the fields are filled, so the initial text raises no events; the
    // explicit call below validates once.
    this.m_fileLocationText.getDocument().addDocumentListener(docListener);
    this.m_namespaceText.getDocument().addDocumentListener(docListener);
    this.m_nameText.getDocument().addDocumentListener(docListener);

    // update the message label and fire change to update the ok button state
    this.handleInputChanged();
    return content;
  }

  private boolean canCurrentFunctionBodyBeRefactored()
  {
    if(m_node != null) {
      INwNode nodeRep = m_node.getNodeRep();
      if(m_node.getNodeType() == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR) {
        return true;
      }
      if((nodeRep != null) && (nodeRep.getNodeType() == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR)) {
        return true;
      }
    }
    return false;
  }
  
  private boolean hasOtherReadFunctions()
  {
    // Always false.
    return false;
  }
}
