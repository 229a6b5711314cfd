/* Stand-in for the host IDE's extension hook (javax.ide.extension.ExtensionHook), written from this project's calls. */
package javax.ide.extension;

import org.w3c.dom.Element;

/**
 * Base of a hook handler. The registry creates one instance per hook-handler declared in the
 * manifest and hands it every manifest element with the handler's tag name.
 */
public abstract class ExtensionHook {

  /**
   * Called once for each manifest element this hook handles, in document order.
   * @param element the hook's element (e.g. {@code <xquery-recognizer-hook>}), read with the JDK's DOM
   */
  public abstract void processElement(Element element);
}
