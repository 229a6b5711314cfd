package oracle.xquery.mapper.core.model.extension;

import java.io.Reader;

import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.compiler.ICompilerConfiguration;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.compiler.TokenArchive;

/**
 * This is an interface whose implementations are supplied through {@link IXQueryExtensionFacility}. The main
 * purpose of this interface is to provide a customized version of the compilation.
 * The result returned by the methods of this interface should conform to the following rules.
 *   <ul>
 *  <li> If the compilation is canceled, the returned ICompilerResult's model must be null.</li>
 * <li> If the compilation encountered syntax errors, the returned model must be null, and the ICompilerResult
 * should include all the syntax errors found in the document that was compiled.</li>
 * <li> If the compilation resulted in successful build of the XQuery model, the ICompilerResult should contain
 * the model object.</li>
 * </ul>
 */
public interface IXQueryCompileDelegate
{

  /**
   * Callers tell a built model from a cancelled or failed compile by whether the result's model is
   * null. Implementations must therefore keep to the rules above and report every syntax error
   * found.
   */
  public ICompilerResult performCustomCompile(Reader queryReader, TokenArchive tokenArchive,
      Context ctx, ICompilerConfiguration compilerConfig);

}
