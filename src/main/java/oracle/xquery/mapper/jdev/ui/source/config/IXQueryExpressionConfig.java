/*
 * Describes what an expression editor is configured with: the extension facility, the query text,
 * the source file, and three lists of drop delegates, insight suppressors and additional insight
 * providers. Each getter is documented to return non-null, so callers need not null-check the
 * results.
 */
package oracle.xquery.mapper.jdev.ui.source.config;

import java.io.File;
import java.util.List;

import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegate;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightItemsProvider;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightSuppressor;

/**
 * Extends the empty source-edit type, so this configuration can be passed wherever that type is
 * expected.
 */
public interface IXQueryExpressionConfig extends IXQuerySourceEditConfig {

    /**
     * @return non-null.
     */
    public IXQueryExtensionFacility getExtensionFacility();

    /**
     * @return non-null.
     */
    public String getExpressionString();

    /**
     * @return non-null
     */
    public File getSourceFile();

    /**
     * @return non-null
     */
    public List<IBasicSourceDropDelegate> getDropDelegates();

    /**
     * @return non-null
     */
    public List<IXQueryInsightSuppressor> getInsightSuppressors();

    /**
     * @return non-null
     */
    public List<IXQueryInsightItemsProvider> getAdditionalInsightProviders();
}
