package oracle.xquery.mapper.jdev.ui.source.config;

/**
 * Multiple Function Group Support Jdev environment information provider.
 */

public interface IFunctionGroupProvider {

}
