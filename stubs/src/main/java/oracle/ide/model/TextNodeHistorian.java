/* Stand-in for the host IDE's text node historian (oracle.ide.model), written from this project's calls. Only its class is used. */
package oracle.ide.model;

public class TextNodeHistorian {
}
