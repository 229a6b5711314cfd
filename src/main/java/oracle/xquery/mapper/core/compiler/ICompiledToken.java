/*
 * Read-only view of a token's span, contents and text.
 */
package oracle.xquery.mapper.core.compiler;

public interface ICompiledToken {
    public int getStart();

    public int getEnd();

    public Object getContents();

    public String getText();

}
