package oracle.xquery.mapper.core.ui.common.layout;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Builds GridBagConstraints from a compact format string:
 * <pre>
 *   &lt;col&gt;[&lt;lastCol&gt;][,&lt;row&gt;]&lt;flags&gt;
 * </pre>
 * The first digit is gridx; a second digit is the last column the component spans, so "02" gives
 * gridwidth 3. ",n" sets gridy; without it gridy is RELATIVE, which puts the component below the
 * last one in the same columns. Flags: L anchor west, C anchor centre, T anchor top (LT gives
 * north-west), H fill horizontally, V fill vertically (HV gives both), X weightx 1, Y weighty 1.
 * For example "0L" is a label in the first column and "1LHX" a field beside it that takes the
 * spare width.
 */
public final class GridBagHelper
{
    private GridBagHelper()
    {
    }

    public static GridBagConstraints newConstraints(String format)
    {
        return newConstraints(format, null, null);
    }

    public static GridBagConstraints newConstraints(String format, Insets insets)
    {
        return newConstraints(format, insets, null);
    }

    /**
     * insets and ipad may be null, which keeps the GridBagConstraints defaults.
     */
    public static GridBagConstraints newConstraints(String format, Insets insets, Dimension ipad)
    {
        GridBagConstraints gb = new GridBagConstraints();
        int i = 0;
        int len = format.length();
        if (i < len && Character.isDigit(format.charAt(i)))
        {
            gb.gridx = format.charAt(i++) - '0';
            if (i < len && Character.isDigit(format.charAt(i)))
                gb.gridwidth = format.charAt(i++) - '0' - gb.gridx + 1;
        }
        if (i < len && format.charAt(i) == ',')
        {
            int start = ++i;
            while (i < len && Character.isDigit(format.charAt(i)))
                i++;
            gb.gridy = Integer.parseInt(format.substring(start, i));
        }
        boolean left = false, center = false, top = false, horizontal = false, vertical = false;
        for (; i < len; i++)
        {
            switch (format.charAt(i))
            {
                case 'L': left = true; break;
                case 'C': center = true; break;
                case 'T': top = true; break;
                case 'H': horizontal = true; break;
                case 'V': vertical = true; break;
                case 'X': gb.weightx = 1.0; break;
                case 'Y': gb.weighty = 1.0; break;
                default:
                    throw new IllegalArgumentException("Bad layout format: " + format);
            }
        }
        if (left)
            gb.anchor = top ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
        else if (top)
            gb.anchor = GridBagConstraints.NORTH;
        else if (center)
            gb.anchor = GridBagConstraints.CENTER;
        if (horizontal && vertical)
            gb.fill = GridBagConstraints.BOTH;
        else if (horizontal)
            gb.fill = GridBagConstraints.HORIZONTAL;
        else if (vertical)
            gb.fill = GridBagConstraints.VERTICAL;
        if (insets != null)
            gb.insets = (Insets)insets.clone();
        if (ipad != null)
        {
            gb.ipadx = ipad.width;
            gb.ipady = ipad.height;
        }
        return gb;
    }
}
