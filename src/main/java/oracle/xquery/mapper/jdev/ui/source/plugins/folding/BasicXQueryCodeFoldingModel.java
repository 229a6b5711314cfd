package oracle.xquery.mapper.jdev.ui.source.plugins.folding;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.ide.Context;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.folding.DefaultCodeFoldingModel;
import oracle.tip.tools.ide.utils.LogUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.jdev.ui.source.plugins.PluginsUtil;

/**
 * Folding model whose blocks come from the document's XQuery model. Each reload builds a new tree
 * from the last compile result.
 */
public class BasicXQueryCodeFoldingModel extends DefaultCodeFoldingModel {
    public final static String NONE = "NONE";
    public final static String RANDOM = "Random";


    public BasicXQueryCodeFoldingModel(BasicEditorPane editor, Context ctx) {
        super((BasicDocument) editor.getDocument());
        m_pane = editor;
        m_ctx = ctx;
        // Start with the default root
        setRoot(m_defaultRoot);
        
        // Reload the folding blocks whenever the XQuery model is updated
        IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument) editor.getDocument());
        if(model != null) {
          // Registered as a first-priority listener so folding is rebuilt on every model update.
          // If no model exists at construction time, blocks change only through explicit reload
          // calls.
          model.addFirstPriorityListener(new XQueryModelChangeAdapter() {
              @Override
              public void refreshNeeded() {
              }

              @Override
              public void modelUpdate() {
                  BasicXQueryCodeFoldingModel.this.reload();
              }

              @Override
              public void modelDisposed() {
              }
          });
        }
    }

    /**
     * Returns early, keeping the current root, when there is no model or no compile result. A
     * result without an AST still installs a new empty root.
     */
    public void reload() {
        IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument) m_pane.getDocument());
        if (model == null) {
            return;
        }
        ICompilerResult result = model.getLastCompilerResult();
        if (result == null) {
            return;
        }
        final BasicXQueryCodeFoldingBlock newRoot = new BasicXQueryCodeFoldingBlock(0, 0, BasicXQueryCodeFoldingBlock.BlockType.ROOT, NONE, "");
        //Save or load folding state
        BasicXQueryCodeFoldingBlock oldRoot = (BasicXQueryCodeFoldingBlock)getRoot();
        counter = 0;
        if (result.getRootNode() != null) {
            try {
                /* XQA contains a result of the last compilation */
                XQueryAST astRoot = result.getRootNode();
                final List<TokenArchive.Token> tokens = result.getTokenCollection().getAllTokens();
                astRoot.visit(new XQueryAST.Visitor() {
                    public void visit(XQueryAST node, int visitType, int depth) {
                        // Only nodes of these two AST types become blocks, and each is handled
                        // only on the visit pass marked -1.
                        if (node.getType() == 303 || node.getType() == 337) {
                            if (visitType == -1) {
                                int startTokenIndex = node.getTokenStartIndex();
                                int endTokenIndex = node.getTokenStopIndex();
                                int newLineCount = 0;
                                StringBuffer replacementText = new StringBuffer();
                                // Counts tokens whose text contains a newline, from the start
                                // token up to but excluding the stop token. Text before the first
                                // such token becomes the replacement text. With tokens "declare",
                                // " ", "function", " f()", "\n", it is "declare function f()". The
                                // loop stops once the count passes 2.
                                for (int i = startTokenIndex; i < endTokenIndex; i++) {
                                    if (node.getTokenAt(i).getText().indexOf("\n") >= 0) {
                                        newLineCount++;
                                    }
                                    if (newLineCount < 1) {
                                        replacementText.append(node.getTokenAt(i).getText());
                                    }
                                    if (newLineCount > 2) {
                                        break;
                                    }
                                }
                                //if more than 2 new lines exists make it as folding block
                                if (newLineCount > 2) {
                                    // Offsets come from the full token list, looked up by the
                                    // node's indices. Here the stop token is included, so the
                                    // block runs from the start of the first token to the end of
                                    // the stop token.
                                    int offset = tokens.get(startTokenIndex).getStart();
                                    // The id is built from offsets, so it matches across reloads
                                    // only while both ends keep their positions.
                                    String id = computeFoldingBlockId(tokens.get(startTokenIndex), tokens.get(endTokenIndex));
                                    BasicXQueryCodeFoldingBlock item = new BasicXQueryCodeFoldingBlock(offset, tokens.get(endTokenIndex).getEnd(),
                                                                                                         BasicXQueryCodeFoldingBlock.BlockType.FUNCTION,
                                                                                                         id, replacementText.toString());
                                    newRoot.add(item);
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A failure during the walk is logged, and blocks added before it stay in the new
                // root.
                LogUtil.logStackTrace(BasicXQueryCodeFoldingModel.class.getName(), e);
            }
        }
        //Save or load existing folding states/flags
        if (oldRoot != null)    {
            try {
                // On interruption, reconciliation stops partway. The new root is still installed,
                // and unmatched blocks keep their default state.
                reconcileFoldingState(oldRoot, newRoot);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
            }
        }
        setRoot(newRoot);
    }
    
    /**
     * True when endOffset is at or before the end of the line that holds startOffset.
     */
    private boolean isSameLine(int startOffset, int endOffset) {
        LineMap lineMap = getDocument().getTextBuffer().getLineMap();
        int startLine = lineMap.getLineFromOffset(startOffset);
        final int endOfLine = lineMap.getLineEndOffset(startLine);
        return (endOffset <= endOfLine);
    }
    
    /**
    * Merges the folding state of oldBlock with newBlock.
    * By reconciling the new block with the old block, we attempt to
    * keep the previously expanded/collapsed FoldingBlocks in their
    * previous state. Blocks are matched by their block id.
    *
    * @param oldBlock The existing {@code FoldingBlock} that wraps
    *                    the previous {@code Document} structure.
    * @param newBlock The {@code FoldingBlock} that wraps
    *                    the new {@code Document} structure.
    * @throws InterruptedException If the current thread is interrupted,
    *                              while reconciling between two trees.
    */
    private static void reconcileFoldingState(BasicXQueryCodeFoldingBlock oldBlock,
                                              BasicXQueryCodeFoldingBlock newBlock) throws InterruptedException {
        // Recursion descends only into matched pairs. If old children share an id, the last one
        // wins in the map. If new children share an id, only the first gets the old state, because
        // remove takes the entry out.
        Map<String, BasicXQueryCodeFoldingBlock> childMap = new HashMap<String, BasicXQueryCodeFoldingBlock>();
        //create a map for keeping discreet identity for the oldBlock's children
        for (Iterator i = oldBlock.getChildren(); i.hasNext(); ) {
            BasicXQueryCodeFoldingBlock oldChild = (BasicXQueryCodeFoldingBlock)i.next();
            String key = oldChild.getBlockId();
            childMap.put(key, oldChild);
            checkIfInterrupted();
        }
        //find the newBlock's children and find out
        //if you have already met this id within the old block's children
        for (Iterator i = newBlock.getChildren(); i.hasNext(); ) {
            BasicXQueryCodeFoldingBlock newChild = (BasicXQueryCodeFoldingBlock)i.next();
            String key = newChild.getBlockId();
            BasicXQueryCodeFoldingBlock oldChild = childMap.remove(key);
            // the block already exists, merge
            if (oldChild != null) {
                newChild.setExpanded(oldChild.isExpanded());
                reconcileFoldingState(oldChild, newChild);
            }
            checkIfInterrupted();
        }
        childMap.clear();
    }

    private static void checkIfInterrupted() throws InterruptedException {
        // Thread.interrupted clears the flag, so callers learn of the interrupt only through the
        // exception.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
    }
    
    /**
     * Builds an id for a folding block from its start and end tokens.
     * @param start start token
     * @param end end token
     * @return id
     */
    private static String computeFoldingBlockId(TokenArchive.Token start, TokenArchive.Token end) {
        // Example: a start token ending at 10 with size 7, and an end token spanning 40 to 41 with
        // size 1, give "*10+40*41+71". The two sizes are concatenated without a separator.
        String key = "*" + start.getEnd() + "+" + end.getStart() + "*" + end.getEnd() + "+" + (start.getSize()) + end.getSize();
        if(key.equals("")) {
            return RANDOM + Integer.toString(counter++);
        }
        return key;
    }
    

    /**
     * Notifies with the current root; does nothing while the root is null.
     */
    protected void fireStructureChanged() {
        BasicXQueryCodeFoldingBlock root = (BasicXQueryCodeFoldingBlock) getRoot();
        if (root != null) {
            fireStructureChanged(root);
        }
    }

    /**
     * Empty root installed at construction so getRoot is non-null before the first reload.
     */
    final BasicXQueryCodeFoldingBlock m_defaultRoot = new BasicXQueryCodeFoldingBlock(0, 0, BasicXQueryCodeFoldingBlock.BlockType.ROOT, NONE, "");
    private static int counter = 0;
    private BasicEditorPane m_pane;
    private Context m_ctx;
}
