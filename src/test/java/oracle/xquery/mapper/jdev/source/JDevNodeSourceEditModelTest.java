/*
 * Edits an XQuery file through the source model of its IDE node and checks that the edit session's
 * changes reach the node's text, the saved file and the undo history. The recognizer is
 * initialized first so that NodeFactory creates a DefaultXQueryNode for the .xqy URL. The edits
 * run under the node's upgrade lock, between startEditSession and endEditSession, and the edit
 * that the session returns is undone after the save.
 */
package oracle.xquery.mapper.jdev.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import oracle.ide.model.NodeFactory;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.source.SourceModelChange;
import oracle.xquery.mapper.jdev.model.XQueryNodeRecognizer;
import oracle.xquery.mapper.jdev.model.idenode.DefaultXQueryNode;

import org.junit.Test;

public class JDevNodeSourceEditModelTest {
    @Test
    public void editSessionChangesTheNodeTextThatSaveWritesBack() throws Exception {
        File file = File.createTempFile("lib", ".xqy");
        file.deleteOnExit();
        String text = "module namespace m = \"urn:m\";\ndeclare function m:f() { 1 };\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        URL url = file.toURI().toURL();

        // as the host does at start: the recognizer registers the extensions of the XQuery node types
        XQueryNodeRecognizer.initialize();
        DefaultXQueryNode node = (DefaultXQueryNode) NodeFactory.findOrCreate(url);
        // findOrCreate caches the node, so a later find for the same URL gives back the same
        // instance.
        assertSame(node, NodeFactory.find(url));
        JDevNodeSourceEditModel model = (JDevNodeSourceEditModel) node.getSourceModel();
        final List<SourceModelChange.ChangeType> changes = new ArrayList<SourceModelChange.ChangeType>();
        model.addSourceModelListener(new ISourceEditModel.SourceModelListener() {
            public void sourceChanged(SourceModelChange change) {
                changes.add(change.getChangeType());
            }
        });
        UndoableEdit edit;
        // The lock covers the whole session and is released in finally, so a failing edit does not
        // leave the node locked.
        node.upgradeLock();
        try {
            model.startEditSession();
            // Replaces the 1 in the body with 2; the replacement has the same length, so the
            // following insert at the original text's length still appends at the end.
            model.replace(text.indexOf("1 }"), 1, "2");
            model.insert(text.length(), "declare variable $m:v := 3;\n");
            edit = model.endEditSession();
        } finally {
            node.upgradeUnlock();
        }
        String expected = "module namespace m = \"urn:m\";\ndeclare function m:f() { 2 };\ndeclare variable $m:v := 3;\n";
        assertEquals(expected, model.getText());
        // The whole session is reported as one EDIT change, not one change per replace or insert.
        assertEquals("[EDIT]", changes.toString());

        node.save();
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // undoing the session edit goes back through the buffer, whose listener reports each step
        edit.undo();
        assertEquals(text, model.getText());
        assertEquals("[EDIT, REMOVE, REMOVE, ADD]", changes.toString());
        // Closing the node and dropping it from the NodeFactory cache keeps a later findOrCreate
        // for this URL from getting this node.
        node.close();
        NodeFactory.uncache(url, false);
    }
}
