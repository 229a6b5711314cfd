package oracle.xquery.mapper.core.model.prologElements;

/**
 * The version declaration of a module: xquery version "1.0" (encoding "UTF-8")?;
 */
public interface IVersionDecl {

    float getVersion();

    String getEncoding();
}
