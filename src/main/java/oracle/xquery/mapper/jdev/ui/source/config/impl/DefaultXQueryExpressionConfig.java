/*
 * Keeps the three values passed to its constructor and returns them unchanged from the getters.
 * The three list getters return empty lists, so a holder of this config sees no drop delegates,
 * insight suppressors or additional insight providers.
 */
package oracle.xquery.mapper.jdev.ui.source.config.impl;

import java.io.File;
import java.util.Collections;
import java.util.List;

import oracle.xquery.mapper.core.model.extension.IXQueryExtensionFacility;
import oracle.xquery.mapper.jdev.ui.source.config.IXQueryExpressionConfig;
import oracle.xquery.mapper.jdev.ui.source.plugins.IBasicSourceDropDelegate;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightItemsProvider;
import oracle.xquery.mapper.jdev.ui.source.plugins.insight.IXQueryInsightSuppressor;

public class DefaultXQueryExpressionConfig implements IXQueryExpressionConfig {

    
    private File                     m_srcFile;
    private String                   m_compilableQuerySource;
    private IXQueryExtensionFacility m_extensionFacility;

    /**
     * Default implementation for the IXQueryExpressionConfig. It provides no drop delegates, insight suppressors or additional insight providers.
     */
    public DefaultXQueryExpressionConfig(IXQueryExtensionFacility extFac, String compilableQuerySource, File srcFile) {
        // No null check is made here, so the interface's non-null promise rests on the caller
        // passing non-null arguments.
        m_extensionFacility = extFac;
        m_compilableQuerySource = compilableQuerySource;
        m_srcFile = srcFile;
    }

    @Override
    public IXQueryExtensionFacility getExtensionFacility() {
        return m_extensionFacility;
    }

    @Override
    public String getExpressionString() {
        return m_compilableQuerySource;
    }

    @Override
    public File getSourceFile() {
        return m_srcFile;
    }

    @Override
    public List<IBasicSourceDropDelegate> getDropDelegates() {
        // Collections.emptyList returns an immutable list, so a caller that tries to add to it
        // gets an UnsupportedOperationException.
        return Collections.emptyList();
    }

    @Override
    public List<IXQueryInsightSuppressor> getInsightSuppressors() {
        return Collections.emptyList();
    }

    @Override
    public List<IXQueryInsightItemsProvider> getAdditionalInsightProviders() {
        return Collections.emptyList();
    }



}
