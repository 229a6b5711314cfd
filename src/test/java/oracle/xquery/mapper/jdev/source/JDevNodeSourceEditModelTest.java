package oracle.xquery.mapper.jdev.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.source.SourceModelChange;

import org.junit.Test;

public class JDevNodeSourceEditModelTest {
    @Test
    public void editSessionChangesTheNodeTextThatSaveWritesBack() throws Exception {
        File file = File.createTempFile("lib", ".xqy");
        file.deleteOnExit();
        String text = "module namespace m = \"urn:m\";\ndeclare function m:f() { 1 };\n";
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

        TextNode node = (TextNode) NodeFactory.findOrCreate(file.toURI().toURL());
        assertSame(node, NodeFactory.find(file.toURI().toURL()));
        final List<SourceModelChange.ChangeType> changes = new ArrayList<SourceModelChange.ChangeType>();
        JDevNodeSourceEditModel model;
        UndoableEdit edit;
        node.upgradeLock();
        try {
            model = new JDevNodeSourceEditModel(node, node.acquireTextBuffer());
            model.addSourceModelListener(new ISourceEditModel.SourceModelListener() {
                public void sourceChanged(SourceModelChange change) {
                    changes.add(change.getChangeType());
                }
            });
            model.startEditSession();
            model.replace(text.indexOf("1 }"), 1, "2");
            model.insert(text.length(), "declare variable $m:v := 3;\n");
            edit = model.endEditSession();
        } finally {
            node.upgradeUnlock();
        }
        String expected = "module namespace m = \"urn:m\";\ndeclare function m:f() { 2 };\ndeclare variable $m:v := 3;\n";
        assertEquals(expected, model.getText());
        assertEquals("[EDIT]", changes.toString());

        node.save();
        assertEquals(expected, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        edit.undo();
        assertEquals(text, model.getText());
        assertEquals("[EDIT, REMOVE, REMOVE, ADD]", changes.toString());
        NodeFactory.uncache(file.toURI().toURL(), false);
    }
}
