/*
 * Maps URLs to XQuery node classes contributed through a recognizer hook in the extension
 * registry. initialize registers one shared recognizer for the extensions of every contributed
 * node, and recognize then asks each contributed node in turn whether it accepts a URL.
 */
package oracle.xquery.mapper.jdev.model;

import java.net.URL;
import java.util.List;

import javax.ide.extension.ExtensionRegistry;

import oracle.ide.model.Node;
import oracle.ide.model.Recognizer;
import oracle.xquery.mapper.jdev.common.IXQueryNodeRecognizerCustomizer;
import oracle.xquery.mapper.jdev.common.RecognizerHook;

/**
 * Class which recognizes XQuery Node.
 */
public class XQueryNodeRecognizer extends Recognizer {

  private static XQueryNodeRecognizer recognizer;

  private XQueryNodeRecognizer() {
  }

  private static RecognizerHook getRecognizerHook() {
     ExtensionRegistry extRegistry = ExtensionRegistry.getExtensionRegistry();
     return (RecognizerHook)extRegistry.getHook(RecognizerHook.ELEMENT_XQUERY_RECOGNIZER_HOOK);
  }

  /**
   * Created on the first call and reused afterwards.
   */
  public static XQueryNodeRecognizer getInstance() {
    if (recognizer == null) {
      recognizer = new XQueryNodeRecognizer();
    }
    return recognizer;
  }

  public static void initialize() {
    List<IXQueryNodeRecognizerCustomizer> customizers = getRecognizerHook().getXQueryNodeRecognizerCustomizers();
    for (IXQueryNodeRecognizerCustomizer customizer : customizers) {
      List<? extends AbstractXQueryNode> xqNodes = customizer.getRecognizableNodes();
      for (AbstractXQueryNode xqNode : xqNodes) {
        // The same instance is registered for every extension, so one recognize method handles all
        // of them.
        registerRecognizer(xqNode.getRecognizedExtensions(), getInstance());
      }
    }
  }

  /**
   * Walks the customizers and their nodes in list order and returns the class of the first node
   * that accepts the URL, so earlier contributions win; returns null when none matches.
   */
  public Class<? extends Node> recognize(URL url) {
    List<IXQueryNodeRecognizerCustomizer> customizers = getRecognizerHook().getXQueryNodeRecognizerCustomizers();
    for (IXQueryNodeRecognizerCustomizer customizer : customizers) {
      List<? extends AbstractXQueryNode> xqNodes = customizer.getRecognizableNodes();
      for (AbstractXQueryNode xqNode : xqNodes) {
        if (xqNode.recognizeURL(url)) {
          return xqNode.getClass();
        }
      }
    }
    return null;
  }
}
