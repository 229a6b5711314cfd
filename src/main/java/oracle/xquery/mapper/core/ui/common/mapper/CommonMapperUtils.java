/*
 * Chooses the paint color for a mapper link from its highlight state and, for normal links, from
 * the style of the network link it wraps. Colors come from FcMapperConstants.LINK_COLORS, indexed
 * by the LINK_HIGHLIGHT ordinal, plus fixed green and orange for condition and scope links.
 */
package oracle.xquery.mapper.core.ui.common.mapper;

import java.awt.Color;

import oracle.xquery.mapper.core.mapper.network.ILink;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.ui.common.mapper.model.FcMapperLink;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;

public class CommonMapperUtils {

    public static Color getLinkColor(FcMapperLink link, FcMapperConstants.LINK_HIGHLIGHT type, IMapperGraphicalView mapperTopView) {
        // Hover, selected and drag states win over any link style, so only NORMAL goes on to the
        // style checks below.
        switch (type) {
            case HOVER:
            case  SELECTED:
            case  DRAG:
                return FcMapperConstants.LINK_COLORS[type.ordinal()];
        }

        if (link != null) {
            final Object data = link.getData();
            // Links whose data is not an ILink, and null links, skip the style checks and get the
            // color for their highlight state.
            if (data instanceof ILink) {
                final ILink iObj = (ILink) data;
                final ILink.Style style = iObj.getStyle();
                switch (style) {
                    case  CONDITION:
                        return Color.green;
                    
                    // For scope links, hovering their source FLWOR node takes priority over the
                    // link's own hover or selection.
                    case  SCOPE: {
                        
                        // highlight the scope link when its source is the hovered FLWOR expression node
                        INwNode hoveredForLetExprNode = ((XQueryMapperView)mapperTopView).getHoveredFlworExprNode(); 
                        if ( iObj.getSourcePort().getNode().equals((hoveredForLetExprNode)) )
                            return FcMapperConstants.LINK_COLORS[FcMapperConstants.LINK_HIGHLIGHT.HOVER.ordinal()];
                        if ( link.equals( mapperTopView.getHoverLink()) || link.equals( mapperTopView.getSelectedLink())  ) {
                            return FcMapperConstants.LINK_COLORS[type.ordinal()];
                        }
                        else { 
                            return Color.orange;
                        }
                    }
                    // Mapping and transform-subject links, and any style not listed, use the plain
                    // highlight color.
                    case  MAPPING: 
                    case  TRANSFORM_SUBJECT:
                        return FcMapperConstants.LINK_COLORS[type.ordinal()];
                }                
            }
        }
        return FcMapperConstants.LINK_COLORS[type.ordinal()];
    }
}
