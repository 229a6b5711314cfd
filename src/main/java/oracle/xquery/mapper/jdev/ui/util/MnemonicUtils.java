package oracle.xquery.mapper.jdev.ui.util;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JLabel;

/**
 * Turns "&"-marked text on labels and buttons into Swing mnemonics.
 */
public class MnemonicUtils {
  
  public static final String MNEMONIC_INDICATOR = "&"; 
  
  /**
   * Depth-first, with the parent handled before its children; every container, including labels
   * and buttons, is also searched for children.
   */
  public static void processComponentHierarchy(Component parent) {
    processComponent(parent);
    
    if (!(parent instanceof Container)) {
      // we have nothing more to process.
      return;
    }
    Container container = Container.class.cast(parent);
    Component[] compArr = container.getComponents();
    for (Component comp : compArr) {
      processComponentHierarchy(comp);
    }
  }
  
  /**
   * look for components of type JLabel. If such a component is found, an attempt
   * is made to extract a keyboard mnemonic for that component based on the text
   * used as a label for the component
   * 
   * components of type AbstractButton are handled the same way
   **/
  public static void processComponent(Component comp) {        
    // check for JLabel derivatives
    if (comp instanceof JLabel) {
      // extract and set mnemonic
      JLabel label = JLabel.class.cast(comp);
      // -1 means no displayed mnemonic yet. Any other value returns early, so a second call never
      // strips another '&'.
      int mnemonicIndex = label.getDisplayedMnemonicIndex();
      if (mnemonicIndex != -1) {
        // mnemonic already set
        return;
      }
      
      String labelAndMnemonic = label.getText();
      if (labelAndMnemonic == null) {
        return;
      }
      // Only the first '&' counts; "Save &As" becomes "Save As" with 'A' at index 5.
      mnemonicIndex = labelAndMnemonic.indexOf(MNEMONIC_INDICATOR);
      
      // an indicator that is the last character of the text is left as it is
      if (mnemonicIndex > -1 && mnemonicIndex + 1 < labelAndMnemonic.length()) {
        int mnemonicChar = Character.toUpperCase(labelAndMnemonic.charAt(mnemonicIndex + 1));
        
        StringBuffer sb = new StringBuffer(labelAndMnemonic);
        String strippedText = sb.deleteCharAt(mnemonicIndex).toString();
        
        label.setText(strippedText);
        label.setDisplayedMnemonic(mnemonicChar);
        // Deleting the '&' shifts the next character down into its slot, so the same index now
        // points at the mnemonic character.
        label.setDisplayedMnemonicIndex(mnemonicIndex);
      }
      
    // check for AbstractButton derivatives   
    } else if (comp instanceof AbstractButton) {
      
      // extract and set mnemonic
      AbstractButton aButton = AbstractButton.class.cast(comp);
      int mnemonicIndex = aButton.getDisplayedMnemonicIndex();
      if (mnemonicIndex != -1) {
        // mnemonic already set
        return;
      }
      
      String labelAndMnemonic = aButton.getText();
      if (labelAndMnemonic == null) {
        return;
      }
      mnemonicIndex = labelAndMnemonic.indexOf(MNEMONIC_INDICATOR);
      
      // an indicator that is the last character of the text is left as it is
      if (mnemonicIndex > -1 && mnemonicIndex + 1 < labelAndMnemonic.length()) {
        int mnemonicChar = Character.toUpperCase(labelAndMnemonic.charAt(mnemonicIndex + 1));
        
        StringBuffer sb = new StringBuffer(labelAndMnemonic);
        String strippedText = sb.deleteCharAt(mnemonicIndex).toString();
        
        aButton.setText(strippedText);
        // Unlike the label case, setMnemonic also makes the key trigger the button.
        aButton.setMnemonic(mnemonicChar);
        aButton.setDisplayedMnemonicIndex(mnemonicIndex);
      }
      
    }
  }
}
