/* Stand-in for the host IDE's dialog help (oracle.jdeveloper.wizard.common.HelpContextProvider), written from this project's calls. */
package oracle.jdeveloper.wizard.common;

/**
 * A panel that names its help topic.
 */
public interface HelpContextProvider {
  String getHelpContext();
}
