/*
 * Tests CodeChange.execute and CodeChange.undo applying a list of changes to a
 * StringSourceEditModel. Each change holds a start and end offset into the unedited text and a
 * replacement, where null deletes the range. The tests check that order does not matter for
 * non-overlapping changes, that inserts at one offset keep their list order, and that overlapping
 * ranges make execute return false and leave the text as it was.
 */
package oracle.xquery.mapper.core.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import oracle.xquery.mapper.core.source.StringSourceEditModel;

import org.junit.Test;

public class CodeChangeListApplyTest {

    /**
     * Offsets used below: "a" is 5 to 6, "item" 14 to 18, "return " 19 to 26, and the text ends at
     * 33.
     */
    private static final String SOURCE = "for $a in $in/item return $a/name";

    /**
     * Offsets refer to the unedited text, so the result must not depend on the list order.
     */
    @Test
    public void listGivesTheSameTextInAnyOrderAndUndoRestoresIt() throws Exception {
        List<CodeChange> changes = Arrays.asList(
            new CodeChange(0, 0, "(: x :) "),            // insert at the start
            new CodeChange(5, 6, "line"),                // replace "a"
            new CodeChange(14, 18, "entry"),             // replace "item"
            new CodeChange(19, 26, null),                // delete "return "
            new CodeChange(19, 19, "where $a return "),  // insert where the deletion starts
            new CodeChange(33, 33, "/text()"));          // insert at the end
        String expected = "(: x :) for $line in $in/entry where $a return $a/name/text()";
        // A fixed seed makes the twenty shuffles repeat on every run.
        Random random = new Random(7);
        for (int i = 0; i < 20; i++) {
            // Each round shuffles its own list from CodeChange.clone, leaving changes in its
            // written order.
            List<CodeChange> shuffled = CodeChange.clone(changes);
            Collections.shuffle(shuffled, random);
            StringSourceEditModel model = new StringSourceEditModel(SOURCE);
            assertTrue(CodeChange.execute(shuffled, model));
            assertEquals(expected, model.getText());
            // Undo takes the same shuffled list that was executed.
            assertTrue(CodeChange.undo(shuffled, model));
            assertEquals(SOURCE, model.getText());
        }
    }

    @Test
    public void insertsAtOneOffsetKeepTheirListOrder() throws Exception {
        StringSourceEditModel model = new StringSourceEditModel("(a)");
        List<CodeChange> changes = new ArrayList<CodeChange>();
        // On "(a)": "a" at 1 to 2 becomes "x", and both inserts at offset 2 land after it, ", b"
        // before ", c" as listed, giving "(x, b, c)".
        changes.add(new CodeChange(2, 2, ", b"));
        changes.add(new CodeChange(1, 2, "x"));
        changes.add(new CodeChange(2, 2, ", c"));
        assertTrue(CodeChange.execute(changes, model));
        assertEquals("(x, b, c)", model.getText());
    }

    @Test
    public void overlappingChangesAreRefusedAndLeaveTheText() throws Exception {
        StringSourceEditModel model = new StringSourceEditModel(SOURCE);
        // The ranges 4 to 10 and 8 to 12 share 8 to 10, so neither change is applied.
        List<CodeChange> changes = Arrays.asList(new CodeChange(4, 10, "x"), new CodeChange(8, 12, "y"));
        assertFalse(CodeChange.execute(changes, model));
        assertEquals(SOURCE, model.getText());
    }
}
