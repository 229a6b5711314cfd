/*
 * Empty interface that the expression configuration extends with its getters.
 */
package oracle.xquery.mapper.jdev.ui.source.config;

public interface IXQuerySourceEditConfig {

}
