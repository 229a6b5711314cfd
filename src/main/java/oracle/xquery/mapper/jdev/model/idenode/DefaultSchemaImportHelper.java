/*
 * Converts between schema files and the locator strings written in an XQuery file, using the
 * project root to vet files and the query file's folder to resolve relative locators.
 */
package oracle.xquery.mapper.jdev.model.idenode;

import java.io.File;
import java.net.URI;

import oracle.xquery.mapper.core.model.extension.ISchemaImportHelper;

public class DefaultSchemaImportHelper implements ISchemaImportHelper {
    private File _projectRoot;
    private File _xqFile;

    public DefaultSchemaImportHelper(File projectRoot, File xqFile) {
        _projectRoot = projectRoot;
        _xqFile = xqFile;
    }

    public URI getSchemaLocatorURI(File schemaFile) {
        if (schemaFile != null && _projectRoot != null) {
            // Appending the separator rejects sibling folders sharing the prefix, e.g.
            // /work/app2/a.xsd under root /work/app, and the root itself; such files throw rather
            // than return null.
            if (schemaFile.getAbsolutePath().startsWith(_projectRoot.getAbsolutePath() + File.separator)) {
                return schemaFile.toURI();
            } else {
                throw new IllegalArgumentException("Schema file is not within the current project directory.");
            }
        }
        return null;
    }

    public File convertSchemaLocatorToFile(String schemaLocator) {
        if (schemaLocator.startsWith("\"")) {
            schemaLocator = schemaLocator.substring(1);
        }
        if (schemaLocator.endsWith("\"")) {
            schemaLocator = schemaLocator.substring(0, schemaLocator.length() - 1);
        }
        if (schemaLocator.startsWith("file:")) {
            URI fileURI = URI.create(schemaLocator);
            return new File(fileURI);
        } else {
            File file = new File(schemaLocator);
            if (!file.isAbsolute() && _xqFile != null) {
                File xqDir = _xqFile.getAbsoluteFile().getParentFile();
                if (xqDir != null) {
                    // Example: "schemas/a.xsd" with a query at /work/app/q.xqy resolves to
                    // /work/app/schemas/a.xsd; without a query file the path stays relative to the
                    // working directory.
                    return new File(xqDir, schemaLocator);
                }
            }
            return file;
        }
    }

}
