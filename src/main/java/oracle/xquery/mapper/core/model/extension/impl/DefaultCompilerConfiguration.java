/*
 * Supplies fixed compiler settings: XQuery query handling, the COMPILE processing type, and
 * constant normalization and typecheck values. DefaultExtensionFacility creates a new instance on
 * every getXQueryCompilerConfiguration() call.
 */
package oracle.xquery.mapper.core.model.extension.impl;

import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;

/**
 * Default implementation of {@link ICompilerConfiguration}
 */
public class DefaultCompilerConfiguration implements ICompilerConfiguration
{
  public DefaultCompilerConfiguration()
  {

  }

  public QueryHandling getQueryHandling()
  {
    return QueryHandling.XQUERY;
  }

  public ProcessingType getProcessingType()
  {
    return ProcessingType.COMPILE;
  }

  public int getNormalizationConfiguration()
  {
    return 14;
  }
  public int getTypecheckConfiguration()
  {
    return 2;
  }

}
