/*
 * Resets an XQuery function to a generated default body after the user confirms. The body AST's
 * start and end offsets mark the text to replace. The new text is built from the function's
 * declared return type and the model's namespaces, then committed through the model editor as one
 * code change.
 */
package oracle.xquery.mapper.core.ui.common.mapper.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.IXQueryModelEditor;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.jdev.api.impl.NewXQueryFactory;

public class ResetFunctionBodyAction extends AbstractAction {

    public ResetFunctionBodyAction(IXQueryFunction xqFunc) {
      this.xqFunc = xqFunc;
      putValue(NAME, title);
    }
    
    public void actionPerformed(ActionEvent e) {
      String message = I18NXQueryUtils.getResource("reset.func.body.confirm");
      Boolean confirm = MessageDialog.confirm(Ide.getMainWindow(),
                                              message, title, null);
      // Only a confirmed dialog triggers the rewrite; declining leaves the model untouched.
      if ( confirm ) {
        resetFuncBody();
      }
    }

    private void resetFuncBody() {
      XQueryAST body = xqFunc.getFunctionDefinition().getRoot();
      String newBody = getNewFunctionBody();
      
      // The offsets of the definition's root node span the whole body, so the replacement covers
      // everything between them.
      int start = ASTUtil.getStart(body);
      int end = ASTUtil.getEnd(body);
      
      // Replace the whole function body, braces included.
      CodeChange change = new CodeChange(start, end, newBody);
      // A single-element list lets the editor apply the replacement as one commit.
      List<CodeChange> changes = new ArrayList<CodeChange>(1);
      changes.add(change);

      IXQueryModelEditor editor = xqFunc.getModel().getEditor();
      editor.commitChanges(changes);
    }
    
    private String getNewFunctionBody() {
      ISequenceTypeDeclaration target = xqFunc.getFunctionDecl().getType();
      IXQueryModel xqModel = xqFunc.getModel();
      
      XqNamespaceContext nsCtx = new XqNamespaceContext(true);
      // Loads prefixes from the model so the generated body can refer to types through namespaces
      // the module already declares.
      nsCtx.populateFromModel(xqModel);
      
      StringBuilder sb = new StringBuilder();
      // Appends the body text for the declared type into sb, passing the model's annotation
      // setting through.
      NewXQueryFactory.populateFuncBody(sb, target, nsCtx, xqModel.isAnnOn());      
      // Wraps the generated text in braces, e.g. "x" becomes "{\nx}".
      return "{\n" + sb.toString() + "}";
    }
    
    private IXQueryFunction xqFunc;
    
    /**
     * Resolved once when the class loads and shared by the action name and the confirm dialog
     * title.
     */
    private static String title = I18NXQueryUtils.getResource("reset.func.body");
  }
