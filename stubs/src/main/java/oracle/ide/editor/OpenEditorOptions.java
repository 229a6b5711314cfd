/* Stand-in for the host IDE's editor open options (oracle.ide.editor), written from this project's calls. */
package oracle.ide.editor;

import oracle.ide.Context;

public class OpenEditorOptions {
  private final Context mContext;
  private final Class mEditorClass;

  public OpenEditorOptions(Context context, Class editorClass) {
    mContext = context;
    mEditorClass = editorClass;
  }

  public Context getContext() {
    return mContext;
  }

  public Class getEditorClass() {
    return mEditorClass;
  }
}
