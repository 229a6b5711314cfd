package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.util.PrologUtil;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.refactor.apply.RefactoringResult;
import oracle.xquery.mapper.core.ui.mapper.refactor.change.RefactoringChange;
import oracle.xquery.mapper.core.ui.mapper.refactor.model.FunctionRef;
import oracle.xquery.mapper.core.ui.mapper.refactor.model.NodeRef;

import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.impl.xb.xsdschema.SchemaDocument;

/**
 *
 * Implementation for refactoring XQFunction operation
 *
 */
public class XQFunctionTargetTypeRefactorAction extends AbstractRefactorAction
{
  private static final long serialVersionUID = 0L;

  public XQFunctionTargetTypeRefactorAction(
      IMapperGraphicalView graphicalView,
      File xqFile, IXQueryModel xqModel, IXQueryFunction function,
      ITreeTypeNode treeTypeNode)
  {
    // Reference updating is switched on at construction. m_ref and m_dependants are never set
    // here.
    super(graphicalView);

    m_file = xqFile;
    m_xqModel = xqModel;
    m_dsFunction = function;
    m_treeType = treeTypeNode;
    setUpdateReferences(true);
  }

  @Override
  protected Collection analyze()
  {
    // Nothing in this class assigns m_dependants, so this is null unless a subclass sets it.
    return m_dependants;
  }

  public String getText()
  {
    return I18NXQueryUtils.getResource("save.xml.type.dots");
  }

  /**
   * Adds nothing to rootChange; the only effect is writing the schema document straight to disk.
   * Needs setReturnTypeSchemaRef to have stored a ref first. Any failure, including a missing ref,
   * is logged and rethrown, so the caller is told the save failed.
   */
  @Override
  public void createChange(List<RefactoringChange> rootChange)
  {
    // save the potentially modified xml type in this method.
    try
    {
      m_returnTypeSchemaRef.getSchemaDocument().save(
          new File(m_returnTypeSchemaRef.getSchemaFileLocation()),
          m_returnTypeSchemaRef.getXmlOptions());
    }
    catch (Exception ex)
    {
      LogUtil.logStackTrace(XQFunctionTargetTypeRefactorAction.class.getName(), ex);
      throw new RuntimeException(ex);
    }
  }

  /**
   * The xquery file then references the saved schema: the target namespace is imported from the
   * schema's location, and the function returns, and its body constructs, an element of the
   * target name.
   */
  @Override
  protected void appendLocalDependants(List<RefactoringResult> refactoringResults)
  {
    try
    {
      Context ctx = getContextForType(m_xqModel, m_targetName);
      String ns = m_targetName.getNamespaceURI();
      List<ISchemaImport> updatedImports = new ArrayList<ISchemaImport>();
      List<ISchemaImport> newImports = new ArrayList<ISchemaImport>();
      PrologUtil.findOrCreateSchemaImport(ns, new File(m_returnTypeSchemaRef.getSchemaFileLocation()).toURI().toURL(),
          m_xqModel, ctx, updatedImports, newImports);

      List<CodeChange> changes = new ArrayList<CodeChange>();
      for (ISchemaImport si : updatedImports)
        changes.add(m_xqModel.getEditor().updatePrologElement(si, si, ctx));
      for (ISchemaImport si : newImports)
      {
        changes.add(m_xqModel.getEditor().addPrologElement(si));
        ctx.addNamespace(si.getPrefix(), ns);
      }
      QName name = new QName(ns, m_targetName.getLocalPart(), ctx.getPrefix(ns));
      changes.addAll(m_dsFunction.getEditor().updateReturnType(XQueryModelFactory.createSequenceTypeDeclaration(
          ISequenceTypeDeclaration.Form.UNTYPED_ELEMENT, name, ISequenceTypeDeclaration.Occurrence.EXACTLY_ONE)));
      refactoringResults.add(new RefactoringResult(m_file.toURI(), changes));
    }
    catch (MalformedURLException ex)
    {
      LogUtil.logStackTrace(XQFunctionTargetTypeRefactorAction.class.getName(), ex);
    }
  }

  /**
   * Same rules as in XQFunctionRefactorAction: a copy of the compiled context, and only prefixed
   * schema imports add a namespace.
   */
  private static Context getContextForType( IXQueryModel xqModel, QName type)
  {
      Context ctx = new Context( xqModel.getContextAfterCompile());
      if( type == null )
          return ctx; // type is unqualified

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

  @Override
  public short getKind()
  {
    return 1;
  }

  @Override
  public NodeRef getRef()
  {
    return (NodeRef)m_ref;
  }

  public ReturnTypeSchemaRef getReturnTypeSchemaRef()
  {
    return m_returnTypeSchemaRef;
  }

  /**
   * Set the the return type schema ref
   *
   * @param schemaLocation - where to save the backing schema document
   * @param schemaDocument - the backing schema document
   */
  public void setReturnTypeSchemaRef(String schemaLocation,
      SchemaDocument schemaDocument)
  {
    // A null location or document leaves any earlier ref unchanged.
    if (schemaLocation != null && schemaDocument != null)
    {
      this.m_returnTypeSchemaRef = new ReturnTypeSchemaRef(schemaLocation,
          schemaDocument);
    }
  }

  /**
   * Set the return type schema ref
   *
   * @param schemaLocation - where to save the backing schema document
   * @param schemaDocument - the backing schema document
   * @param opts           - The options used to save the backing schema document
   */
  public void setReturnTypeSchemaRef(String schemaLocation,
      SchemaDocument schemaDocument, XmlOptions opts )
  {
    // Same null rule as the two-argument form. A null opts falls back to the defaults in
    // ReturnTypeSchemaRef.
    if (schemaLocation != null && schemaDocument != null)
    {
      this.m_returnTypeSchemaRef = new ReturnTypeSchemaRef(schemaLocation,
          schemaDocument, opts);
    }
  }

  /**
   * Pairs a schema document with the path and options used when createChange saves it. Non-static,
   * so it needs an enclosing action instance.
   */
  public class ReturnTypeSchemaRef
  {
    private String m_schemaFileLocation;
    private SchemaDocument m_schemaDocument;
    private XmlOptions m_opts;

    /**
     * ctor
     * @param loc    - path to save schema document
     * @param schema - schema document that XML type is rooted in
     */
    ReturnTypeSchemaRef(String loc, SchemaDocument schema)
    {
      this(loc, schema, null);
    }

    /**
     * ctor
     * @param loc    - path to save schema document
     * @param schema - schema document that XML type is rooted in
     * @param opts   - The options to use when saving <var>schema</var> to the
     *                 file system
     */
    ReturnTypeSchemaRef(String loc, SchemaDocument schema, XmlOptions opts)
    {
      m_schemaDocument = schema;
      m_schemaFileLocation = loc;
      // Default save options: pretty-printed with a two-space indent.
      if (opts == null)
      {
        opts = new XmlOptions();
        opts.setSavePrettyPrint();
        opts.setSavePrettyPrintIndent(2);
      }
      m_opts = opts;
    }

    public String getSchemaFileLocation() { return m_schemaFileLocation; }
    public SchemaDocument getSchemaDocument() { return m_schemaDocument; }
    public XmlOptions getXmlOptions() { return m_opts; }
  }

  protected Collection m_dependants = null;
  protected FunctionRef m_ref;
  protected IXQueryFunction m_dsFunction;
  protected File m_file;
  protected IXQueryModel m_xqModel;
  protected ITreeTypeNode m_treeType;
  protected INetworkEditor m_networkEditor;
  // the target namespace/prefix for the source
  protected QName m_targetName;
  protected ReturnTypeSchemaRef m_returnTypeSchemaRef;
}
