package oracle.xquery.mapper.core.model.impl;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

/**
 * An object of this class supports the calculation
 * of locations for insert operations inside the
 * prolog element AST node. To do this, the prolog 
 * is divided into zones. New declarations of
 * certain types can be placed at start and end
 * positions of these zones.
 * The start and end positions of the zones
 * in the full source file can be retrieved using
 * the getter methods provided.
 */
public class PrologZones
{
  // Absolute position in the XQuery source code.
  // See ASTUtil.getStart(...) and ASTUtil.getEnd(...)
  private int mPrologStart;
  /**
   * End of the declaration zone, where new import and namespace declarations are inserted.
   */
  private int mDeclZoneEnd;
  /**
   * Start of the function zone, where new variable declarations are inserted.
   */
  private int mFuncZoneStart;
  private int mPrologEnd;


  /**
   * Instances come only from the static factory methods. Their positions must satisfy the order
   * checked by validate().
   */
  private PrologZones(int prologStart, 
                     int declZoneEnd, 
                     int funcZoneStart, 
                     int prologEnd)
  {
    mPrologStart = prologStart;
    mDeclZoneEnd = declZoneEnd;
    mFuncZoneStart = funcZoneStart;
    mPrologEnd = prologEnd;

    // We must always have this sequence:
    // mPrologStart <= mDeclZoneEnd <= mFuncZoneStart <= mPrologEnd. 
    assert(validate()):"invalid zone calculation";
  }


  /**
   * Uses the existing prolog node if the model has one. Otherwise all zones collapse to a single
   * computed insert point.
   */
  public static PrologZones createPrologZones(IXQueryModel xqModel)
  {
    XQueryAST prologAst = xqModel.getPrologAstNode();
    if (prologAst != null)
    {
      return createFromExistingPrologAst(prologAst);
    }
    else
    {
      return createNewEmptyPrologZone(xqModel);
    }
  }

  public static PrologZones createNewEmptyPrologZone(IXQueryModel xqModel)
  {
    int prologLocation = 0;
    if (xqModel.isLibraryModule())
    {
      // Without a prolog, use the end of the
      // module root AST node...
      XQueryAST root = xqModel.getLastBestCompilerResult().getRootNode();
      prologLocation = ASTUtil.getEnd(root);
    }
    else
    {
      // In a main module, the insert point is the end of the nearest node preceding the query
      // body. It is found by climbing until some ancestor has an earlier sibling.
      XQueryAST bodyAst = xqModel.getQueryBody().getRoot();
      int childIndex = bodyAst.getChildIndex();
      XQueryAST parent = bodyAst.getParent();
      while (parent != null && childIndex < 1)
      {
        // Move up the hierarchy until the current node
        // has a predecessor, then take that predecessor...
        childIndex = parent.getChildIndex();
        parent = parent.getParent();
      }
      // If no such node exists, every position stays 0, the start of the source.
      if (parent != null)
      {
        XQueryAST prevAst = parent.getChild(childIndex - 1);
        prologLocation = ASTUtil.getEnd(prevAst);
      }
      
    }

    // The model contains no declarations,
    // so all zone start and end
    // positions are placed at the
    // computed prolog location.
    return new PrologZones(prologLocation, prologLocation, prologLocation, prologLocation);
  }

  public static PrologZones createFromExistingPrologAst(XQueryAST prologAstNode)
  {
    // The node must be of type 338. This is only checked when assertions are enabled.
    assert(prologAstNode != null && prologAstNode.getType() == 338);

    // We scan the prolog AST node from top to bottom and
    // check for different types of prolog declarations.

    // Find end of declaration zone (= the last
    // declaration zone node found before the function zone)
    // and begin of function zone (= the first
    // function zone node found)
    XQueryAST lastDeclZoneAst = null;
    XQueryAST firstFuncZoneAst = null;
    // Scanning stops at the first function-zone node, so declaration-zone nodes after it never
    // move the declaration zone end. Other node types are skipped.
    scan:
    for (XQueryAST child = prologAstNode.getFirstChild(); child != null; child = child.getNextSibling())
    {
      XQueryAST node = child;
      switch (node.getType())
      {
        // Declaration zone nodes
        case 279:
        case 316:
        case 318:
        case 350:
          lastDeclZoneAst = child;
          break;
        // Function zone nodes
        case 303:
        case 337:
        case 369:
        case 376:
          if (firstFuncZoneAst == null)
          {
            // We have the end of the decl zone here...
            firstFuncZoneAst = child;
            break scan;
          }
          break;
        default:
          break;
      }
    }

    int prologStart = ASTUtil.getStart(prologAstNode);
    int prologEnd = ASTUtil.getEnd(prologAstNode);
    int declZoneEnd = -1;
    int funcZoneStart = -1;

    // Without declaration-zone nodes the zone ends at the prolog start. Without function-zone
    // nodes the function zone starts at the prolog end. Example: a prolog spanning 10..200, whose
    // last declaration ends at 80 and whose first function starts at 120, gives 10, 80, 120, 200.
    if (lastDeclZoneAst == null)
    {
      declZoneEnd = prologStart;
    }
    else
    {
      declZoneEnd = ASTUtil.getEnd(lastDeclZoneAst);
    }

    if (firstFuncZoneAst == null)
    {
      funcZoneStart = prologEnd;
    }
    else
    {
      funcZoneStart = ASTUtil.getStart(firstFuncZoneAst);
    }

    return new PrologZones(prologStart, declZoneEnd, funcZoneStart, prologEnd);
  }


  public int getPrologStart()
  {
    return mPrologStart;
  }

  public int getDeclZoneEnd()
  {
    return mDeclZoneEnd;
  }

  public int getFuncZoneStart()
  {
    return mFuncZoneStart;
  }

  public int getPrologEnd()
  {
    return mPrologEnd;
  }
  

  // Checks for the following condition:
  // mPrologStart <= mDeclZoneEnd <= mFuncZoneStart <= mPrologEnd.
  public boolean validate()
  {
    // Equal positions are allowed, as in an empty prolog where all four coincide.
    return mPrologStart <= mDeclZoneEnd &&
           mDeclZoneEnd <= mFuncZoneStart &&
           mFuncZoneStart <= mPrologEnd;
  }


  /*
   * Returns the most suitable absolute position
   * in the source code for a new prolog element.
   * The kind of the input 'pElem' decides where
   * the prolog element is to be inserted.
   */
  public int getLocationForNew(IPrologElement pElem)
  {
    switch (pElem.getKind())
    {
      case MODULE_IMPORT:
      case SCHEMA_IMPORT:
      case NAMESPACE_DECL:
        // A new namespace or import declaration
        // must be put at the end of the
        // declaration zone
        return mDeclZoneEnd;
      case VARIABLE_DECL:
        // A new variable declaration can be
        // put at the begin of the function zone
        return mFuncZoneStart;
      default:
        // Everything else is put at the end
        // of the prolog.
        return mPrologEnd;
    }
  }


  /**
   * Lets other objects expose zones they have already computed.
   */
  public interface Provider
  {
    PrologZones getZones();
  }
}
