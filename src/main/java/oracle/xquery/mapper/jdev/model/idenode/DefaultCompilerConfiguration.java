/*
 * Supplies fixed compiler settings: XQuery query handling, compile-only processing, and the same
 * integer 14 for both normalization and typecheck configuration.
 */
package oracle.xquery.mapper.jdev.model.idenode;

import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;

public class DefaultCompilerConfiguration implements ICompilerConfiguration {
    public DefaultCompilerConfiguration() { }

    public QueryHandling getQueryHandling() {
        return QueryHandling.XQUERY;
    }
    public ProcessingType getProcessingType() {
        return ProcessingType.COMPILE;
    }
    public int getNormalizationConfiguration() {
        return 14;
    }
    public int getTypecheckConfiguration() {
        return 14;
    }
}
