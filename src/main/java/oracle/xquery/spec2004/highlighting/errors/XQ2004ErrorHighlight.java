/*
 * Shows XQuery 2004 compilation issues in one editor pane as underlines, gutter error icons and
 * marks on the overview bar. It listens to the file's XQ2004Model; on each model update, and on
 * install, it clears what it drew earlier and redraws from the model's current issue list, doing
 * the drawing on the Swing event thread. Issues are grouped by line for the gutter, where a line
 * with several issues gets one HTML tooltip listing them, while every issue gets its own underline
 * and overview mark sized to the token at its position.
 */
package oracle.xquery.spec2004.highlighting.errors;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.ide.ceditor.CEToolTipProvider;
import oracle.ide.ceditor.CodeEditor;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorOverviewLabelMark;
import oracle.javatools.editor.BasicEditorOverviewMark;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.ToolTipProvider;
import oracle.javatools.editor.gutter.GutterColumn;
import oracle.javatools.editor.gutter.GutterColumnListener;
import oracle.javatools.editor.gutter.GutterMark;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.overview.OverviewStatus;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryStyles2;
import oracle.xquery.spec2004.XQuery2004Node;
import oracle.xquery.spec2004.model.XQ2004CompilationIssue;
import oracle.xquery.spec2004.model.XQ2004Model;

import weblogic.xml.query.compiler.parser.XQueryToken;
import weblogic.xml.query.exceptions.XQuerySourceLocation;

/**
 * Highlighting errors in XQueryEditor
 */

public class XQ2004ErrorHighlight implements XQ2004Model.XQ2004ModelListener, EditorPlugin,  ToolTipProvider, CEToolTipProvider  {

    /**
     * Model shared with the node; this object is added as its listener in the constructor and
     * removed in deinstall.
     */
    private XQ2004Model xqModel;

    public XQ2004ErrorHighlight(XQuery2004Node xqueryTextNode) {
        xqModel = xqueryTextNode.getXq2004Model();
        xqModel.addModelListener(this);
        marksArray = new ArrayList<BasicEditorOverviewMark>();
    }

    @Override
    public void modelUpdate() {
        update();
    }


    public String getToolTipText(CodeEditor codeEditor, MouseEvent mouseEvent, int i) {
        return null;
    }

    /**
     * A plugin serves a single pane: installing into a different pane throws, while installing
     * again into the same pane only redraws. The gutter column exists only when the pane belongs
     * to a code editor that has a gutter.
     */
    public void install(BasicEditorPane pane) {
        if (m_pane != null && m_pane != pane) {
            throw new IllegalStateException("Cannot change applicable editor");
        }
        if (m_pane == null) {
            m_pane = pane;
            m_highlightLayer = m_pane.createHighlightLayer();
            m_pane.addToolTipProvider(this);
            if (getGutter() != null) {
                m_gutterColumn =
                        getGutter().createGutterColumn(XQUERY2004_GUTTER_COLUMN,
                                                       new GutterColumnListener() {
                                @Override
                                public String getMarkToolTip(GutterMark gutterMark, MouseEvent me) {
                                    // Each gutter mark carries its line's combined message as user
                                    // data; a mark without one shows an empty tooltip.
                                    return gutterMark.getUserData() == null ? "" : (String)gutterMark.getUserData();
                                }

                                @Override
                                public void markMoved(GutterMark gutterMark, int i, int i1) {
                                }

                                @Override
                                public void markRemoved(GutterMark gutterMark, int i) {
                                }

                                @Override
                                public void markClicked(GutterMark gutterMark, int i,
                                                        MouseEvent mouseEvent) {
                                }
                            });
            }
        }
        update();

    }

    public void deinstall(BasicEditorPane pane) {
        pane.removeToolTipProvider(this);
        if(CodeEditor.getCodeEditor(pane) != null) {
            CodeEditor.getCodeEditor(pane).removeCEToolTipProvider(this);
        }
        xqModel.removeModelListener(this);
    }

    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
    }

    public String getToolTipText(BasicEditorPane mouseOverPane,
                                 MouseEvent mouseEvent,
                                 int offset) {
        // While any issue is drawn, hovering anywhere in the pane shows the first issue's message,
        // wherever the mouse is.
        if (mouseOverPane == m_pane && m_isUnderLined) {
            return xqModel.getXQueryIssues().get(0).getMessage();
        }
        return "";
    }

    private void update() {
        // Cleared at once even when the redraw runs later, so the pane tooltip stays empty until
        // updateErrorMarkers sets the flag again.
        m_isUnderLined = false;
        CodeEditor editor = null;
        if (m_pane != null) {
            editor = CodeEditor.getCodeEditor(m_pane);
        }
        // Highlights, gutter marks and overview marks are Swing state, so the redraw runs directly
        // on the event thread or is queued onto it from any other thread.
        if (SwingUtilities.isEventDispatchThread()) {
            doUpdate(editor);
        } else {
            final CodeEditor e = editor;
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        doUpdate(e);
                    }
                });
        }
    }


    private void doUpdate(CodeEditor editor) {
        // Each earlier highlight, gutter mark and recorded overview mark is removed first so that
        // repeated redraws do not stack duplicates.
        if (m_highlightLayer != null) {
            m_highlightLayer.removeAllHighlights();
        }
        if (m_gutterColumn != null) {
            m_gutterColumn.removeAllGutterMarks();
        }
        if (editor != null) {
            clearAllFileOverviewMarks(editor.getOverview());
        }
        updateErrorMarkers(editor);
    }
    
    private void clearAllFileOverviewMarks(BasicEditorOverview overview){
        // The list is kept when there is no overview, so those marks can still be removed on a
        // later call that has one.
        if (overview != null){
            for (BasicEditorOverviewMark overviewMark : marksArray) {
                overview.removeMark(overviewMark);
            }
            marksArray.clear();
        }
    }

    private void updateErrorMarkers(CodeEditor editor) {
        // Without a code editor or an installed pane nothing is drawn, and m_isUnderLined stays
        // false as update left it.
        if (editor == null || m_pane == null) {
            return;
        }
        final BasicEditorOverview overview = editor.getOverview();
        if(overview == null) return;
        final OverviewStatus overviewStatus = new OverviewStatus(overview);
        List<XQ2004CompilationIssue> issues = xqModel.getXQueryIssues();
        // With no issues the overview status takes the OK color and nothing else is drawn.
        if (issues == null || issues.isEmpty()) {
            m_isUnderLined = false;
            overviewStatus.setColor(OverviewStatus.OK);
            overview.setStatus(overviewStatus);
            return;
        }
        // create a map of line numbers and all errors corresponding to them
        overviewStatus.setColor(OverviewStatus.ERROR);
        overview.setStatus(overviewStatus);
        m_isUnderLined = true;
        Map<Integer, ArrayList<XQ2004CompilationIssue>> mapLinesToErrors =
            new HashMap<Integer, ArrayList<XQ2004CompilationIssue>>();
        for (XQ2004CompilationIssue err : issues) {
            int line =
                err.getSourceLocation() == null ? 1 : 
                    (err.getSourceLocation().line() == 0 ? 1 : err.getSourceLocation().line());
            // normalization
            line = Math.abs(line);
            if (mapLinesToErrors.get(line) == null) {
                mapLinesToErrors.put(line, new ArrayList<XQ2004CompilationIssue>());
            }
            mapLinesToErrors.get(line).add(err);
        }
        // create and add gutter marks and highlights
        for (Integer integer : mapLinesToErrors.keySet()) {
            int lineNum = integer.intValue();
            ArrayList<XQ2004CompilationIssue> errorsHere = mapLinesToErrors.get(lineNum);
            // gutter marks
            if (m_gutterColumn != null) {
                // One gutter mark per line, whose user data is the combined message read back by
                // the tooltip listener set up in install.
                String compoundMessage = getMessage(errorsHere);
                Icon image = OracleIcons.getIcon("error.png");
                // normalize line
                lineNum = (lineNum == 0 ? 1 : lineNum);
                GutterMark mark =
                m_gutterColumn.addGutterMark(lineNum, image, null, 2, 0);
                mark.setUserData(compoundMessage);
            }
            
            for (XQ2004CompilationIssue err : errorsHere) {
                XQuerySourceLocation errorLocation = err.getSourceLocation();
                // issues without a location are placed at the start of the first line
                int errorLine = errorLocation == null ? 1 : errorLocation.line();
                int errorColumn = errorLocation == null ? 1 : errorLocation.column();
                final int offset = 
                    convertLocationToOffset(errorLine, errorColumn) - 1;
                // The underline covers the token found at that offset, or 10 characters when no
                // token starts at or spans it.
                int length = 10;
                if(getTokenByOffset(offset) != null){
                    length  =  getTokenByOffset(offset).getOriginalText().length();
                } 
                final int[] offsets = new int[] { offset, offset +  length};
                renderError(offsets[0], offsets[1]);
                Color color =  OverviewStatus.ERROR;
                // Each mark is recorded in marksArray so the next redraw can remove it from the
                // overview.
                final BasicEditorOverviewMark overviewMark =
                    new BasicEditorOverviewLabelMark(m_pane, offsets[0], offsets[1], 1f, 
                                                     color);
                marksArray.add(overviewMark);
                overview.addMark(overviewMark);
                }
            }

    }

    /**
     * Set up drawing of an error
     *
     * @param start Starting position in document
     * @param end   Ending position in document
     */
    private void renderError(int start, int end) {
        // Uses the shared error style created in the static block.
        HighlightStyle style =  errorStyle;
        m_highlightLayer.addHighlight(style, start, end);
    }

    /**
     * One issue yields its plain message; several yield an HTML body with a localized heading and
     * each message on its own wrapped bullet line, so the tooltip is rendered as HTML.
     */
    private String getMessage(List<XQ2004CompilationIssue> errorsHere) {
        final StringBuilder builder = new StringBuilder();
        final boolean isCompound = errorsHere.size() > 1;
        if (isCompound) {
            builder.append("<html><body>");
            builder.append(I18NXQueryUtils.getResource("multiple.markers.at.this.line"));
            builder.append("<br>");
        }
        for (XQ2004CompilationIssue err : errorsHere) {
            if (isCompound) {
                builder.append("<br>");
                builder.append("- ");
                builder.append(getMultilineMessage(err.getMessage()));
                builder.append("<br>");
            } else {
                builder.append(err.getMessage());
            }
        }
        if (isCompound) {
            builder.append("</body></html>");
        }
        return builder.toString();
    }

    /**
     * Wraps at spaces against a limit that grows with the lines written: once a word takes the
     * text past 80 characters a <br> replaces the following space, and the next break needs more
     * than 160. A single word longer than the limit is never split.
     */
    private String getMultilineMessage(final String msg) {
        final int preferredLineLength = 80;
        int linesCount = 1;
        final String[] strs = msg.split(" ");
        final StringBuilder sb = new StringBuilder();
        for (String str : strs) {
            sb.append(str);
            if (sb.toString().length() > preferredLineLength * linesCount) {
                sb.append("<br>");
                linesCount++;
            } else {
                sb.append(" ");
            }

        }
        return sb.toString();
    }

    protected LineGutterPlugin getGutter() {
        // Null when the pane does not belong to a code editor, in which case no gutter column is
        // made.
        CodeEditor editor = CodeEditor.getCodeEditor(m_pane);
        if (editor != null) {
            return editor.getGutter();
        }
        return null;
    }

    /**
     * Line is 1-based, and line 0 or below counts the column from the document start. An offset
     * past the end is clamped to length - 1, but never below 1.
     */
    private int convertLocationToOffset(int line, int column) {
        int offset = 0;
        if (line > 0) {
            offset = m_pane.getLineStartOffset(line - 1);
        }
        offset += column;
        if (offset > m_pane.getDocument().getLength()) {
            // For a 100-character document, an offset of 120 becomes 99; an empty document gives
            // 1.
            offset = Math.max(m_pane.getDocument().getLength() - 1, 1);
        }
        return offset;
    }


    /**
     * Start is inclusive and end exclusive: offset 40 matches a token spanning 38 to 42 or one
     * starting at 40, but not one ending at 40.
     */
    private XQueryToken getTokenByOffset(int offset) {
        // A linear scan of the model's tokens on each call; updateErrorMarkers may call it twice
        // per issue.
        for (XQueryToken token : xqModel.getAllTokens()) {
            int tokenStart = token.getOffset();
            int tokenEnd = tokenStart + token.getOriginalText().length();
            if (tokenStart <= offset && tokenEnd > offset) {
                return token;
            } 
        }
        return null;
    }

    /**
     * Set once by install and not cleared by deinstall; install uses it to refuse a second pane.
     */
    private BasicEditorPane m_pane = null;
    private HighlightLayer m_highlightLayer = null;
    private GutterColumn m_gutterColumn;
    /**
     * True while the last redraw found issues; read by the pane tooltip.
     */
    private boolean m_isUnderLined;
    /**
     * Overview marks this plugin added, so they can be removed later without touching other marks
     * on the overview.
     */
    private List<BasicEditorOverviewMark> marksArray;
    
    /**
     * Shared by every instance and created once in the static block.
     */
    static private HighlightStyle errorStyle;


    static protected final String PROPERTY_UNDERLINES = "xquery-framework-underlines";
    static protected final String ERROR_STYLE = "xquery-framework-error-style";
    static protected final String NAME_ERROR_STYLE = "XQuery Error";
    static protected final String WARN_STYLE = "xquery-framework-warn-style";
    static protected final String NAME_WARN_STYLE = "XQuery Warning";
    static protected final String INFO_STYLE= "xquery-framework-info-style";
    static protected final String NAME_INFO_STYLE= "XQuery Informational";
    static private final String XQUERY2004_GUTTER_COLUMN = "xquery2004.gutter.column";

   static {
        // Runs once when the class loads: registers the XQuery styles, creates the red error
        // highlight style and turns on the underline property in the editor properties.
        final EditorProperties props = EditorProperties.getProperties();
        final HighlightRegistry highlightRegistry = props.getHighlightRegistry();
        StyleRegistry stylesRegistry = props.getStyleRegistry();
        new XQueryStyles2(stylesRegistry);
        
        errorStyle = highlightRegistry.createStyle(ERROR_STYLE, NAME_ERROR_STYLE, true, 50, 4, Color.red);
        
        props.putBooleanProperty(PROPERTY_UNDERLINES, true);
        
   }

}
