/* Stand-in for the host IDE's title provider (oracle.ide), written from this project's calls. */
package oracle.ide;

import oracle.ide.view.View;

public interface TitleProvider {
  String getTitle(View view);
}
