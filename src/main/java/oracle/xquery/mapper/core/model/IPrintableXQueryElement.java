package oracle.xquery.mapper.core.model;

/**
 * Printable Query Element.<br>
 * Marker interface for query elements that are models of a source.
 * <br>Printable items may be: query, function, node qualifier, binary
 * operation, dynamic function invocation.
 */
public interface IPrintableXQueryElement {

}
