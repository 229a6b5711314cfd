/* Stand-in for the host IDE's controller (oracle.ide.controller), written from this project's calls: IdeActions hand
   their events and updates to the controllers added to them. */
package oracle.ide.controller;

import oracle.ide.Context;

public interface Controller {
  boolean handleEvent(IdeAction action, Context context);

  boolean update(IdeAction action, Context context);
}
