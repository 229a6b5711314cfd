/*
 * Builds a description of one XQuery kind test or sequence type from a parser AST node, then
 * writes it back out as XQuery text. The constructor reads the node's type and children once, and
 * sets a Form plus optional element, attribute or type names, or document content. Every toString
 * overload ends in the PrefixProvider overload, which resolves namespace prefixes for the names.
 * With annotation off, that overload writes the plain syntax from toStringWithoutAnnotation. With
 * annotation on, typed element, attribute and document tests become their bare keyword form, with
 * the full typed text placed inside an XQuery comment.
 */
package oracle.xquery.mapper.core.model.impl;

import java.net.URL;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedContext;
import oracle.xquery.mapper.core.model.IDocumentContent;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration.Form;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration.Occurrence;

/**
 * Only the constructor assigns fields, so an instance does not change after it is built.
 */
public class KindTest
{
  //
  //             KindTest         ::= DocumentTest
  //                                | ElementTest
  //                                | AttributeTest
  //                                | SchemaElementTest
  //                                | SchemaAttributeTest
  //                                | PITest
  //                                | CommentTest
  //                                | TextTest
  //                                | AnyKindTest
  //
  //             DocumentContent ::= ElementTest
  //                               | TextTest
  //                               | PITest
  //                               | CommentTest
  //

  // Original source code of the node.
  private String mSourceCode;

  // For ElementTest usage.
  private boolean mIsWildCard = false;

  // Element, attribute or processing instruction name
  private QName mUntypedObjName = null;

  // Type name for typed element/attribute tests,
  // schema element/attribute tests and atomic types
  private QName mTypedObjName = null;

  @SuppressWarnings("UnusedDeclaration")
  private SchemaTypeUtil.SchemaTypeKind mTypedObjTypeKind = null;

  /**
   * Set only for Form.DOCUMENT_NODE_OF_ELEMENT, and both render methods read it only for that
   * form.
   */
  private IDocumentContent mDocumentContentType = null;

  private URL mTypedObjSchemaLocation;

  /**
   * Chosen by the constructor from the AST node type, and it selects the branch in both render
   * switches; node types the constructor does not handle leave it null.
   */
  private Form mForm = null;

  // TODO: allow other occurrences besides '1' !!!
  private Occurrence mOccurrence = Occurrence.EXACTLY_ONE;

  // Whether QNames in source code are normalized
  private boolean mIsNormalizedQNames = false;

  /**
   * Dispatches on node.getType(); the node's source text is stored first, whatever its type.
   */
  public KindTest(XQueryAST node)
  {
    mIsNormalizedQNames = false;
    mSourceCode = ASTUtil.getSourceCode(node);
    int type = node.getType();
    switch (type)
    {
      // With no child this is a bare untyped test. A first child of type 145 supplies the name and
      // one of type 198 sets the wildcard flag. A following sibling turns the test into the typed
      // form.
      case 13:
        {
          // Attribute test
          XQueryAST firstChild = node.getFirstChild();
          if (firstChild == null)
          {
            mForm = Form.UNTYPED_ATTRIBUTE;
            break;
          }
          // A first child of any other type sets neither the name nor the wildcard flag, but the
          // sibling check below still runs.
          if (firstChild.getType() == 145)
          {
            // Attribute name
            mUntypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(firstChild));
          }
          else if (firstChild.getType() == 198)
          {
            mIsWildCard = true;
          }
          // A second child exists only when a type name follows. For example, a name child with no
          // sibling gives UNTYPED_ATTRIBUTE with mUntypedObjName set, while a wildcard child plus
          // a type child gives ATTRIBUTE_OF_SCHEMA_TYPE with the wildcard flag set.
          XQueryAST typeNameAST = firstChild.getNextSibling();
          if (typeNameAST == null)
          {
            mForm = Form.UNTYPED_ATTRIBUTE;
            break;
          }
          mTypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(typeNameAST));
          mForm = Form.ATTRIBUTE_OF_SCHEMA_TYPE;
          break;
        }
      case 178:
        {
          mForm = Form.TEXT;
          break;
        }
      case 332:
        {
          mForm = Form.PROC_INSTRUCTION;
          // The target is optional. When present, its raw text becomes the QName's local part
          // directly, without going through stringToQName, and the renderer later uses only
          // getLocalPart().
          if (node.getChildCount() > 0)
          {
            // Target of the processing instruction.
            XQueryAST grandChild = node.getFirstChild();
            mUntypedObjName = new QName(ASTUtil.getSourceCode(grandChild));
          }
          break;
        }
      case 243:
        mForm = Form.NODE;
        break;
      // Follows the same child layout and decisions as the attribute branch, but produces the
      // element forms.
      case 58:
        {
          // Element test
          XQueryAST firstChild = node.getFirstChild();
          if (firstChild == null)
          {
            mForm = Form.UNTYPED_ELEMENT;
            break;
          }
          if (firstChild.getType() == 145)
          {
            // Element name
            mUntypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(firstChild));
          }
          else if (firstChild.getType() == 198)
          {
            mIsWildCard = true;
          }
          XQueryAST typeNameAST = firstChild.getNextSibling();
          if (typeNameAST == null)
          {
            mForm = Form.UNTYPED_ELEMENT;
            break;
          }
          mTypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(typeNameAST));
          mForm = Form.ELEMENT_OF_SCHEMA_TYPE;
          break;
        }
      // When the node has children, the whole node is handed to DocumentContent to parse. Without
      // children the test is the bare document form.
      case 289:
        {
          if (node.getChildCount() > 0)
          {
            mForm = Form.DOCUMENT_NODE_OF_ELEMENT;
            mDocumentContentType = new DocumentContent(node);
            break;
          }
          mForm = Form.DOCUMENT_NODE;
          break;
        }
      // Stores the declared name as mTypedObjName, not mUntypedObjName. If the first child is
      // missing or of another type, the name stays null.
      case 348:
        {
          mForm = Form.SCHEMA_ELEMENT;
          XQueryAST grandChild = node.getFirstChild();
          if ((grandChild != null) && (grandChild.getType() == 145))
          {
            mTypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(grandChild));
          }
          break;
        }
      case 346:
        {
          mForm = Form.SCHEMA_ATTTRIBUTE;
          XQueryAST grandChild = node.getFirstChild();
          if ((grandChild != null) && (grandChild.getType() == 145))
          {
            mTypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(grandChild));
          }
          break;
        }
      case 31:
        {
          mForm = Form.COMMENT;
          break;
        }
      // The node itself is the type name, so its own source text is parsed as the QName.
      case 145:
        {
          mForm = Form.ATOMIC_TYPE;
          mTypedObjName = QNameUtil.stringToQName(ASTUtil.getSourceCode(node));
          break;
        }
      case 60:
        {
          mForm = Form.EMPTY_SEQUENCE;
          break;
        }
      case 97:
        {
          mForm = ISequenceTypeDeclaration.Form.ITEM;
          break;
        }
      // Any unmatched node type leaves mForm null.
      default:
        break;
    }
  }


  /*
   * Returns the String representation of the kind test
   * based on the annotation setting of the given context.
   *
   * If annotation is off, then the String is converted
   * into the form "element(.., ..)".
   *
   * If annotation is on, then the String is converted
   * into the form "element() (: Uri of the type :)"
   *
   */

  public String toString(Context ctx)
  {
    // Delegates to the appending overload, so both entry points produce the same text.
    StringBuilder sb = new StringBuilder();
    toString(sb, ctx);
    return sb.toString();
  }

  /*
   * Appends the String representation of the kind test
   * based on the annotation setting of the given context.
   */

  public void toString(StringBuilder sb, Context ctx)
  {
    // Reads the annotation flag and the prefix source from the same Context, so one call decides
    // both the layout and the prefixes.
    boolean isAnnOn = AnnotatedContext.isAnnOn(ctx);
    QNameUtil.PrefixProvider pp = new QNameUtil.PrefixProvider(ctx);
    toString(sb, pp, isAnnOn);
  }

  /*
   * Returns the String representation of the kind test
   * based on the annotation flag passed to this function.
   *
   * If isAnnOn is false, then the String is converted
   * into the form "element(.., ..)".
   *
   * If isAnnOn is true, then the String is converted
   * into the form "element() (: Uri of the type :)"
   *
   */

  public String toString(IXqNamespaceContext nc, boolean isAnnOn)
  {
    StringBuilder sb = new StringBuilder();
    toString(sb, nc, isAnnOn);
    return sb.toString();
  }

  /**
   * A null namespace context leaves the PrefixProvider null, and that null is passed on unchanged
   * to name formatting.
   */
  public void toString(StringBuilder sb, IXqNamespaceContext ncCtxt, boolean isAnnOn)
  {
    QNameUtil.PrefixProvider pp = null;
    if (ncCtxt != null)
    {
      pp = new QNameUtil.PrefixProvider(ncCtxt);
    }
    toString(sb, pp, isAnnOn);
  }

  public void toString(StringBuilder sb, QNameUtil.PrefixProvider pp, boolean isAnnOn)
  {

    // With annotation off, the whole output is the plain form, occurrence sign included.
    if (!isAnnOn)
    {
      sb.append(toStringWithoutAnnotation(pp));
    }
    else
    {
      // With annotation on, typed and schema tests are written as the bare keyword, "()" and the
      // sign, followed by the plain text wrapped in "(:: " and " ::)". For attribute name a and
      // type t, that is KW()s (:: KW(a, t)s ::), where KW is the untyped attribute keyword and s
      // the sign. The sign appears twice because toStringWithoutAnnotation appends its own.
      switch (mForm)
      {
        case ATTRIBUTE_OF_SCHEMA_TYPE:
        case SCHEMA_ATTTRIBUTE:
          sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
          sb.append("()");
          sb.append(mOccurrence.getSign());
          sb.append(" ");
          sb.append("(::");
          sb.append(" ");
          sb.append(toStringWithoutAnnotation(pp));
          sb.append(" ");
          sb.append("::)");
          break;
        case ELEMENT_OF_SCHEMA_TYPE:
        case SCHEMA_ELEMENT:
          // Typed or schema element test
          sb.append(Form.UNTYPED_ELEMENT.getXqText());
          sb.append("()");
          sb.append(mOccurrence.getSign());
          sb.append(" ");
          sb.append("(::");
          sb.append(" ");
          sb.append(toStringWithoutAnnotation(pp));
          sb.append(" ");
          sb.append("::)");
          break;
        // The document content text sits inside the parentheses within the comment markers, and
        // the sign appears only once, after the closing parenthesis, because
        // DocumentContent.toString adds none here.
        case DOCUMENT_NODE_OF_ELEMENT:
          // Document test
          sb.append(Form.DOCUMENT_NODE.getXqText());
          sb.append("(");
          sb.append(" ");
          sb.append("(::");
          sb.append(" ");
          String docContTypeText = mDocumentContentType.toString(pp);
          sb.append(docContTypeText);
          sb.append(" ");
          sb.append("::)");
          sb.append(" ");
          sb.append(")");
          sb.append(mOccurrence.getSign());
          break;
        // Untyped, atomic and parameterless forms have nothing to hide in a comment, so they are
        // written the same way as with annotation off.
        default:
          sb.append(toStringWithoutAnnotation(pp));
          break;
      }
    }
  }

  /**
   * Builds the unannotated text for the current form and then appends the occurrence sign, even
   * when no case wrote anything.
   */
  private String toStringWithoutAnnotation(QNameUtil.PrefixProvider pp)
  {
    StringBuilder sb = new StringBuilder();

    switch (mForm)
    {
      // An atomic type is only its prefixed QName, with no keyword or parentheses.
      case ATOMIC_TYPE:
        sb.append(QNameUtil.qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM)); // TODO: Should this really be ELEM?
        break;
      case DOCUMENT_NODE_OF_ELEMENT:
        // Document test
        String docContTypeText = mDocumentContentType.toString(pp);
        sb.append(mForm.getXqText());
        sb.append("(");
        sb.append(docContTypeText);
        sb.append(")");
        break;
      case SCHEMA_ATTTRIBUTE:
        // Schema attribute test
        String typeText2 = QNameUtil.qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
        sb.append(Form.SCHEMA_ATTTRIBUTE.getXqText());
        sb.append("(");
        sb.append(typeText2);
        sb.append(")");
        break;
      // A wildcard gives KW(*, type). Otherwise the element name comes first, as in KW(n, t) for
      // name n and type t.
      case ELEMENT_OF_SCHEMA_TYPE:
        // Typed element test
        String typeText = QNameUtil.qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
        if (mIsWildCard)
        {
          sb.append(Form.UNTYPED_ELEMENT.getXqText());
          sb.append("(*, ").append(typeText).append(")");
        }
        else
        {
          // Typed element of qname test.
          String nameText = QNameUtil.qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
          sb.append(Form.UNTYPED_ELEMENT.getXqText());
          sb.append("(").append(nameText).append(", ").append(typeText).append(")");
        }
        break;
      case SCHEMA_ELEMENT:
        // Schema element test
        String typeText3 = QNameUtil.qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
        sb.append(Form.SCHEMA_ELEMENT.getXqText());
        sb.append("(").append(typeText3).append(")");
        break;
      case ATTRIBUTE_OF_SCHEMA_TYPE:
        // Typed attribute test
        String typeText4 = QNameUtil.qNameToString(mTypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
        if (mIsWildCard)
        {
          sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
          sb.append("(*, ").append(typeText4).append(")");
        }
        else
        {
          // Typed attribute of qname test.
          String nameText = QNameUtil.qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
          sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
          sb.append("(").append(nameText).append(", ").append(typeText4).append(")");
        }
        break;
      // The attribute name is resolved with QNameKind.GENERAL, while the element branches use
      // ELEM. A null or empty name falls back to the bare KW().
      case UNTYPED_ATTRIBUTE:
        // Untyped attribute test
        String nameText = QNameUtil.qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.GENERAL);
        if ((nameText == null) || (nameText.isEmpty()))
        {
          sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
          sb.append("()");
        }
        else
        {
          sb.append(Form.UNTYPED_ATTRIBUTE.getXqText());
          sb.append("(").append(nameText).append(")");
        }
        break;
      // Like the attribute case, an absent or empty name gives KW(), and a name n gives KW(n).
      case UNTYPED_ELEMENT:
        // Untyped element test
        String nameText2 = QNameUtil.qNameToString(mUntypedObjName, pp, IXqNamespaceContext.QNameKind.ELEM);
        if ((nameText2 == null) || (nameText2.isEmpty()))
        {
          sb.append(Form.UNTYPED_ELEMENT.getXqText());
          sb.append("()");
        }
        else
        {
          sb.append(Form.UNTYPED_ELEMENT.getXqText());
          sb.append("(").append(nameText2).append(")");
        }
        break;
      // These forms take no arguments, so each one is its keyword followed by "()".
      case EMPTY_SEQUENCE:
      case ITEM:
      case NODE:
      case TEXT:
      case COMMENT:
      case DOCUMENT_NODE:
        sb.append(mForm.getXqText());
        sb.append("()");
        break;
      // Uses a literal keyword rather than getXqText(). For target foo it writes
      // processing-instruction(foo), and without a target processing-instruction().
      case PROC_INSTRUCTION:
        // proc instruction test
        if (mUntypedObjName == null)
        {
          sb.append("processing-instruction()");
          break;
        }
        String piParam = mUntypedObjName.getLocalPart();
        sb.append("processing-instruction(").append(piParam).append(")");
        break;
      // Forms with no case here produce only the occurrence sign.
      default:
        break;
    }
    return sb.toString() + mOccurrence.getSign();
  }
}
