/*
 * Writes small XQuery files to a temporary folder and checks the module type that
 * XQueryMapperApi.getXQueryModuleType reads from each file's text: LIBRARY for a module namespace
 * declaration, even after comments and a version declaration; MAIN for a module that only imports
 * one; UNDETERMINED for a file that does not exist.
 */
package oracle.xquery.mapper.jdev.api;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XQueryModuleTypeTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * newFile fails if the name already exists in the folder; the text is written as UTF-8, and
     * the file's URL is returned.
     */
    private URL write(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        writer.write(text);
        writer.close();
        return file.toURI().toURL();
    }

    @Test
    public void mainModule() throws Exception {
        // Both the comment and the import contain "module namespace", yet the module must still
        // count as MAIN.
        URL url = write("main.xqy", "xquery version \"1.0\";\n(: the module namespace is imported :)\n" +
                        "import module namespace lib = \"urn:lib\" at \"lib.xqy\";\n<a>{lib:f()}</a>\n");
        assertEquals(XQueryModule.ModuleType.MAIN, XQueryMapperApi.getXQueryModuleType(url));
    }

    @Test
    public void libraryModule() throws Exception {
        // A nested comment and a version declaration with an encoding come before the module
        // declaration.
        URL url = write("lib.xqy", "(: a (: nested :) comment :)\nxquery version '1.0' encoding 'UTF-8';\n" +
                        "module namespace lib = \"urn:lib\";\ndeclare function lib:f() { 1 };\n");
        assertEquals(XQueryModule.ModuleType.LIBRARY, XQueryMapperApi.getXQueryModuleType(url));
        // Extra spaces between module and namespace, and no trailing newline, still give LIBRARY.
        URL bare = write("bare.xqy", "module   namespace x = \"urn:x\";");
        assertEquals(XQueryModule.ModuleType.LIBRARY, XQueryMapperApi.getXQueryModuleType(bare));
    }

    @Test
    public void missingFile() throws Exception {
        URL url = new File(folder.getRoot(), "none.xqy").toURI().toURL();
        assertEquals(XQueryModule.ModuleType.UNDETERMINED, XQueryMapperApi.getXQueryModuleType(url));
    }
}
