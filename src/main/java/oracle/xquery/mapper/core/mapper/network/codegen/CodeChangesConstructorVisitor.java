/*
 * Walks a network of mapper nodes from the root downward and turns each node's mutation status
 * into a list of CodeChange edits against the original XQuery text. An edit is either a zero-width
 * insertion of new text or a range with null text that deletes that range. Each visit method
 * switches on the status. ORIGINAL nodes are walked only to place the shared cursor
 * mInsertPosition. ADDED nodes emit text at that cursor, and DELETED nodes remove text that ends
 * at the node's end. visitChild and visitChildren save and restore the indent and layout flags
 * around each descent, adding 4 spaces of indentation when asked, so every visit method reads its
 * layout from whichever parent called it.
 */
package oracle.xquery.mapper.core.mapper.network.codegen;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.AnnotatedXQueryAST;
import oracle.xquery.mapper.core.mapper.network.impl.AbstractDownwardVisitor;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode;
import oracle.xquery.mapper.core.mapper.network.nodes.AttributeListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.CompElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirAttributeConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.DirElementConstructorNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.network.nodes.EmptyNode;
import oracle.xquery.mapper.core.mapper.network.nodes.EnclosedExpressionNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ExpressionListNode;
import oracle.xquery.mapper.core.mapper.network.nodes.FlworNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ForLetExpr;
import oracle.xquery.mapper.core.mapper.network.nodes.IfThenElseNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ObscuredFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.RelativePathExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.ValidateExprNode;
import oracle.xquery.mapper.core.mapper.network.nodes.VarRefNode;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.DirElementConstructorEditor;

/**
 * Produces the edits through prepareCodeChangesFor. The field state is per walk and is never
 * reset, so one instance should serve one root.
 */
public class CodeChangesConstructorVisitor extends AbstractDownwardVisitor
{
    /**
     * How an ADDED node starts its text, as resolved by getStartIndent: nothing, the current
     * indent only, or a line break followed by the current indent.
     */
    public static enum IndentKind { NO_INDENT, INDENT_ONLY, LB_PLUS_INDENT };

    
    /**
     * Edits in the order they were produced. Successive pieces of one ADDED node, such as
     * "fn:data(", its children and ")", all target the same offset, so their order here is the
     * order of the resulting text. The list is never cleared, so a second prepareCodeChangesFor
     * call on the same instance returns the earlier edits as well.
     */
    private ArrayList <CodeChange> mCodeChanges = new ArrayList <CodeChange> ();
    /**
     * Offset in the original text where new text is inserted. It stays -1 until some ORIGINAL
     * visit sets it, and appendNewXQueryTextToCurrentPosition throws IllegalStateException while
     * it is negative. ADDED visits never move it, so they rely on the position their parent chose.
     */
    private int mInsertPosition = -1;
    /**
     * Mirrors the needIndentChildren argument of the innermost visitChild or visitChildren call
     * and is restored when that call returns.
     */
    private boolean mNeedIndentChildren = false;
    /**
     * Read by the ADDED attribute case to put a new attribute on its own line rather than after a
     * space. visitChildren forces it to false for the children it visits.
     */
    private boolean mGenMultilineList = false;
    /**
     * Start-of-text layout that the parent chose for the child being visited, consumed through
     * getStartIndent.
     */
    private IndentKind mIndentKind = IndentKind.NO_INDENT;

    /**
     * Starts at the width of the whitespace before the root's text and grows by 4 for each
     * indenting descent. For example, a root indented 8 gives 12 for indented children and 16 for
     * indented grandchildren.
     */
    private int mTotalIndentSize = 0;
    /**
     * Spaces string kept equal in length to mTotalIndentSize whenever that size changes.
     */
    private String mTotalIndent = "";
    
    
    /**
     * Runs the whole walk from root and returns the accumulated edit list itself, not a copy.
     */
    public ArrayList <CodeChange> prepareCodeChangesFor (AbstractNwNode root)
    {
        // Precondition, checked only when assertions are enabled: the root passed in is not itself
        // mutated.
        assert (!root.isMutated());
        
        // Bases the indentation on the whitespace that precedes the root's text, so generated line
        // breaks line up with the surrounding code.
        mTotalIndentSize = EditorUtility.getLeadingWhiteSpaceLength(root.getASTWrapperNode().getToAST());
        mTotalIndent = CommonUtils.spaces(mTotalIndentSize);
        root.accept(this);
                
        return mCodeChanges;
    }


    /**
     * Resolves mIndentKind against the current indent. With a 4-space indent, LB_PLUS_INDENT
     * yields a newline followed by four spaces, INDENT_ONLY yields the four spaces, and NO_INDENT
     * yields "".
     */
    private String getStartIndent()
    {
        switch (mIndentKind)
        {
        case INDENT_ONLY:
            return mTotalIndent;
            
        case LB_PLUS_INDENT:
            return "\n" + mTotalIndent;
            
        default:
            return "";
        }
    }


    // ----------------------------------------------------------------

    
    @Override
    public void visit(VarRefNode node) 
    {
        // ORIGINAL descends without extra indent, and ADDED inserts the node's expression text at
        // the cursor. DELETED removes text from the cursor, not from the node's start, up to the
        // node's end, so anything between the previous position and the node goes too. For
        // example, cursor 40 and end 55 record (40, 55, delete) and move the cursor to 55.
        switch (node.getMutationStatus())
        {
         case ORIGINAL:
             visitChildren(node, false);
             break;
            
         case ADDED:
        	 appendNewXQueryTextToCurrentPosition(node.getExpression());
             break;
             
         case DELETED:
        	 int endPosition = node.getASTWrapperNode().getEnd();
        	 deleteTextFragment(mInsertPosition, endPosition);
             mInsertPosition = endPosition;
             break;
        }
    }

    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(RelativePathExprNode node) 
    {
        // Same three-way handling as the variable-reference case: descend, insert the expression
        // text, or delete from the cursor to the end.
        switch (node.getMutationStatus())
        {
         case ORIGINAL:
             visitChildren(node, false);
             break;
            
         case ADDED:
        	 appendNewXQueryTextToCurrentPosition(node.getExpression());
             break;
             
         case DELETED:
        	 int endPosition = node.getASTWrapperNode().getEnd();
        	 deleteTextFragment(mInsertPosition, endPosition);
             mInsertPosition = endPosition;
             break;
        }
    }

    
    // ----------------------------------------------------------------

    
    public void visit(ObscuredFunctionCall node)
    {
        // Only ORIGINAL and ADDED are handled here, so a DELETED call of this kind records
        // nothing.
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
            visitChildren(node, false);
            break;
            
        case ADDED:
        {
        	// An ADDED call is rendered as fn:data over its children. For example, children a and
        	// b produce "fn:data(" a ", " b ")", all at one offset.
        	appendNewXQueryTextToCurrentPosition("fn:data(");
            	
            boolean isFirst = true;
            for (AbstractNwNode child: getChildren(node))
               {
                if (isFirst)
                    isFirst = false;
                else
                	appendNewXQueryTextToCurrentPosition(", ");

               // ---
                visitChild(node, child, false, false, IndentKind.NO_INDENT);
               }

        	appendNewXQueryTextToCurrentPosition(")");
            break;
        }
            
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(ValidateExprNode node) 
    {
        // For an annotated target AST, the status switch is bypassed. The cursor goes to the start
        // of the first DELETED or CHANGED child, and then every child is visited with indentation.
        // If no child qualifies, the cursor keeps whatever value it had on entry.
        if (node.getASTWrapperNode().getToAST() instanceof AnnotatedXQueryAST)
        {
        	// Start inserting at the first deleted or changed child
        	for (AbstractNwNode child: node.getChildren())
        	{
        		switch (child.getMutationStatus())
        		{
        		case DELETED:
        		case CHANGED:
                    mInsertPosition = child.getASTWrapperNode().getStart();
                    break;
                    
                default:
                    continue;
        		}
        		
        		// Reached only after a DELETED or CHANGED child set the cursor; the default
        		// branch's continue skips this, so the search ends at the first match.
        		break;
        	}
        	
        	for (AbstractNwNode child: node.getChildren())
        	{
        		visitChild(node, child, true, false, IndentKind.NO_INDENT);
        	}
        	
        	return;
        }
    	

        //---

        switch (node.getMutationStatus())
        {
        // Only an ORIGINAL node is handled on this path; other statuses record nothing.
        case ORIGINAL:
        {
        	// 1. Find out whether any childs are added and replacers exist 
            AbstractNwNode addedNode = null;
            // Only the first ADDED child is taken as the replacement; later ADDED children are
            // ignored on this path.
            for (AbstractNwNode child: node.getChildren())
            {
                if (child.getMutationStatus() == AbstractNwNode.MutationStatus.ADDED)
                {
                    addedNode = child;
                    break;
                }

            }

            // ---
            XQueryToken token = ASTUtil.findFirstToken(node.getASTWrapperNode().getToAST(), 106);
            mInsertPosition = token.getStopIndex() + 1;
            // The replaced node is visited before its replacement, so whatever it records, such as
            // a deletion that advances the cursor, precedes the new node's insertion. Both go on a
            // new, further indented line.
            if (addedNode != null)
            {
                AbstractNwNode newChildNode = addedNode;
                AbstractNwNode oldChildNode = newChildNode.getReplacedNode();
                    
                visitChild(node, oldChildNode, true, false, IndentKind.LB_PLUS_INDENT);
                visitChild(node, newChildNode, true, false, IndentKind.LB_PLUS_INDENT);
            }
            else
                visitChildren(node, true); // Process existing arguments too
            
            break;
        }
            
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(EnclosedExpressionNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
        {
            // The cursor starts just after the first token of type 106. Children are visited
            // indented, and then the cursor is moved to the node's end so that later siblings
            // insert after the whole enclosed expression.
            XQueryToken token = ASTUtil.findFirstToken(node.getASTWrapperNode().getToAST(), 106);
            mInsertPosition = token.getStopIndex() + 1;
            visitChildren(node, true);
            mInsertPosition = node.getASTWrapperNode().getEnd();
            
            break;
        }
            
        case ADDED:
            // IsMultilineCheckVisitor decides the layout. When the result is multiline, each brace
            // gets its own line at the current indent, while the children are visited without
            // extra indent.
            boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);
           
            if (genMultiline)
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "{");
            else
            	appendNewXQueryTextToCurrentPosition("{");
            visitChildren(node, false);
            
            if (genMultiline)
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "}");
            else
            	appendNewXQueryTextToCurrentPosition("}");
            break;
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(ExpressionListNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
        {
            // 1. Process replacers, additions, deletions
            ExprListMutationProcessor.TripleNeighbors prevNeighbors = null;
            
            // Splits the list into neighbour triples. Each triple carries a previous item, a next
            // item, a border offset between them and the items added at that border.
            ArrayList<ExprListMutationProcessor.TripleNeighbors> neighborsList = 
            	ExprListMutationProcessor.constructTripleNeighbours(node);

            // 2. Calculate corrections for a problematic case
            ExprListMutationProcessor.LastCommaCorrection lastCommaCorrection = 
            	ExprListMutationProcessor.calculateLastCommaCorrection(neighborsList);
            
            // 3. Process the triples
            for (int index = 0; index < neighborsList.size(); index++)
            {
                ExprListMutationProcessor.TripleNeighbors neighbors = neighborsList.get(index);
                // Only items added in the last triple may skip the trailing comma; items added
                // anywhere else are always followed by ", ".
                boolean isLastListItem = index == (neighborsList.size() - 1);

                // 3.1 Create added items
                for (AbstractNwNode addedNode: neighbors.getAdded())
                {
                    // Every added item in a triple goes at that triple's border, on a new indented
                    // line, so several items added at one border appear in iteration order.
                    mInsertPosition = neighbors.getBorderPosition();
                    visitChild(node, addedNode, false, false, IndentKind.LB_PLUS_INDENT);
                    if (isLastListItem)
                    {
                        if (lastCommaCorrection.excludeCommaAfterAdded != addedNode)
                        {
                        	appendNewXQueryTextToCurrentPosition(", ");
                        }
                    }
                    else
                    {
                    	appendNewXQueryTextToCurrentPosition(", ");
                    }
                }
                
                // ---
                if (prevNeighbors == null)
                {
                    // For the first triple, a deleted first item is removed from the insertion
                    // position found after the parent's first character up to the first border,
                    // which takes its separator with it.
                    if (neighbors.getPrev().getMutationStatus() == AbstractNwNode.MutationStatus.DELETED)
                    {
                        int afterOpenBracePosition = node.getParent().getASTWrapperNode().getStart() + 1;
                        int leftBorder = EditorUtility.findInsertionPositonBefore(
                            afterOpenBracePosition, neighbors.getPrev().getASTWrapperNode().getToAST());
                        deleteTextFragment(leftBorder, neighbors.getBorderPosition());
                    }
                }
                else
                {
                    // For later triples, a deleted item is removed from the previous border to
                    // this border, so the item and one separator go together.
                    if (neighbors.getPrev().getMutationStatus() == AbstractNwNode.MutationStatus.DELETED)
                        deleteTextFragment(prevNeighbors.getBorderPosition(), neighbors.getBorderPosition());
                }
                
                prevNeighbors = neighbors;
            }
            
            // Process deleting the last node
            if (prevNeighbors != null)
            {
                // The item after the last border is handled here. If it is deleted, the text from
                // the last border up to the insertion position before the parent's closing token
                // is removed. An empty triple list skips this step.
                if (prevNeighbors.getNext().getMutationStatus() == AbstractNwNode.MutationStatus.DELETED)
                {
                        int beforeCloseBraceTokenIndex = node.getParent().getASTWrapperNode().getEndTokenIndex();
                        int rightBorder = EditorUtility.findInsertionPositonAfter(
                            prevNeighbors.getNext().getASTWrapperNode().getToAST(), beforeCloseBraceTokenIndex);
                        deleteTextFragment(prevNeighbors.getBorderPosition(), rightBorder);
                }
            }
            
            // 4. Apply corrections for a problematic case
            if (lastCommaCorrection.addCommaAfterOriginal != null)
            {
                XQueryAST astNode = lastCommaCorrection.addCommaAfterOriginal
                	.getASTWrapperNode().getToAST();
                // findCommaAfter2 returns a negative value when no comma follows. In that case ",
                // " is inserted at the node's end. These edits go straight into the list and do
                // not move or depend on the cursor.
                int commaPosition = EditorUtility.findCommaAfter2(astNode);
                if (commaPosition < 0)
                {
                    int insertCommaHere = ASTUtil.getEnd(astNode);
                    CodeChange newCC = new CodeChange(insertCommaHere, insertCommaHere, ", ");
                    mCodeChanges.add(newCC);
                }
            }

            if (lastCommaCorrection.removeCommaAfterOriginal != null)
            {
                XQueryAST astNode = lastCommaCorrection.removeCommaAfterOriginal
                	.getASTWrapperNode().getToAST();
                int commaPosition = EditorUtility.findCommaAfter2(astNode);
                // Removes exactly one character, the comma, when one is found after the node.
                if (commaPosition >= 0)
                {
                    CodeChange newCC = new CodeChange(commaPosition, commaPosition + 1, null);
                    mCodeChanges.add(newCC);
                }
            }
            
            break;
        }
            
        case ADDED:
        	// An ADDED list lays out its items one after another. The first item starts on a new
        	// indented line. In multiline mode each later item follows ",\n" and then gets just
        	// the indent from INDENT_ONLY, giving one item per line. Otherwise the separator is ",
        	// ".
        	boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);

            boolean isFirst = true;
            for (AbstractNwNode child: getChildren(node))
            {
                if (isFirst)
                {
                  visitChild(node, child, genMultiline, genMultiline, IndentKind.LB_PLUS_INDENT);
                  isFirst = false;
                }
                else
                {
                    if (genMultiline)
                    	appendNewXQueryTextToCurrentPosition(",\n");
                    else
                    	appendNewXQueryTextToCurrentPosition(", ");

                    // ---
                    visitChild(node, child, genMultiline, false, IndentKind.INDENT_ONLY);
                }
            }
           
            break;
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(IfThenElseNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
            // 1. Visit the children replacers, adders, originals
            if (node.getConditionNode().getMutationStatus() == AbstractNwNode.MutationStatus.ADDED)
            {
                // Each branch is touched only when its current node is ADDED. That node's replaced
                // node is visited first, at the replaced node's start, and then the new node is
                // emitted there.
                AbstractNwNode newConditionNode = node.getConditionNode();
                AbstractNwNode oldConditionNode = newConditionNode.getReplacedNode();
                mInsertPosition = oldConditionNode.getASTWrapperNode().getStart();
                visitChild(node, oldConditionNode, false, false, IndentKind.NO_INDENT);
                visitChild(node, newConditionNode, false, false, IndentKind.NO_INDENT);
            }

            // ---
            AbstractNwNode newThenNode = node.getThenNode();
            if (newThenNode.getMutationStatus() == AbstractNwNode.MutationStatus.ADDED)
            {
            	// Then and else branches are indented, and when the replacement is multiline they
            	// start on a new line. Only the then branch passes the multiline flag on as
            	// genMultilineList.
            	boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(newThenNode);
            	IndentKind iKind = genMultiline ? IndentKind.LB_PLUS_INDENT : IndentKind.NO_INDENT;
            	
                AbstractNwNode oldThenNode = newThenNode.getReplacedNode();
                mInsertPosition = oldThenNode.getASTWrapperNode().getStart();
                visitChild(node, oldThenNode, true, genMultiline, iKind);
                visitChild(node, newThenNode, true, genMultiline, iKind);
            }

            // ---
            AbstractNwNode newElseNode = node.getElseNode();
            if (newElseNode.getMutationStatus() == AbstractNwNode.MutationStatus.ADDED)
            {
            	boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(newElseNode);
            	IndentKind iKind = genMultiline ? IndentKind.LB_PLUS_INDENT : IndentKind.NO_INDENT;
            	
                AbstractNwNode oldElseNode = newElseNode.getReplacedNode();
                mInsertPosition = oldElseNode.getASTWrapperNode().getStart();
                visitChild(node, oldElseNode, true, false, iKind);
                visitChild(node, newElseNode, true, false, iKind);
            }
            
            break;
            
        case ADDED:
        	// An ADDED conditional is emitted in full. With a 4-space indent and an empty else,
        	// the text is "if (" cond ")\n    then " x "\n    else ()". A null or EmptyNode branch
        	// becomes "()".
        	appendNewXQueryTextToCurrentPosition(getStartIndent() + "if (");

            visitChild(node, node.getConditionNode(), false, false, IndentKind.NO_INDENT);

            // ---
            AbstractNwNode thenNode = node.getThenNode();
            if ((thenNode != null) && !(thenNode instanceof EmptyNode))
            {
            	appendNewXQueryTextToCurrentPosition(")\n" + mTotalIndent + "then ");
                
                boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(thenNode);
                if (genMultiline)
                	visitChild(node, thenNode, true, genMultiline, IndentKind.LB_PLUS_INDENT);
                else
                	visitChild(node, thenNode, true, genMultiline, IndentKind.NO_INDENT);
            }
            else
            	// Empty then
            	appendNewXQueryTextToCurrentPosition(")\n" + mTotalIndent + "then ()");

            
            // ---
            AbstractNwNode elseNode = node.getElseNode();
            if ((elseNode != null) && !(elseNode instanceof EmptyNode))
            {
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "else ");
            	
                boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(elseNode);
                if (genMultiline)
                	visitChild(node, node.getElseNode(), true, genMultiline, IndentKind.LB_PLUS_INDENT);
                else
                	visitChild(node, node.getElseNode(), true, genMultiline, IndentKind.NO_INDENT);
            }
            else
            	// Empty else
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "else ()");
            
            break;
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(FlworNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
            // 1. Visit the children replacers, adders, originals
            mInsertPosition = node.getASTWrapperNode().getStart();
            for (AbstractNwNode child: node.getChildren())
            {
                switch (child.getNodeType())
                {
                case FOR_LET_CLAUSE:
                case WHERE:
                case ORDERBY:
                case GROUPBY:
                    visitChild(node, child, false, false, IndentKind.NO_INDENT);
                    break;
                    
                default:
                    break;
                }
            }
            
            // ---
            if (node.getReturnBodyNode().getMutationStatus() == AbstractNwNode.MutationStatus.ADDED)
            {
                AbstractNwNode newReturnBodyNode = node.getReturnBodyNode();
                AbstractNwNode oldReturnBodyNode = newReturnBodyNode.getReplacedNode();
                mInsertPosition = oldReturnBodyNode.getASTWrapperNode().getStart();
                visitChild(node, oldReturnBodyNode, true, false, IndentKind.NO_INDENT);
                visitChild(node, newReturnBodyNode, true, false, IndentKind.NO_INDENT);
            }
            
            break;
            
        case ADDED:
            // Each clause of an ADDED FLWOR starts on its own indented line. Then a "return " line
            // follows, and the body is visited with LB_PLUS_INDENT, so an ADDED constructor there
            // begins on a further line.
            for (AbstractNwNode child: node.getChildren())
            {
                switch (child.getNodeType())
                {
                case FOR_LET_CLAUSE:
                case WHERE:
                case ORDERBY:
                case GROUPBY:
                    visitChild(node, child, false, false, IndentKind.LB_PLUS_INDENT);
                    break;
                }
            }
            
            appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "return ");
            
            // Returned value
            visitChild(node, node.getReturnBodyNode(), false, false, IndentKind.LB_PLUS_INDENT);

            break;
        }
    }
    
    
    // ----------------------------------------------------------------
    
    
    @Override
    public void visit(ForLetExpr node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
            // 1. Visit the children replacers, adders, originals
            List<XQueryASTWrapperNode> children = node.getASTWrapperNode().getChildren();
            XQueryASTWrapperNode lastChild = children.get(children.size() - 1);
            mInsertPosition = lastChild.getStart();
            visitChild(node, node.getRHSExprNode(), false, false, IndentKind.NO_INDENT);

            break;
            
        case ADDED:
        	// The name is rendered through QNameUtil in the node's context and always emitted with
        	// the "for $name in " form, followed by the right-hand expression.
        	QName varQName = node.getVariableName();
        	String varName = QNameUtil.qNameToString(varQName, node.getContext());

        	appendNewXQueryTextToCurrentPosition(getStartIndent() + "for $" + varName + " in ");

        	visitChild(node, node.getRHSExprNode(), false, false, IndentKind.NO_INDENT);
            break;
        }
    }
    
    
    // ----------------------------------------------------------------

    @Override
    public void visit(DirElementConstructorNode node) 
    {
        switch (node.getMutationStatus())
        {
         case ORIGINAL:
         {
             // 0. Obtain the nodes
             DirElementConstructorEditor editor = node.getEditor();
             // An end content index below the start index marks an element with no content
             // section, such as <a/>.
             int contentStartToken = editor.getTokenIndexOfStartContent();
             int contentEndToken = editor.getTokenIndexOfEndContent();
             boolean isSingleTagElement = contentEndToken < contentStartToken;

             XQueryToken endTokenOfStartTag = editor.getEndTokenOfStartTag();
             
             // 1. Visit the start tag
             mInsertPosition = endTokenOfStartTag.getStartIndex();
            
             boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);

             for (AbstractNwNode child: node.getChildren())
             {
                 if (child instanceof AttributeListNode)
                     visitChild(node, child, false, false, IndentKind.NO_INDENT);
             }
            
             // ---
             int nestedContentCounter = 0;
             // Counts the non-attribute children; with zero, the content is left alone and the
             // cursor jumps to the element's end.
             for (AbstractNwNode child: node.getChildren())
             {
                 if (child instanceof AttributeListNode)
                     continue;
                 nestedContentCounter++;
             }
            
             // 2. Visit the content, if is not empty
             if (nestedContentCounter > 0)
             {
                 // A single-tag element that gains content has its closing token replaced by ">",
                 // and a matching end tag is generated after the children.
                 if (isSingleTagElement)
                 {
                	 // Replace ">". Single-tag element (with no nested content) is unfolded here
                     CodeChange replaceStartTagBracket = new CodeChange(endTokenOfStartTag.getStartIndex(), 
                         endTokenOfStartTag.getStopIndex() + 1, ">");
                     mCodeChanges.add(replaceStartTagBracket);
                 }
                
                 mInsertPosition = endTokenOfStartTag.getStopIndex() + 1;
                
                 for (AbstractNwNode child: node.getChildren())
                 {
                     if (child instanceof AttributeListNode)
                         continue;
                     
                     visitChild(node, child, true, false, IndentKind.LB_PLUS_INDENT);
                 }
                
                 // ---
                 if (isSingleTagElement)
                 {
                	 // Unfolded single-tag element. Generate new end tag
                     StringBuilder sb = new StringBuilder();
                     // In multiline mode the generated end tag goes on its own line. For example,
                     // <a/> at indent 4 with one added child becomes <a> child </a>, the child at
                     // indent 8 and "</a>" after "\n    ".
                     if (genMultiline)
                     {
                         sb.append("\n").append(mTotalIndent);
                     }

                     // ---
                     sb.append("</");
                     QName qName = node.getName();
                     
                     sb.append(QNameUtil.qNameToString(qName, node.getContext()));
                     sb.append(">");
                	 appendNewXQueryTextToCurrentPosition(sb.toString());
                 }
                 else
                 {
                	 // An existing end tag is kept, and the cursor moves past it so later sibling
                	 // insertions follow the element.
                	 mInsertPosition = node.getASTWrapperNode().getEnd();
                 }
             }
             else
                 mInsertPosition = node.getASTWrapperNode().getEnd();
            
             break;
         }
            
         case ADDED:
         {
        	 QName qName = node.getName();
        	 String elemName = QNameUtil.qNameToString(qName, node.getContext());
        	 
             // An ADDED element is emitted as "<name", its attributes, ">", the content and the
             // end tag, all at the parent's cursor.
             appendNewXQueryTextToCurrentPosition(getStartIndent() + "<" + elemName);

             for (AbstractNwNode child: node.getChildren())
             {
                 if (child instanceof AttributeListNode)
                     visitChild(node, child, false, false, IndentKind.NO_INDENT);
             }

             // ---
             appendNewXQueryTextToCurrentPosition(">");

             boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);
             if (genMultiline)
             {
                boolean isFirst = true;
                for (AbstractNwNode child: getChildren(node))
                {
                    if (child instanceof AttributeListNode)
                        continue;
                    
                    visitChild(node, child, true, genMultiline, IndentKind.LB_PLUS_INDENT);
                    if (isFirst)
                        isFirst = false;
                }
                
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent + "</" + elemName + ">");
             }
             else
             {
                for (AbstractNwNode child: getChildren(node))
                {
                    if (child instanceof AttributeListNode)
                        continue;

                    visitChild(node, child, false, false, IndentKind.NO_INDENT);
                }
                appendNewXQueryTextToCurrentPosition("</" + elemName + ">");
             }

             break;
         }
         
         case DELETED:
        	 // Deletion runs from the cursor to the element's end, and the cursor then moves past
        	 // the deleted text.
        	 int endPosition = node.getASTWrapperNode().getEnd();
        	 deleteTextFragment(mInsertPosition, endPosition);
             mInsertPosition = endPosition;
             
             break;
        }
    }
    
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(CompElementConstructorNode node) 
    {
        // Always descends without extra indent, whatever the mutation status.
        visitChildren(node, false);
    }
        
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(AttributeListNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
        {
            mInsertPosition = node.getASTWrapperNode().getStart();
           
            boolean isFirst = true;
            boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);
            for (AbstractNwNode child: getChildren(node))
            {
                visitChild(node, child, genMultiline, genMultiline, IndentKind.NO_INDENT);
                if (isFirst)
                    isFirst = false;
            }
            
            break;
        }
        
        case ADDED:
        {
            boolean isFirst = true;
            
            // Same as ORIGINAL but without moving the cursor. The attributes of an ADDED element
            // therefore go to the offset where "<name" was inserted, after it.
            boolean genMultiline = new IsMultilineCheckVisitor().isMultiline(node);
            for (AbstractNwNode child: getChildren(node))
            {
                visitChild(node, child, genMultiline, genMultiline, IndentKind.NO_INDENT);
                if (isFirst)
                    isFirst = false;
            }
            
            break;
        }
        
        case DELETED:
        {
            // The whole list span is deleted, and the cursor is left at the list's start, not its
            // end.
            mInsertPosition = node.getASTWrapperNode().getStart();
            int endPosition = node.getASTWrapperNode().getEnd();
            deleteTextFragment(mInsertPosition, endPosition);
            break;
        }
        }
    }

    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(DirAttributeConstructorNode node) 
    {
        switch (node.getMutationStatus())
        {
         case ORIGINAL:
            // After descending, the cursor is moved to the attribute's end so that a following
            // ADDED attribute is inserted after it.
            visitChildren(node, false);
            mInsertPosition = node.getASTWrapperNode().getEnd();
            break;
            
         case ADDED:
            // The separator depends on the multiline flag set by the enclosing attribute list. An
            // attribute id with child $x yields ' id="{$x}"' inline, or a newline followed by the
            // indent and id="{$x}".
            if (mGenMultilineList)
            	appendNewXQueryTextToCurrentPosition("\n" + mTotalIndent);
            else
            	appendNewXQueryTextToCurrentPosition(" ");

            // ---
            StringBuilder sb = new StringBuilder();
            QName qName = node.getName();
            sb.append(QNameUtil.qNameToString(qName, node.getContext()));
            
            sb.append("=\"{");
            appendNewXQueryTextToCurrentPosition(sb.toString());

            // ---
            visitChildren(node, false);
            appendNewXQueryTextToCurrentPosition("}\"");
            break;
         
         case DELETED:
        	 // Deletes from the cursor to the attribute's end but leaves the cursor where it was.
        	 int endPosition = node.getASTWrapperNode().getEnd();
        	 deleteTextFragment(mInsertPosition, endPosition);
             break;
        }
    }
   
    
    // ----------------------------------------------------------------

    
    @Override
    public void visit(CompAttributeConstructorNode node) 
    {
        switch (node.getMutationStatus())
        {
        case ORIGINAL:
            visitChildren(node, false);
            break;
            
        case ADDED:
            QName qName = node.getName();
            String attrName = QNameUtil.qNameToString(qName, node.getContext());
            // Emitted as "attribute name {" children "}", preceded by the start indent that the
            // parent chose.
            appendNewXQueryTextToCurrentPosition(getStartIndent() + "attribute " + attrName + " {");
            visitChildren(node, false);
            appendNewXQueryTextToCurrentPosition("}");
            break;
        
        case DELETED:
            // Deletion runs from the cursor to the node's end, and the cursor is not advanced.
            int endPosition = node.getASTWrapperNode().getEnd();
            deleteTextFragment(mInsertPosition, endPosition);
            break;
        }
    }


    // ----------------------------------------------------------------

    
    protected void visitChildren(AbstractNwNode parent, boolean needIndentChildren)
    {
        // Saves the flags so that they can be restored in finally; without this, one child's
        // layout would leak into its siblings and the parent.
        boolean oldNeedIndentChildren = mNeedIndentChildren;
        boolean oldGenMultilineList = mGenMultilineList;
        IndentKind oldIndentKind = mIndentKind;

        // All children start from neutral layout: no multiline list and no start indent,
        // regardless of what the parent was given.
        mGenMultilineList = false;
        mIndentKind = IndentKind.NO_INDENT;
        mNeedIndentChildren = needIndentChildren;
        
        if (needIndentChildren)
        {
            // Indentation is raised for the whole child walk and lowered again in finally, even if
            // a visit throws, so the indent never drifts.
            mTotalIndentSize += 4;
            mTotalIndent = CommonUtils.spaces(mTotalIndentSize);
        }
        
        try {
            super.visitChildren(parent);
        } finally {
            if (needIndentChildren)
            {
                mTotalIndentSize -= 4;
                mTotalIndent = CommonUtils.spaces(mTotalIndentSize);
            }
        
            mNeedIndentChildren = oldNeedIndentChildren;
            mGenMultilineList = oldGenMultilineList;
            mIndentKind = oldIndentKind;
        }
    }

    
    // ----------------------------------------------------------------

    
    public void visitChild(AbstractNwNode parent, AbstractNwNode child, 
            boolean needIndentChildren, boolean genMultilineList, IndentKind iKind)
    {
        // Same save-and-restore discipline as visitChildren, but the child gets exactly the layout
        // flags the caller passes.
        boolean oldNeedIndentChildren = mNeedIndentChildren;
        boolean oldGenMultilineList = mGenMultilineList;
        IndentKind oldIndentKind = mIndentKind;

        mNeedIndentChildren = needIndentChildren;
        mGenMultilineList = genMultilineList;
        mIndentKind = iKind;

        if (needIndentChildren)
        {
            mTotalIndentSize += 4;
            mTotalIndent = CommonUtils.spaces(mTotalIndentSize);
        }
        
        try {
            super.visitChild(parent, child);
        } finally {
            if (needIndentChildren)
            {
                mTotalIndentSize -= 4;
                mTotalIndent = CommonUtils.spaces(mTotalIndentSize);
            }

            mNeedIndentChildren = oldNeedIndentChildren;
            mGenMultilineList = oldGenMultilineList;
            mIndentKind = oldIndentKind;
        }
    }


    // ----------------------------------------------------------------
    
    
    private void appendNewXQueryTextToCurrentPosition(String newText)
    {
        // Refuses to insert until some visit has positioned the cursor, which catches ADDED nodes
        // reached before any ORIGINAL ancestor chose an offset.
        if (mInsertPosition < 0)
            throw new IllegalStateException("Code insertion positon hasn't been initialized!");

        // A zero-width change; the cursor is not advanced, so consecutive insertions share one
        // offset.
        CodeChange newCC = new CodeChange(mInsertPosition, mInsertPosition, newText);
        mCodeChanges.add(newCC);
    }


    // ---
    private void deleteTextFragment(int start, int end)
    {
        // Either offset being negative means a position was never set, so no deletion is recorded.
        if ((start < 0) || (end < 0))
            throw new IllegalStateException("Code deletion positon hasn't been initialized!");
        
        // Null replacement text marks the change as a pure deletion of start up to end.
        CodeChange newCC = new CodeChange(start, end, null);
        mCodeChanges.add(newCC);
    }
}
