/*
 * An empty JToolBar subclass with no members of its own.
 */
package oracle.xquery.mapper.core.ui.mapper.views;

import javax.swing.JToolBar;

public class XQueryTestRunToolbar extends JToolBar
{
}
