/*
 * Models the content of an XQuery document-node() type in one of three forms: an untyped element
 * with an optional name, a schema-element with a schema element name, or an element with a schema
 * type and either a name or a wildcard. Instances are built from the parser AST, from a compiler
 * XQueryType, or from explicit names; only the AST path keeps source text for toString().
 * validate() checks that the names present fit the form. normalizeQNames() makes names absolute
 * against a namespace context for instances not built from names. equals() and hashCode() compare
 * the form, both names and the wildcard flag.
 */
package oracle.xquery.mapper.core.model.impl;

import java.io.Serializable;

import java.util.Objects;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.NameTest;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xquery.mapper.core.common.namespace.IXqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.model.IDocumentContent;

public class DocumentContent
implements IDocumentContent, Serializable
{
  /**
   * Returns the original source text if known, otherwise reconstructs
   * the query text from the form and names.
   */
  public String toString()
  {
    // mSourceCode is set only by the AST constructor, so instances built from names or from an
    // XQueryType always rebuild their text.
    if (mSourceCode != null)
    {
      return mSourceCode;
    }

    return toString(null);
  }

  /**
   * Builds the text from mForm.getXqText() and the names, each printed by QNameUtil.qNameToString
   * with the given prefix provider. For example, an ELEMENT_OF_SCHEMA_TYPE with name e and type t
   * gives the form text followed by (e, t), and its wildcard variant gives (*, t). Forms not
   * listed in the switch yield an empty string.
   */
  public String toString(QNameUtil.PrefixProvider pp)
  {
    StringBuilder sb = new StringBuilder();

    switch (mForm)
    {
      case UNTYPED_ELEMENT:
        // An unnamed untyped element prints empty parentheses after the form text.
        if (mUntypedObjName != null)
        {
          sb.append(mForm.getXqText());
          sb.append("(");
          sb.append(QNameUtil.qNameToString(
              mUntypedObjName,
              pp,
              IXqNamespaceContext.QNameKind.ELEM));
          sb.append(")");
        }
        else
        {
          sb.append(mForm.getXqText());
          sb.append("()");
        }
        break;

      case SCHEMA_ELEMENT:
        sb.append(mForm.getXqText());
        sb.append("(");
        sb.append(QNameUtil.qNameToString(
            mTypedObjName,
            pp,
            IXqNamespaceContext.QNameKind.ELEM));
        sb.append(")");
        break;

      case ELEMENT_OF_SCHEMA_TYPE:
        if (mIsWildCard)
        {
          sb.append(mForm.getXqText());
          sb.append("(*, ");
          sb.append(QNameUtil.qNameToString(
              mTypedObjName,
              pp,
              IXqNamespaceContext.QNameKind.ELEM));
          sb.append(")");
        }
        else
        {
          sb.append(mForm.getXqText());
          sb.append("(");
          sb.append(QNameUtil.qNameToString(
              mUntypedObjName,
              pp,
              IXqNamespaceContext.QNameKind.ELEM));
          sb.append(", ");
          sb.append(QNameUtil.qNameToString(
              mTypedObjName,
              pp,
              IXqNamespaceContext.QNameKind.ELEM));
          sb.append(")");
        }
        break;

      default:
        break;
    }

    return sb.toString();
  }

  /**
   * Just for internal use
   *
   * @param form
   * @param untypedObjName
   * @param typedObjName
   */
  protected DocumentContent(DcForm form,
                            QName untypedObjName,
                            QName typedObjName)
  {
    // Names are taken as given and the instance is marked normalized, so normalizeQNames() leaves
    // them untouched.
    assert form != null;
    mForm = form;

    mUntypedObjName = untypedObjName;
    mTypedObjName = typedObjName;

    mIsNormalizedQNames = true;

    // The wildcard is derived rather than passed in: only an ELEMENT_OF_SCHEMA_TYPE with a null
    // untyped name is a wildcard, so (ELEMENT_OF_SCHEMA_TYPE, null, t) prints as (*, t).
    if (form == DcForm.ELEMENT_OF_SCHEMA_TYPE)
    {
      mIsWildCard = (untypedObjName == null);
    }
    else
    {
      mIsWildCard = false;
    }
  }

  /*---------------------------------------------------------
   * Constructors
   *---------------------------------------------------------*/

	/**
   * Construct instance from a document-node() type AST
   * @param node
   */
  protected DocumentContent(XQueryAST node)
  {
    assert node.getType() == 290;

    // Names parsed from the source text are left for normalizeQNames() to make absolute against a
    // namespace context.
    mIsNormalizedQNames = false;

    /*=====================================================================
     * Check kind of child node
     *=====================================================================*/
    XQueryAST child = node.getFirstChild();

    // The source of the inner node, not of document-node(...) itself, is what toString() later
    // returns.
    mSourceCode = ASTUtil.getSourceCode(child);

    switch (child.getType())
    {
      case 349:
      {
        // schema-element() form
        mForm = DcForm.SCHEMA_ELEMENT;

        XQueryAST grandChild = child.getFirstChild();

        // Without a grandchild of the expected kind, mTypedObjName stays null, which validate()
        // rejects for SCHEMA_ELEMENT.
        if (grandChild != null && grandChild.getType() == 145)
        {
          mTypedObjName =
            QNameUtil.stringToQName(ASTUtil.getSourceCode(grandChild));
        }
        break;
      }

      case 292:
      {
        /*-----------------------------------------------------------------
         * Get first and second child;
         * - first, if any, is the element name or '*'
         * - second, if any, is the name of the schema type
         * - if there is no second child, this is the untyped form
         * - if neither of first and second is present, then this is the
         *   untyped form
         *-----------------------------------------------------------------*/
        XQueryAST firstChild = child.getFirstChild();

        // An empty inner node is the untyped form with no name, which validate() rejects because
        // UNTYPED_ELEMENT requires an untyped name.
        if (firstChild == null)
        {
          mForm = DcForm.UNTYPED_ELEMENT;
          break;
        }

        // first child is element name or wildcard
        if (firstChild.getType() == 145)
        {
          mUntypedObjName =
            QNameUtil.stringToQName(ASTUtil.getSourceCode(firstChild));
        }
        else if (firstChild.getType() == 198)
        {
          mIsWildCard = true;
        }

        // The second child decides the form: without it the node is UNTYPED_ELEMENT even if a
        // wildcard was seen, and validate() then returns false because mIsWildCard is set.
        XQueryAST typeNameAST = firstChild.getNextSibling();

        if (typeNameAST == null)
        {
          // untyped case, only child is element name
          mForm = DcForm.UNTYPED_ELEMENT;
          break;
        }

        // ELEMENT_OF_SCHEMA_TYPE
        mTypedObjName =
          QNameUtil.stringToQName(ASTUtil.getSourceCode(typeNameAST));

        // When the first child was the wildcard, mUntypedObjName stays null and mIsWildCard is
        // true, which is the wildcard variant validate() accepts.
        mForm = DcForm.ELEMENT_OF_SCHEMA_TYPE;
        break;
      }

      default:
        // With assertions disabled, an unexpected child leaves mForm null.
        assert false : "Incorrect child of document-node(...)";
        break;
    }
  }

  /**
   * Construct instance from an XQuery type
   * @param xdkType
   */
  protected DocumentContent(XQueryType xdkType)
  {
    // Ignore occurences
    xdkType = xdkType.primeType();

    // determine form
    mForm = DcForm.fromXdkType(xdkType);

    // depending on form read different names
    switch (mForm)
    {
      // A name test for which QNameUtil.fromXdk returns null leaves mUntypedObjName null, giving
      // the unnamed untyped form.
      case UNTYPED_ELEMENT:
      {
        // get untyped name
        NameTest nameTest = xdkType.nameTest();
        QName qName = QNameUtil.fromXdk(nameTest);

        if (qName != null)
        {
          mUntypedObjName = qName;
        }
        break;
      }
      case SCHEMA_ELEMENT:
      {
        // get typed name
        QNameToken nameToken = xdkType.schemaName();
        mTypedObjName = QNameUtil.fromXdk(nameToken);
        break;
      }
      case ELEMENT_OF_SCHEMA_TYPE:
      {
        // get untyped name
        NameTest nameTest = xdkType.nameTest();

        if (nameTest.getKind() == 3)
        {
          // wild card
          mIsWildCard = true;
        }
        else
        {
          QName qName = QNameUtil.fromXdk(nameTest);

          if (qName != null)
          {
            mUntypedObjName = qName;
          }
        }

        // get typed name
        QNameToken nameToken = xdkType.effectiveType().schemaName();
        // The type name is taken from the effective type, not from xdkType itself as in the
        // SCHEMA_ELEMENT case.
        mTypedObjName = QNameUtil.fromXdk(nameToken);
        break;
      }
    }
  }

	/*---------------------------------------------------------
   * Method returning form of document content
   *---------------------------------------------------------*/

	@Override
	public DcForm getForm()
	{
	    return mForm;
	}


	/*---------------------------------------------------------
   * Methods returning names associated with document content
   *---------------------------------------------------------*/
	@Override
	public QName getUntypedObjName()
	{
	    return mUntypedObjName;
	}

	@Override
	public QName getTypedObjName()
	{
	    return mTypedObjName;
	}

	@Override
  public SchemaTypeUtil.SchemaObjKind getTypedObjKind()
  {
    // SCHEMA_ELEMENT refers to an element declaration and ELEMENT_OF_SCHEMA_TYPE to a type.
    // UNTYPED_ELEMENT, like any other form, has no typed object and reports UNRESOLVED.
    switch (mForm)
    {
      case SCHEMA_ELEMENT:
      {
        return SchemaTypeUtil.SchemaObjKind.ELEMENT;
      }
      case ELEMENT_OF_SCHEMA_TYPE:
      {
        return SchemaTypeUtil.SchemaObjKind.TYPE;
      }
    }
    return SchemaTypeUtil.SchemaObjKind.UNRESOLVED;
  }


	/*---------------------------------------------------------
   * Wildcard detection
   *---------------------------------------------------------*/

	/**
	 * Returns true if this is element with schema type and name wildcard;
	 * false otherwise.
	 */
	public boolean isWildCard()
	{
	    return mIsWildCard;
	}

	/*---------------------------------------------------------
   * Equality tests
   *---------------------------------------------------------*/

	public boolean equals(Object o)
	{
      // Only the form, both names and the wildcard flag count. Source text and the normalization
      // flag are ignored, so a parsed instance equals one built from the same names, consistent
      // with hashCode().
      if (!(o instanceof DocumentContent))
      {
          return false;
      }

      DocumentContent other = DocumentContent.class.cast(o);

      if (mForm != other.mForm)
      {
          return false;
      }

      // compare untyped object name
      if (mUntypedObjName != null || other.mUntypedObjName != null)
      {
        // The check runs only when at least one side has a name, so two absent names count as
        // equal.
        if (!CommonUtils.nullEquals(mUntypedObjName, other.mUntypedObjName))
        {
            return false;
        }
      }

      // compare wildcard status
      if (mIsWildCard != other.isWildCard())
      {
          return false;
      }

      // compare typed object name
      if (mTypedObjName != null || other.mTypedObjName != null)
      {
          if (!CommonUtils.nullEquals(mTypedObjName, other.mTypedObjName))
          {
              return false;
          }
      }

      return true;
  }

  @Override
  public int hashCode()
  {
      // Objects.hash accepts null names and uses the same four fields that equals() compares, so
      // equal instances hash alike.
      return Objects.hash(mForm, mUntypedObjName, mIsWildCard, mTypedObjName);
  }

	@Override
	public boolean validate()
	{
	    // Each form fixes which names must be present. UNTYPED_ELEMENT needs only an untyped name
	    // and SCHEMA_ELEMENT only a typed name, and neither may be a wildcard.
	    // ELEMENT_OF_SCHEMA_TYPE needs a typed name plus either an untyped name or, as a wildcard,
	    // none. Any other form returns false.
	    boolean result = false;

	    switch (mForm)
	    {
	        case UNTYPED_ELEMENT:
	        {
	            result = !mIsWildCard && (mUntypedObjName != null) && (mTypedObjName == null);
	            break;
	        }

	        case SCHEMA_ELEMENT:
	        {
              result = !mIsWildCard && (mUntypedObjName == null) && (mTypedObjName != null);
	            break;
	        }

	        case ELEMENT_OF_SCHEMA_TYPE:
	        {
	            if (mIsWildCard)
	            {
	                result = (mUntypedObjName == null) && (mTypedObjName != null);
	            }
	            else
	            {
	                result = (mUntypedObjName != null) && (mTypedObjName != null);
	            }
	            break;
	        }
	    }

	    return result;
	}

	@Override
	public void normalizeQNames(IXqNamespaceContext nsCtxt)
	{
		assert nsCtxt != null;

		// Check if we already normalized the names
		if (mIsNormalizedQNames)
		{
			// Instances built from explicit names are marked normalized and return here without
			// using nsCtxt.
			return;
		}

		// make names absolute
		if (mTypedObjName != null)
		{
			// Each present name is replaced by the result of QNameUtil.normalize; null names stay
			// null.
			mTypedObjName =
				QNameUtil.normalize(
					mTypedObjName,
					nsCtxt,
					IXqNamespaceContext.QNameKind.ELEM);
		}

		if (mUntypedObjName != null)
		{
			mUntypedObjName =
				QNameUtil.normalize(
					mUntypedObjName,
					nsCtxt,
					IXqNamespaceContext.QNameKind.ELEM);
		}
	}

// members

	/* data */

	private String mSourceCode = null;

	private DcForm mForm = null;

	/**
	 * The element name; null for the unnamed untyped form, for SCHEMA_ELEMENT and for a wildcard.
	 */
	private QName mUntypedObjName = null;

	/**
	 * The schema element name for SCHEMA_ELEMENT, or the schema type name for
	 * ELEMENT_OF_SCHEMA_TYPE; null for UNTYPED_ELEMENT.
	 */
	private QName mTypedObjName = null;

	/* data wildcard */

	private boolean mIsWildCard = false;

	/* data normalization */

	private boolean mIsNormalizedQNames = false;
}
