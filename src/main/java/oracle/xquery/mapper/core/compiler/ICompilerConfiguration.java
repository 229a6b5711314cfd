package oracle.xquery.mapper.core.compiler;

/**
 * Compiler configuration options.
 *
 * Defines query handling, processing type and the normalization and
 * typecheck flags to be used during compilation.
 *
 * For a clean compile: set normalization to DEFAULT_NORMALIZATION and
 * typecheck to DEFAULT_TYPECHECK, and processingType to COMPILE.
 */
public interface ICompilerConfiguration {
    // compiler processing configuration
    enum QueryHandling {
        XQUERY,
        CUSTOM// client needs to provide proper CompilerContext
    }

    /**
     * Do we do normalization on AST tree or not.
     */
    static final int NORMALIZE_NONE = 0x01;
    static final int NORMALIZE_GLOBAL_VARIABLES = 0x02;
    static final int NORMALIZE_FUNCTIONS = 0x04;
    static final int NORMALIZE_EXPRESSION = 0x08;
    /**
     * 0x02 | 0x04 | 0x08 = 0x0E, which leaves out the separate NORMALIZE_NONE bit 0x01.
     */
    static final int DEFAULT_NORMALIZATION =
        NORMALIZE_GLOBAL_VARIABLES | NORMALIZE_FUNCTIONS | NORMALIZE_EXPRESSION;

    /**
     * Do we do typechecking or not.
     */
    static final int TYPECHECK_NONE = 0x01;
    static final int TYPECHECK_GLOBAL_VARIABLES = 0x02;
    static final int TYPECHECK_FUNCTIONS = 0x04;
    static final int TYPECHECK_EXPRESSION = 0x08;
    /**
     * Only global variables (0x02) are typechecked by default. Functions and expressions are not.
     */
    static final int DEFAULT_TYPECHECK = TYPECHECK_GLOBAL_VARIABLES;

    enum ProcessingType {
        PARSE_TOKENS,
        LEX_PARSE,
        COMPILE,
    }

    public QueryHandling getQueryHandling();

    public ProcessingType getProcessingType();

    public int getNormalizationConfiguration();

    public int getTypecheckConfiguration();

}
