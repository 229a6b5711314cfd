/* Stand-in for the host IDE's gallery wizards (oracle.ide.wizard.Wizard), written from this project's calls. */
package oracle.ide.wizard;

import javax.swing.Icon;

import oracle.ide.Context;

/**
 * An entry of the New gallery; {@link #invoke} runs it in a context.
 */
public abstract class Wizard {
  public Wizard() {
  }

  public String getShortLabel() {
    return null;
  }

  public String getLongLabel() {
    return null;
  }

  public Icon getIcon() {
    return null;
  }

  public boolean isAvailable(Context context) {
    return true;
  }

  public abstract boolean invoke(Context context);
}
