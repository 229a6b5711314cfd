package oracle.xquery.mapper.core.ui.common.mapper.model;

import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * Provides an access to different Mapper specific models
 */
public interface IMapperModelProvider {

    /**
     * FcMapperModel's version returns null; implementers here return the stored model.
     */
    public IXQueryModel getXQueryModel();

    public IXQueryFunction getXQueryFunction();
}
