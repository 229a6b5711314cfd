/*
 * Computes lists of text edits (CodeChange) that rewrite XQuery source when the mapping network is
 * edited. The edits cover moving a for/let binding between FLWOR scopes, swapping or merging
 * clauses, and wrapping a node in a new FLWOR. Scope decisions climb the network tree with
 * upToFlower, upToCommonFlower and hasAncestor. They use updateReferences with a throwaway name as
 * a probe: any edit it yields means the variable is referenced in that subtree. Indentation
 * helpers walk the root AST's token list to measure whitespace around a node, and
 * shiftText/prepareTextShift re-indent text through regex-driven edits. Offsets come from the
 * current source's wrapper nodes, and the public edit methods only return their lists without
 * applying them.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryParser;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.impl.XQFunctionNetwork;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.model.util.IZoneable;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.source.StringSourceEditModel;
import oracle.xquery.mapper.core.ui.mapper.actions.MappingMode;

/**
 * Stateless holder: every member, nested classes included, is static, and the regex patterns are
 * compiled once and shared across calls.
 */
public class EditorUtility {

    /**
     * Width of one indentation level; wrapWithValidate shifts its body by this many columns, and
     * INDENT_WS is that many spaces.
     */
    public static final int INDENT_STEP_SIZE = 4;
    public static final String INDENT_WS = CommonUtils.spaces(INDENT_STEP_SIZE);
  
    /**
     * Returns an empty list when a link from src to dst needs no edit, null when it cannot be made
     * valid, and otherwise edits that dissolve the source FLWOR and re-insert its clauses above
     * the destination. A source that is a ParameterNode is always in scope, so it gets no edits.
     */
    public static List<CodeChange> fixScope(AbstractNwNode src, AbstractNwNode dst) {
      if (src instanceof ParameterNode) {
        return Collections.emptyList();
      }
      // Both endpoints climb to their nearest enclosing FLWOR, themselves included; srcFLGCl is
      // the for/let clause or group-by that holds the source.
      FlworNode srcFlowerNode = upToFlower(src, false);
      FlworNode dstFlowerNode = upToFlower(dst, false);
      AbstractNwNode srcFLGCl = upToFLGClause(src, false);
      XQueryASTWrapperNode srcElement = srcFLGCl.getASTWrapperNode();
      XQueryASTWrapperNode dstElement = dst.getASTWrapperNode();
      XQueryASTWrapperNode srcFlower = srcFlowerNode != null ? srcFlowerNode.getASTWrapperNode() : null;
      XQueryASTWrapperNode dstFlower = dstFlowerNode != null ? dstFlowerNode.getASTWrapperNode() : null;
      // upToCommonFlower yields null when either side has no FLWOR or the two share none.
      FlworNode commonFlowerNode = upToCommonFlower(srcFlowerNode, dstFlowerNode);
      XQueryASTWrapperNode commonFlower = commonFlowerNode != null ? commonFlowerNode.getASTWrapperNode() : null;
      // This branch covers a destination outside every FLWOR, or inside a FLWOR unrelated to the
      // source's one.
      if (dstFlowerNode == null || (srcFlowerNode != null && dstFlowerNode != null && commonFlowerNode == null)) {
        if (srcFlowerNode.getReturnBodyNode().getNodeType() != INwNode.NodeType.EMPTYNODE) {
          return null; // we can't fix this
        }
        // A group-by after the source clause blocks the move; the same scan of later siblings
        // guards each branch that can succeed.
        int indexOfSrc = srcFlowerNode.getChildren().indexOf(srcFLGCl);
        int n = srcFlowerNode.getChildren().size();
        for (int i = indexOfSrc + 1; i < n; i++) {
          INwNode clause = srcFlowerNode.getChildren().get(i);
          if (clause.getNodeType() == INwNode.NodeType.GROUPBY) {
            return null;
          }
        }
        // Climbs from dst to the insertion point. It stops at a zone node not sitting directly in
        // a FLWOR, at a FLWOR, at the root, or at a direct child of an expression list.
        AbstractNwNode target;
        for (target = dst; target != null; target = target.getParent()) {
          ITreeTypeNode targetType = target.getTreeType();
          if (targetType instanceof IZoneable && ((IZoneable) targetType).isZone()
              && (target.getParent() == null || target.getParent().getNodeType() != INwNode.NodeType.FLWOR)) {
            break;
          } else if (target.getNodeType() == INwNode.NodeType.FLWOR) {
            break;
          } else if (target.getParent() == null) {
            break;
          } else if (target.getParent().getNodeType() == INwNode.NodeType.EXPR_LIST) {
            break;
          }
        }
        if (target == null) {
          return null;
        }
        // The block is inserted at the target's start, and the target's own leading whitespace is
        // reused so the block lines up with it.
        int start = target.getASTWrapperNode().getStart();
        //1. get all clauses of source except the return body
        //2. remove the flower node
        //3. add the clauses at either the beginning of target (if flower) or the beginning of return (if expression)
        List<CodeChange> changes = new ArrayList<CodeChange>();
        StringBuffer buffer = new StringBuffer();
        String ws = getLeadingWhiteSpace(target.getASTWrapperNode());
        int i = 0;
        // Collects the text of every clause before the return body. Each clause after the first,
        // and each line after the first within a clause, is prefixed with ws. Example: ws of four
        // spaces and clause "for $a in x\nwhere $a" give "for $a in x\n    where $a\n".
        for (AbstractNwNode child : srcFlowerNode.getChildren()) {
          if (child.equals(srcFlowerNode.getReturnBodyNode())) {
            break;
          }
          if (i != 0) {
            buffer.append(ws);
          }
          XQueryASTWrapperNode node = child.getASTWrapperNode();
          String sourceCode = node.getSourceCode();
          if (sourceCode != null) {
            // returnDelims is true so the "\n" separators come back as tokens; any non-newline
            // token that follows a newline in the buffer gets the ws prefix.
            StringTokenizer token = new StringTokenizer(sourceCode, "\n", true);
            while (token.hasMoreTokens()) {
              String s = token.nextToken();
              if (!s.equals("\n") && buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\n') {
                buffer.append(ws).append(s);
              } else {
                buffer.append(s);
              }
            }
          }
          buffer.append("\n");
          i++;
        }
        // The deletion of the whole source FLWOR is listed before the insertion; both use offsets
        // in the unmodified source.
        changes.addAll(XQFunctionNetwork.delete(srcFlowerNode));
        // A non-FLWOR target is a plain expression, so the moved clauses need their own return
        // keyword in front of it. A FLWOR target's existing clauses simply follow the inserted
        // ones.
        if (target.getNodeType() != INwNode.NodeType.FLWOR) {
          buffer.append(ws);
          buffer.append("return");
          buffer.append("\n");
        }
        // The trailing ws re-indents the target text that now follows the inserted block.
        buffer.append(ws);
        changes.add(new CodeChange(start, start, buffer.toString()));
        return changes;
      }
      // source and destination share a flower
      if (srcFlower != null && srcFlower.equals(dstFlower)) {
        if (dstElement.getStart() > srcElement.getEnd()) {
          int indexOfSrc = srcFlowerNode.getChildren().indexOf(srcFLGCl);
          int n = srcFlowerNode.getChildren().size();
          for (int i = indexOfSrc + 1; i < n; i++) {
            INwNode clause = srcFlowerNode.getChildren().get(i);
            if (clause.getNodeType() == INwNode.NodeType.GROUPBY) {
              return null;
            }
          }
          return Collections.emptyList();
        }
        return null;
      }
      // Past this point, the source FLWOR must itself be the common FLWOR, meaning the destination
      // is nested inside it; any other arrangement returns null.
      if (srcFlower == null && commonFlower != null || srcFlower != null && !srcFlower.equals(commonFlower)) {
        return null;
      }
      // The destination lies inside the source FLWOR, so only the group-by check remains, and an
      // empty list means nothing has to change.
      int indexOfSrc = srcFlowerNode.getChildren().indexOf(srcFLGCl);
      int n = srcFlowerNode.getChildren().size();
      for (int i = indexOfSrc + 1; i < n; i++) {
        INwNode clause = srcFlowerNode.getChildren().get(i);
        if (clause.getNodeType() == INwNode.NodeType.GROUPBY) {
          return null;
        }
      }
      return Collections.emptyList();
    }
  
    /**
     * Moves one for/let binding out of its FLWOR into the FLWOR or expression enclosing dst. An
     * empty list means either nothing needs to move or the move is refused. src is expected to be
     * a for/let expression whose grandparent is a FlworNode.
     */
    public static List<CodeChange> modifyScope(AbstractNwNode src, AbstractNwNode dst) {
      assert src != null && dst != null;
      if (src.getNodeType() != INwNode.NodeType.FOR_LET_EXPR) {
        return Collections.emptyList();
      }
      // The binding's parent is its ForLetClause and that clause's parent is the FLWOR; both casts
      // rely on this shape.
      FlworNode srcFlower = (FlworNode)src.getParent().getParent();
      AbstractNwNode target;
      // Uses the same target search as the other scope method, written as a loop with an empty
      // body. It climbs until it reaches a zone not directly in a FLWOR, a FLWOR, the root, or a
      // child of an expression list.
      for (target = dst; target != null &&
                          (target.getTreeType() == null || !((IZoneable) target.getTreeType()).isZone()
                                                        || target.getParent() != null && target.getParent().getNodeType() == INwNode.NodeType.FLWOR) &&
                          target.getNodeType() != INwNode.NodeType.FLWOR && target.getParent() != null && target.getParent()
                                                                                                                .getNodeType() != INwNode.NodeType.EXPR_LIST;
          target = target.getParent()) ;
      // A target that is the binding's own FLWOR means the binding is already in the right scope.
      if (srcFlower.equals(target)) {
        return Collections.emptyList();
      }
      // The binding moves only if it is last in its clause or the next sibling is another for/let
      // expression; any other node after it makes the method return an empty list.
      ForLetClause srcFL = (ForLetClause)src.getParent();
      int idx = srcFL.getChildren().indexOf(src);
      if (srcFL.getChildren().size() > idx + 1) {
        INwNode nextExpr = srcFL.getChildren().get(idx + 1);
        if (nextExpr != null && nextExpr.getNodeType() != INwNode.NodeType.FOR_LET_EXPR) {
          return Collections.emptyList();
        }
      }
      // movingUp later selects insertion after the target FLWOR's last clause instead of at its
      // start.
      boolean movingUp = false;
      // This branch handles a target inside the source FLWOR, so the binding moves down. tempList1
      // collects the probe's hits in later clauses and the return body, and tempList2 the hits
      // inside the target. Fewer hits in the target means the variable is used outside it, so the
      // move is refused. Example: 3 uses in the return body, 2 of them inside the target, gives a
      // refusal.
      if (hasAncestor(target, srcFlower)) {
        // need to moving down the scope so we check to see that only one variable is being moved
        // otherwise we can do a modify scope
        String symbol = ((ReferableNode)src).getVariableName().getLocalPart();
        ArrayList<CodeChange> tempList1 = new ArrayList<CodeChange>();
        ArrayList<CodeChange> tempList2 = new ArrayList<CodeChange>();
        List<AbstractNwNode> flClauses = srcFlower.getChildren();
        idx = flClauses.indexOf(srcFL);
        for (int i = idx + 1; i < flClauses.size(); i++) {
          if (isForLetOrGroupBy(flClauses.get(i))) {
            List<CodeChange> ttList = new ArrayList<CodeChange>();
            updateReferences(symbol, symbol + "xxx", flClauses.get(i), ttList);
            tempList1.addAll(ttList);
          }
        }
        List<CodeChange> ttList = new ArrayList<CodeChange>();
        updateReferences(symbol, symbol + "xxx", srcFlower.getReturnBodyNode(), ttList);
        tempList1.addAll(ttList);
        //now see if you have to update references in the destination
        updateReferences(symbol, symbol + "xxx", target, tempList2);
        if (tempList2.size() < tempList1.size()) {
          return Collections.emptyList();
        }
      } else if (hasAncestor(srcFlower, target)) {
        boolean valid = verifyScope((ReferableNode)src, src, target);
        if (!valid) {
          return Collections.emptyList();
        }
        movingUp = true;
      } else {
        // moving to completely different scope
        String symbol = ((ReferableNode)src).getVariableName().getLocalPart();
        ArrayList<CodeChange> tempList1 = new ArrayList<CodeChange>();
        ArrayList<CodeChange> tempList2 = new ArrayList<CodeChange>();
        updateReferences(symbol, symbol + "xxx", srcFlower, tempList1);
        updateReferences(symbol, symbol + "xxx", src, tempList2);
        if (tempList1.size() > tempList2.size()) {
          return Collections.emptyList();
        }
        boolean valid = verifyScope((ReferableNode)src, src, null);
        if (!valid) {
          return Collections.emptyList();
        }
        movingUp = true;
      }
      // Builds the inserted text from the binding plus the source FLWOR's where and order-by
      // clauses, each shifted by the target's indent width.
      String leadingWS = getLeadingWhiteSpace(target.getASTWrapperNode());
      ArrayList<CodeChange> changes = new ArrayList<CodeChange>();
      StringBuilder sb = new StringBuilder();
      String pre = null;
      // The keyword comes from the parent clause's kind, because the expression node is only one
      // binding of that clause.
      if (((ForLetClause)src.getParent()).isForClause()) {
        pre = "for";
      } else {
        pre = "let";
      }
      String temp = "\n" + pre + src.getASTWrapperNode().getSourceCode();
      // shiftText indents every line, the one after the leading "\n" included, so the copied
      // binding starts at the target's column.
      temp = shiftText(temp, leadingWS.length());
      sb.append(temp);
      WhereClause whereClause = srcFlower.getWhereClause();
      if (whereClause != null) {
        sb.append("\n").append(leadingWS);
        temp = whereClause.getASTWrapperNode().getSourceCode();
        temp = shiftText(temp, leadingWS.length());
        sb.append(temp);
      }
      OrderByClause orderByClause = srcFlower.getOrderByClause();
      if (orderByClause != null) {
        sb.append("\n").append(leadingWS);
        temp = orderByClause.getASTWrapperNode().getSourceCode();
        temp = shiftText(temp, leadingWS.length());
        sb.append(temp);
      }
      sb.append("\n").append(leadingWS);
      // A source FLWOR with at most one for/let/group-by clause loses that clause. If its return
      // body is empty the whole FLWOR is deleted. Otherwise, when the clause has no other
      // bindings, everything from the clause up to the return body's start is cut. When it has
      // other bindings, only this binding and its comma are cut, and where/order-by are cleared
      // because they were copied to the target.
      if (getForLetOrGroupByClauses(srcFlower).size() <= 1) {
        if (srcFlower.getReturnBodyNode().getNodeType() == INwNode.NodeType.EMPTYNODE) {
          //remove source flower leaving where, order by
          changes.addAll(XQFunctionNetwork.delete(srcFlower));
        } else {
          boolean anotherForLetFound = hasOtherForLetExprs(srcFL, (ForLetExpr)src);
          if (!anotherForLetFound) {
            int start = srcFL.getASTWrapperNode().getStart();
            int end = srcFlower.getReturnBodyNode().getASTWrapperNode().getStart();
            changes.add(new CodeChange(start, end, ""));
          } else {
            int[] startAndEnd = getRangeOfForLetExpr(srcFL, (ForLetExpr)src);
            changes.add(new CodeChange(startAndEnd[0], startAndEnd[1], ""));
            ((ReferableNode)src).getVariableName();
            changes.addAll(srcFlower.getEditor().setWhereClause(""));
            changes.addAll(srcFlower.getEditor().setOrderByClause(""));
          }
        }
      } else {
        src.getASTWrapperNode().getEnd();
        // With several clauses left, either the whole clause goes when this is its only binding,
        // or just this binding and its adjoining comma.
        if (!hasOtherForLetExprs(srcFL, (ForLetExpr)src)) {
          changes.add(new CodeChange(srcFL.getASTWrapperNode().getStart(), srcFL.getASTWrapperNode().getEnd(), ""));
        } else {
          int[] startAndEnd = getRangeOfForLetExpr(srcFL, (ForLetExpr)src);
          changes.add(new CodeChange(startAndEnd[0], startAndEnd[1], ""));
        }
      }
      // The insertion point is the target's start by default. A FLWOR target reached by moving up
      // takes the binding after its last for/let/group-by clause instead. A non-FLWOR target gets
      // a return keyword, so the binding becomes a new FLWOR wrapped around it.
      int start = target.getASTWrapperNode().getStart();
      if (target.getNodeType() == INwNode.NodeType.FLWOR) {
        if (movingUp) {
          start = getLocationOfReturn((FlworNode)target);
        }
      } else {
        sb.append("return").append("\n").append(leadingWS);
      }
      // Removal edits come before this insertion in the list, and all offsets refer to the
      // original source.
      changes.add(new CodeChange(start, start, sb.toString()));
      return changes;
    }

    /**
     * Re-indents every line by shift columns. A negative shift removes up to -shift leading spaces
     * or tabs per line but never more than the line has. Example: shift 2 on "a\n b" gives "  a\n
     * b".
     */
    public static String shiftText(String srcText, int shift) {
        if (shift == 0) {
            return srcText;
        }

        List<CodeChange> ccList = prepareTextShift(srcText, shift);

        // The edits run on a separate edit model built from srcText, and its text is returned.
        StringSourceEditModel srcEditModel = new StringSourceEditModel(srcText);
        CodeChange.execute(ccList, srcEditModel);

        return srcEditModel.toString();
    }

    /**
     * Each match is one line. The first alternative matches an empty line, leaving group 2 null.
     * Otherwise group 2 holds the leading spaces/tabs and group 3 the rest. With MULTILINE, a
     * trailing line break also yields a final empty-line match.
     */
    private static final Pattern sChangeIndent =
      Pattern.compile("(^$|^([ \\t]*)(.*)$)", Pattern.MULTILINE);
    
    /**
     * Returns one insertion or deletion CodeChange per line, with offsets into the unmodified
     * srcText.
     */
    public static List<CodeChange> prepareTextShift(String srcText, int shift) {
      Matcher matcher = sChangeIndent.matcher(srcText);
      List<CodeChange> ccList;
      ccList = new ArrayList<CodeChange>();
      // If we need to indent the text
      if (shift > 0) {
        String indentStr = CommonUtils.spaces(shift);
        // Inspect each group
        while (matcher.find()) {
          // An empty line gets the indent at its match end, which is the line start; any other
          // line gets it after its existing whitespace. Example: shift 4 on "  x" inserts four
          // spaces at offset 2.
          int newIndentPosition = 0;
          String leadingWsGroup = matcher.group(2);
          if (leadingWsGroup == null) {
            // If nonwhitespaces was not found we use group #1 - an empty line
            // start/end
            newIndentPosition = matcher.end();
          } else {
            // otherwise use space group
            newIndentPosition = matcher.end(2);
          }
          // Insert indent (whitespace inserting)
          CodeChange cc =
            new CodeChange(newIndentPosition, newIndentPosition, indentStr,
                           false);
          ccList.add(cc);
        }
      } else {
        // If we need to outdent the text
        while (matcher.find()) {
          // Inspect each group
          String leadingWsGroup = matcher.group(2);
          // if they are found (they migth even be zero length groups)
          if (leadingWsGroup != null) {
            // and delete whitespaces (whitespaces deleting)
            int wsStart = matcher.start(2);
            int wsEnd = matcher.end(2);
            CodeChange cc;
            int newWsEndPosition = wsEnd + shift;
            newWsEndPosition = Math.max(wsStart, newWsEndPosition);
            cc = new CodeChange(newWsEndPosition, wsEnd, null, false);
            ccList.add(cc);
          }
        }
      }
      return ccList;
    }


    /**
     * Returns the smallest leading-whitespace width over all lines, with a tab counting as one. An
     * empty line forces 0 immediately. Example: "  a\n    b" gives 2.
     */
    public static int calculateMinIndent(String srcText) {
      Matcher matcher = sChangeIndent.matcher(srcText);
      int minIndent = -1;
      // Inspect each group
      while (matcher.find()) {
        // Inspect each group
        String leadingWsGroup = matcher.group(2);
        // if they are found (they migth even be zero length groups)
        if (leadingWsGroup == null) {
            // If nonwhitespaces was not found we use group #1 - 
            // an empty line start/end
            minIndent = 0;
            break;
        }
        
        int leadingIndent = leadingWsGroup.length();
        
        if (minIndent == -1) {
          minIndent = leadingIndent;
        } else {
          minIndent = Math.min(minIndent, leadingIndent);
        }

      }
      return minIndent;
    }

    /**
     * Aligns the srcText (usually multi-line) to the left and then
     * makes an appropriate indentation
     * so it's topmost line will be indented by minIndent spaces.
     * 
     * @param srcText - a text (may be multi-line) to be converted
     * @param requiredMinIndent - a required indentation (must be greater than 0)
     * @return String (multi-line) - converted text
     */
    public static String minimizeIndent(String srcText, int requiredMinIndent) {
      assert requiredMinIndent > 0;

      // The shift is required minus actual. Example: a block whose least-indented line has 2
      // columns, with requiredMinIndent 4, moves right by 2; with actual 6 it moves left by 2.
      int actualMinIndent = calculateMinIndent(srcText);
      // Shift entire block to the left
      return shiftText(srcText, requiredMinIndent - actualMinIndent);
    }


    /**
     * Swaps two for/let clauses of parentFLWR, with first expected to precede second. It returns
     * an empty list when the swap would leave a use of one of first's variables ahead of its
     * binding.
     */
    public static List<CodeChange> reorderFLClauses(FlworNode parentFLWR, ForLetClause first, ForLetClause second) {
      List<CodeChange> changes = new ArrayList<CodeChange>();

      List<ForLetClause> sandwichedFLClauses = new ArrayList<ForLetClause>();
      List<GroupByNode> followingGroupByNodes = new ArrayList<GroupByNode>();
      List<String> firstFLClauseBoundVariables = new ArrayList<String>();

      // Local names of every variable bound by first; each is used below as a probe name.
      for (INwNode flClauseChild : first.getChildren()) {
        if (flClauseChild.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
          firstFLClauseBoundVariables.add(((ForLetExpr) flClauseChild).getVariableName().getLocalPart());
        }
      }

      boolean foundFirst = false;
      boolean foundSecond = false;
      // The walk ends once second is seen. The sandwiched list therefore holds every for/let
      // clause after first up to and including second, and the group-by list holds those between
      // them.
      for (int i = 0; i < parentFLWR.getChildren().size() && !foundSecond; i++) {
        INwNode child = parentFLWR.getChildren().get(i);
        if (child.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE) {
          if (child == first) {
            foundFirst = true;
          } else {
            if (foundFirst) {
              sandwichedFLClauses.add((ForLetClause) child);
              if (child == second) {
                foundSecond = true;
              }
            }
          }
        } else if (child.getNodeType() == INwNode.NodeType.GROUPBY) {
          if (foundFirst) {
            followingGroupByNodes.add((GroupByNode) child);
          }
        }
      }

      // 1. Make sure context expressions are not affected
      for (ForLetClause sandwichedFLClause : sandwichedFLClauses) {
        for (AbstractNwNode child : sandwichedFLClause.getChildren()) {
          if (child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
            for (String symbol : firstFLClauseBoundVariables) {
              List<CodeChange> ttList = new ArrayList<CodeChange>();
              updateReferences(symbol, symbol + "xxx", child, ttList);
              if (!ttList.isEmpty()) {
                return Collections.emptyList();
              }
            }
          }
        }
      }

      //2. Make sure groupby clauses are not affected
      for (GroupByNode followingGroupBy : followingGroupByNodes) {
        for (String symbol : firstFLClauseBoundVariables) {
          List<CodeChange> ttList = new ArrayList<CodeChange>();
          updateReferences(symbol, symbol + "xxx", followingGroupBy, ttList);
          if (!ttList.isEmpty()) {
            return Collections.emptyList();
          }
        }
      }

      //3. Now go ahead with the swapping
      int firstStart = first.getASTWrapperNode().getStart();
      int firstEnd = first.getASTWrapperNode().getEnd();
      String firstString = first.getASTWrapperNode().getSourceCode();
      int secondStart = second.getASTWrapperNode().getStart();
      int secondEnd = second.getASTWrapperNode().getEnd();
      String secondString = second.getASTWrapperNode().getSourceCode();

      changes.add(new CodeChange(firstStart, firstEnd, secondString));
      changes.add(new CodeChange(secondStart, secondEnd, firstString));
      return changes;
    }


    /**
     * Merges forLetClauses of flwrNode into one clause. The earliest clause by source offset is
     * replaced with combinationString, the others are removed, and uses of their variables
     * elsewhere in the FLWOR are renamed to newVar. An empty list comes back for an empty input or
     * when a merged binding's right-hand side uses a merged variable.
     */
    public static List<CodeChange> createCombination(FlworNode flwrNode, List<ForLetClause> forLetClauses, String newVar, String combinationString) {
      List<CodeChange> changes = new ArrayList<CodeChange>();

      List<QName> varNames =  new ArrayList<QName>();
      ForLetClause topmostFLClause = null;
      for (ForLetClause flClause : forLetClauses) {
        for (INwNode child : flClause.getChildren()) {
          if (child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
            varNames.add(((ForLetExpr)child).getVariableName());
          }
        }

        // The topmost clause is the one with the smallest start offset, whatever its position in
        // the input list.
        if (topmostFLClause == null) {
          topmostFLClause = flClause;
        } else {
          if (topmostFLClause.getASTWrapperNode().getStart() > flClause.getASTWrapperNode().getStart()) {
            topmostFLClause = flClause;
          }
        }
      }

      if (topmostFLClause == null) {
        return Collections.emptyList();
      }

      //1. Make sure rhs expression does not have references to a variable thats being deleted
      List<CodeChange> tempList2 = new ArrayList<CodeChange>();
      for (ForLetClause flClause : forLetClauses) {
        for (AbstractNwNode child : flClause.getChildren()) {
          if (child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) {
            tempList2.clear();
            AbstractNwNode rhsExpr = ((ForLetExpr)child).getRHSExprNode();
            for (QName oldName : varNames) {
              updateReferences(oldName.getLocalPart(), oldName.getLocalPart() + "_XXX", rhsExpr, tempList2);
              if(!tempList2.isEmpty()) {
                return Collections.emptyList();
              }
            }
          }
        }
      }

      //2. Obtain list of change objects that will remove all but one for let clauses. we keep the top-most let clause and replace it with an expression
      for (ForLetClause flClause : forLetClauses) {
        if (flClause == topmostFLClause) {
          changes.add(new CodeChange(flClause.getASTWrapperNode().getStart(), flClause.getASTWrapperNode().getEnd(), combinationString));
        } else {
          // Each non-topmost clause is cut from the end of its previous sibling to its own end,
          // which also drops the whitespace before it. It must not be the first child.
          AbstractNwNode parent = flClause.getParent();
          int positionIndex = parent.getChildren().indexOf(flClause);
          assert positionIndex > 0;
          AbstractNwNode prevSibling = parent.getChildren().get(positionIndex-1);
          int start = prevSibling.getASTWrapperNode().getEnd();
          int end = flClause.getASTWrapperNode().getEnd();
          changes.add(new CodeChange(start, end, ""));
        }
      }

      //3. Update references to the variables in references, order by clause, group by clause etc ...
      List<CodeChange> tempList = new ArrayList<CodeChange>();
      // Every child of the FLWOR except the merged clauses, such as other clauses, where, order-by
      // and the return body, gets its uses of each old variable renamed to newVar.
      for (QName oldVarName : varNames) {
        for (AbstractNwNode child : flwrNode.getChildren()) {
          if (child instanceof ForLetClause && forLetClauses.contains((ForLetClause)child)) {
            continue;
          }
          tempList.clear();
          updateReferences(oldVarName.getLocalPart(), newVar, child, tempList);
          if (!tempList.isEmpty()) {
            changes.addAll(tempList);
          }
        }
      }
      return changes;
    }

    /**
     * Returns the first binding of a for clause whose right-hand side text equals soughtRhs
     * exactly, whitespace included. Let clauses are skipped, and null means no match.
     */
    public static ForLetExpr getForExprWithRhs(FlworNode flworNode, String soughtRhs) {

      for (AbstractNwNode flworChild : flworNode.getChildren()) {
        if (flworChild instanceof ForLetClause) {
          ForLetClause flClause = (ForLetClause)flworChild;
          if (flClause.isForClause()) {
            for (AbstractNwNode flChild : flClause.getChildren()) {
              if (flChild instanceof ForLetExpr) {
                ForLetExpr flExpr = (ForLetExpr)flChild;
                AbstractNwNode rhsNwNode = flExpr.getRHSExprNode();
                String rhsSrcCode = rhsNwNode.getASTWrapperNode().getSourceCode();
                if (soughtRhs.equals(rhsSrcCode)) {
                  return flExpr;
                }
              }
            }
          }
        }
      }

      return null;
    }

    /**
     * Inserts "for $varName in rhs return " before the node. Under a direct element constructor,
     * the FLWOR is also wrapped in braces on their own lines. Example: varName "x", rhs "/a" and
     * indent "  " under another parent insert "for $x in /a\n  return ".
     */
    public static List<CodeChange> wrapInFlwor(AbstractNwNode nodeToWrap, String varName, String rhs) {

      int start = nodeToWrap.getASTWrapperNode().getStart();
      assert (nodeToWrap.getParent().getNodeType() != INwNode.NodeType.FLWOR);
      //we do not expect to see a flwr as a parent but we want to handle the elem constructor parent

      boolean wrapInEnclExpr = nodeToWrap.getParent().getNodeType() == INwNode.NodeType.DIR_ELEM_CONSTRUCTOR;

      String indent = getLeadingWhiteSpace(nodeToWrap.getASTWrapperNode());

      String source = (wrapInEnclExpr ? "\n" + indent + "{\n" + indent : "") + "for $" + varName + " in " + rhs + "\n" + indent + "return ";
      List<CodeChange> changes = new ArrayList<CodeChange>();
      changes.add(new CodeChange(start, start, source));
      if (wrapInEnclExpr) {
        int end = nodeToWrap.getASTWrapperNode().getEnd();
        changes.add(new CodeChange(end, end, "\n" + indent + "}\n"));
      }
      return changes;
    }

    /**
     * Appends a for binding after the FLWOR's last for/let/group-by clause. If a for binding with
     * identical right-hand side text already exists, nothing is added and the list stays empty.
     */
    public static List<CodeChange> addForExprToFlwor(FlworNode flworNode, String varName, String rhs) {
      List<CodeChange> changes = new ArrayList<CodeChange>();

      ForLetExpr flExpr = getForExprWithRhs(flworNode, rhs);
      if (flExpr != null) {
        return changes;
      }

      int start = getLocationOfReturn(flworNode);

      String indent = getLeadingWhiteSpace(flworNode.getASTWrapperNode());

      String source = "\n" + indent + "for $" + varName + " in " + rhs;
      changes.add(new CodeChange(start, start, source));

      return changes;
    }


    /**
     * Both overloads turn the column count from getLeadingWhiteSpaceLength into spaces; the
     * wrapper overload measures the wrapper's underlying AST node.
     */
    public static String getLeadingWhiteSpace(XQueryAST astNode)
    {
        return CommonUtils.spaces(getLeadingWhiteSpaceLength(astNode));
    }

    public static String getLeadingWhiteSpace(XQueryASTWrapperNode element)
    {
        return CommonUtils.spaces(getLeadingWhiteSpaceLength(element.getToAST()));
    }

    /**
     * Climbs parent links to the tree root; only the root's token list covers the whole source
     * that the whitespace scans need.
     */
    public static XQueryAST getRootNode(XQueryAST astNode)
    {
        XQueryAST             parent = astNode.getParent();

        while (parent != null)
        {
            astNode = parent;
            parent = astNode.getParent();
        }
        return astNode;
    }

    /**
     * Walks tokens leftward from just before the node, adding the widths of whitespace-class
     * tokens: type 34 only when blank, 66, and 157. Any other token resets the count to 0 and the
     * walk goes on. It stops at the first line break, counting only the text after it. Example:
     * leftward tokens "  " then "\n    " give 2 + 4 = 6. A null node gives -1.
     */
    public static int getLeadingWhiteSpaceLength(XQueryAST astNode) {
      if (astNode == null) {
        return -1;
      }
      List<XQueryToken> allTokens = getRootNode(astNode).getTokens();

      boolean isLineBreakFound = false;
      int whiteSpaceCounter = 0;
      int startTokenIndex = astNode.getTokenStartIndex();

      // From previous token to the furthest token at the left
      for (int tokenIndex = startTokenIndex-1; tokenIndex >= 0; tokenIndex--) {
        XQueryToken token = allTokens.get(tokenIndex);
        String tokenText = token.getText();
        // Handle different kinds of token
        boolean isWhitespaceToken = false;
        boolean checkForLineBreak = false;
        switch (token.getType())
        {
        case 34:
          // We handle only any space, but not any other whitespace chars
          if (tokenText.trim().isEmpty()) {
            isWhitespaceToken = true;
            checkForLineBreak = true;
          }
          break;
        case 66:
          isWhitespaceToken = true;
          checkForLineBreak = false;
          break;
        case 157:
          isWhitespaceToken = true;
            checkForLineBreak = true;
          break;
        default:
          break;
        }
        // check if this token is a whitespace (or multiple whitespaces as one token)
        // and in this case stop lineBreak search if a line break is found
        if (isWhitespaceToken) {
          int whiteSpaceSize = tokenText.length();
          if (checkForLineBreak) {
            // Se if there are line breaks in the whitespace token (if they are allowed)
            TextFragment[] llbInfo = getLastLineBreakInfo(tokenText);
            if (llbInfo != null) {
              whiteSpaceSize = llbInfo[1].text.length();
              isLineBreakFound = true;
            }
          }
          whiteSpaceCounter +=  whiteSpaceSize;
        } else {
          whiteSpaceCounter = 0;
        }
        if (isLineBreakFound)
          break;
      }
      return whiteSpaceCounter;
    }

    /**
     * Like getLeadingWhiteSpaceLength but adds every token's length, so the result is the node's
     * distance from the previous line break or from the start of the text. Example: tokens "\n  ",
     * "foo", "(" before the node give 1 + 3 + 2 = 6. Type 66 tokens are added whole and never end
     * the walk.
     */
    public static int getSpaceTillPreviousNewline(XQueryAST astNode) {
      if (astNode == null) {
        return -1;
      }
      List<XQueryToken> allTokens = getRootNode(astNode).getTokens();

      boolean isLineBreakFound = false;
      int totalCounter = 0;
      int startTokenIndex = astNode.getTokenStartIndex();

      // From previous token to the furthest token at the left
      for (int tokenIndex = startTokenIndex-1; tokenIndex >= 0; tokenIndex--) {
        XQueryToken token = allTokens.get(tokenIndex);
        String tokenText = token.getText();
        // Handle different kinds of token
        boolean checkForLineBreak = false;
        switch (token.getType())
        {
        case 34:
          // We handle only any space, but not any other whitespace chars
          if (tokenText.trim().isEmpty())
            checkForLineBreak = true;
          break;
        case 66:
          checkForLineBreak = false;
          break;
        case 157:
          checkForLineBreak = true;
          break;
        default:
          break;
        }

        int tokenLength = tokenText.length();
        if (checkForLineBreak) {
          // Se if there are line breaks in the whitespace token (if they are allowed)
          TextFragment[] llbInfo = getLastLineBreakInfo(tokenText);
          if (llbInfo != null) {
            tokenLength = llbInfo[1].text.length();
            isLineBreakFound = true;
          }
        }
        totalCounter += tokenLength;

        if (isLineBreakFound)
          break;
      }
      return totalCounter;
    }

    /**
     * Result of calculateWsContext. A neighbour flag is true when no line break was met on that
     * side. The counts hold whitespace widths up to the break, and each line-break field holds
     * that side's break text or null.
     */
    static public class WhiteSpaceContext {
        public boolean hasNeighbourAtLeftSide = false;
        public boolean hasNeighbourAtRightSide = false;
        public int whiteSpaceAtLeftSide = 0;
        public int whiteSpaceAtRightSide = 0;
        public String leftLineBreak = null;
        public String rightLineBreak = null;
        public boolean hasNeighbour() {
            return hasNeighbourAtLeftSide || hasNeighbourAtRightSide;
        }
        /**
         * Renders, for example, "[LINE--4--NODE--0--NEIB]": LINE where a line break was met on
         * that side, NEIB where a neighbour was found.
         */
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            if (hasNeighbourAtLeftSide) {
                sb.append("NEIB");
            } else {
                sb.append("LINE");
            }
            sb.append("--");
            sb.append(whiteSpaceAtLeftSide);
            sb.append("--");
            sb.append("NODE");
            sb.append("--");
            sb.append(whiteSpaceAtRightSide);
            sb.append("--");
            if (hasNeighbourAtRightSide) {
                sb.append("NEIB");
            } else {
                sb.append("LINE");
            }
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * A slice of a token's text. Its offsets are relative to that text and become absolute by
     * adding the owner token's start index; without an owner they are returned unchanged.
     */
    static public class TextFragment {
        public XQueryToken ownerToken;
        public String text;
        public int fragmentStartOffset;
        public int fragmentEndOffset;
        public int getGlobalStart() {
            if (ownerToken != null) {
              return fragmentStartOffset + ownerToken.getStartIndex();
            } else {
              return fragmentStartOffset;
            }
        }
        public int getGlobalEnd() {
            if (ownerToken != null) {
              return fragmentEndOffset + ownerToken.getStartIndex();
            } else {
              return fragmentEndOffset;
            }
        }
        public String toString() {
            return text;
        }
    }

    /**
     * Scans outward from each side of the node's token range and counts whitespace, with commas
     * counted as whitespace too. Each side stops at a line break or at the first token that is
     * neither whitespace nor a comma. Example: ",  " then "\n" to the left gives width 3 plus the
     * break, with no left neighbour.
     */
    public static WhiteSpaceContext calculateWsContext(XQueryAST astNode) {
        if (astNode == null) {
            return null;
        }
        List<XQueryToken> allTokens = getRootNode(astNode).getTokens();

        TokenProcessingResult tprBackward = new TokenProcessingResult();

        // An index of the token preceeding the current node in the tokens array
        int startTokenIndex = astNode.getTokenStartIndex()-1;
        // From previous token to the furthest token at the left
        for (int tokenIndex = startTokenIndex; tokenIndex >= 0; tokenIndex--) {
            XQueryToken token = allTokens.get(tokenIndex);
            processToken(token, tprBackward, true, true);
            // processToken adds a comma's width here because processCommaAsWhitespace is true.
            boolean isWsOrComma = EnumSet.of(TokenKind.WHITE_SPACE, TokenKind.COMMA) .contains(tprBackward.tokenKind);
            if (!isWsOrComma || tprBackward.isLineBreakFound ) {
                break;
            }
            if (tprBackward.tokenKind == TokenKind.TEXT_CONTENT) {
                tprBackward.whiteSpaceCounter = 0;
                break;
            }
            if (tprBackward.tokenKind == TokenKind.ANOTHER) {
                break;
            }
        }
        WhiteSpaceContext wsCtxt = new WhiteSpaceContext();
  
        TokenProcessingResult tprForward = new TokenProcessingResult();
        // An index of the token following after the current node in the tokens array
        int stopTokenIndex = astNode.getTokenStopIndex()+1;
        // From next token to the furthest token at the right
        for (int tokenIndex = stopTokenIndex; tokenIndex < allTokens.size(); tokenIndex++) {
          XQueryToken token = allTokens.get(tokenIndex);
          processToken(token, tprForward, false, true);
          boolean isWsOrComma = EnumSet.of(TokenKind.WHITE_SPACE, TokenKind.COMMA) .contains(tprForward.tokenKind);
          if (!isWsOrComma || tprForward.isLineBreakFound ) {
            break;
          }
          if (tprForward.tokenKind == TokenKind.TEXT_CONTENT) {
              tprForward.whiteSpaceCounter = 0;
              break;
          }
          if (tprForward.tokenKind == TokenKind.ANOTHER) {
              break;
          }
        }
        // No line break on a side means something else shares the node's line there.
        wsCtxt.hasNeighbourAtLeftSide  = !tprBackward.isLineBreakFound;
        wsCtxt.hasNeighbourAtRightSide = !tprForward .isLineBreakFound;
        wsCtxt.leftLineBreak  = tprBackward.getLineBreakText();
        wsCtxt.rightLineBreak = tprForward .getLineBreakText();
        wsCtxt.whiteSpaceAtLeftSide  = tprBackward.whiteSpaceCounter;
        wsCtxt.whiteSpaceAtRightSide = tprForward.whiteSpaceCounter;
        return wsCtxt;
    }

    /**
     * Finds where text can go before mainNode. It scans left from the preceding token down to
     * minTokenIndex, which falls back to 0 when out of range. The result is just past the nearest
     * token that is neither whitespace nor a comment (a comma included), or the start of the last
     * line break in a whitespace token. Example: "a,\n    b" gives the offset of "\n". If nothing
     * decides, mainNode's start is used.
     */
    public static int findInsertionPositonBefore(int minTokenIndex, XQueryAST mainNode) {
        if (mainNode == null)
            return -1;
        List<XQueryToken> allTokens = getRootNode(mainNode).getTokens();

        TokenProcessingResult tprBackward = new TokenProcessingResult();

        if (minTokenIndex < 0 || minTokenIndex >= allTokens.size()) {
            minTokenIndex = 0;
        }
        // An index of the token preceding the current node in the tokens array
        int stopTokenIndex = mainNode.getTokenStartIndex()-1;
        // From previous token to the furthest token
        for (int tokenIndex = stopTokenIndex; tokenIndex >= minTokenIndex; tokenIndex--) {
            XQueryToken token = allTokens.get(tokenIndex);
            processToken(token, tprBackward, true, false);
            boolean isWsOrComment = EnumSet.of(TokenKind.WHITE_SPACE, TokenKind.XQUERY_COMMENT).contains(tprBackward.tokenKind);
            if (!isWsOrComment) {
                return token.getStopIndex()+1;
            } else if (tprBackward.isLineBreakFound) {
               return tprBackward.lineBreakFragment.getGlobalStart();
            }
            boolean isCommaOrText = EnumSet.of(TokenKind.COMMA, TokenKind.TEXT_CONTENT, TokenKind.ANOTHER).contains(tprBackward.tokenKind);
            if (isCommaOrText) {
              // Stop to search
              break;
            }
        }
        // Use start of mainNode
        return ASTUtil.getStart(mainNode);
    }

    /**
     * Finds where text can go after mainNode. It scans leftward from the token before the
     * neighbour token back to just past mainNode's last token, and an out-of-range neighbour index
     * becomes the last token. The result is just past the first token that is neither whitespace
     * nor a comment, or the start of the first line break in a whitespace token. If neither is
     * found, the neighbour token's start is used.
     */
    public static int findInsertionPositonAfter(XQueryAST mainNode, int afterNeighbourTokenIndex) {
        if (mainNode == null)
            return -1;
        List<XQueryToken> allTokens = getRootNode(mainNode).getTokens();

        TokenProcessingResult tprForward = new TokenProcessingResult();

        if (afterNeighbourTokenIndex < 0 || afterNeighbourTokenIndex >= allTokens.size()) {
            afterNeighbourTokenIndex = allTokens.size()-1;
        }
        // An index of the token preceding the neighbour token in the tokens array
        int stopTokenIndex = afterNeighbourTokenIndex-1;
        // From the token before the neighbour back to the token after the current node
        for (int tokenIndex = stopTokenIndex; tokenIndex > mainNode.getTokenStopIndex(); tokenIndex--) {
            XQueryToken token = allTokens.get(tokenIndex);
            processToken(token, tprForward, false, false);
            boolean isWsOrComment = EnumSet.of(TokenKind.WHITE_SPACE, TokenKind.XQUERY_COMMENT).contains(tprForward.tokenKind);
            if (!isWsOrComment) {
                return token.getStopIndex()+1;
            } else if (tprForward.isLineBreakFound) {
               return tprForward.lineBreakFragment.getGlobalStart();
            }
            boolean isCommaOrText = EnumSet.of(TokenKind.COMMA, TokenKind.TEXT_CONTENT, TokenKind.ANOTHER).contains(tprForward.tokenKind);
            if (isCommaOrText) {
              // Stop to search
              break;
            }
        }

        // Use start of the neighbour token
        XQueryToken token = allTokens.get(afterNeighbourTokenIndex);
        return token.getStartIndex();
    }



    /**
     * Returns the start offset of a comma that follows mainNode with only whitespace or comments
     * between them, and -1 when any other token comes first or the tokens run out.
     */
    public static int findCommaAfter2(XQueryAST mainNode) {
        if (mainNode == null) {
            return -1;
        }
        List<XQueryToken> allTokens = getRootNode(mainNode).getTokens();

        TokenProcessingResult tprForward = new TokenProcessingResult();

        // An index of the token following the current node in the tokens array
        int stopTokenIndex = mainNode.getTokenStopIndex()+1;
        // From next token to the furthest token at the right
        for (int tokenIndex = stopTokenIndex; tokenIndex < allTokens.size(); tokenIndex++) {
            XQueryToken token = allTokens.get(tokenIndex);
            processToken(token, tprForward, false, false);
            if (tprForward.tokenKind == TokenKind.COMMA) {
                return token.getStartIndex();
            }
            boolean isWsOrComment = EnumSet.of(TokenKind.WHITE_SPACE, TokenKind.XQUERY_COMMENT).contains(tprForward.tokenKind);
            if (!isWsOrComment) {
                // Comma must be before any thing except whitespace
                return -1;
            }
        }
        return -1;
    }

    /**
     * Classification that processToken writes into TokenProcessingResult for each token it sees.
     */
    private static enum TokenKind {
        WHITE_SPACE,
        XQUERY_COMMENT,
        COMMA,
        TEXT_CONTENT,
        ANOTHER
    }

    /**
     * State carried across the processToken calls of one scan: the last token's kind, whether a
     * line break was met and its fragment, and the running whitespace width.
     */
    private static class TokenProcessingResult {
        TokenKind tokenKind;
        boolean isLineBreakFound = false;
        TextFragment lineBreakFragment = null;
        int whiteSpaceCounter = 0;
        public TokenProcessingResult() {
            super();
        }
        public String getLineBreakText() {
            if (lineBreakFragment != null) {
                return lineBreakFragment.text;
            } else {
                return null;
            }
        }
        public String toString() {
            return "Token Kind: " + tokenKind + "; hasLB: " + isLineBreakFound + "; WsCount: " + whiteSpaceCounter;
        }
    }

    /**
     * Classifies the token by type: 34 is WHITE_SPACE when blank and TEXT_CONTENT otherwise, 36 is
     * COMMA, 66 is XQUERY_COMMENT, 157 is WHITE_SPACE, and anything else is ANOTHER, which returns
     * without counting. Whitespace, and commas when asked, add their width. A leftward scan keeps
     * the part after the token's last line break, and a rightward scan keeps the part before its
     * first line break. Example: "  \n  " adds 2 either way.
     */
    private static void processToken(XQueryToken token, TokenProcessingResult tpr, boolean isLeftNeighbour, boolean processCommaAsWhitespace) {
        Debug.findIntegerConstantName(XQueryParser.class, token.getType());
        String tokenText = token.getText();
        boolean checkForLineBreak = false;
        // Handle different kinds of token
        switch (token.getType())
        {
        case 34:
          // We handle only any space, but not any other whitespace chars
          if (tokenText.trim().isEmpty()) {
              tpr.tokenKind = TokenKind.WHITE_SPACE;
              checkForLineBreak = true;
          } else {
              tpr.tokenKind = TokenKind.TEXT_CONTENT;
              checkForLineBreak = false;
          }
          break;
        case 36:
            tpr.tokenKind = TokenKind.COMMA;
            checkForLineBreak = false;
          break;
        case 66:
            tpr.tokenKind = TokenKind.XQUERY_COMMENT;
            checkForLineBreak = false;
          break;
        case 157:
            tpr.tokenKind = TokenKind.WHITE_SPACE;
            checkForLineBreak = true;
          break;
        default:
            tpr.tokenKind = TokenKind.ANOTHER;
            // Stop the tokens traversal, since we faced with another token
            return;
        }
        // Both flags hold the same value; only whitespace, or commas when processCommaAsWhitespace
        // is set, reach the width update.
        boolean checkWhiteSpaces = tpr.tokenKind == TokenKind.WHITE_SPACE || 
                        (processCommaAsWhitespace && tpr.tokenKind == TokenKind.COMMA);
        boolean updateWsCounter = checkWhiteSpaces;
        
        // check if this token is a whitespace (or multiple whitespaces as one token)
        if (checkWhiteSpaces) {
            int whiteSpaceSize = tokenText.length();
            if (checkForLineBreak) {
                if (isLeftNeighbour) {
                    // Se if there are line breaks in the whitespace token (if they are allowed)
                    TextFragment[] llbInfo = getLastLineBreakInfo(tokenText);
                    if (llbInfo != null) {
                      whiteSpaceSize = llbInfo[1].text.length();
                      tpr.isLineBreakFound = true;
                      tpr.lineBreakFragment = llbInfo[0];
                      tpr.lineBreakFragment.ownerToken = token;
                    }
                } else {
                    // Se if there are line breaks in the whitespace token (if they are allowed)
                    TextFragment[] lfbInfo = getFirstLineBreakInfo(tokenText);
                    if (lfbInfo != null) {
                        whiteSpaceSize = lfbInfo[0].text.length();
                        tpr.isLineBreakFound = true;
                        tpr.lineBreakFragment = lfbInfo[1];
                        tpr.lineBreakFragment.ownerToken = token;
                    }
                }
            }
            if (updateWsCounter)
                tpr.whiteSpaceCounter += whiteSpaceSize;
        }
    }

    /**
     * Scans back from the child's first token, within its parent's token range, for a type 36
     * token, the type processToken classes as COMMA, and returns that token's start offset. The
     * parent is asserted to be of type 296. -1 comes back only when the child begins at the
     * parent's first token, so no token is examined.
     */
    public static int findCommaBefore(XQueryAST child) {
      XQueryAST exprListAstNode = child.getParent();
      assert exprListAstNode.getType() == 296;
      int minTokenIndex = exprListAstNode.getTokenStartIndex();
      int index = child.getTokenStartIndex(); 
      XQueryToken token = null;
      while (index > minTokenIndex) {
        token = exprListAstNode.getTokenAt(--index);
        if (token.getType() == 36)
          break;
      }
      return (token != null) ? token.getStartIndex() : -1;
    }

    /**
     * Mirror of findCommaBefore: scans forward from the child's last token for a type 36 token and
     * returns its stop offset, meaning the offset of its last character.
     */
    public static int findCommaAfter(XQueryAST child) {
      XQueryAST exprListAstNode = child.getParent();
      assert exprListAstNode.getType() == 296;
      int maxTokenIndex = exprListAstNode.getTokenStopIndex();
      int index = child.getTokenStopIndex();
      XQueryToken token = null;
      while (index < maxTokenIndex) {
        token = exprListAstNode.getTokenAt(++index);
        if (token.getType() == 36)
          break;
      }
      return (token != null) ? token.getStopIndex() : -1;
    }

    /**
     * Depth-first search for a ReferableNode in the subtree, node included, whose variable equals
     * varName as a full QName, so the namespace must match too.
     */
    public static boolean isVarDefined(QName varName, INwNode node) {
        if (node instanceof ReferableNode) {
            QName var = ((ReferableNode)node).getVariableName();
            if (var != null && var.equals(varName)) {
                return true;
            }
        }
        for (INwNode child : node.getChildren()) {
            if (isVarDefined(varName, child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the src subtree down to referring nodes without entering them. Each reference to a
     * variable other than srcRef's, compared by local name, that resolves to a binding is checked.
     * A null target fails on any such binding. A binding inside target passes only if target is a
     * FLWOR, the binding is a for/let expression or group-by, and the binding's FLWOR is target or
     * the binding is srcRef. Bindings outside target pass.
     */
    private static boolean verifyScope (ReferableNode srcRef, AbstractNwNode src, AbstractNwNode target) {
        if (src instanceof ReferringNode) {
            ReferringNode inputNode = (ReferringNode)src;
            List<Reference> varsRef = inputNode.getReferences();
            for (int n = 0; n < varsRef.size(); n++) {
                if (!srcRef.getVariableName().getLocalPart().equals(varsRef.get(n).getVarName().getLocalPart())) {
                    AbstractNwNode outputNode = inputNode.getReferredNode(varsRef.get(n).getVarName());
                    if (outputNode != null) {
                        if (target == null) {
                            return false;
                        }
                        if (hasAncestor(outputNode, target)) {
                            // only allow variables from within the existing scope 
                            INwNode parent = (outputNode.getNodeType() == INwNode.NodeType.FOR_LET_EXPR) ? 
                                                    outputNode.getParent().getParent() : outputNode.getParent();
                            if (target.getNodeType() == INwNode.NodeType.FLWOR && 
                                (outputNode.getNodeType() == INwNode.NodeType.FOR_LET_EXPR || outputNode.getNodeType() == INwNode.NodeType.GROUPBY) &&
                                (parent == target || srcRef == outputNode)) {
                                //!*! this is a short-cut and not entirely accurate but it should do for now. we need to really do 
                                // a full test to see if the expr variable being deleted is 
                                // 1. referenced anywhere
                                // 2. is referenced in the destination expr
                                continue;
                            } 
                            else {
                                return false;
                            }
                        }
                    }
                }
            }        
        } else {
            List<AbstractNwNode> children = src.getChildren();
            if (children != null) {
                int n = children.size();
                for (int i = 0; i < n; i++) {
                    boolean valid = verifyScope(srcRef, children.get(i), target);
                    if (!valid) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Returns the nearest FLWOR among node and its ancestors, or among its ancestors only when
     * skipSelf is set; null when there is none.
     */
    public static FlworNode upToFlower(INwNode node, boolean skipSelf) {
      if (skipSelf) {
        if (node != null) {
          node = node.getParent();
        }
      }
      while (node != null && node.getNodeType() != INwNode.NodeType.FLWOR) {
        node = node.getParent();
      }
      return (FlworNode)node;
    }
    
    /**
     * Same climb as upToFlower, but stops at a for/let clause or a group-by node.
     */
    static AbstractNwNode upToFLGClause(AbstractNwNode node, boolean skipSelf) {
        if (skipSelf) {
            if (node != null) {
                node = node.getParent();
            }
        }
        while (node != null && node.getNodeType() != INwNode.NodeType.FOR_LET_CLAUSE && node.getNodeType() != INwNode.NodeType.GROUPBY) {
            node = node.getParent();
        }
        return node;
      }

    /**
     * Climbs FLWOR by FLWOR until both sides meet. When one side lies inside the other, only the
     * inner one climbs; otherwise both do. Example: a nested two FLWORs below b climbs twice and
     * returns b. Null means the climb ran out of FLWORs.
     */
    public static FlworNode upToCommonFlower(INwNode a, INwNode b) {
      if (a == null || b == null) {
        return null;
      }
      if (a.equals(b)) {
        return upToFlower(a, false);
      }

      do {
        if (hasAncestor(a, b)) {
          a = upToFlower(a, true);
        } else if (hasAncestor(b, a)) {
          b = upToFlower(b, true);
        } else {
          a = upToFlower(a, true);
          b = upToFlower(b, true);
        }
      } while(a != null && b != null && !a.equals(b));
      if (a == null || b == null) {
        return null;
      }
      return (FlworNode)a;
    }
    
    /**
     * Deletes, through XQFunctionNetwork.delete, every referring node in the subtree that mentions
     * symbol by local name, adding the edits to changes. Function calls are walked through their
     * argument nodes. When a child binds the same name, the walk returns there and skips the rest
     * of the siblings as shadowed.
     */
    public static void deleteReferences(String symbol, AbstractNwNode node, List<CodeChange> changes) {
      if (node instanceof ReferringNode) {
        List<Reference> vars = ((ReferringNode)node).getReferences();
        boolean delete  = false;
        for (Reference ref : vars) {
          if (ref.getVarName().getLocalPart().equals(symbol)) {
            delete = true;
            break;
          }
        }
        if (delete) {
          changes.addAll(XQFunctionNetwork.delete(node));
        }
        return;
      }
      List<? extends AbstractNwNode> children = (node instanceof AbstractFunctionCall) ?
          ((AbstractFunctionCall)node).getArgumentNodes() : node.getChildren();
      if (children != null) {
        int n = children.size();
        for (int i = 0; i < n; i++) {
          AbstractNwNode child = children.get(i);
          if (child instanceof ReferableNode) {
            QName var;
            // A distinct-by group-by exposes the variable of its first group-by-2 node, so that
            // name is the one compared.
            if (child.getNodeType() == INwNode.NodeType.GROUPBY && ((GroupByNode)child).isDistinctBy()) {
              var = ((GroupByNode)child).getGroupBy2Nodes().get(0).getVariableName();
            } else {
              var = ((ReferableNode)child).getVariableName();
            }
            if (var != null && var.getLocalPart().equals(symbol)) {
              return;
            }
          }
          deleteReferences(symbol, child, changes);
        }
      }
    }

    /**
     * Adds edits that rename references to oldName as newName, comparing local names. The return
     * value tells the caller whether to keep walking: false after a child that rebinds oldName. A
     * referring node with more than one reference gets no edit, and walking continues. Other
     * methods also use this with a dummy name as a probe, where any edit means a use.
     */
    public static boolean updateReferences(String oldName, String newName, AbstractNwNode node, List<CodeChange> changes) {
      if (node instanceof ReferringNode) {
        List<Reference> references = ((ReferringNode)node).getReferences();
        String[] vars = new String[references.size()];
        for (int i = 0; i < vars.length; i++) {
          vars[i] = references.get(i).getVarName().getLocalPart();
        }
        if (vars.length > 1) {
          return true;
        }
        if (vars[0].equals(oldName)) {
          List<CodeChange> cc = ((ReferringNode)node).updateReference(vars[0], newName);
          if (cc != null && !cc.isEmpty()) {
            changes.addAll(cc);
          }
        }
      } else {
        List<? extends AbstractNwNode> children = (node instanceof AbstractFunctionCall) ?
            ((AbstractFunctionCall)node).getArgumentNodes() : node.getChildren();
        if (children != null) {
          int n = children.size();
          for (int i = 0; i < n; i++) {
            AbstractNwNode child = children.get(i);
            if (child instanceof ReferableNode) {
              QName var;
              if (child.getNodeType() == INwNode.NodeType.GROUPBY && ((GroupByNode)child).isDistinctBy()) {
                var = ((GroupByNode)child).getGroupBy2Nodes().get(0).getVariableName();
              } else {
                var = ((ReferableNode)child).getVariableName();
              }
              if (var != null) {
                String varName = var.getLocalPart();
                if (varName.equals(oldName)) {
                  // The rebinding child itself is still walked, for example its right-hand side,
                  // but the siblings after it are not.
                  updateReferences(oldName, newName, child, changes);
                  return false;
                }
              }
            }
            boolean goOnTraversingHierarchy = updateReferences(oldName, newName, child, changes);
            if (!goOnTraversingHierarchy) {
              return false;
            }
          }
        }
      }
      return true;
    }

    /**
     * Keeps the for/let clauses and group-bys of the FLWOR in child order; modifyScope uses the
     * count to decide whether removing a clause empties the FLWOR.
     */
    private static List<INwNode> getForLetOrGroupByClauses(FlworNode flwrNode) {
      List<INwNode> nodes = new ArrayList<INwNode>();
      for (INwNode node : flwrNode.getChildren()) {
        if (isForLetOrGroupBy(node)) {
          nodes.add(node);
        }
      }
      return nodes;
    }

    private static boolean isForLetOrGroupBy(INwNode node) {
      return node.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE || node.getNodeType() == INwNode.NodeType.GROUPBY;
    }

    /**
     * True when b is a strict ancestor of a, with a itself excluded, and false for a null a.
     * Example: hasAncestor(x, x) is false for a node whose parent chain does not return to x.
     */
    public static boolean hasAncestor(INwNode a, INwNode b) {
      if (a == null) {
        return false;
      }
      a = a.getParent();
      do {
        if (a == null) {
          break;
        } else if (a.equals(b)) {
          break;
        }
        a = a.getParent();
      } while(true);
      return a != null;
    }

    /**
     * Tells whether the clause binds anything besides src, in which case only that binding and its
     * comma are removed rather than the whole clause.
     */
    private static boolean hasOtherForLetExprs(ForLetClause srcFL, ForLetExpr src) { 
      List<AbstractNwNode> children = srcFL.getChildren();
      for (INwNode child : children) {
        if(child.getNodeType() == INwNode.NodeType.FOR_LET_EXPR && !child.equals(src)) {
          return true;
        }
      }
      return false;
    }

    /**
     * Computes the offset range - start and end of the expression to be deleted based on the parent for let clause
     * @param srcFL
     * @param toDelete
     * @return an array of the form start, end
     */
    private static int[] getRangeOfForLetExpr(ForLetClause srcFL, ForLetExpr toDelete) {   
      int[] startAndEnd = new int[2];
      String forLetClauseStr = srcFL.getASTWrapperNode().getSourceCode();
      String forLetExpr = toDelete.getASTWrapperNode().getSourceCode();
      // Finds the binding's text inside the clause text so the neighbouring comma can be located.
      int index = forLetClauseStr.indexOf(forLetExpr);
      if (index > -1) {
        // With a comma before the binding, the range grows back to cover it. Example: in "$a in x,
        // $b in y", deleting "$b in y" at index 9 with the comma at 7 moves the start back by 2,
        // covering ", ".
        int precedingComma = forLetClauseStr.lastIndexOf(",", index);
        if (precedingComma > -1) {
          int offset = index - precedingComma;
          startAndEnd[0] = toDelete.getASTWrapperNode().getStart() - offset;
          startAndEnd[1] = toDelete.getASTWrapperNode().getEnd();
        } else {
          // Otherwise the range grows forward through the following comma. Example: deleting "$a
          // in x" at index 0 with the comma at 7 gives offset 8 - 7 = 1, covering ",".
          int followingComma = forLetClauseStr.indexOf(",", index);
          int offset = followingComma + 1 - (index + forLetExpr.length());
          startAndEnd[0] = toDelete.getASTWrapperNode().getStart();
          startAndEnd[1] = toDelete.getASTWrapperNode().getEnd() + offset;
        }
      }
      return startAndEnd;
    }

    /**
     * Returns the end offset of the last for/let/group-by clause, taken from its last child when
     * it has children. The FLWOR must have at least one such clause.
     */
    public static int getLocationOfReturn(FlworNode node) {
      AbstractNwNode lastClause = null;
      List<AbstractNwNode> flwrChildren = node.getChildren();
      for (AbstractNwNode flwrChild : flwrChildren) {
        if (flwrChild.getNodeType() == INwNode.NodeType.FOR_LET_CLAUSE || flwrChild.getNodeType() == INwNode.NodeType.GROUPBY) {
          lastClause = flwrChild;
        }
      }
      List<AbstractNwNode> clauseChildren = lastClause.getChildren();
      if (clauseChildren != null && !clauseChildren.isEmpty()) {
        AbstractNwNode lastChild = clauseChildren.get(clauseChildren.size() -1);
        return lastChild.getASTWrapperNode().getEnd();
      }
      return lastClause.getASTWrapperNode().getEnd();
    }

    /**
     * Group 1 is a line break and group 2 the rest of the text to the end. Since "." does not
     * cross line breaks, only the last break can match. Example: "  \n    " gives "\n" and four
     * spaces.
     */
    private static final Pattern sLastLineBreakInfo = Pattern.compile("(\n|\r\n|\r)((.*)\\z|\\z)");
  
    /**
     * The regular expression that determines the last line breaker in a string.
     * Basically it is a last "\n", "\r\n", or "\r" and the rest of the text
     * following it up to the end of the string.
     * 
     * @param text
     * @return TextFragment[]{lw, ws}
     */
    public static TextFragment[] getLastLineBreakInfo(String text) {
      Matcher matcher = sLastLineBreakInfo.matcher(text);
      // We find last line breaker
      if (matcher.find()) {
        TextFragment[] result = new TextFragment[2];
        // Get fragment with line breaker
        TextFragment lineBreak = new TextFragment();
        lineBreak.text = matcher.group(1);
        lineBreak.fragmentStartOffset = matcher.start(1);
        lineBreak.fragmentEndOffset = matcher.end(1);
        // Get fragment with a whitespace following the found line breaker
        TextFragment whiteSpace = new TextFragment();
        whiteSpace.text = matcher.group(2);
        whiteSpace.fragmentStartOffset = matcher.start(2);
        whiteSpace.fragmentEndOffset = matcher.end(2);
        // prepare result
        result[0] = lineBreak;
        result[1] = whiteSpace;
        return result;
      }
      return null;
    }    

    /**
     * Group 1 is the text before the first line break and group 2 the break. "\r\n" is matched
     * whole because "." does not take "\r". Example: "  \n  " gives two spaces and "\n".
     */
    private static final Pattern sFirstLineBreakInfo = Pattern.compile("\\A(.*)(\n|\r\n|\r)");

    /**
     * The regular expression that determines the first line breaker in a string.
     * Basically it is a first "\n", "\r\n", or "\r" preceded by the text
     * from the start of the string.
     * 
     * @param text
     * @return TextFragment[]{ws, lw}
     */
    public static TextFragment[] getFirstLineBreakInfo(String text) {
      Matcher matcher = sFirstLineBreakInfo.matcher(text);
      if (matcher.find()) {
        TextFragment[] result = new TextFragment[2];
        // Get fragment with a whitespace preceding found line breaker
        TextFragment whiteSpace = new TextFragment();
        whiteSpace.text = matcher.group(1);
        whiteSpace.fragmentStartOffset = matcher.start(1);
        whiteSpace.fragmentEndOffset = matcher.end(1);
        // Get fragment with line breaker
        TextFragment lineBreak = new TextFragment();
        lineBreak.text = matcher.group(2);
        lineBreak.fragmentStartOffset = matcher.start(2);
        lineBreak.fragmentEndOffset = matcher.end(2);
        // prepare result
        result[0] = whiteSpace;
        result[1] = lineBreak;
        return result;
      }
      return null;
    }    

    /**
     * With MULTILINE, "^.*\z" can only match the final line, because "." stops at line breaks and
     * \z is the end of input.
     */
    private static final Pattern sLastLineTail =
      Pattern.compile("^.*\\z", Pattern.MULTILINE);

    /**
     * Return positive value is lenght of text in the last line. It includes 
     * only chars. The line-breakers are not accounted.
     * If the text has only a one line text the method returns -1
     * 
     * @param text
     * @return length of the last line, or -1 for a single-line text
     */
    public static int getLastLineTail(String text) {
      // Example: "ab\ncde" has 2 lines and gives 3, "ab\n" gives 0 because its last line is empty,
      // and a single line gives -1.
      if (getLineCountIn(text) > 1) {
          Matcher matcher = sLastLineTail.matcher(text);
          if (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            return (end - start);
          } else {
            return 0;
          }
      } else {
          return -1;
      }
    }    

    private static final Pattern sLineCount =
      Pattern.compile("$", Pattern.MULTILINE);
    
    /**
     * Counts the positions where "$" matches: one before each line terminator plus one at the end
     * of input. So "" gives 1, "a\nb" gives 2 and "ab\n" gives 2.
     */
    public static int getLineCountIn(String text) {
      Matcher matcher = sLineCount.matcher(text);
      int lineCounter = 0;
      while (matcher.find())
      {
        lineCounter++;
      }
      // There is at least one line if the text is empty
      return lineCounter;
    }


    /**
     * Example: "a" becomes "validate {\n    a\n}"; every line of the code is indented by
     * INDENT_STEP_SIZE.
     */
    public static String wrapWithValidate(String code) {
      assert code != null && !code.isEmpty();
      StringBuilder sb = new StringBuilder();
      sb.append("validate {").append("\n");
      sb.append(shiftText(code, INDENT_STEP_SIZE)).append("\n");
      sb.append("}");
      return sb.toString();
    }

    /**
     * Uses whatever prefix the context binds to the standard functions namespace, falling back to
     * an unprefixed call when there is none. Example: prefix "fn" gives "fn:data(code)".
     */
    public static String wrapToFnData(String code, Context xdbcCtxt) {
      assert code != null && !code.isEmpty();
      String prefix = xdbcCtxt.getPrefix("http://www.w3.org/2005/xpath-functions");
      if (prefix != null && !prefix.isEmpty()) {
        code = prefix + ":data(" + code + ")";
      } else {
        code = "data(" + code + ")";
      }
      return code;
    }
    
    /**
     * Returns true only for an atomic destination fed by a non-atomic source in COPY_VALUES mode.
     * Both branches test the same condition, so srcGoingToBeVarRef never changes the result.
     */
    public static boolean ifWrapToFnData
      (boolean srcGoingToBeVarRef, boolean srcVarIsAtomic, boolean dstIsAtomic, MappingMode mMode)
    {
        if (dstIsAtomic) {
            if (srcGoingToBeVarRef) {
                if (!srcVarIsAtomic && // Node source (complex?) which goes to atomic dst
                    mMode == MappingMode.COPY_VALUES)
                    return  true;
            } else {
                if (!srcVarIsAtomic && // Node source (complex?) which goes to atomic dst
            	    mMode == MappingMode.COPY_VALUES)
                    return  true;
            }
        }
        return  false;
    }
}
