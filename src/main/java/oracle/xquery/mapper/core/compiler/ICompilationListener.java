package oracle.xquery.mapper.core.compiler;

/**
 * Implement this to receive the outcome of a compilation. See compileEvent for what the result
 * holds.
 */
public interface ICompilationListener {
    /**
     * Fired to notify listeners that compilation is done.
     * @param compilerResult Result of compilation. Important getters:
     * getExceptions - to get an aggregate list of all source level errors and warnings.
     * getCompilerContext - to get the default runtime / compile time configuration
     * getRootNode - AST tree
     * getTokenCollection - collected/decorated tokens.
     */
    public void compileEvent(ICompilerResult compilerResult);
}
