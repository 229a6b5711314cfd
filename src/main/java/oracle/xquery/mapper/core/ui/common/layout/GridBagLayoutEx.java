package oracle.xquery.mapper.core.ui.common.layout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class GridBagLayoutEx extends GridBagLayout
{
    public GridBagLayoutEx()
    {
        super();
    }

    // Add grids constraints info, passed in as a compact string, to a component
    public void addLayoutComponent(Component comp, Object constraints)
    {
        // A String constraint is parsed by GridBagHelper into GridBagConstraints. Any other
        // object, including null, goes to the standard GridBagLayout handling.
        if (constraints instanceof String)
        {
            GridBagConstraints gb =
                GridBagHelper.newConstraints((String)constraints,null,null);

            setConstraints(comp,gb);
        }
        else // it is not a compact string, do normal stuff
        {      
            super.addLayoutComponent(comp, constraints);
        }
    }
}
