package oracle.xquery.mapper.jdev.ui.source.plugins.insight;

import oracle.xml.xquery.xdbc.Context;

/**
 * Decides whether code insight of a given type should be suppressed.
 */
public interface IXQueryInsightSuppressor {


    public enum SuppressorType {
        OPERATOR,
        VARIABLE,
        XPATH

    };

    /**
     * True to withhold insight of the type given by getSuppressorType for this context and source.
     */
    public boolean shouldSuppress(Context context, Object xqsource);

    public SuppressorType getSuppressorType();
}
