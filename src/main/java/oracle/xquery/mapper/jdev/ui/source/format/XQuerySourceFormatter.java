/*
 * Reformats the whole XQuery text of an editor buffer. doReformat reads the buffer under a read
 * lock, lexes and parses it into an AST, and continues only if no exception at or above error
 * level was reported; it then pretty-prints the tree and writes the result over the full buffer
 * range, and otherwise shows an error dialog. Before printing, processComments files each comment
 * token under the AST node after whose output it should appear. reformatNode then walks the tree
 * recursively, choosing keywords, spacing, newlines and indent levels by node type, and appends
 * the filed comments. The annotation flag, the compiled context and the comment map are instance
 * state filled by doReformat, so processComments and reformatNode give correct output only when
 * doReformat calls them in that order.
 */
package oracle.xquery.mapper.jdev.ui.source.format;

import java.io.CharArrayReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.xquery.XQException;

import oracle.ide.Ide;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.xquery.compiler.BoundarySpacePolicy;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.AnnotatedXQueryAST;
import oracle.xquery.mapper.core.compiler.AnnotationUtils;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.compiler.XQueryAnnotation;
import oracle.xquery.mapper.core.compiler.XQueryContextFactory;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.KindTest;
import oracle.xquery.mapper.core.model.impl.XQueryModelFactory;
import oracle.xquery.mapper.core.model.prologElements.IAbstractImport;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;
import oracle.xquery.mapper.core.model.prologElements.IVersionDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.core.source.XQueryPrettyPrinter;

/**
 * Each doReformat run leaves its state on the instance: the annotation flag, the compiled context
 * and the comment map. The map is cleared at the start of every print pass; the flag and context
 * are simply overwritten on the next successful parse.
 */
public class XQuerySourceFormatter {

    /**
     * Only the model is stored. doReformat calls getContextAfterCompile on it without a null
     * check, so a null model fails once a parse succeeds.
     */
    public XQuerySourceFormatter(IXQueryModel xqModel, int startOffset, int endOffset) {
        mXqModel = xqModel;
    }
    
    /**
     * If this flag is set to true annotations will
     * be generated
     */    
    private boolean mIsAnnotationsOn = false;
    
    /** This xdbc context is needed to serialize the qualified names, e.g. the type samples.xsd:Employee2 */
    private Context mXdbcContext;

    /**
     * ctx feeds both the editor parse context and the writer, and formatCommandId is passed
     * straight to the writer. The result replaces the range from 0 to the buffer's current length,
     * so the whole document is always rewritten.
     */
    public void doReformat(int formatCommandId, oracle.ide.Context ctx, TextBuffer textBuffer) {
        // Stays null unless parsing completes with no error-level exception; that null is what
        // selects the error dialog instead of printing.
        XQueryAST xqueryRoot = null;
        // The lock is taken before the try and released in finally, so it is freed after success,
        // after an XQException and after any runtime exception thrown while parsing.
        textBuffer.readLock();
        List<TokenArchive.Token> oldTokens = null;
        try {
            // read whole doc in char buffer
            int length = textBuffer.getLength();
            // Offsets 0 to length cover every character, so the parser always sees the complete
            // document, whatever offsets the constructor received.
            char[] chars = textBuffer.getChars(0, length);
            Reader reader = new CharArrayReader(chars);

            // lex and parse temporary parser instance
            TokenArchive tokens = new TokenArchive();
            // Parsing uses a fresh editor context built from ctx; the model's compiled context,
            // taken later, is the one used for printing names and types.
            Context xdbcContext = XQueryContextFactory.createEditorXdbcContext(ctx);
            // The token archive is filled as a side effect of this call; it later supplies the
            // annotation flag and the annotation list, and holds the comment tokens that
            // processComments reads from the tree.
            ICompilerResult parseResult = CompilerSvc.lexAndParse(tokens, xdbcContext, reader, false, true);
            oldTokens = tokens.getAllTokens();
            // check parsing errors
            List<CompilerException> parseErrors = parseResult.getExceptions();
            // Exceptions below LEVEL_ERROR are ignored, so a parse that has only lower-level
            // exceptions still reformats; a single error-level one is enough to refuse. An empty
            // list means no errors.
            boolean hasErrors = false;
            for (CompilerException parseError : parseErrors) {
                if (parseError.getLevel() < CompilerException.LEVEL_ERROR)
                    continue;
                hasErrors = true;
                break;
            }

            // ok, no parsing errors detected
            if (!hasErrors) {
                xqueryRoot = parseResult.getRootNode();
               //check if annotations are on in the tree
               mIsAnnotationsOn = tokens.isAnnotationsOn();
                
               //retrieve annotations
               if (mIsAnnotationsOn){
                   List<XQueryAnnotation> annotations = tokens.getAnnotations();
                   // The annotations are walked onto the freshly parsed tree while the buffer is
                   // still locked and before any printing, so the printer sees the tree in its
                   // annotated form.
                   AnnotationUtils util = new AnnotationUtils(annotations,xqueryRoot,xdbcContext);
                   util.walkTree(xqueryRoot);
               }
            }
        } catch (XQException ex) {
            // reported below as a parsing error
        } finally {
            textBuffer.readUnlock();
        }

        // now reformat xquery model by serializing model node to output stream
        if (xqueryRoot != null) {
            // Assigned here, after a successful parse, because the function, variable and import
            // cases read this field while printing. It comes from the model, not from the parse
            // context created above.
            mXdbcContext = mXqModel.getContextAfterCompile();
            XQueryPrettyPrinter prettyPrinter = new XQueryPrettyPrinter(4);
            // Must run before reformatNode: reformatNode appends comments only from the map filled
            // here, so skipping this step would drop every comment from the output.
            processComments(xqueryRoot);
            reformatNode(prettyPrinter, xqueryRoot);
            // The printer builds all output in this buffer, and nothing is written to the text
            // buffer until the whole tree has been printed.
            StringBuilder xq = prettyPrinter.getSourceBuffer();
            // save reformatted source
            XQuerySourceFormatWriter.writeToTextBuffer(formatCommandId, ctx, 
                                                       0, textBuffer.getLength(), 
                                                       xq.toString(), textBuffer);
        } else {
            // tell user we can not reformat doc because it has errors
            MessageDialog.error(Ide.getMainWindow(),
                                I18NXQueryUtils.getResource("ncannot.reformat.xquery.because.it.has.parsing.errors"),
                                I18NXQueryUtils.getResource("error"), null);
        }
    }

    /**
     * This map holds all comments that has to be appended that particular node
     */
    private Map<XQueryAST, List<XQueryToken>> commentsMap = new HashMap<>();
    /**
     * Set only by the constructor. The kind-test, sequence-type and element-constructor cases read
     * its compiled context directly, in addition to doReformat's copy.
     */
    private IXQueryModel mXqModel;


    /**
     * Each comment token (type 66) lying outside every child's token range is filed under a child
     * that ends before it. Example: children A spanning tokens 2 to 5 and B spanning 9 to 12, with
     * a comment at index 7. A stops at 5, which is ≤ 7, and A's next sibling B starts at 9, which
     * is ≥ 7, so the comment is filed under A and printed right after A's output.
     */
    private void processComments(XQueryAST node) {
        // Cleared so that a second run on the same instance does not print comments taken from the
        // previous tree.
        commentsMap.clear();
        node.visit(new XQueryAST.Visitor() {
                public void visit(XQueryAST node, int visitType, int depth) {
                    // only visit type -1 is processed
                    if (visitType != -1) return;
                    // A comment inside some child's start to stop range, bounds included, is
                    // skipped at this level. Only comments lying between, before or after the
                    // children are filed here.
                    List<XQueryToken> tokens = node.getTokens();
                    for (XQueryToken token : tokens) {
                        // token type 66 is a comment
                        if (token.getType() != 66)
                            continue;

                        int index = token.getTokenIndex();
                        List<XQueryAST> children = node.getChildren();
                        boolean isInChildren = false;
                        for (XQueryAST child : children) {
                            if (child.getTokenStartIndex() <= index && child.getTokenStopIndex() >= index) {
                                isInChildren = true;
                                break;
                            }
                        }

                        if (!isInChildren) {
                            // get sibling node that is before comment
                            children = node.getChildren();
                            XQueryAST nodeBefore = null;
                            // Takes the first child in order that ends at or before the comment
                            // and is either the last child or has a next sibling starting at or
                            // after the comment; the break keeps that first match.
                            for (XQueryAST child : children) {
                                if (child.getTokenStopIndex() <= index) {
                                    // child ends before comment, so
                                    // determine if it is the last one before comment
                                    if (child.getNextSibling() == null) {
                                        nodeBefore = child;
                                        break;
                                    } else {
                                        if (child.getNextSibling() != null &&
                                            child.getNextSibling().getTokenStartIndex() >= index) {
                                            nodeBefore = child;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A comment before the first child matches no child, so it falls back
                            // to the first child and is printed after that child's output rather
                            // than before it.
                            if (nodeBefore == null)
                                nodeBefore = node.getFirstChild();
                            // A node with no children files the comment under itself, so it prints
                            // after the node's own text.
                            if (nodeBefore == null)
                                nodeBefore = node;

                            // Comments filed under the same node keep the order in which they were
                            // visited, and all of them are printed in that order after the node.
                            List<XQueryToken> list = commentsMap.get(nodeBefore);
                            if (list == null)
                                list = new ArrayList<XQueryToken>();
                            list.add(token);
                            commentsMap.put(nodeBefore, list);
                        }
                    }
                }
            });
    }
    
    /**
     * Prints the given AST node and its subtree in formatted form
     * @param printer formatted output stream
     * @param node AST node
     */
    private void reformatNode(XQueryPrettyPrinter printer, XQueryAST node) {
        // Cases address children by position in the layout the parser gives each node type.
        // Several call methods on getChild results without a null check, so those children are
        // expected to exist.
        int childCount = node.getChildCount();
        // Each case prints the node's own syntax and recurses into its children in source order,
        // and the default case just prints every child. Every path, including the early break in
        // the element case, leaves the switch and reaches the comment appending at the end.
        switch (node.getType()) {
            // pass through tokens
            case 4:
            case 5:
            case 10:
            case 28:
            case 39:
            case 45:
            case 46:
            case 54:
            case 62:
            case 67:
            case 72:
            case 73:
            case 78:
            case 80:
            case 81:
            case 82:
            case 83:
            case 88:
            case 93:
            case 96:
            case 101:
            case 105:
            case 110:
            case 111:
            case 113:
            case 119:
            case 120:
            case 122:
            case 123:
            case 124:
            case 135:
            case 138:
            case 139:
            case 140:
            case 145:
            case 164:
            case 170:
            case 173:
            case 226:
                // Under a parent of type 287 the text goes through doPrint, the same call that
                // case uses for raw character data; under any other parent it goes through print.
                // The parent is expected to exist.
                if (node.getParent().getType() == 287){
                    printer.doPrint(node.getXQuery());
                } else {
                    printer.print(node.getXQuery());
                }
                break;
            // Keyword and operator nodes are printed as fixed strings rather than from their
            // source text, so the original spelling and spacing of these tokens are not kept.
            case 8: printer.print("ascending"); break;
            case 13:
            case 31:
            case 58:
            case 178:
            case 243:
            case 289:
            case 332:
            case 346:
            case 348:
                {
                    // The kind test is rebuilt from the node and printed with the model's compiled
                    // context, which resolves any prefixes in the test.
                    KindTest kindTest = new KindTest(node);
                    printer.print(kindTest.toString(mXqModel.getContextAfterCompile()));
                }
                break;
            case 29: printer.print("collation"); break;
            case 47: printer.print("descending"); break;
            case 48: printer.print("div"); break;
            case 64: printer.print("except"); break;
            case 79: printer.print("empty greatest"); break;
            case 84: printer.print("idiv"); break;
            case 94: printer.print("intersect"); break;
            case 102: printer.print("empty least"); break;
            case 114: printer.print("mod"); break;
            case 115:
            case 313:
            case 314:
            case 338:
                // reformat every child
                for (XQueryAST child : node.getChildren()) {
                    reformatNode(printer, child);
                    //add 2 empty lines between expressions
                    if (child.getNextSibling() != null) {
                        printer.newline();
                        printer.newline();
                    }
                }
                break;
            case 116: printer.print("-"); break;
            case 142: printer.print("+"); break;
            // The separator is printed before the children, and the children follow with nothing
            // between them.
            case 158:
                printer.print("/");
                for (XQueryAST child : node.getChildren()) {
                    reformatNode(printer, child);
                }
                break;
            case 159:
                printer.print("//");
                for (XQueryAST child : node.getChildren()) {
                    reformatNode(printer, child);
                }
                break;
            case 175:
                printer.print("*");
                break;
            case 198:
                printer.print("*");
                break;
            // With exactly two children, '@' and the second child are printed and the first child
            // is not printed; with any other count, only the first child is printed.
            case 239:
                if (childCount == 2) {
                    printer.print("@");
                    reformatNode(printer, node.getChild(1));
                } else {
                    reformatNode(printer, node.getChild(0));
                }
                break;
            case 240:
                printer.print("..");
                break;
            // Children are stored operator first, so child 1 is printed before operator child 0 to
            // restore infix order. For example, children [=, $a, 1] print as '$a = 1'.
            case 241:
            case 307:
            case 317:
                // [OPERATOR, OPERAND, OPERAND]
                reformatNode(printer, node.getChild(1));
                printer.print(" ");
                reformatNode(printer, node.getChild(0));
                printer.print(" ");
                reformatNode(printer, node.getChild(2));
                break;
            // The left operand and the keyword stay on the current line. The right operand follows
            // after a space, or on an indented new line when shouldInlineExpression rejects it, so
            // a long chain of and/or terms ends up one term per line.
            case 242:
            case 326:
                {
                    reformatNode(printer, node.getChild(0));
                    if (node.getType() == 242) {
                        printer.print(" and");
                    } else {
                        printer.print(" or");
                    }
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(1));
                    if (shouldInline) {
                        printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(1));
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                }
                break;
            case 251: // <uri-expr> 
                {
                    printer.print("declare base-uri ");
                    // The URI child's source text is printed unchanged, quotes included if the
                    // parser kept them, so no quotes are added here.
                    String uri = node.getChild(0).getXQuery();
                    printer.print(uri);
                    printer.print(";");
                }
                break;
            // When the parent holds more than one clause, each 'case' starts on a new line; with a
            // single clause it follows a space. A first child of type 370 prints as '$name as',
            // and startIndex moves by one. For example, children [370, type, expr] print 'case $v
            // as ' followed by the type and then the expression.
            case 254:
            {
                // The clause count is taken from the parent, so every clause under the same parent
                // chooses the same layout.
                int casesCount = node.getParent().getChildCount();
                if (casesCount>1){
                    printer.newline();
                } else {
                    printer.print(" ");
                }
                printer.print("case ");                    
                int startIndex =0;
                if (node.getFirstChild().getType()==370){
                    reformatNode(printer, node.getFirstChild());
                    printer.print(" as ");
                    startIndex ++;
                }
                    
                // startIndex now points at the child printed right after 'case' (or after 'as'),
                // and the next index is the expression placed inline or on an indented new line.
                reformatNode(printer, node.getChild(startIndex));
                startIndex++;
                boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(startIndex));
                if (shouldInline){
                    printer.print(" ");
                } else {
                    printer.newline();
                    printer.doIndent();
                }
                    
                reformatNode(printer, node.getChild(startIndex));
                if (!shouldInline){printer.doOutdent();}
            }            
            break;
            // Children are printed back to back with no separator, so any spacing must come from
            // the children themselves.
            case 255:
                for (XQueryAST child : node.getChildren()) {
                    reformatNode(printer, child);
                }
                break;
            // The source operand is printed first and the target type second, with the keywords
            // placed between them.
            case 256:
                reformatNode(printer, node.getChild(0));
                printer.print(" castable as ");
                reformatNode(printer, node.getChild(1));
                break;
            case 257:
                reformatNode(printer, node.getChild(0));
                printer.print(" cast as ");
                reformatNode(printer, node.getChild(1));
                break;
            case 261:
                {
                    // The CDATA source text is passed whole to printCData and is not reformatted.
                    String cdata = node.getXQuery();
                    printer.printCData(cdata);
                }
                break;
            // Uses the same operator-first reordering as the binary-operator case: child 1, then
            // child 0, then child 2, separated by spaces.
            case 263:
                {
                    reformatNode(printer, node.getChild(1));
                    printer.print(" ");
                    reformatNode(printer, node.getChild(0));
                    printer.print(" ");
                    reformatNode(printer, node.getChild(2));
                }
                break;
            // Child 0, the name part, is printed bare when its type is 145 and inside braces
            // otherwise. When it does not inline, it goes on an indented new line after the
            // opening brace, and a newline follows the closing brace before the content brace.
            case 264:
            case 268:
            case 270:
                {
                    switch (node.getType()) {
                        case 264: printer.print("attribute"); break;
                        case 268: printer.print("element"); break;
                        case 270: printer.print("processing-instruction"); break;
                        default: break;
                    }
                    XQueryAST elemName = node.getChild(0);
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(elemName);
                    // a plain name needs no braces
                    boolean shouldHasBracers = elemName.getType() != 145;
                    if (shouldInline) {
                        printer.print(" ");
                        if (shouldHasBracers) {
                            printer.print("{");
                        }
                    } else {
                        if (shouldHasBracers) {
                            printer.print(" {");
                        }
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, elemName);
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                    if (shouldHasBracers) {
                        printer.print("}");
                    }
                    if (!shouldInline) {
                        printer.newline();
                    }
                    printer.print(" {");
                    // The content braces are printed whatever the child count, so a constructor
                    // without a content child prints an empty '{}'.
                    if (childCount == 2) {
                        XQueryAST body = node.getChild(1);
                        shouldInline = AstNodeFormatUtil.shouldInlineExpression(body);
                        // Content whose first child has more than one child is always broken onto
                        // indented lines, even when shouldInlineExpression accepts it.
                        if (body.getChild(0) != null && body.getChild(0).getChildCount() > 1) {
                            shouldInline = false;
                        }
                        if (!shouldInline) {
                            printer.newline();
                            printer.doIndent();
                        }
                        reformatNode(printer, body);
                        if (!shouldInline) {
                            printer.newline();
                            printer.doOutdent();
                        }
                    }
                    printer.print("}");
                }
                break;
            case 265:
            case 266:
            case 271:
                {
                    switch (node.getType()) {
                        case 265: printer.print("comment"); break;
                        case 266: printer.print("document"); break;
                        case 271: printer.print("text"); break;
                        default: break;
                    }
                    // Only the single child 0 is considered; it goes inside the braces, on
                    // indented lines when it does not inline.
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                    printer.print(" {");
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doOutdent();
                    }
                    printer.print("}");
                }
                break;
            case 272:
                printer.print("declare construction ");
                // The mode is printed from child 0's source text and is not checked against the
                // allowed keywords.
                printer.print(node.getChild(0).getXQuery());
                printer.print(";");
                break;
            case 273: printer.print("."); break;
            case 274:
                printer.print("declare copy-namespaces ");
                // Children 0 and 1 are printed with ', ' between them and a terminating ';'.
                reformatNode(printer, node.getChild(0));
                printer.print(", ");
                reformatNode(printer, node.getChild(1));
                printer.print(";");
                break;
            case 277: //<collation>
                {
                    printer.print("declare default collation ");
                    // The collation child's source text is printed unchanged, quotes included if
                    // present.
                    String ns = node.getChild(0).getXQuery();
                    printer.print(ns);
                    printer.print(";");
                }
                break;
            case 278:
                printer.print("declare default order empty ");
                // The keyword printed after 'empty' comes from child 0's source text.
                printer.print(node.getChild(0).getXQuery());
                printer.print(";");
                break;
            case 279:
            case 318:
                {
                    // The declaration is rebuilt as a model object and printed through its
                    // toString rather than from the node's children, so its final form is set by
                    // that model class.
                    INamespaceDecl namespaceDecl = PrologElementFactory.createNamespaceDecl(node);
                    printer.print(namespaceDecl.toString());
                }
                break;
            case 280:
                printer.print("declare ordering ");
                printer.print(node.getChild(0).getXQuery());
                printer.print(";");
                break;
            // Printed only when both name and value children exist. The value is formatted between
            // double quotes, and a newline before the next sibling puts each attribute on its own
            // line.
            case 281:
                if (node.getChild(0) != null && node.getChild(1) != null) {
                    String attrName = node.getChild(0).getXQuery();
                    printer.print(attrName);
                    printer.print(" = \"");
                    reformatNode(printer, node.getChild(1));
                    printer.print("\"");
                    if (node.getNextSibling() != null) {
                        printer.newline();
                    }
                }
                break;
            // Like the previous case, but the value's source text is printed as is, with no quotes
            // added around it.
            case 283:
                if (node.getChild(0) != null && node.getChild(1) != null) {
                    String attrName = node.getChild(0).getXQuery();
                    printer.print(attrName);
                    printer.print(" = ");
                    printer.print(node.getChild(1).getXQuery());
                    if (node.getNextSibling() != null) {
                        printer.newline();
                    }
                }
                break;
            // Children of type 275 are printed raw through doPrint so their text and whitespace
            // stay unchanged; all other children are formatted recursively.
            case 284:
                for (XQueryAST value : node.getChildren()) {
                    if (value.getType() == 275) {
                        printer.doPrint(value.getXQuery());
                        continue;
                    }
                    reformatNode(printer, value);
                }
                break;
            case 285:
            case 288:
                {
                    // The source text is printed unchanged, and a newline always follows it.
                    printer.print(node.getXQuery());
                    printer.newline();
                }
                break;
            // When the compiled context's boundary-space policy is PRESERVE, the whole element
            // source is printed unchanged, because under that policy whitespace in element content
            // is significant and re-indenting would change the result.
            case 286: // <Emp>{()}</EMP>
                {
                    // with preserved boundary space the element is printed as is
                    if (mXqModel != null && mXqModel.getContextAfterCompile() != null
                            && mXqModel.getContextAfterCompile().getBoundarySpacePolicy()
                            == BoundarySpacePolicy.PRESERVE) {
                        printer.print(node.getXQuery());
                        break;
                    }
                    // The name from child 0 is reused for the closing tag, so start and end tags
                    // always match in the output.
                    String qname = node.getChild(0).getXQuery();
                    printer.print("<" + qname);
                    
                    XQueryAST attrList = node.getChild(1);
                    if (attrList.getChildCount() >0){
                        // Attributes stay on the tag line after a space only when there is exactly
                        // one and it inlines. Two or more attributes always go on indented lines,
                        // and each attribute except the last adds its own newline.
                        boolean shouldInline = 
                                attrList.getChildCount()<=1
                                    && AstNodeFormatUtil.shouldInlineExpression(node.getChild(1));
                        if (!shouldInline) {
                            printer.newline();
                            printer.doIndent();
                        } else {
                            printer.print(" ");
                        }
                        reformatNode(printer, node.getChild(1));
                        if (!shouldInline){
                            printer.doOutdent();
                        }
                    }
                    // A missing content child or one with no children produces a self-closing
                    // '/>'.
                    XQueryAST dirElemContent = node.getChild(2);
                    if (dirElemContent!=null &&
                        dirElemContent.getChildCount() != 0) { //element not empty
                        printer.print(">");
                        
                        XQueryAST possibleCharSeq = dirElemContent.getChild(0);
                        boolean shouldInline;
                        //first child of the content is a non-blank char sequence
                        if (possibleCharSeq!=null && 
                            possibleCharSeq.getType()==275 &&
                            possibleCharSeq.getXQuery().trim().length()>0) {
                            // Non-blank leading text keeps the content inline, because a newline
                            // inserted before it would become part of the element's text.
                            shouldInline = true;
                        } else {
                            boolean hasDirConstructor = false;
                            boolean hasExclosedExpression = false;
                            for (XQueryAST contentChild: dirElemContent.getChildren()){
                                if (contentChild.getType()==286 ||
                                    contentChild.getType()==288 ||
                                    contentChild.getType()==285){
                                    hasDirConstructor = true;
                                }
                                if (contentChild.getType() == 293){
                                    hasExclosedExpression = true;
                                }
                            }
                            //inline when no direct constructors and the content is short
                            //or inline when enclosed expressions exist
                            shouldInline = !hasDirConstructor &&
                                AstNodeFormatUtil.shouldInlineExpression(dirElemContent);
                            // An enclosed expression overrides everything else, even a nested
                            // constructor. For example, content [286, 293] sets hasDirConstructor
                            // but is still printed inline.
                            if (hasExclosedExpression) shouldInline = true;
                        }
                        if (!shouldInline){
                            printer.doIndent();
                            printer.newline();
                        }
                        reformatNode(printer, dirElemContent);
                        if (!shouldInline) printer.doOutdent();
                        // No newline is printed before the closing tag here. When the content is a
                        // 287 node, its last nested element adds that newline itself through the
                        // sibling check below.
                        printer.print("</" + qname + ">");
                    } else {
                        printer.print("/>");
                    }
                    
                    // Under a parent of type 287, a newline follows the element unless the next
                    // sibling is non-blank 275 text. An element followed by another element, by
                    // blank text or by nothing therefore ends its line, while one followed by text
                    // stays on the line with it. No newline is added under any other parent.
                    XQueryAST nextSibling = node.getNextSibling();
                    if (nextSibling!=null &&
                        (node.getParent().getType() == 287)&&
                        (nextSibling.getType() != 275 || 
                        (nextSibling.getType() == 275 &&
                            nextSibling.getXQuery().trim().length()==0)
                        )
                        ||
                        (nextSibling==null && (node.getParent().getType() == 287))
                    ) 
                    {
                        printer.newline();                        
                    }
                    
                }
                break;
            case 287:
                {
                   // Text children of type 275 that are blank after trimming are dropped, which
                   // removes the old indentation. Non-blank ones are printed untrimmed through
                   // doPrint, keeping their own whitespace.
                   for (int i =0; i<childCount; i++){
                       XQueryAST child = node.getChild(i);
                       if (child.getType() == 275){
                          // blank char sequences are skipped
                          String xq = child.getXQuery().trim();
                          int lentrim = xq.length();
                          if (lentrim!=0) printer.doPrint(child.getXQuery());
                       } else {
                         reformatNode(printer, child);
                       }
                   }
                }
                break;
            case 293: // { expr }
            {                                                
                // Decides only whether the braces hug the expression or wrap it on indented lines;
                // the braces themselves are printed in both cases.
                boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                
                XQueryAST parent = node.getParent();

                // function body always goes on new lines
                if (parent!=null && parent.getType()==303){
                    shouldInline = false;
                }

                if (shouldInline){
                    printer.print("{");
                } else {
                    printer.print("{"); printer.newline(); printer.doIndent();
                }
                
                reformatNode(printer, node.getChild(0)); //expression recursively
                
                if (shouldInline){
                    printer.print("}");
                } else {
                    printer.doOutdent(); printer.newline();printer.print("}");
                }
            }
            break;
            case 294: {
                XQueryAST pragma = node.getChild(0);
                reformatNode(printer, pragma);
                XQueryAST expr = pragma.getNextSibling();

                if (expr != null) {
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(expr);
                    printer.print(" {");
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, expr);
                    if (!shouldInline) {
                        printer.doOutdent();
                        printer.newline();
                    }
                    printer.print("}");
                }
            }
                break;
            case 296:
            {
                // Items are separated by ', ' or by ',' and a newline. Newlines are chosen when
                // shouldInlineExpression rejects the whole node, or when its source text contains
                // both '{' and '}'.
                boolean shouldNewLineForItem = !AstNodeFormatUtil.shouldInlineExpression(node);
                String xq = node.getXQuery();
                if (xq.contains("{") && xq.contains("}")) {
                    shouldNewLineForItem = true;
                }
                // ii is the first child to format. A leading child of one of the listed types is
                // printed raw and skipped, so no comma follows it. For example, three children
                // [axis, a, b] print as the axis text followed by 'a, b'.
                int ii = 0;
                XQueryAST firstChild = node.getFirstChild();
                if (firstChild != null) {
                    // a leading axis is printed as is and not separated by comma
                    boolean isAxis = firstChild.getType() == 28 || firstChild.getType() == 45
                            || firstChild.getType() == 10 || firstChild.getType() == 164
                            || firstChild.getType() == 46 || firstChild.getType() == 73
                            || firstChild.getType() == 72 || firstChild.getType() == 135
                            || firstChild.getType() == 4 || firstChild.getType() == 139
                            || firstChild.getType() == 138 || firstChild.getType() == 5;
                    if (isAxis) {
                        printer.print(firstChild.getXQuery());
                        ii = 1;
                    }
                }
                for (int i = ii; i<childCount; i++){
                    reformatNode(printer, node.getChild(i));
                    if (i!=childCount-1){
                        printer.print(",");
                        if (shouldNewLineForItem){
                            printer.newline();
                        } else {
                            printer.print(" ");
                        }    
                    }                    
                }
            }
            break;
            case 301:
                {
                    // The loop variable is child 0. Child 1 may be a type (360) or a position
                    // (334), and child 2 a position when child 1 was a type. The last child is
                    // always the expression after 'in'; for example, [var, 360, 334, expr] gives
                    // 'for $x as T at $i in expr'.
                    printer.print("for");
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                    if (shouldInline) {
                        printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doOutdent();
                    }
                    if (node.getChild(1).getType() == 360) {
                        reformatNode(printer, node.getChild(1));
                    }
                    if (node.getChild(1).getType() == 334) {
                        reformatNode(printer, node.getChild(1));
                    }
                    if (node.getChild(2) != null && node.getChild(2).getType() == 334) {
                        reformatNode(printer, node.getChild(2));
                    }
                    printer.print(" in");
                    int lastChildIndex = childCount - 1;
                    XQueryAST lastChild = node.getChild(lastChildIndex);
                    shouldInline = AstNodeFormatUtil.shouldInlineExpression(lastChild);
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    } else {
                        printer.print(" ");
                    }
                    reformatNode(printer, lastChild);
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                    // The trailing newline ends the clause, so the next clause starts on its own
                    // line.
                    printer.newline();
                }
                break;
            case 302:
            {
                // The function name is child 0's source text. Without child 1 the call prints
                // '()'; otherwise the arguments are printed inside the parentheses, on indented
                // lines when they do not inline.
                String funcSignature = node.getChild(0).getXQuery();
                printer.print(funcSignature);
                if (node.getChild(1) == null) {
                    printer.print("()");
                } else{
                    printer.print("(");
                    XQueryAST args = node.getChild(1);
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(args);
                    if (!shouldInline){
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, args);
                    if (!shouldInline){
                        printer.newline();
                        printer.doOutdent();
                    }
                    printer.print(")");
                }
            }
            break;
            case 303: 
            { 
                // The declaration is rebuilt as a model object from mXdbcContext, which doReformat
                // sets before printing, so prefixed type names in it can be resolved.
                IFunctionDecl functionDecl = PrologElementFactory.createFunctionDecl(node, mXdbcContext);
                
                //for correct indenting parameters with multiple lines                
                int sizeForParamIndent=0;
                printer.print("declare function ");
                sizeForParamIndent+="declare function ".length();
                
                String prefix = functionDecl.getName().getPrefix();
                if (prefix!=null && !prefix.equals("")){
                    printer.print(prefix);
                    printer.print(":");
                    sizeForParamIndent+=prefix.length()+1;
                }
                
                printer.print(functionDecl.getName().getLocalPart());
                printer.print("(");
                sizeForParamIndent+=functionDecl.getName().getLocalPart().length()+1;
                
                int i=0;
                List<INamedType> params = functionDecl.getParameters();
                boolean shouldNewLineForParam = false;

                char[] indent = new char[sizeForParamIndent];
                Arrays.fill(indent, ' ');
                String paramIndent = new String(indent);
                
                // Any parameter at all sets the flag. With two or more parameters, each one after
                // the first goes on a new line aligned by paramIndent. With a single parameter no
                // separator is printed, so the flag then only moves the return type.
                if (params.size()>=1) shouldNewLineForParam = true;
                
                for (INamedType param : functionDecl.getParameters()){
                    printer.print("$");
                    // The parameter name goes through qNameToString, so a prefix on it is kept in
                    // the printed name.
                    printer.print(QNameUtil.qNameToString(param.getName()));
                    
                    if (param.getType() != null){
                        printer.print(" as ");
                        
                        ISequenceTypeDeclaration type = param.getType();
                        
                        StringBuilder sb = new StringBuilder();
                        type.toString(sb, mXdbcContext);
                        printer.print(sb.toString());
                    }
                    
                    if (i<params.size()-1){
                        printer.print(",");
                        if (shouldNewLineForParam){
                            printer.newline();
                            printer.print(paramIndent);
                        } else {
                            printer.print(" ");
                        }
                    }
                    i++;
                }
                
                printer.print(")");
                
                if (functionDecl.getType() != null){
                    // The 17 spaces match the length of 'declare function ', so a moved return
                    // type starts under the function name. The move happens when any parameter
                    // exists or annotations are on.
                    if (shouldNewLineForParam || mIsAnnotationsOn) {
                        printer.newline();
                        printer.print("                 ");
                    }
                    
                    printer.print(" as ");
                    
                    ISequenceTypeDeclaration type = functionDecl.getType();
                        
                    StringBuilder sb = new StringBuilder();
                    type.toString(sb, mXdbcContext);
                    printer.print(sb.toString());
                }
                
                // An external function ends with ' external;'. Otherwise the body follows after a
                // space; a body node of type 293 whose parent is this declaration is always broken
                // onto new lines by that case.
                if (functionDecl.isExternal()) {                
                    printer.print(" external;");
                } else {
                    printer.print(" ");
                    XQueryAST body = functionDecl.getDefinition();
                    reformatNode(printer, body);                    
                    printer.print(";");
                }
            }
            break;
            case 304: 
            {
                // isShortIf is decided for the whole expression. When it inlines, 'then' and
                // 'else' stay on the condition's line. Otherwise the indent is raised before
                // 'then', both keywords start new lines at that level, and the extra indent is
                // dropped after the else branch.
                boolean isShortIf = AstNodeFormatUtil.shouldInlineExpression(node);
                printer.print("if (");
                // The condition alone decides whether it sits between the parentheses or on
                // indented lines, regardless of isShortIf.
                boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                if (!shouldInline){
                    printer.newline();
                    printer.doIndent();
                }
                reformatNode(printer, node.getChild(0));
                if (!shouldInline){
                    printer.doOutdent();
                    printer.newline();
                }
                printer.print(")");
                
                if (isShortIf) {
                    printer.print(" ");
                } else {
                    printer.doIndent();
                    printer.newline();
                }
                
                printer.print("then");
                
                XQueryAST thenExpr = node.getChild(1);
                shouldInline = AstNodeFormatUtil.shouldInlineExpression(thenExpr);
                if (shouldInline){printer.print(" ");}else{printer.newline();printer.doIndent();}
                reformatNode(printer, thenExpr);
                if (!shouldInline){printer.doOutdent();}

                if (isShortIf) {
                    printer.print(" ");
                } else {
                    printer.newline();
                }
                printer.print("else");
                
                XQueryAST elseExpr = node.getChild(2);
                shouldInline = AstNodeFormatUtil.shouldInlineExpression(elseExpr);
                if (shouldInline){printer.print(" ");}else{printer.newline();printer.doIndent();}
                reformatNode(printer, elseExpr);
                if (!shouldInline){printer.doOutdent();}
                if (!isShortIf){
                    printer.doOutdent();
                } 
            }
            break;
            case 312:
                {
                    // Child 1 is either a type (360), which is printed before ':=' with the value
                    // in child 2, or the value itself. For example, [var, 360, expr] prints 'let
                    // $x as T := expr', and hasTypeDeclaration moves the index from 1 to 2.
                    printer.print("let");
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    } else {
                        printer.print(" ");
                    }
                    reformatNode(printer, node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doOutdent();
                    }
                    boolean hasTypeDeclaration = false;
                    if (node.getChild(1).getType() == 360) {
                        hasTypeDeclaration = true;
                        reformatNode(printer, node.getChild(1));
                    }
                    printer.print(" :=");
                    int index = hasTypeDeclaration ? 2 : 1;
                    shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(index));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    } else {
                        printer.print(" ");
                    }
                    reformatNode(printer, node.getChild(index));
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                    // As with the for clause, the trailing newline puts the next clause on its own
                    // line.
                    printer.newline();
                }
                break;
            case 315: //<namespace_prefix><namespace_uri>
                {
                    printer.print("module namespace ");
                    // The prefix and the namespace URI are printed from their source text, so any
                    // quotes around the URI come from that text.
                    String prefix = node.getChild(0).getXQuery();
                    printer.print(prefix);
                    printer.print(" = ");
                    String ns = node.getChild(1).getXQuery();
                    printer.print(ns);
                    printer.print(";");
                }
                break;
            case 316:
            case 350:
            { 
                IAbstractImport xqImport;
                // Type 350 builds a schema import and the other type builds a module import; both
                // are printed by their model toString with mXdbcContext.
                if (node.getType()==350){
                    xqImport = PrologElementFactory.createSchemaImport(node);
                } else {
                    xqImport = PrologElementFactory.createModuleImport(node);
                }
                StringBuilder sb = new StringBuilder();
                xqImport.toString(sb, mXdbcContext);
                printer.print(sb.toString());
                break;
                
            }
            case 320:
                {
                    // Child 1's content is printed only when it is not blank after trimming,
                    // giving '(# name #)' without a double space when the content is empty.
                    printer.print("(# ");
                    reformatNode(printer, node.getChild(0));
                    String pragmaContent = node.getChild(1).getXQuery();
                    if (pragmaContent.trim().length() > 0) {
                        printer.print(" ");
                        printer.print(pragmaContent);
                    }
                    printer.print(" #)");
                }
                break;
            case 321:
            {
                printer.print("declare option ");

                // The name and the value are copied from source text, with a single space between
                // them.
                String optionName = node.getChild(0).getXQuery();
                printer.print(optionName);

                printer.print(" ");

                String optionValue = node.getChild(1).getXQuery();
                printer.print(optionValue);
                printer.print(";");
            }
            break;
            case 322:
                {
                    // A first child of type 169 prints 'stable ' and moves the spec list to child
                    // 1. More than one spec, or a spec list that does not inline, puts the specs
                    // on indented new lines.
                    boolean isStable = node.getChild(0).getType() == 169;
                    if (isStable) {
                        printer.print("stable ");
                    }
                    printer.print("order by");
                    XQueryAST orderSpecList = node.getChild(isStable ? 1 : 0);
                    boolean isMoreThanOne = orderSpecList.getChildCount() > 1;
                    boolean isLong = !AstNodeFormatUtil.shouldInlineExpression(orderSpecList);
                    if (!isMoreThanOne && !isLong) {
                        printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, orderSpecList);
                    if (isMoreThanOne || isLong) {
                        printer.doOutdent();
                    }
                    printer.newline();
                }
                break;
            case 323:
            case 366:
                {
                    // The keyword is chosen by type. The body always goes on indented lines,
                    // whatever its length.
                    String keyword = "";
                    switch (node.getType()) {
                        case 323: keyword = "ordered"; break;
                        case 366: keyword = "unordered"; break;
                        default: break;
                    }
                    keyword = keyword + " {";
                    printer.print(keyword);
                    printer.newline();
                    printer.doIndent();
                    reformatNode(printer, node.getChild(0));
                    printer.doOutdent();
                    printer.newline();
                    printer.print("}");
                }
                break;
            case 324:
                {
                    // Child 1, when present, is printed after a space following child 0.
                    reformatNode(printer, node.getChild(0));
                    XQueryAST modifiers = node.getChild(1);
                    if (modifiers != null) {
                        printer.print(" ");
                        reformatNode(printer, node.getChild(1));
                    }
                }
                break;
            case 325:
            {
                // Commas go between items only, never after the last. Newlines replace the spaces
                // when the whole node does not inline.
                boolean shouldNewLineForItem = !AstNodeFormatUtil.shouldInlineExpression(node);
                for (int i =0; i<childCount; i++){
                    
                    reformatNode(printer, node.getChild(i));
                    
                    if (i!=childCount-1){//print comma between all comma separated elements except the last one
                        printer.print(",");
                        if (shouldNewLineForItem){
                            printer.newline();
                        } else {
                            printer.print(" ");
                        }    
                    }                    
                }
            }
            break;
            case 327:
            {
                // Children are separated by single spaces. The raised indent affects only lines
                // that the children themselves start.
                if (childCount>0){
                    printer.doIndent();
                    
                    for (int i =0;i<childCount; i++){
                        if (i!=0) printer.print(" ");
                        reformatNode(printer, node.getChild(i));
                    }
                    if (childCount>0){ 
                        printer.doOutdent();
                    }
                }
            } break;
            case 330:
                {
                    // A missing child prints '()'. Otherwise the expression goes inside the
                    // parentheses, on indented lines when it does not inline.
                    printer.print("(");
                    XQueryAST expr = node.getChild(0);
                    if (expr != null) {
                        boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(expr);
                        if (!shouldInline) {
                            printer.newline();
                            printer.doIndent();
                        }
                        reformatNode(printer, expr);
                        if (!shouldInline) {
                            printer.newline();
                            printer.doOutdent();
                        }
                    }
                    printer.print(")");
                }
                break;
            case 334:
                // The spaces around 'at' are printed here, so the enclosing for clause adds none
                // before this node.
                printer.print(" at ");
                reformatNode(printer, node.getChild(0));
                break;
            case 335:
                printer.print("[");
                // Every predicate child is printed inside one pair of brackets with nothing
                // between them.
                for (XQueryAST predicate : node.getChildren()) {
                    reformatNode(printer, predicate);
                }
                printer.print("]");
                break;
            case 336:
                {
                    // When the whole node does not inline, a newline also precedes the first child
                    // and each child sits on its own indented line; otherwise the children are
                    // separated by spaces.
                    boolean shouldNewLineForItem = !AstNodeFormatUtil.shouldInlineExpression(node);
                    if (shouldNewLineForItem) {
                        printer.newline();
                        printer.doIndent();
                    }
                    for (int i = 0; i < childCount; i++) {
                        reformatNode(printer, node.getChild(i));
                        if (i != childCount - 1) {
                            if (shouldNewLineForItem) {
                                printer.newline();
                            } else {
                                printer.print(" ");
                            }
                        }
                    }
                    if (shouldNewLineForItem) {
                        printer.doOutdent();
                    }
                }
                break;
            case 339:
            {
                // <QUANTIFIER><IN_BINDING_LIST><EXPR>
                printer.print(node.getChild(0).getXQuery());

                boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(1));
                printer.print(" ");
                reformatNode(printer, node.getChild(1));

                boolean hasMoreThanOneIn = false;
                XQueryAST quantifiedExprList = node.getChild(1);
                // Four or more children in the binding list means more than one binding; for
                // example, '$a in X, $b in Y' has four. In that case 'satisfies' starts a new line
                // even when the bindings inline.
                if (quantifiedExprList.getChildCount() >=4){
                    hasMoreThanOneIn = true;
                }

                if (shouldInline && !hasMoreThanOneIn){
                    printer.print(" ");
                } else { printer.newline(); }
                      
                printer.print("satisfies");
                
                shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(2));
                if (shouldInline){
                    printer.print(" ");
                } else {
                    printer.newline(); printer.doIndent();
                }
                  
                reformatNode(printer, node.getChild(2));
                if (!shouldInline){printer.doOutdent();}
            }
            break;
            case 340:
            {
                boolean hasMoreThanOneVar = false;
                
                // The same four-child threshold as the quantified case. With more than one
                // variable, each binding starts on its own indented line.
                if (childCount>=4){
                    hasMoreThanOneVar=true;
                }

                for (int i =0; i<childCount;i++){
                    XQueryAST varRef = node.getChild(i);
                    if (hasMoreThanOneVar){
                        //multiple variables go to new lines
                        printer.newline();
                        printer.doIndent();                        
                    }
                    reformatNode(printer, varRef);
                    // Children come in groups of a variable, an optional type (360) and an
                    // expression, and i is advanced inside the loop past each group's variable and
                    // type. For example, with [$a, 360, X, $b, Y], the first pass uses 0, 1 and 2,
                    // and the second uses 3 and 4.
                    i++; //avoid iteration over already written VarRef
                    // Every variable is expected to have a following sibling, because mayBeType is
                    // dereferenced without a null check.
                    XQueryAST mayBeType = varRef.getNextSibling();
                    // Check if next node is a type declaration
                    if (mayBeType.getType()==360){
                        reformatNode(printer, mayBeType);
                        i++;
                    }
            
                    printer.print(" in");
                    
                    XQueryAST expr = node.getChild(i);
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(expr);
                    if (!shouldInline){
                        printer.newline();
                        printer.doIndent();
                    } else {
                        printer.print(" ");
                    }
                 
                    reformatNode(printer, expr);
                    if (!shouldInline){
                        printer.doOutdent();
                    }
                    // A comma follows each expression that has a next sibling, so the last binding
                    // gets none.
                    if (expr.getNextSibling()!= null){
                        printer.print(",");
                    }
                
                    if (hasMoreThanOneVar){
                        printer.doOutdent();
                    }
                }
            }
            break;
            case 342: //<expr><expr>
                reformatNode(printer, node.getChild(0));
                // The spaces around 'to' are fixed; both operands are formatted recursively.
                printer.print(" to ");
                reformatNode(printer, node.getChild(1));
                break;
            case 344: {
                // 'return' is followed by a space when the expression inlines, and otherwise by a
                // newline and an extra indent level for the expression.
                boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                if (shouldInline) {
                    printer.print("return ");
                } else {
                    printer.print("return");
                    printer.newline();
                    printer.doIndent();
                }
                reformatNode(printer, node.getChild(0));
                if (!shouldInline)
                    printer.doOutdent();
            }
            break;
            case 351:
            case 353:
                {
                    // The type is rebuilt as a model object and printed with the model's compiled
                    // context, not from the node's own text.
                    ISequenceTypeDeclaration typeDecl = XQueryModelFactory.createSequenceTypeDeclaration(node);
                    printer.print(typeDecl.toString(mXqModel.getContextAfterCompile()));
                }
                break;
            case 358:
                reformatNode(printer, node.getChild(0));
                printer.print(" treat as ");
                reformatNode(printer, node.getChild(1));
                break;
            case 360:
                // The leading space is printed here, so callers such as let and for place this
                // node right after the variable.
                printer.print(" as ");
                reformatNode(printer, node.getChild(0));
                break;
            case 361:
                {
                    printer.print("typeswitch (");
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(0));
                    if (!shouldInline) {
                        printer.newline();
                        printer.doOutdent();
                    }
                    printer.print(")");
                    // With more than one clause, the clauses are indented and each starts on a new
                    // line, and 'default' sits on a new line at that level. With a single clause,
                    // both 'case' and 'default' follow on the same line.
                    int casesCount = node.getChild(1).getChildCount();
                    if (casesCount > 1) {
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(1));
                    if (casesCount > 1) {
                        printer.newline();
                    } else {
                        printer.print(" ");
                    }
                    printer.print("default");
                    int indexReturnNode = 2;
                    // An optional '$var' child of type 370 at index 2 is printed after 'default'
                    // and moves the return node to index 3.
                    if (node.getChild(2).getType() == 370) {
                        indexReturnNode++;
                        printer.print(" ");
                        reformatNode(printer, node.getChild(2));
                    }
                    XQueryAST returnNode = node.getChild(indexReturnNode);
                    shouldInline = AstNodeFormatUtil.shouldInlineExpression(returnNode);
                    if (shouldInline) {
                        printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, returnNode);
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                    if (casesCount > 1) {
                        printer.newline();
                        printer.doOutdent();
                    }
                }
                break;
            case 365: printer.print("union"); break;
            case 368:
                {
                    // annotated nodes are printed without the validate wrapper
                    boolean isValidateFromText = true;
                    if (node instanceof AnnotatedXQueryAST) {
                        isValidateFromText = false;
                    }
                    int expressionNodeIndex = 0;
                    // For a text-built validate, a first child of type 100 adds 'lax' and one of
                    // type 171 adds 'strict'. Either moves the expression to child 1, and the body
                    // always goes on indented lines.
                    if (isValidateFromText) {
                        String s = "validate ";
                        if (node.getChild(0) != null) {
                            if (node.getChild(0).getType() == 100) {
                                s = s + "lax ";
                                expressionNodeIndex = 1;
                            }
                            if (node.getChild(0).getType() == 171) {
                                s = s + "strict ";
                                expressionNodeIndex = 1;
                            }
                        }
                        s = s + "{";
                        printer.print(s);
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(expressionNodeIndex));
                    if (isValidateFromText) {
                        printer.doOutdent();
                        printer.newline();
                        printer.print("}");
                    }
                }
                break;
            case 369:
            {
                // The declaration is rebuilt as a model object from mXdbcContext. An external
                // variable prints ' external' and no initializer, and the declaration always ends
                // with ';'.
                IVariableDecl variableDecl = PrologElementFactory.createVariableDecl(node, mXdbcContext);
                printer.print("declare variable ");
                printer.print("$");
                printer.print(QNameUtil.qNameToString(variableDecl.getVariableName()));
                
                ISequenceTypeDeclaration type = variableDecl.getVariableType();
                if (type!=null){
                    printer.print(" as ");
                    
                    StringBuilder sb = new StringBuilder();
                    type.toString(sb, mXdbcContext);
                    printer.print(sb.toString());
                }
                
                if (variableDecl.isExternal()) {
                    printer.print(" external");
                } else {   
                    printer.print(" :=");
                    XQueryAST initExpr = variableDecl.getVariableInitExpr();
                    
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(initExpr);
                    if (shouldInline){
                            printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();                        
                    }
                    
                    reformatNode(printer, initExpr);
                    
                    if (!shouldInline){
                        printer.doOutdent();
                    } 
                }
                printer.print(";");
            }
            break;            
            case 370:
                {
                    // Only child 0's source text is used, with a '$' printed in front of it.
                    String varName = node.getChild(0).getXQuery();
                    printer.print("$");
                    printer.print(varName);
                }
                break;
            case 371:
                {
                    // The version declaration is printed through its model toString. When
                    // annotations are on, a fixed annotation-version comment follows on the next
                    // line.
                    IVersionDecl verDecl = PrologElementFactory.createVersionDecl(node);
                    printer.print(verDecl.toString());
                    if (mIsAnnotationsOn){
                        //print annotation version on the next line
                        printer.newline();
                        printer.print("(:: OracleAnnotationVersion \"1.0\" ::)");
                    }
                }
                break;
            case 372:
                {
                    printer.print("where");
                    // Like the other clauses, 'where' ends with a newline, and its condition
                    // inlines or goes on an indented line.
                    boolean shouldInline = AstNodeFormatUtil.shouldInlineExpression(node.getChild(0));
                    if (shouldInline) {
                        printer.print(" ");
                    } else {
                        printer.newline();
                        printer.doIndent();
                    }
                    reformatNode(printer, node.getChild(0));
                    if (!shouldInline) {
                        printer.doOutdent();
                    }
                    printer.newline();
                }
                break;
            case 375:
                printer.print("declare boundary-space ");
                // The policy keyword is formatted from child 0 and followed by ';'.
                reformatNode(printer, node.getChild(0));
                printer.print(";");
                break;
            default: {
                // reformat every child
                for (XQueryAST child : node.getChildren()) {
                    reformatNode(printer, child);
                }
            }
        }

        // append comments if any
        List<XQueryToken> comments = commentsMap.get(node);
        // Runs for every node after its case output, so a comment filed under a node follows
        // everything printed for it, including its children. The original text is printed as it
        // is, with no space or newline added here.
        if (comments != null) {
            for (XQueryToken comment : comments)
                printer.print(comment.getOriginalText());
        }
    }
}
