/* Stand-in for the host IDE's node recognizer (oracle.ide.model), written from this project's calls: recognizers are
   registered per file extension (".xqy") and asked, in order, for the node class of a URL. */
package oracle.ide.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ide.net.URLFileSystem;

public abstract class Recognizer {
  private static final Map<String, List<Recognizer>> sRecognizers = new HashMap<String, List<Recognizer>>();

  public abstract Class<? extends Node> recognize(URL url);

  public static synchronized void registerRecognizer(String[] extensions, Recognizer recognizer) {
    for (String ext : extensions) {
      List<Recognizer> list = sRecognizers.get(ext.toLowerCase());
      if (list == null) {
        list = new ArrayList<Recognizer>();
        sRecognizers.put(ext.toLowerCase(), list);
      }
      if (!list.contains(recognizer)) {
        list.add(recognizer);
      }
    }
  }

  /** The node class that a recognizer registered for the URL's extension gives, or null. */
  public static Class<? extends Node> recognizeURL(URL url) {
    List<Recognizer> list;
    synchronized (Recognizer.class) {
      list = sRecognizers.get(URLFileSystem.getSuffix(url).toLowerCase());
      list = list == null ? null : new ArrayList<Recognizer>(list);
    }
    if (list != null) {
      for (Recognizer r : list) {
        Class<? extends Node> cls = r.recognize(url);
        if (cls != null) {
          return cls;
        }
      }
    }
    return null;
  }
}
