/*
 * Static creation methods for the model implementation classes, so callers hold only the interface
 * types such as IXQueryModel, ISequenceTypeDeclaration, IDocumentContent, INamedType and
 * IExpression. Each method calls one constructor, and createXQueryModel also runs a refresh on the
 * new model before returning it. The class keeps no state, so calls can come in any order.
 */
package oracle.xquery.mapper.core.model.impl;

import javax.xml.namespace.QName;

import oracle.ide.Context;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.IExpression;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.core.source.ISourceEditModel;

public class XQueryModelFactory
{
  /**
   * The source model must not be null, though that is checked only when assertions are enabled.
   */
  public static IXQueryModel createXQueryModel(ISourceEditModel srcModel,
                                               IXQueryExtensionFacility extensionFacility,
                                               Context ideContext)
  {
    assert(srcModel != null);

    XQueryModel model = new XQueryModel(srcModel, extensionFacility, ideContext);
    // The refresh runs before the model is returned, so no caller ever receives a model that has
    // not been refreshed once.
    model.refresh(0L);
    return model;
  }

  /**
   * Builds the declaration by reading a parsed sequence-type AST node.
   */
  public static ISequenceTypeDeclaration createSequenceTypeDeclaration(XQueryAST seqTypeNode)
  {
    return new SequenceTypeDeclaration(seqTypeNode);
  }

  /**
   * Builds the declaration from an XDK XQueryType, not from source text.
   */
  public static ISequenceTypeDeclaration createSequenceTypeDeclaration(XQueryType xdkType)
  {
    return new SequenceTypeDeclaration(xdkType);
  }

  /**
   * Shorter variant for declarations that need only a form, a name and an occurrence, with no
   * typed name or document content.
   */
  public static ISequenceTypeDeclaration createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form form,
                                                                       QName untypedName,
                                                                       ISequenceTypeDeclaration.Occurrence occurence)
  {
    return new SequenceTypeDeclaration(form, untypedName, occurence);
  }

  public static ISequenceTypeDeclaration createSequenceTypeDeclaration(ISequenceTypeDeclaration.Form form,
                                                                       QName untypedName,
                                                                       QName typedName,
                                                                       IDocumentContent docContent,
                                                                       ISequenceTypeDeclaration.Occurrence occurence)
  {
    return new SequenceTypeDeclaration(form, untypedName, typedName, docContent, occurence);
  }

  public static IDocumentContent createDocumentContentTypeDeclaration(IDocumentContent.DcForm form,
                                                                      QName untypedName,
                                                                      QName typedName)
  {
    return new DocumentContent(form, untypedName, typedName);
  }


  /**
   * NamedType asserts that the type is non-null but accepts a null name, as for a function's
   * return type.
   */
  public static INamedType createNamedType(QName name, ISequenceTypeDeclaration type)
  {
    return new NamedType(name, type);
  }


  public static IExpression createExpression(XQueryAST exprRoot)
  {
    return new Expression(exprRoot);
  }
}
