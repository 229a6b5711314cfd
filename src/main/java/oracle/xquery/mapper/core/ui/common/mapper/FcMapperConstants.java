/*
 * Shared rendering constants for the mapper: the link highlight states, one color per state, and
 * the strokes used to draw links. The enum order and the color array are tied together, because
 * colors are looked up by ordinal.
 */
package oracle.xquery.mapper.core.ui.common.mapper;

import java.awt.BasicStroke;
import java.awt.Color;

public interface FcMapperConstants {

    /**
     * Ordinals index LINK_COLORS (NORMAL 0, SELECTED 1, HOVER 2, DRAG 3), so reordering or
     * inserting constants changes which color each state gets.
     */
    enum LINK_HIGHLIGHT {
      
        NORMAL, 
        SELECTED, 
        HOVER,
        DRAG
    }
    
    /**
     * Must hold exactly one entry per LINK_HIGHLIGHT constant, in declaration order; the third is
     * hover and the fourth is drag.
     */
    static final Color[] LINK_COLORS = { new Color(0x999999), // normal
        new Color(0x5668ca), // selected
        Color.cyan,  new Color(0xe68b2c) };

    /**
     * Dash arrays alternate painted and skipped lengths: 1 on, 1 off gives dots, and 4 on, 4 off
     * gives dashes.
     */
    static final float[] DOT_PATTERN={1.0f, 1.0f};
    static final float[] DASH_PATTERN={4.0f, 4.0f};
    
    /**
     * Each stroke is 1.0 wide with butt caps, miter joins (limit 10) and dash phase 0; a null dash
     * array, as in the normal strokes, draws a solid line.
     */
    static final BasicStroke STROKE_DOT = new BasicStroke( 1.0f,
                                                         BasicStroke.CAP_BUTT,
                                                         BasicStroke.JOIN_MITER,
                                                         10.0f, DOT_PATTERN, 0.0f );
    static final BasicStroke STROKE_DASH = new BasicStroke( 1.0f,
                                                         BasicStroke.CAP_BUTT,
                                                         BasicStroke.JOIN_MITER,
                                                         10.0f, DASH_PATTERN, 0.0f );
    static final BasicStroke STROKE_NORMAL = new BasicStroke( 1.0f,
                                                         BasicStroke.CAP_BUTT,
                                                         BasicStroke.JOIN_MITER,
                                                         10.0f, null, 0.0f );
    
    /**
     * The thick variants are built with the same parameters as their counterparts above.
     */
    static final BasicStroke STROKE_DOT_THICK = new BasicStroke( 1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, DOT_PATTERN, 0.0f );
    static final BasicStroke STROKE_DASH_THICK = new BasicStroke( 1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, DASH_PATTERN, 0.0f );
    static final BasicStroke STROKE_NORMAL_THICK = new BasicStroke( 1.0f,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            10.0f, null, 0.0f );
        
    static final int LINK_BAND_DISTANCE = 3;

    /**
     * Two distinct int tags; interface fields are implicitly public, static and final.
     */
    static final int SOURCE_TYPE = 1;
    static final int TARGET_TYPE = 2;
}
