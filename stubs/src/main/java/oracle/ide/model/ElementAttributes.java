/* Stand-in for the host IDE's element attribute flags (oracle.ide.model), written from this project's calls. */
package oracle.ide.model;

public class ElementAttributes extends Attributes {
  public static final int NON_EDITABLE = 1;
}
