/*
 * Gathers the XQuery file extensions from each customizer registered under the XQuery language
 * hook of the IDE extension registry, through one lazily created shared instance.
 */
package oracle.xquery.mapper.jdev.ui.source.language;

import java.util.ArrayList;
import java.util.List;

import javax.ide.extension.ExtensionRegistry;

import oracle.xquery.mapper.jdev.common.IXQueryLanguageSupportCustomizer;
import oracle.xquery.mapper.jdev.common.LanguageSupportHook;

/** The utility class that provides various XQuery language helper methods
 *  including those for obtaining supported file extensions.
 */
public class XQueryLanguageHelper {
  public static XQueryLanguageHelper getInstance() {
    // Created on the first call; later calls return the same instance.
    if (INSTANCE == null) {
      INSTANCE = new XQueryLanguageHelper();
    }
    return INSTANCE;
  }

  private static LanguageSupportHook getXQueryLanguageSupportHook() {
    ExtensionRegistry extRegistry = ExtensionRegistry.getExtensionRegistry();
    // The hook is looked up on each call; the caller treats a null result as no registered
    // customizers.
    LanguageSupportHook hook =
      (LanguageSupportHook)extRegistry.getHook(LanguageSupportHook.ELEMENT_XQUERY_LANGUAGE_HOOK);
    return hook;
  }

  /**
   * Gets the list of supported file extensions.
   * @return list of {@link String}
   */
  public List<String> getSupportedExtensions() {
    // A fresh list is built per call: extensions are appended in the order the hook returns the
    // customizers, duplicates are kept, and an empty list comes back when there is no hook.
    List<String> supportedExtensions = new ArrayList<String>();
    LanguageSupportHook lsh = getXQueryLanguageSupportHook();
    if (lsh != null) {
      List<IXQueryLanguageSupportCustomizer> scs =
        lsh.getXQueryLanguageCustomizers();

      for (IXQueryLanguageSupportCustomizer sc : scs) {
        List<String> extensions = sc.getSupportedFileExtensions();
        supportedExtensions.addAll(extensions);
      }
    }

    return supportedExtensions;
  }

  private XQueryLanguageHelper() {
    super();
  }

  private static XQueryLanguageHelper INSTANCE = null;

}
