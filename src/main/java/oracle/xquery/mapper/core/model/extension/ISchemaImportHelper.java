package oracle.xquery.mapper.core.model.extension;

import java.io.File;
import java.net.URI;

/**
 * The implementation of this interface will provide direction to the IDE on how it can import the
 * schemas.
 *
 */
public interface ISchemaImportHelper
{

  /**
   * IF the user asks the IDE to import the given schema the schema locator associated with the
   * imported schema is provided by this method.
   * @param schemaFile - File of the schema to be imported.
   * @return - Schema locator associated with the file.
   */
  URI getSchemaLocatorURI(File schemaFile);

  /**
   * Resolves the location specified within an import schema statement to the real location on disk.
   * @param schemaLocation - location specified in the import schema statement.
   * @return Correspondng java.io.File object.
   */
  File convertSchemaLocatorToFile(String schemaLocation);

}
