/* Stand-in for the host IDE's extension registry (javax.ide.extension.ExtensionRegistry), written from this project's calls. */
package javax.ide.extension;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads every {@code META-INF/extension.xml} on the class path with the JDK's DOM parser.
 * Hooks are declared in a manifest as
 * {@code <hook-handler tag-name="x" handler-class="a.B" namespace="uri"/>} (anywhere in the
 * document); the registry creates the handler (an {@link ExtensionHook} with a public no-arg
 * constructor) and calls {@link ExtensionHook#processElement} for each element named {@code x}
 * in namespace {@code uri} (any namespace when the attribute is missing) found in the manifests.
 * {@link #getHook} returns the handler for an element name, or null if none is declared.
 */
public class ExtensionRegistry {
  public static final String MANIFEST = "META-INF/extension.xml";

  private static ExtensionRegistry s_registry;

  private final Map<ElementName, ExtensionHook> m_hooks = new HashMap<ElementName, ExtensionHook>();
  private final List<Document> m_manifests = new ArrayList<Document>();

  public static synchronized ExtensionRegistry getExtensionRegistry() {
    if (s_registry == null) {
      s_registry = new ExtensionRegistry();
      s_registry.load();
    }
    return s_registry;
  }

  public ExtensionHook getHook(ElementName name) {
    ExtensionHook hook = m_hooks.get(name);
    return hook != null ? hook : m_hooks.get(new ElementName("", name.getLocalName()));
  }

  /**
   * The parsed manifests, for the example host (Addins, actions, wizards ... are read from them).
   */
  public List<Document> getManifests() {
    return m_manifests;
  }

  private void load() {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      ClassLoader loader = ExtensionRegistry.class.getClassLoader();
      Enumeration<URL> urls = loader.getResources(MANIFEST);
      while (urls.hasMoreElements()) {
        InputStream in = urls.nextElement().openStream();
        try {
          m_manifests.add(factory.newDocumentBuilder().parse(in));
        } finally {
          in.close();
        }
      }
      for (Document doc : m_manifests) {
        NodeList handlers = doc.getElementsByTagNameNS("*", "hook-handler");
        for (int i = 0; i < handlers.getLength(); i++) {
          Element handler = (Element)handlers.item(i);
          ElementName name = new ElementName(handler.getAttribute("namespace"), handler.getAttribute("tag-name"));
          ExtensionHook hook = (ExtensionHook)Class.forName(handler.getAttribute("handler-class"), true, loader)
            .getDeclaredConstructor().newInstance();
          m_hooks.put(name, hook);
          for (Document d : m_manifests) {
            NodeList elements = d.getElementsByTagNameNS("*", name.getLocalName());
            for (int j = 0; j < elements.getLength(); j++) {
              Element e = (Element)elements.item(j);
              String ns = e.getNamespaceURI() == null ? "" : e.getNamespaceURI();
              if (name.getNamespaceURI().length() == 0 || name.getNamespaceURI().equals(ns)) {
                hook.processElement(e);
              }
            }
          }
        }
      }
    } catch (Exception e) {
      throw new IllegalStateException("Cannot read " + MANIFEST + ": " + e, e);
    }
  }
}
