/* Stand-in for the host IDE's typed-character listener (oracle.javatools.editor), written from this project's calls. */
package oracle.javatools.editor;

public interface CharacterTypedListener {
  /** Called after the typed character was inserted at offset. */
  void characterTyped(BasicEditorPane editor, int offset, char typedChar);
}
