package oracle.xquery.mapper.jdev.ui.source.config;

import oracle.xquery.mapper.core.model.IXQueryModel;

/**
 * Resolves URIs into XQuery models. Call canResolve first and pass getXQueryModel only URIs it
 * accepts, since no other behaviour is defined.
 */
public interface IURIHelper {

    /**
     * As to whether the URI is resolvable by the helper.
     * 
     * @param uri
     * @return
     */
    public abstract boolean canResolve(String uri);

    /**
     * Return a XQueryModel which is synchronized with the data from the URI. A new one is created should not already exist. Otherwise, an updated one is returned.
     * 
     * @param uri
     *          The URI that can be resolved by the helper. The usage of canResolve is recommended.
     * @return
     */
    public abstract IXQueryModel getXQueryModel(String uri);

}
