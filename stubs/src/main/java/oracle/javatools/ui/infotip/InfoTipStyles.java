/* Stand-in for the host IDE's info tips (oracle.javatools.ui.infotip.InfoTipStyles), written from this project's calls. */
package oracle.javatools.ui.infotip;

/**
 * Looks of an info tip.
 */
public enum InfoTipStyles {
  CODE
}
