/*
 * Loads the actions package's Bundle once, shared by its actions for names and tooltips.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.util.ResourceBundle;

/**
 * Resource bundle helper.
 */
public class ActionUtils 
{
    static final ResourceBundle sBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/actions/Bundle"); 
}
