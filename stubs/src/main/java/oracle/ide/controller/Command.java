/* Stand-in for the host IDE's command (oracle.ide.controller), written from this project's calls: an undoable unit of work
   run by the CommandProcessor. doit and undo return 0 on success. */
package oracle.ide.controller;

import oracle.ide.Context;

public abstract class Command {
  private final int mId;
  private final int mType;
  private final String mName;
  private Context mContext;

  protected Command(int id, int type) {
    this(id, type, null);
  }

  protected Command(int id, int type, String name) {
    mId = id;
    mType = type;
    mName = name;
  }

  public abstract int doit() throws Exception;

  public int undo() throws Exception {
    return 0;
  }

  public int getId() {
    return mId;
  }

  public int getType() {
    return mType;
  }

  public String getName() {
    return mName;
  }

  public Context getContext() {
    return mContext;
  }

  public void setContext(Context context) {
    mContext = context;
  }
}
