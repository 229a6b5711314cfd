/*
 * Holds an XQuery model and function given at construction and returns them to callers that want a
 * mapper model or a model provider; the inherited link, container and tree-root state keeps its
 * defaults.
 */
package oracle.xquery.mapper.core.ui.common.mapper.model;

import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;

/**
 * Mapper model implementation that only holds an XQuery model and function
 */
public class DummyMapperModel extends FcMapperModel implements IMapperModelProvider {

    private IXQueryFunction _xqFunc;
    private IXQueryModel _xqModel;

    public DummyMapperModel(IXQueryModel xqModel, IXQueryFunction xqFunc) {
        _xqModel = xqModel;
        _xqFunc = xqFunc;
    }

    /**
     * Replaces the base getter, which returns null, with the model passed in.
     */
    public IXQueryModel getXQueryModel() {
        return _xqModel;
    }

    public IXQueryFunction getXQueryFunction() {
        return _xqFunc;
    }
}
