/*
 * Draws mapping lines in the XQuery mapper and lets a dragged XQuery function be dropped either
 * onto a line or onto the target tree. The link's style picks the stroke before the base class
 * paints it. For a drop, canDrop and handleDrop follow the same route. First they look for the
 * link near the drop point; if it is a plain or transformation mapping, they wrap that link's
 * destination expression in a call to the dropped function. Otherwise they fall back to the static
 * tree-drop helpers, which place the call at the target tree node under the pointer. Both routes
 * build CodeChange lists, which canDrop only checks for content and the drop handlers commit
 * through the network editor.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import java.awt.Graphics;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.exceptions.XQueryException;
import oracle.xml.xquery.operators.Operator;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.tokens.basic.Basic_QNameToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INetwork;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.TransformationContainerPort;
import oracle.xquery.mapper.core.mapper.network.impl.UserNsXdbcContext;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.IExpressionSnippetProvider;
import oracle.xquery.mapper.core.mapper.network.nodes.SpecialConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.TransformingFunctionCall;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.ui.common.mapper.FcMapperConstants;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperModel;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperLineView;
import oracle.xquery.mapper.core.ui.common.mapper.views.FcMapperTreeView;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryDataFlavor;
import oracle.xquery.mapper.core.ui.mapper.dnd.XQueryTransferData;
import oracle.xquery.mapper.core.ui.mapper.model.XQueryMapperModel;

public class XQueryMappingLineView extends FcMapperLineView
{
  /**
   * Group 1 matches any leading whitespace and opening braces, group 2 the body, and group 3 the
   * run of closing braces, which may be mixed with whitespace and must sit at the very end of the
   * text. A text with no trailing closing brace never matches.
   */
  private static final Pattern CURLY_BRACE = Pattern.compile("(\\s*?\\{+?)*(.+?)?((?:\\s*\\}+)+)\\s*\\z", Pattern.DOTALL | Pattern.MULTILINE);    //NOI18N

  public XQueryMappingLineView(IMapperGraphicalView graphicalView)
  {
    super(graphicalView);
  }

  /**
   * Condition links are dotted and scope links dashed. Every other style, and any link whose data
   * is not an ILink, keeps the stroke passed in.
   */
  @Override
  protected void paintLink( Graphics g, Point p1, Point p2, int linkId, int linkCount, FcMapperLink link, FcMapperConstants.LINK_HIGHLIGHT type, Stroke stroke )
  {
    Object data = (link != null) ? link.getData() : null;
    if( data instanceof ILink )
    {
      // apply the style of the link to choose the stroke
      ILink.Style style = ((ILink)data).getStyle();
      if( style == ILink.Style.CONDITION )
      {
        stroke = FcMapperConstants.STROKE_DOT;
      }
      else
      {
        if( style == ILink.Style.SCOPE )
        {
          stroke = FcMapperConstants.STROKE_DASH;
        }
      }
    }
    super.paintLink(g, p1, p2, linkId, linkCount, link, type, stroke);
  }

  @Override
  public boolean canDrop( DataFlavor[] transferFlavors, TransferHandler.TransferSupport support )
  {
    // A read-only node rejects every drop before any flavor or link is looked at.
    if( getGraphicalView().getMapperContext().getIdeContext().getNode().isReadOnly() )
    {
      // no drop in read-only mode
      return false;
    }
    // Sets a default reject reason first. Any path below that does not return true leaves this
    // message (or a later, more specific one) for the UI to show.
    if( getDnDHelper().getDragSource() != null &&
        getDnDHelper().getDragSource().getPathComponent( 0 ) == getMapperModel().getSourceRoot() )
    {
      // source may be dropped on target
      _dropRejectReason = I18NXQueryUtils.getResource("a.source.node.may.be.dropped.on.a.target.node");	      
    }
    else
    {
      // function may not be dropped on mapping line
      _dropRejectReason = I18NXQueryUtils.getResource("only.an.xquery.function.can.be.dropped.on.a.mapping.line");
    }
    // Only the XQuery flavor is examined. A match that does not lead to a return falls through to
    // later flavors and, in the end, to false.
    for( DataFlavor transferFlavor : transferFlavors )
    {
      if( transferFlavor.equals( XQueryDataFlavor.getInstance() ) )
      {
        TransferHandler.DropLocation loc = support.getDropLocation();
        try
        {
          XQueryTransferData txData = support.getTransferable() == null 
              ? null 
              : (XQueryTransferData)support.getTransferable().getTransferData( XQueryDataFlavor.getInstance() );
          if( loc != null && txData != null && txData.isFunction() )
          {
            // we are dropping a function
            _dropRejectReason = I18NXQueryUtils.getResource("an.xquery.function.can.only.be.dropped.on.a.mapping.line");	           
            // The hover link is set so the user can see which line the function would land on.
            FcMapperLink link = getLinkNearPoint( loc.getDropPoint() );
            if( link != null )
            {
              getGraphicalView().setHoverLink( link );
              if( link.getData() instanceof ILink )
              {
                ILink ilink = (ILink)link.getData();
                // Any other link style, or link data that is not an ILink, falls out of the loop
                // with the "only on a mapping line" reason still set.
                if( ilink.getStyle() == ILink.Style.MAPPING || 
                    ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT )
                {
                  // only a normal mapping or a transformation mapping
                  // may be hidden beneath dropped function
                  List<CodeChange> changes = wrapContentInDroppedFunction( ilink, txData );
                  // The change list is built here only to test whether wrapping is possible. A
                  // null or empty list means no stub could be placed, or the destination has no
                  // expression snippet.
                  boolean canDrop = changes != null && !changes.isEmpty();
                  if( canDrop )
                  {
                    _dropRejectReason = null;
                  }
                  return canDrop;
                }
              }
            }
            else
            {
              // we cannot drop a function here - as we are not on a link
              _dropRejectReason = I18NXQueryUtils.getResource("cannot.drop.xquery.function.here");
              // check that we can drop on the tree ...
              boolean canDrop = canDropFunction(support, getGraphicalView(), txData);
              if( canDrop )
              {
                _dropRejectReason = null;
              }
              return canDrop;
            }
          }
        }
        catch( UnsupportedFlavorException ufe )
        {
          // A transferable that cannot yield the XQuery flavor is logged and treated as not
          // droppable.
          LogUtil.logStackTrace( XQueryMappingLineView.class.getName(), ufe );
        }
        catch( IOException ioe )
        {
          LogUtil.logStackTrace( XQueryMappingLineView.class.getName(), ioe );
        }
      }
    }
    return false;
  }

  @Override
  public boolean handleDrop( Object dragSource, final TransferHandler.TransferSupport support )
  {
    // Mirrors canDrop, but commits the wrap changes instead of only testing them. Its return value
    // tells the transfer handler whether the drop took effect.
    for( DataFlavor transferFlavor : support.getDataFlavors() )
    {
      if( transferFlavor.equals( XQueryDataFlavor.getInstance() ) )
      {
        TransferHandler.DropLocation loc = support.getDropLocation();
        try
        {
          XQueryTransferData txData = support.getTransferable() == null 
              ? null 
              : (XQueryTransferData)support.getTransferable().getTransferData( XQueryDataFlavor.getInstance() );
          if( loc != null )
          {
            FcMapperLink link = getLinkNearPoint( loc.getDropPoint() );
            // Any other case goes to the tree drop path: no link near the point, or transfer data
            // that is missing or not a function.
            if( link != null && txData != null && txData.isFunction() )
            {
              if( link.getData() instanceof ILink )
              {
                ILink ilink = (ILink)link.getData();
                if( ilink.getStyle() == ILink.Style.MAPPING ||
                    ilink.getStyle() == ILink.Style.TRANSFORM_SUBJECT )
                {
                  List<CodeChange> changes = wrapContentInDroppedFunction( ilink, txData );
                  // Changes are committed only when the model is an XQueryMapperModel, since only
                  // that model has the network editor. Otherwise the method falls through and
                  // returns false.
                  if( changes != null && !changes.isEmpty() &&
                      getMapperModel() instanceof XQueryMapperModel )
                  {
                    ((XQueryMapperModel)getMapperModel()).getNetworkEditor().commitChanges( getGraphicalView().getCommandProcessor(), changes );
                    return true;
                  } 
                }
              }
            }
            else
            {
              // we could not determine a link to drop the function on, so drop it on the target tree
              return handleFunctionDrop( support, getGraphicalView(), txData );
            }
          }
        }
        catch( UnsupportedFlavorException ufe )
        {
          LogUtil.logStackTrace( XQueryMappingLineView.class.getName(), ufe );
        }
        catch( IOException ioe )
        {
          LogUtil.logStackTrace( XQueryMappingLineView.class.getName(), ioe );
        }
      }
    }
    return false;
  }
  
  /**
   * Builds the edits that turn the expression feeding the link's destination into an argument of
   * the dropped function. The dropped function's template is made with one stub argument even when
   * the function needs none. That stub is then replaced by the old content. Example: template f(S)
   * with the stub S at [2,3), and old source {$a/b} stripped to $a/b, gives f($a/b). Returns null
   * when the path is not displayed, when the node supplies no expression, or when no stub is
   * found.
   */
  private List<CodeChange> wrapContentInDroppedFunction( ILink ilink, XQueryTransferData txData )
  {
    Map<INamespaceDecl, CodeChange> nsDecls = new HashMap<INamespaceDecl, CodeChange>();
    TreePath selectionPath = ilink.getDestinationPort().getPath();
    // The link's own path may not be on screen, for example under a collapsed node, so the
    // displayed path is used to find the network node. A null path ends the method with null.
    selectionPath = getGraphicalView().getTargetTreeView().getActualDisplayedPath( selectionPath );
    if( selectionPath != null )
    {
      // get the node associated with the displayed path
      INetwork nw = ((XQueryMapperModel)getGraphicalView().getMapperModel()).getNetwork();
      XQFunctionNetwork xqNw = (XQFunctionNetwork)nw;
      AbstractNwNode node = xqNw.findNodeForTreePath( selectionPath );
      if( node instanceof IExpressionSnippetProvider )
      {
        String oldSrc = ((IExpressionSnippetProvider)node).getExpression();
        String fnTemplate = getFunctionStringFor( txData, node.getContext(), nsDecls, true, getMapperModel().getXQueryModel() );
        // For a special constructor, the content comes from the first child's AST text. For other
        // nodes, the snippet's enclosing braces are stripped so the bare expression can be placed
        // as an argument.
        if( node instanceof SpecialConstructorNode )
          oldSrc = node.getChildren().get( 0 ).getASTWrapperNode().getToAST().getXQuery();
        else
          oldSrc = stripLeadingAndEndingCurlyBraces( oldSrc );
        // findStubInString gives the start and stop offsets of the stub inside the template. A
        // negative start means the template has no stub, and both branches then return null.
        int[] indexLength = AbstractFunctionCall.findStubInString( fnTemplate, node.getContext() );
        int start = indexLength[0];
        int stop = indexLength[1];
        // A transformation container port keeps its content as one argument of the transforming
        // function's call. That argument's text is moved into the new call, and the new call is
        // written back in its place.
        if( ilink.getDestinationPort() instanceof TransformationContainerPort )
        {
          // in this case - the content for the snippet part is held by the
          // transforming function
          INwNode aNode = ilink.getDestinationPort().getNode();
          if( aNode instanceof AbstractFunctionCall.ArgumentNode )
          {
            AbstractFunctionCall.ArgumentNode argNode = (AbstractFunctionCall.ArgumentNode)aNode;
            INwNode tNode = argNode.getParent();
            if( tNode instanceof TransformingFunctionCall )
            {
              TransformingFunctionCall transform = (TransformingFunctionCall)tNode;
              String expression = transform.getExpression();
              // The argument's offsets are found by parsing the transform's expression. If the
              // parse does not give the expected single call shape, the offsets are {0,0}, which
              // makes path empty and inserts the call at the very start.
              int[] loc = findLocationOfArgument( expression, argNode.getArgumentIndex() );
              String path = expression.substring( loc[0], loc[1] );
              if( start >= 0 )
              {
                StringBuilder b = new StringBuilder( fnTemplate );
                b.replace( start, stop, path );
                StringBuilder newExp = new StringBuilder( expression );
                newExp.replace( loc[0], loc[1], b.toString() );
                return transform.setExpression( newExp.toString(), nsDecls );
              }
            }
          }
        }
        else
        {
          if( start >= 0 )
          {
            StringBuilder b = new StringBuilder( fnTemplate );
            b.replace( start, stop, oldSrc );
            String newString = b.toString();
            // A special constructor's content is re-wrapped as name{...}. The name is the local
            // part of the tree type's content name, so the constructor keeps its form around the
            // new call.
            if( node instanceof SpecialConstructorNode )
            {
              // wrap the exist non-transforming content in curly braces
              String name = ((SpecialConstructorNode)node).getTreeType().getContentName().getLocalPart();
              newString = name + "{" + b.toString() + "}";
            }
            return ((IExpressionSnippetProvider)node).setExpression( newString, nsDecls );
          }
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the character span of argument argNum, counted from zero, in a text that must parse to
   * exactly one function call. The parse tree is walked through module, query body and expression
   * list, each of which must have a single child. The call node must have two children, the second
   * holding the arguments. Any other shape, or an index past the last argument, returns {0,0}. The
   * span comes from the first token's start and the last token's end.
   */
  private int[] findLocationOfArgument( String funcCallStr, int argNum )
  {
    int result[] = new int[2];
    TokenArchive tokens = new TokenArchive();
    Reader reader = new StringReader( funcCallStr );
    ICompilerResult parsResult = CompilerSvc.lexAndParse( tokens, new Context(), reader, true, true );
    XQueryAST root = parsResult.getRootNode();
    if( root != null && root.getChildCount() == 1 )
    {
      XQueryAST mainModule = root.getFirstChild();
      if( mainModule != null && mainModule.getChildCount() == 1 )
      {
        XQueryAST queryBody = mainModule.getFirstChild();
        if( queryBody != null && queryBody.getChildCount() == 1 )
        {
          XQueryAST exprList = queryBody.getFirstChild();
          if( exprList != null && exprList.getChildCount() == 1 )
          {
            XQueryAST funcCall = exprList.getFirstChild();
            if( funcCall != null && funcCall.getChildCount() == 2 )
            {
              XQueryAST expListArgs = funcCall.getChild( 1 );
              if( expListArgs != null && expListArgs.getChildCount() > argNum )
              {
                XQueryAST arg =  (XQueryAST)expListArgs.getChild( argNum );
                if( arg != null )
                {
                  TokenArchive.Token token = tokens.getAllTokens().get( arg.getTokenStartIndex() );
                  result[0] = token.getStart();
                  token = tokens.getAllTokens().get( arg.getTokenStopIndex() );
                  result[1] = token.getEnd();
                }
                return result;
              }
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Uses the pointer's current screen position, not the drop location, converted into the target
   * tree's coordinates. The closest tree row is taken, so a point between rows still picks a path.
   * The hover link is cleared first because no line is the target.
   */
  public static boolean canDropFunction( TransferHandler.TransferSupport support, IMapperGraphicalView view, XQueryTransferData txData )
  {
    view.setHoverLink( null );
    FcMapperTreeView targetTree = view.getTargetTreeView();
    Point mousePoint = MouseInfo.getPointerInfo().getLocation();
    SwingUtilities.convertPointFromScreen( mousePoint, targetTree.getTree() );
    TreePath targetPath = targetTree.getTree().getClosestPathForLocation( mousePoint.x, mousePoint.y );
    // Builds the changes only to test them. A non-empty list means the drop is allowed.
    List<CodeChange> changes = wrapContentInDroppedFunctionOnPane( targetPath, txData, view );
    boolean canDrop = changes != null && !changes.isEmpty();
    return canDrop;
  }
  
  /**
   * Finds the target path the same way canDropFunction does, commits the changes, and then selects
   * that path so the edited node is shown. It returns false without changing anything when there
   * are no changes or the model is not an XQueryMapperModel.
   */
  public static boolean handleFunctionDrop( TransferHandler.TransferSupport support, IMapperGraphicalView view, XQueryTransferData txData )
  {
    FcMapperTreeView targetTree = view.getTargetTreeView();
    Point mousePoint = MouseInfo.getPointerInfo().getLocation();
    SwingUtilities.convertPointFromScreen( mousePoint, targetTree.getTree() );
    TreePath targetPath = targetTree.getTree().getClosestPathForLocation( mousePoint.x, mousePoint.y );
    List<CodeChange> changes = wrapContentInDroppedFunctionOnPane( targetPath, txData, view );
    if( changes != null && !changes.isEmpty())
    {
      FcMapperModel fcModel = view.getMapperModel();
      if( fcModel instanceof XQueryMapperModel ) 
      {
        XQueryMapperModel xqMapperModel = (XQueryMapperModel)fcModel;
        xqMapperModel.getNetworkEditor().commitChanges( view.getCommandProcessor(), changes );
        targetTree.getTree().setSelectionPath( targetPath );
        return true;
      }
    }
    return false;
  }
  
  /**
   * Builds the edits that place a call to the dropped function at the tree node on targetPath. The
   * template uses the function's minimum argument count, filled with stub arguments. The
   * function's operator is resolved in the compiled context of the selected function, using its
   * QName and maximum parameter count, to learn whether it returns a complex type. A failed lookup
   * returns null, and so does a path that is not displayed or a node with no expression.
   */
  public static List<CodeChange> wrapContentInDroppedFunctionOnPane( TreePath targetPath, XQueryTransferData txData, IMapperGraphicalView view )
  {
    Map<INamespaceDecl, CodeChange> nsDecls = new HashMap<INamespaceDecl, CodeChange>();
    targetPath = view.getTargetTreeView().getActualDisplayedPath( targetPath );
    if( targetPath != null )
    {
      // get node associated with the displayed path
      INetwork nw = ((XQueryMapperModel)view.getMapperModel()).getNetwork();
      XQFunctionNetwork xqNw = (XQFunctionNetwork)nw;
      AbstractNwNode node = xqNw.findNodeForTreePath( targetPath );
      if( node instanceof IExpressionSnippetProvider )
      {
        // look up the dropped function's operator in the compiled context
        // of the selected function
        IXQueryFunction xqFunc = ((XQueryMapperView)view).getSelectedXQFunction();
        Context ctx = xqFunc.getModel().getContextAfterCompile();
        QName funcQName  = txData.getFunctionName();
        QNameToken opName = Basic_QNameToken.create(funcQName.getLocalPart(),
                                                    funcQName.getNamespaceURI(),
                                                    funcQName.getPrefix(),
                                                    null);
        Operator op;

        try
        {
          op = ctx.getOperatorManager().getOperator(opName, txData.getMaxParamCount());
        }
        catch (XQueryException e)
        {
          return null;
        }

        boolean userFuncReturnComplex = op.getReturnType().effectiveType().isComplex();
        String fnTemplate = getFunctionStringFor( txData, node.getContext(), nsDecls, false, view.getMapperModel().getXQueryModel() );
        // In overwrite mode, a direct element constructor is replaced as a whole by the call, but
        // only when the function returns a complex type. Otherwise the call goes through the
        // node's own setExpression like any other node.
        if( view.getMappingMode() == MappingMode.OVERWRITE && 
            node.getNodeType() == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR &&
              userFuncReturnComplex )
        {
          // if we are attempting to perform a drop on a direct element constructor
          // then just replace the content of the Direct element constructor with
          // the dropped function - as long as the function return a complex type
          XQueryAST ast = node.getASTWrapperNode().getToAST();
          if(ast.getParent().getType() != 296)
          {
            // wrap the stub with curly braces if the stub was not already
            // inside dir elem content
            fnTemplate = "{" + fnTemplate + "}";
          }
          // The replaced span starts at the first token of the constructor's AST and runs for the
          // length of its XQuery text. Example: a constructor at offset 40 whose text is 25
          // characters long becomes one change covering [40,65).
          int start = ast.getTokenAt( ast.getTokenStartIndex()).getStartIndex();
          int end = start + ast.getXQuery().length();
          CodeChange change = new CodeChange( start, end, fnTemplate );
          List<CodeChange> changes = new ArrayList<CodeChange>(1);
          changes.add( change ); 
          return changes;
        }
        if( node instanceof SpecialConstructorNode )
        {
          // wrap the exist non-transforming content in curly braces
          String name = ((SpecialConstructorNode)node).getTreeType().getContentName().getLocalPart();
          fnTemplate = name + "{" + fnTemplate + "}";
        }
        return ((IExpressionSnippetProvider)node).setExpression( fnTemplate, nsDecls );
      }
    }
    return null;
  }
  
  /**
   * Builds the call text as the QName, written for the given context, followed by a parenthesized
   * list of error stubs. Example: a minimum of two parameters gives name(S, S). When the drop is
   * on a line and the function can take arguments but needs none, one stub is added so that there
   * is a place for the line's content. Null data gives an empty string. Either way, the context's
   * user namespace declarations are added to nsDecls for the caller's edit.
   */
  public static String getFunctionStringFor( XQueryTransferData data, UserNsXdbcContext xdbcCtxt, Map<INamespaceDecl, CodeChange> nsDecls, boolean isDropOnLine, IXQueryModel xqModel )
  {
    StringBuilder buffer = new StringBuilder( "" );
    if( data != null )
    {
      QName qName = data.getFunctionName();
      buffer.append( QNameUtil.qNameToString( qName, xdbcCtxt ) );
      buffer.append( "(" );
      int nParams = data.getMinParamCount();
      if( isDropOnLine && nParams == 0 &&
          data.getMaxParamCount() > 0 )
      {
        // add an error stub so that the user can perform an easy drop
        // operation with the mapping line moving the mapping line inside
        nParams = 1;
      }
      for( int n=0; n<nParams; n++ )
      {
        if( n > 0 )
        {
          buffer.append( ", " );
        }
        String stub = AbstractFunctionCall.fnErrStubText( xdbcCtxt );
        buffer.append( stub );
      }
      buffer.append( ")" );
    }
    nsDecls.putAll( UserNsXdbcContext.getUserNsDeclsMap( xdbcCtxt.getUsersNamespaces(), xqModel ) );
    return buffer.toString();
  }
  
  /**
   * Removes one leading run of opening braces and one trailing run of closing braces, along with
   * their surrounding whitespace. Example: {{x}} matches with group 1 ending at 2 and group 3
   * starting at 3, which yields x. The end is cut first so that the front offset stays valid. A
   * text without leading braces has group 1 unset (-1), so only the end is trimmed. A text not
   * ending in a closing brace is returned unchanged.
   */
  public static String stripLeadingAndEndingCurlyBraces( String text )
  {
    Matcher match = CURLY_BRACE.matcher( text );
    if( match.find() )
    {
      int openBraceEnd = match.end( 1 );
      int closeBraceStart = match.start( 3 );
      if( closeBraceStart >= 0 && closeBraceStart <= text.length() )
      {
        text = text.substring( 0, closeBraceStart );
      }
      if( openBraceEnd >= 0 && openBraceEnd <= text.length() )
      {
        text = text.substring( openBraceEnd );
      }
    }
    return text;
  }
}
