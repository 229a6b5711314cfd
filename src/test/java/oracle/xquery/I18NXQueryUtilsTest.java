/*
 * Checks that a formatted resource fills its parameters in order, and that an unknown key comes
 * back unchanged.
 */
package oracle.xquery;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class I18NXQueryUtilsTest {
    @Test
    public void formattedResourceFillsTheShippedTextWithItsParameters() {
        assertEquals("Rename function a to b", I18NXQueryUtils.getFormattedResource("rename.function.0.to.1", "a", "b"));
        assertEquals("no.such.key", I18NXQueryUtils.getResource("no.such.key"));
    }
}
