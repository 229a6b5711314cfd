/*
 * Marks an import as a module import; it adds nothing to the shared import accessors.
 */
package oracle.xquery.mapper.core.model.prologElements;

public interface IModuleImport extends IAbstractImport
{}
