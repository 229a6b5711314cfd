/*
 * Drives a rename, delete or signature edit of one XQuery function in the mapper, choosing
 * behavior from the refactor type given to the constructor. `initialize` must run first: it reads
 * the function, the XQuery model and the function's source file from the graphical view, then
 * seeds the argument map. For rename, keystrokes flow from the text field through
 * `handleInputChanged`, which validates the text, posts a status and stores the new name.
 * `createChange` and `appendLocalDependants` both call `getLocalFileChange`, which builds one
 * change object for the current kind and returns its code edits for that file.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.xml.namespace.QName;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.NCNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.ui.common.FcPanel;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.CannotRefactorException;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringResult;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringStatus;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.FunctionDeleteChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.FunctionEditChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.FunctionRenameChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.model.FunctionRef;
import oracle.xquery.mapper.core.ui.mapper.refactor.model.NodeRef;

/**
 * XQ Function refactoring addresses
 *   rename
 *   delete
 *   edit signature
 */

public class XQFunctionRefactorAction extends AbstractRefactorAction
{
  private static final long serialVersionUID = 0L;

  /** Rename a function */
  public static final short RENAME = 0;
  
  /** Delete a function */
  public static final short SAFE_DELETE = 1;

  /**
   * The three parameter kinds get wizard titles, but the constructor sets no display name for them
   * and `getLocalFileChange` returns null for them.
   */
  public static final short PARAM_ADD = 2;
  public static final short PARAM_DELETE = 3;
  public static final short PARAM_RENAME = 4;
  public static final short EDIT_FUNCTION_SIGNATURE = 5;
  
  // name of the function
  public static final String FUNCTION_NAME = "FunctionName";

  // kind of the function
  public static final String FUNCTION_KIND = "FunctionKind";

  // visibility of the function (private or public)
  public static final String FUNCTION_VISIBILITY = "FunctionVisibility";

  // return type of the function
  public static final String FUNCTION_RETURN_TYPE = "FunctionReturnType";

  // parameters to the function
  public static final String FUNCTION_PARAMETERS = "FunctionParameters";
  
  // whether the function is the primary function or not
  public static final String FUNCTION_IS_PRIMARY = "FunctionIsPrimary";

  // whether the function signature has changed or not
  public static final String FUNCTION_IS_SIGNATURE_CHANGED =
      "FunctionIsSignatureChanged";
  /**
   * Of these key constants, this class fills only `FUNCTION_NAME`, `FUNCTION_RETURN_TYPE` and
   * `FUNCTION_PARAMETERS` in `functionArguments_`.
   */
  public static final String FUNCTION_IS_SET_AS_MAIN_FUNCTION =
    "FunctionIsSetAsMainFunction";
  
  public static final String INETWORK_EDITOR = "NetworkEditor";
  public static final String DATA_FILE = "DataFile";

  /**
   * Set to null by `analyze`, which returns it.
   */
  protected Collection<?> dependents_ = null;
  protected FunctionRef ref_;
  /**
   * Assigned only in `initialize`; names, validation and all three change objects read it, so
   * methods called before `initialize` fail on null.
   */
  protected IXQueryFunction fn_;
  /**
   * The function model's source file; it is both the result URI in `appendLocalDependants` and the
   * target of the change in `createChange`.
   */
  protected File file_;

  /**
   * Its function list is what `hasFunction` scans for name and arity collisions.
   */
  protected IXQueryModel dataService_;

  protected boolean canUndo_ = false;
  /**
   * Every branching method tests this; a value matching no constant gets the "function.usages"
   * title, no display name and no changes.
   */
  protected short refactorType_;

  // used by add/delete/reorder parameters
  protected int[] paramIndices_;
  protected boolean applyRefactoring_=false;

  /**
   * Stays null until the user first edits the rename field; after that it holds the latest text,
   * valid or not.
   */
  protected String newName_ = null;
  
  // for signature edit
  protected Map<String, Object> functionArguments_ = null;
  
  /**
   * `getIgnoredSQLMappings` returns this same list object, so callers share and can modify it.
   */
  private List ignoredSqlObjects_ = new ArrayList();
  /**
   * Public constructor
   * @param graphicalView
   * @param refactorType
   */
  public XQFunctionRefactorAction(IMapperGraphicalView graphicalView, short refactorType)
  {
    super(graphicalView);

    refactorType_ = refactorType;

    // Sets the Swing action's display name and tooltip only for `RENAME`, `SAFE_DELETE` and
    // `EDIT_FUNCTION_SIGNATURE`.
    if( refactorType == RENAME )
    {
      putValue(NAME, I18NXQueryUtils.getResource("rename"));
      putValue(SHORT_DESCRIPTION, I18NXQueryUtils
        .getResource("rename.the.function"));
    }
    else if( refactorType == SAFE_DELETE )
    {
      putValue(NAME, I18NXQueryUtils.getResource("delete"));
      putValue(SHORT_DESCRIPTION, I18NXQueryUtils
        .getResource("safely.delete.the.function"));
    }
    else if (refactorType == EDIT_FUNCTION_SIGNATURE)
    {
      putValue(NAME, I18NXQueryUtils.getResource("edit.signature"));
      putValue(SHORT_DESCRIPTION, I18NXQueryUtils
        .getResource("edit.function.signature"));
    }
  }

  @Override
  public JComponent createComponent()
  {
    JPanel content = null;

    // Only rename gets an input panel; delete returns null after posting a warning, and every
    // other kind returns null with no message.
    if( refactorType_ == RENAME )
    {
      content = new FcPanel();
      content.add(new JLabel(I18NXQueryUtils.getResource("new.name")), "0L");
      // The field starts with the current local name, and the listener is added after the field is
      // built, so nothing is validated and `newName_` stays null until the user edits.
      content.add(this.createRenameTextField(getName()), "1LHX");
      content.add(new FcPanel(), "01LHXVY");
    }
    else if( refactorType_ == SAFE_DELETE )
    {
      RefactoringStatus status = new RefactoringStatus();

      // The warning names the function through `fn_.toString()`; it is a warning rather than a
      // fatal error, so it informs without blocking.
      status.merge(RefactoringStatus.createWarningStatus(MessageFormat.format(
        I18NXQueryUtils.getResource("delete.the.function.0.from.the.xquery"),
        fn_.toString())));

      this.setMessage(status);
    }
    return content;
  }

  @Override
  protected void appendLocalDependants(List<RefactoringResult> refactoringResults)
  {
    List<CodeChange> localFileChanges = null;

     if (refactoringResults == null)
      refactoringResults = new ArrayList<RefactoringResult>();

    // A non-empty change list for the function's own file becomes one result keyed by that file's
    // URI; null or empty lists add nothing.
    localFileChanges = getLocalFileChange();

    if (localFileChanges != null && localFileChanges.size() > 0){
      RefactoringResult fileResult = new RefactoringResult(file_.toURI(), localFileChanges);
      refactoringResults.add(fileResult);
    }
  }

  @Override
  public void createChange(List<RefactoringChange> rootChange)
  {
    // Adds a change only when reference updating is off; with it on, this method contributes
    // nothing.
    if (getUpdateReferences() == false)
    {
      List<CodeChange> codeChanges = getLocalFileChange();
  
      if (codeChanges != null && codeChanges.size() > 0)
      {
        // The parameter kinds never reach this point, because `getLocalFileChange` returns null
        // for them.
        String changeComment = "";
  
        if (refactorType_ == RENAME)
          changeComment = I18NXQueryUtils.getResource("renaming.function");
        else if (refactorType_ == SAFE_DELETE)
          changeComment = I18NXQueryUtils.getResource("deleting.function");
        else if (refactorType_ == EDIT_FUNCTION_SIGNATURE)
          changeComment = I18NXQueryUtils.getResource("editing.function.signature");
        rootChange.add(new RefactoringChange(changeComment, file_, codeChanges));
      }
    }
  }

  @Override
  protected String getWizardTitle()
  {
    if (refactorType_ == RENAME)
      return I18NXQueryUtils.getResource("rename.function");
    else if (refactorType_ == SAFE_DELETE)
      return I18NXQueryUtils.getResource("delete.function");
    else if (refactorType_ == EDIT_FUNCTION_SIGNATURE)
      return I18NXQueryUtils.getResource("edit.function.signature");
    else if (refactorType_ == PARAM_ADD)
      return I18NXQueryUtils.getResource("add.function.parameter");
    else if (refactorType_ == PARAM_RENAME)
      return I18NXQueryUtils.getResource("rename.function.parameter");
    else if (refactorType_ == PARAM_DELETE)
      return I18NXQueryUtils.getResource("delete.function.parameter");
    else
      return I18NXQueryUtils.getResource("function.usages");
  }

  protected List<CodeChange> getLocalFileChange()
  {
    List<CodeChange> localFileChanges = null;
    // Each branch builds a change object from a localized description, `file_` and `fn_`, then
    // returns its code edits. Rename and signature edit pass `getNewName()`, which is null until
    // the rename field has been edited.
    if( refactorType_ == RENAME )
    {
      FunctionRenameChange functionRenameChange = new FunctionRenameChange(
          MessageFormat.format(I18NXQueryUtils
              .getResource("rename.function.0.to.1"), getName(),
              getNewName()), file_, fn_, getNewName());

      localFileChanges = functionRenameChange.getChanges();
    }
    else if (refactorType_ == EDIT_FUNCTION_SIGNATURE)
    {
      // The signature edit also receives `functionArguments_`, so it sees the name, return type
      // and parameter list gathered in `initializeFunctionArguments`.
      FunctionEditChange functionEditChange = new FunctionEditChange(
          MessageFormat.format(I18NXQueryUtils
              .getResource("edit.function.0"), getName()), file_, fn_, getNewName(), functionArguments_);

      localFileChanges = functionEditChange.getChanges();
    }
    else if( refactorType_ == SAFE_DELETE )
    {
      FunctionDeleteChange functionDeleteChange = new FunctionDeleteChange(
          MessageFormat.format(
              I18NXQueryUtils.getResource("delete.function.0"), getName()),
          file_, fn_);
      localFileChanges = functionDeleteChange.getChanges();
    }
    return localFileChanges;
  }

  // create a text field for entering the new name of the function
  protected JComponent createRenameTextField(String text)
  {
    final JTextField nameField = new JTextField(text);
    // Insert, remove and attribute events all route to the same handler, so any edit revalidates
    // and updates the proposed name.
    nameField.getDocument().addDocumentListener(new DocumentListener()
    {
      private void onChange()
      {
        handleInputChanged(nameField.getText());
      }

      @Override
      public void changedUpdate(DocumentEvent e)
      {
        onChange();
      }
      @Override
      public void insertUpdate(DocumentEvent e)
      {
        onChange();
      }
      @Override
      public void removeUpdate(DocumentEvent e)
      {
        onChange();
      }
    });

    return nameField;
  }

  // text input has changed. use the new text as the proposed name of the
  // function
  protected void handleInputChanged(String textName)
  {
    RefactoringStatus status = new RefactoringStatus();
  
    // If the text equals the old name, both checks fire: `isValidXQFunction` gives a fatal status
    // with an empty message, and the check below adds "name.already.exists", so the dialog shows
    // the localized text.
    status.merge(isValidXQFunction(textName));
  
    // the name is the same as old name
    if (getName().equals(textName))
    {
      status.merge(RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils
          .getResource("name.already.exists")));
    }
  
    setMessage(status);
  
    // The name is stored even when the status is fatal.
    this.setNewName(textName);
  }

  // check whether there is already a function defined having the
  // same name and arity
  private RefactoringStatus isValidXQFunction(String name)
  {
    // Checks run in order and the first failure is the only status returned. For example, "1abc"
    // fails the NCName test, since an XML NCName cannot start with a digit. The same-name test
    // must come before the collision test, because `hasFunction` also scans `fn_` itself and would
    // otherwise report the old name as a collision.
    if (name == null || name.length() <= 0)
    {
      return RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils
          .getResource("choose.a.proper.name"));
    }
    // check for same name
    else if (fn_.getFunctionDecl().getName().getLocalPart().equals(name))
    {
      // Empty message: for this case the user-facing text comes from the same-name check in
      // handleInputChanged.
      return RefactoringStatus.createFatalErrorStatus("");
    }
    else if (! NCNameUtil.isValidNCName(name))
    {
      return RefactoringStatus.createFatalErrorStatus(I18NXQueryUtils
          .getResource("invalid.function.name"));
    }
    // check for collision
    else if (hasFunction(name, fn_.getFunctionDecl().getParameters().size()))
    {
      // Example: renaming a two-parameter function to "f" fails when another "f" with two
      // parameters exists, and the message reports arity "2". An "f" with one parameter does not
      // collide.
      return RefactoringStatus.createFatalErrorStatus(MessageFormat.format(I18NXQueryUtils
          .getResource("function.0.already.exists.with.arity.1"), name, String.valueOf(fn_.getFunctionDecl().getParameters().size())));
    }
    // no problems
    else
    {
      return new RefactoringStatus();
    }
  }

  private boolean hasFunction(String fnName, int arity)
  {
    // compares local names only
    List<IXQueryFunction> functions = dataService_.getFunctions();

    for( IXQueryFunction function : functions )
    {
      // Because prefixes and namespace URIs are ignored, a same-named function with the same arity
      // in another namespace still counts as a collision.
      if (function.getFunctionDecl().getName().getLocalPart().equals(fnName) &&
          (function.getFunctionDecl().getParameters().size() == arity))
        return true;
    }
    return false;
  }

  private String getName()
  {
    // Local part only; the prefix and namespace of the declared name are dropped.
    return fn_.getFunctionDecl().getName().getLocalPart();
  }

  private void setNewName(String name)
  {
    newName_ = name;

    // Creates the map on demand, in case the name is set before `initialize` has filled it.
    if (functionArguments_ == null)
      initializeFunctionArguments();

    functionArguments_.remove(FUNCTION_NAME);
    // The key starts out mapped to the declared QName; after any edit it maps to a plain String,
    // so readers of the map must handle both types.
    functionArguments_.put(FUNCTION_NAME, name);
  }

  @Override
  public short getKind()
  {
    return 1;
  }

  @Override
  public NodeRef getRef()
  {
    // Casts the stored `FunctionRef`; returns null while `ref_` is unset.
    return (NodeRef)ref_;
  }

  @Override
  protected Collection analyze()
  {
    try
    {
      // Actual computation of usages is not implemented
      dependents_ = null;
    }
    catch( Exception e )
    {
      LogUtil.logStackTrace(XQFunctionRefactorAction.class.getName(), e);
    }
    // With the assignment above, this always returns null.
    return dependents_;
  }

  public String getUndoDisplayString()
  {
    // Every branch returns null.
    if( refactorType_ == RENAME )
    {
      return null;
    }
    else if( refactorType_ == SAFE_DELETE )
    {
      return null;
    }
    return null;
  }

  public short getRefactorType()
  {
    return refactorType_;
  }

  public int[] getParamChanges()
  {
    // Returns the caller's array itself; `setParamChanges` stores it without copying.
    return paramIndices_;
  }

  public void setParamChanges(int[] indices)
  {
    paramIndices_ = indices;
  }

  /**
   * Whether we need to ask for user's input.
   */
  @Override
  public boolean hasUserInput()
  {
    // Signature edit and the parameter kinds report no user input.
    if( refactorType_ == RENAME || refactorType_ == SAFE_DELETE )
    {
      return true;
    }
    return false;
  }

  /**
   * Returns underlying function
   * @return
   */
  public IXQueryFunction getFunction()
  {
    return fn_;
  }

  /**
   * Returns new name of the function
   * @return
   */
  public String getNewName()
  {
    return this.newName_;
  }

  /**
   * Returns function arguments
   * @return
   */
  public Map<String, Object> getFunctionArguments(){
    return functionArguments_;
  }

  /**
   * Get list of sql Mappings to be ignored
   * @return
   */
  public List getIgnoredSQLMappings()
  {
    return ignoredSqlObjects_;
  }

  // title of the refactor dialog
  protected String getRefactorDlgTitle()
  {
    // Every branch returns null.
    if( refactorType_ == SAFE_DELETE )
    {
      return null;
    }
    else if( refactorType_ == RENAME )
    {
      return null;
    }
    else if( refactorType_ == PARAM_ADD )
    {
      return null;
    }
    else if( refactorType_ == PARAM_DELETE )
    {
      return null;
    }
    else
    {
      return null;
    }
  }

  @Override
  protected void initialize() throws CannotRefactorException{
   // get an instance of the xquery data served by the mappermodel
   dataService_ = _graphicalView.getMapperModel().getXQueryModel();
   // Assumes the view's mapper model is an `XQueryMapperModel`; any other model type throws
   // `ClassCastException` here.
   fn_ = ((XQueryMapperModel)_graphicalView.getMapperModel()).getXQueryFunction();

   // fully qualify the name of the function
   QName qname = fn_.getFunctionDecl().getName();
   // Builds a namespace context from the function's own model so the function name's prefix can be
   // resolved to a URI. The context's default function namespace is passed for the call to use.
   Context context = getContextForType(fn_.getModel(), qname);
   qname = ContextUtil.resolveUriByPrefix( qname, context,
       context.getDefaultFunctionNamespace());
   new QName(qname.getNamespaceURI(), qname.getLocalPart(), qname.getPrefix());

   // get the file in which the function is defined in...function defined in a library module
   // means that it resides in a separate file
   ISourceEditModel<?> srcEditMode = fn_.getModel().getSource();
   // For a function declared in a library module, this is that module's file, not the file being
   // mapped.
   file_ = srcEditMode.getXQuerySourceFile();

   // Must come last, because it reads `fn_`, assigned above.
   initializeFunctionArguments();
  }

  /**
   * Initialize function arguments
   */
  protected void initializeFunctionArguments()
  {
    functionArguments_ = new HashMap<String, Object> (5);

    // name of the function
    functionArguments_.put(FUNCTION_NAME, fn_.getFunctionDecl().getName());
    functionArguments_.put(FUNCTION_RETURN_TYPE, getReturnType(fn_));
    // Gets a fresh list of new named-type objects made from each parameter's name and type, so
    // changes to the map's list leave the declaration's list untouched.
    functionArguments_.put(FUNCTION_PARAMETERS, getNamedParameters(fn_));
  }

  private static List<INamedType> getNamedParameters(IXQueryFunction function)
  {
    List< INamedType> parameters = new ArrayList< INamedType>();
    List< INamedType> params = function.getFunctionDecl().getParameters();
    for( INamedType param : params)
    {
      INamedType newParam = XQueryModelFactory.createNamedType(param.getName(), param.getType());
      parameters.add(newParam);
    }
    return parameters;
  }

  private static INamedType getReturnType(IXQueryFunction function){
    ISequenceTypeDeclaration std = function.getFunctionDecl().getType();
    INamedType returnType = null;
    // A function without a declared return type yields null for `FUNCTION_RETURN_TYPE`.
    if( std != null){
      boolean primitive = function.getFunctionDecl().getType().getForm() == null;
      File file = null;
      QName ttype = null;
      if( ttype != null ){
        // it's a rooted XML schema
        ISchemaImport schemaImport = function.getModel().getSchemaImport(ttype.getNamespaceURI());
        String ns = schemaImport != null ? schemaImport.getLocations().get(0) : "";
        if( ns.startsWith("\"")) // remove leading quote
          ns = ns.substring(1);

        if( ns.endsWith("\"")) // remove trailing quote
          ns = ns.substring(0, ns.length()-1);
      }

      // The declared sequence type is wrapped in a named type with a null name, since a return
      // type has no name.
      returnType = XQueryModelFactory.createNamedType(null, std);
    }
    return returnType;
  }
    
 
  private static Context getContextForType( IXQueryModel xqModel, QName type)
   {
       // Works on a copy of the compiled context, so the namespaces added below do not alter the
       // model's context.
       Context ctx = new Context( xqModel.getContextAfterCompile());
       if( type == null )
           return ctx; // type is unqualified
   
       // Adds every prologue namespace declaration, and every schema import that has a prefix. For
       // example, a declaration binding prefix p to URI u makes p resolvable. Unprefixed schema
       // imports are skipped.
       for( IPrologElement e : xqModel.getPrologElements())
       {
           if( e instanceof INamespaceDecl )
           {
               INamespaceDecl nsDecl = (INamespaceDecl) e;
               ctx.addNamespace( nsDecl.getPrefix(), nsDecl.getNamespaceURI());
           }
           else if( e instanceof ISchemaImport)
           {
               ISchemaImport schemaImport = (ISchemaImport) e;
               if( schemaImport.getPrefix() != null )
                   ctx.addNamespace( schemaImport.getPrefix(),
                       schemaImport.getNamespaceURI());
           }
       }
       return ctx;
   }
}
