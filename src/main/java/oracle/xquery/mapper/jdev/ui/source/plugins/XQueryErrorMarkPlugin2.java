/*
 * Turns the XQuery model's last compiler result into editor underlines, overview-bar marks, IDE
 * problem markers and hover popups for one editor pane. install binds the plugin to a pane,
 * creates its highlight layer, registers it as a tooltip provider and listens to the model, so
 * every model update runs update, which rebuilds all marks on the Swing event thread. When the
 * mouse is over an underlined range, the hover finds the error whose offsets cover that offset and
 * shows an HTML panel built by parseMessage. Its links either open a library module at the error
 * position or open a web page. Errors located in an imported module are moved onto the matching
 * import declaration of this file, and the highlight styles are registered once when the class
 * loads.
 */
package oracle.xquery.mapper.jdev.ui.source.plugins;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import oracle.ide.Context;
import oracle.ide.ceditor.CEToolTipProvider;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.dependency.SourceUtils;
import oracle.ide.hover.HoverFlavor;
import oracle.ide.markers.Markable;
import oracle.ide.markers.Marker;
import oracle.ide.markers.MarkerException;
import oracle.ide.markers.ProblemMarker;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorOverview;
import oracle.javatools.editor.BasicEditorOverviewLabelMark;
import oracle.javatools.editor.BasicEditorOverviewMark;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.EditorProperties;
import oracle.javatools.editor.ToolTipProvider;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightRegistry;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.StyleRegistry;
import oracle.javatools.editor.plugins.EditorPlugin;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.BasicTemplate;
import oracle.javatools.ui.overview.OverviewStatus;
import oracle.jdeveloper.compiler.CompilerProblemMarker;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.compiler.parser.XQueryToken;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.compiler.CompilerException;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.impl.XQueryModelChangeAdapter;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.jdev.ui.dependency.XQueryDependencyUtils;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryStyles2;

/**
 * XQuery editor plugin to highlight compiler errors/warnings. This is done
 * when the compiler raises the errors and not by our parser/tokenizer. The
 * errors/warnings will be displayed by error level against the source code.
 */
public class XQueryErrorMarkPlugin2 implements EditorPlugin, ToolTipProvider, CEToolTipProvider {

  /**
   * Base URLs to which parseMessage appends the error code, chosen by the code's prefix: codes
   * starting with "XQ" go to the XQuery page, "FO" to the functions page, and all others to the
   * XPath page.
   */
  public static final String HTTP_XQUERY_ERR = "http://www.w3.org/TR/xquery/#ERR";
  public static final String HTTP_XPATH_ERR = "http://www.w3.org/TR/xpath20/#ERR";
  public static final String HTTP_XPATH_FUNCTIONS_ERR = "http://www.w3.org/TR/xpath-functions/#ERR";
  /**
   * Splits a compiler message into location text, namespaced error code and details, and also
   * joins the plain-text marker description back together.
   */
  public static final String XQUERY_ERROR_MESSAGE_SEPARATOR = ": ";

  /**
   * Scheme of hover links that point into a library module. The href is this prefix followed by
   * line start, column start, line end, column end and module location, joined with
   * XQUERY_LIB_PROTOCOL_SEPARATOR; the link handler splits on the same separator and reads indices
   * 1 to 5.
   */
  public static final String XQUERY_LIB_PROTOCOL = "xqueryLib";
  public static final String XQUERY_LIB_PROTOCOL_SEPARATOR = "@";
  
  /**
   * The hover currently shown, kept so that a new hover or a rebuild can hide the previous one
   * first.
   */
  private InfoTipHover infoTipHover;
  
  /**
   * Create a new XQuery Error Mark plugin
   */
  public XQueryErrorMarkPlugin2() {
    super();
    // marksArray must exist before install triggers the first update; updateErrorMarkers fills it
    // and clearAllFileOverviewMarks empties it.
    marksArray = new ArrayList<BasicEditorOverviewMark>();
  }
  
  /**
   * Install the plugin into the Editor Pane
   * 
   * @param pane The pane to install the plugin into
   */
  public void install(BasicEditorPane pane) {
    // One instance serves exactly one pane; installing again on the same pane is allowed and only
    // registers the providers and listener again.
    if ((m_pane != null) && (m_pane != pane)) {
      throw new IllegalStateException("Cannot change applicable editor");
    }
    // The highlight layer is created only on the first install, so repeated installs on the same
    // pane reuse it.
    if (m_pane == null) {
      m_pane = pane;
      m_highlightLayer = m_pane.createHighlightLayer();
    }
    if (m_pane != null) {
      m_pane.addToolTipProvider(this);
    }
    // Registering m_modelListener makes every model update call update; the model is looked up
    // through the pane's document.
    PluginsUtil.obtainXQueryModel((BasicDocument) pane.getDocument())
               .addListener(m_modelListener);
    // Draws marks for whatever compiler result the model already holds, without waiting for the
    // next model change.
    update();
  }

  /**
   * Deinstall the plugin from the Editor Pane.
   *    
   * @param a_pane The pane to deinstall the plugin from
   */
  public void deinstall(BasicEditorPane a_pane) {
    // Unregisters from the CodeEditor's provider list as well as the pane's, covering both
    // getToolTipText entry points.
    if (CodeEditor.getCodeEditor(a_pane) != null) {
      CodeEditor.getCodeEditor(a_pane).removeCEToolTipProvider(this);
    }
    if (m_pane != null) {
      m_pane.removeToolTipProvider(this);
    }
    // Removing the listener stops model changes from triggering further rebuilds for this pane.
    IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument) a_pane.getDocument());
    if (model != null) {
      model.removeListener(m_modelListener);
    }
  }

  /**
   * Callback called by the Editor Pane when a property changes
   * 
   * @param propertychangeevent The property change event
   */
  public void propertyChange(PropertyChangeEvent propertychangeevent) {
  }

  
  /**
   * Shows a hover for the current mouse position.
   * 
   * @param e The pane under the mouse
   * @param me The mouse event
   * @param offset The document offset under the mouse
   * @return always null, the text is shown in a hover instead
   */
  public String getToolTipText(BasicEditorPane e, MouseEvent me, int offset) {
    // The model is taken from m_pane's document; the condition below makes sure e is that same
    // pane before any error lookup.
    IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument) m_pane.getDocument());

    // m_isUnderLined is true only after updateErrorMarkers drew at least one compiler exception,
    // so the search is skipped when nothing is marked.
    if (e == m_pane && m_isUnderLined && model != null) {
      List<CompilerException> errors =
        model.getLastCompilerResult() == null ? Collections.<CompilerException> emptyList() :
        model.getLastCompilerResult().getExceptions();
      for (CompilerException error : errors) {
        XQuerySourceLocation loc = error.getSourceLocation();
        boolean isAnnotationError = false;
        // An error is measured as an annotation error when its line is negative or its level is
        // one of the two annotation levels; calculateErrorLocations then keeps its range on a
        // single line.
        if (loc != null) {
          isAnnotationError =
              loc.line() < 0 || error.getLevel() == CompilerException.LEVEL_ANNOTATION_ERROR || error.getLevel() == CompilerException.LEVEL_ANNOTATION_WARNING;

        }
        // Uses the same location adjustment and offset calculation as updateErrorMarkers, so the
        // hover range matches the drawn underline. Both ends are inclusive here: offsets {10, 15}
        // match mouse offsets 10 through 15.
        int[] offsets =
          calculateErrorLocations(model, calculateActualSourceLocation(loc), isAnnotationError);
        // The first error in list order whose range covers the offset is shown; later errors
        // overlapping the same offset are not.
        if (offset >= offsets[0] && offset <= offsets[1]) {
          // The HTML from parseMessage goes into a read-only, transparent editor pane so its links
          // stay clickable; honorDisplayProperties makes it use the component's font and colour.
          JEditorPane label = new JEditorPane("text/html", parseMessage(error, model).htmlMessage);
          label.setEditable(false);
          label.setOpaque(false);
          label.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
          label.addHyperlinkListener(new HyperlinkListener() {

              public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only activation reacts. Links with the library prefix carry position data; every
                // other link is passed to the system browser.
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
                  if (e.getDescription().startsWith(XQUERY_LIB_PROTOCOL)) {
                    // xqueryLib@lineStart@columnStart@lineEnd@columnEnd@location
                    String[] protocols = e.getDescription().split(XQUERY_LIB_PROTOCOL_SEPARATOR);
                    Context ctx =
                      CodeEditor.getCodeEditor(m_pane).getContext();
                    // Index 5 is the module location, the last field parseMessage writes into the
                    // href; an unparsable URL ends the click without action.
                    URL libUrl = URLFactory.newURL(protocols[5]);
                    if (libUrl == null) {
                      return;
                    }
                    libUrl = XQueryDependencyUtils.tryToDecodeUrl(libUrl);
                    // NodeFactory.find looks up an existing node for the decoded URL; when none is
                    // found nothing is opened.
                    Node node = NodeFactory.find(libUrl);
                    if (node == null) {
                      return;
                    }
                    TextNode textNode = (TextNode) node;
                    // The text buffer is held only long enough to turn lines and columns into
                    // offsets and is released before the file is opened.
                    TextBuffer tb = textNode.acquireTextBuffer();
                    LineMap lines = tb.getLineMap();
                    int line = 0, column = 0, endLine = 0, endColumn = 0;
                    try {
                      line = Integer.parseInt(protocols[1]);
                      column = Integer.parseInt(protocols[2]);
                      endLine = Integer.parseInt(protocols[3]);
                      endColumn =
                          Integer.parseInt(protocols[4]);
                    } catch (NumberFormatException e1) {
                    }
                    int startOffset = 0, endOffset = 0;
                    if (line > 0) {
                      startOffset = lines.getLineStartOffset(line - 1) + column;
                      endOffset = lines.getLineStartOffset(endLine - 1) + endColumn;
                    }
                    textNode.releaseTextBuffer();
                    // Keeps the selection at least one character wide: a start of 45 with an end
                    // of 30 becomes 45 to 46.
                    if (startOffset > endOffset) {
                      endOffset = startOffset + 1;
                    }
                    SourceUtils.openSourceFile(ctx.getWorkspace(), ctx.getProject(),
                                               libUrl, startOffset, endOffset);
                  } else {
                    // Spec links for error codes end up here and open in the system browser; a
                    // failure to browse is ignored.
                    Desktop desktop = Desktop.getDesktop();
                    try {
                      desktop.browse(e.getURL().toURI());
                    } catch (Exception ex) {
                    }
                  }
              }
          });
          // Places the level icon and the message side by side, both aligned to the top.
          JPanel panel = new JPanel();
          panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
          JLabel icon = new JLabel(getMessageIcon(error));
          icon.setAlignmentY(0f);
          label.setAlignmentY(0f);
          panel.add(icon);
          panel.setOpaque(false);
          panel.add(label);

          // Every path returns null as tooltip text; all visible output goes through showHover.
          showHover(me, panel);
          return null;
        }
      }
    }

    // Reached when nothing is underlined or no error range covers the offset.
    showDecodedUriHint(me, offset, model);
    return null;

  }

  /**
   * Only one hover is shown at a time: the previous one is hidden before the new one is anchored
   * at the mouse point.
   */
  private void showHover(MouseEvent me, JComponent panel) {
    if (infoTipHover != null) {
        infoTipHover.hideHover();
    }
    infoTipHover =
        new InfoTipHover(new BasicTemplate(panel), InfoTipStyles.CODE, m_pane, new Rectangle(me.getPoint()),
                         HoverFlavor.getFlavor("info"));
    infoTipHover.showHover();
  }
  
  /**
   * Shows the decoded form of an import location if it differs from the text in the source.
   */
  private void showDecodedUriHint(MouseEvent me, int offset, IXQueryModel model) {
    if (model == null) {
        return;
    }
    // Looks up the AST node under the mouse in the last compiler result. The hint is built only
    // when that node's parent has type 350 or 316; 316 is also the type that getModuleImportAst
    // hands to createModuleImport.
    XQueryAST node = ASTUtil.getNodeAtOffset(model.getLastCompilerResult(), offset);
    if (node == null) {
        return;
    }
    XQueryAST parent = node.getParent();
    if (parent != null && (parent.getType() == 350 ||
                           parent.getType() == 316)) {
        String rawLocation = node.getText();
        URL xqUrl = model.getXqFileUrl();
        // The raw location text is resolved against the query file URL, both URLs are decoded, and
        // the result is made relative again. The hover appears only when this form differs from
        // the text in the source.
        URL locationUrl = CommonUtils.urlFromString(rawLocation, xqUrl);
        locationUrl = XQueryDependencyUtils.tryToDecodeUrl(locationUrl);
        xqUrl = XQueryDependencyUtils.tryToDecodeUrl(xqUrl);
        String decoded = URLFileSystem.toRelativeSpec(locationUrl, xqUrl);
        if (!decoded.equals(rawLocation)) {
            showHover(me, new JLabel(decoded));
        }
    }
  }

  /**
   * Levels are compared with >=: anything at or above LEVEL_ERROR gets the error icon, anything
   * from LEVEL_WARN up to that the warning icon, and everything lower the info icon.
   * getColorByErrorLevel, renderError and the marker severity use the same thresholds.
   */
  private Icon getMessageIcon(CompilerException error) {
    short errorType = error.getLevel();
    if (errorType >= CompilerException.LEVEL_ERROR) {
      return OracleIcons.getIcon("error.png");
    } else if (errorType >= CompilerException.LEVEL_WARN) {
      return OracleIcons.getIcon("warning.png");
    } else {
      return OracleIcons.getIcon("info.png");
    }
  }

  /**
   * Shows a hover for the current mouse position.
   * 
   * @param codeEditor The editor under the mouse
   * @param me The mouse event
   * @param offset The document offset under the mouse
   * @return always null, the text is shown in a hover instead
   */
  public String getToolTipText(CodeEditor codeEditor, MouseEvent me, int offset) {
    // Entry point for CodeEditor-level tooltip requests; it forwards to the pane version only when
    // the editor wraps this plugin's pane.
    if (m_pane != null) {
      CodeEditor editor = CodeEditor.getCodeEditor(m_pane);
      if (codeEditor == editor) {
        return getToolTipText(m_pane, me, offset);
      }
    }
    return null;
  }

  private void update() {
    // Cleared at once so hovers stay off until doUpdate finds errors again, even when the rebuild
    // itself is deferred.
    m_isUnderLined = false;
    final CodeEditor editor;
    if (m_pane != null) {
      editor = CodeEditor.getCodeEditor(m_pane);
    } else {
      editor = null;
    }
    // Highlights, overview marks and markers are Swing state, so the rebuild runs on the event
    // dispatch thread; calls from other threads are queued with invokeLater.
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

  /**
   * The order matters: old highlights and this plugin's overview marks are removed first, so
   * updateErrorMarkers draws onto an empty layer and nothing piles up across updates.
   */
  private void doUpdate(CodeEditor editor) {
    m_highlightLayer.removeAllHighlights();
    if (editor != null) {
      clearAllFileOverviewMarks(editor.getOverview());
    }
    updateErrorMarkers(editor);

  }

  /**
   * Removes only the marks this plugin added, leaving other marks in the overview. With a null
   * overview the list is kept for a later call.
   */
  private void clearAllFileOverviewMarks(BasicEditorOverview overview) {
    if (overview != null) {
      for (BasicEditorOverviewMark mark : marksArray) {
        overview.removeMark(mark);
      }
      marksArray.clear();
    }
  }

  private void updateErrorMarkers(CodeEditor editor) {
      
    if (m_pane == null) {
        return;
    }
    // An open hover may describe errors that are about to be replaced.
    if (infoTipHover != null) {
        infoTipHover.hideHover();
    }
    BasicEditorOverview overview = null;
    OverviewStatus overviewStatus = null;
    // Without a CodeEditor, underlines and markers are still built and only the overview work is
    // skipped. An editor that has no overview ends the whole update here.
    if (editor != null) {
        overview = editor.getOverview();
        if (overview == null) {
            return;
        }
        overviewStatus = new OverviewStatus(overview);
    }
    
    IXQueryModel model =
      PluginsUtil.obtainXQueryModel((BasicDocument) m_pane.getDocument());
    if (model == null) {
      m_isUnderLined = false;
      return;
    }
    
    URL xqUrl = model.getXqFileUrl();
    Markable markableObj = null;
    // All markers on the query file's node are removed before new ones are added, so each update
    // replaces them completely. With no file URL no markers are made.
    if (xqUrl != null) {
      Locatable locatableObj =
        NodeFactory.findOrCreateOrFail(xqUrl);
      markableObj = Markable.Adapter.adapt(locatableObj);
    
      try {
        markableObj.removeMarkers();
      } catch (MarkerException e) {
      }
    }

    ICompilerResult result = model.getLastCompilerResult();
    List<CompilerException> errors =
      (result == null) ? null : result.getExceptions();
    // With no result or an empty list, the overview turns OK and nothing is underlined.
    if (errors == null || errors.isEmpty()) {
      m_isUnderLined = false;
      if (overview != null) {
        overviewStatus.setColor(OverviewStatus.OK);
        overview.setStatus(overviewStatus);
      }
      return;
    }

    // The worst level decides the overview colour: below LEVEL_WARN gives OK, below LEVEL_ERROR
    // gives WARNING, anything higher gives ERROR.
    int maxErrorLevel = getMaximumErrorLevel(errors);
    if (overviewStatus != null) {
      if (maxErrorLevel < CompilerException.LEVEL_WARN) {
        overviewStatus.setColor(OverviewStatus.OK);
      } else if (maxErrorLevel < CompilerException.LEVEL_ERROR) {
        overviewStatus.setColor(OverviewStatus.WARNING);
      } else {
        overviewStatus.setColor(OverviewStatus.ERROR);
      }
      overview.setStatus(overviewStatus);
    }

    m_isUnderLined = true;

    Map<Integer, ArrayList<CompilerException>> mapLinesToErrors =
      new HashMap<Integer, ArrayList<CompilerException>>();
    for (CompilerException error : errors) {
      int line =
        error.getSourceLocation() == null ? 1 : error.getSourceLocation().line() ==
                                                0 ? 1 : error.getSourceLocation().line();
      line = Math.abs(line);
      if (mapLinesToErrors.get(line) == null) {
        mapLinesToErrors.put(line, new ArrayList<CompilerException>());
      }
      mapLinesToErrors.get(line).add(error);
    }
    for (int lineNum : mapLinesToErrors.keySet()) {
      ArrayList<CompilerException> errorsHere = mapLinesToErrors.get(lineNum);
      for (CompilerException error : errorsHere) {
        // An error located in an imported module is moved onto this file's import declaration
        // before its offsets are computed.
        XQuerySourceLocation loc =
          calculateActualSourceLocation(error.getSourceLocation());
        boolean isAnnotationError = false;
        if (loc != null) {
          isAnnotationError =
              loc.line() < 0 || error.getLevel() == CompilerException.LEVEL_ANNOTATION_ERROR || error.getLevel() == CompilerException.LEVEL_ANNOTATION_WARNING;

        }
        int[] offsets = calculateErrorLocations(model, loc, isAnnotationError);
        renderError(error.getLevel(), offsets[0], offsets[1]);

        if (markableObj != null) {
          try {
            // Severity follows the icon thresholds; a level below LEVEL_INFO leaves the severity
            // unset.
            CompilerProblemMarker myMarker =
              (CompilerProblemMarker) Marker.Factory.newMarker(CompilerProblemMarker.class,
                                                               model.getIdeContext());
            if (error.getLevel() >= CompilerException.LEVEL_ERROR) {
              myMarker.severity(ProblemMarker.Severity.ERROR.value);
            } else if (error.getLevel() >= CompilerException.LEVEL_WARN) {
              myMarker.severity(ProblemMarker.Severity.WARNING.value);
            } else if (error.getLevel() >= CompilerException.LEVEL_INFO) {
              myMarker.severity(ProblemMarker.Severity.INFO.value);
            }
            // Markers get the plain-text form from parseMessage, replaced by an empty string when
            // it is null.
            String message = parseMessage(error, model).fixedMessage;
            if (message == null) {
                message = "";
            }
            myMarker.description(message);
            // The marker offset is one past the start of the highlighted range.
            myMarker.offset(offsets[0] + 1);
            markableObj.addMarkers(new Marker[] {
                                   myMarker });
          } catch (MarkerException e) {
          }
        }
        if (overview != null) {
          Color color = getColorByErrorLevel(error.getLevel());
          // Each overview mark is recorded in marksArray, so the next update removes exactly these
          // marks.
          BasicEditorOverviewMark mark =
            new BasicEditorOverviewLabelMark(m_pane, offsets[0], offsets[1],
                                             1f, color);
          marksArray.add(mark);
          overview.addMark(mark);
        }
      }
    }
  }

  /**
   * Returns loc unchanged when it is null, has no URI, the model has no file URL, or the URI
   * equals this file's URL string; only locations in other files are rewritten.
   */
  private XQuerySourceLocation calculateActualSourceLocation(XQuerySourceLocation loc) {
    IXQueryModel model = PluginsUtil.obtainXQueryModel((BasicDocument)m_pane.getDocument());
    if (loc == null || loc.uri() == null || model.getXqFileUrl() == null 
            || model.getXqFileUrl().toString().equals(loc.uri())) {
      return loc;
    }
    // the error is in an imported module: point at the import declaration instead
    XQueryAST root = model.getLastCompilerResult().getRootNode();
    // The error URI is decoded so that it can be compared with the import locations resolved in
    // getModuleImportAst.
    URL errorUrl = XQueryDependencyUtils.tryToDecodeUrl(URLFactory.newURL(loc.uri()));
    XQueryAST moduleImport = getModuleImportAst(root, model.getXqFileUrl(), errorUrl);
    if (moduleImport != null) {
      XQuerySourceLocation newLocation = new XQuerySourceLocation();
      newLocation.setURI(model.getXqFileUrl().toString());
      XQueryToken token = moduleImport.getTokenAt(moduleImport.getTokenStartIndex());
      int lineStart = token.getLine();
      int colStart = token.getCharPositionInLine() + 1;
      token = moduleImport.getTokenAt(moduleImport.getTokenStopIndex());
      int lineEnd = token.getLine();
      int colEnd = token.getCharPositionInLine() + 1;
      newLocation.setLineColumn(lineStart, colStart, lineEnd, colEnd);
      return newLocation;
    }
    // When no import matches, the foreign location is kept as it is and its offsets are then
    // measured against this file's text.
    return loc;
  }
  
  /**
   * Walks a fixed path: from a root of type 115, past an optional leading 371 child, into a 314 or
   * 313 node, past a 315 child, into a 338 node whose 316 children are read as module imports.
   * Each import location is resolved against xqueryUrl and compared with URLUtil.equals, and the
   * first match is returned.
   */
  private XQueryAST getModuleImportAst(XQueryAST root, URL xqueryUrl, URL errorPath) {
    if (root == null) {
        return null;
    }
    assert root.getType() == 115;
    XQueryAST child = root.getFirstChild();
    if (child != null && child.getType() == 371) {
        child = child.getNextSibling();
    }
    if (child != null && (child.getType() == 314 || 
        child.getType() == 313)) {
        child = child.getFirstChild();
        if (child != null && child.getType() == 315) { // skip module namespace
            child = child.getNextSibling();
        }
        if (child != null && child.getType() == 338) {
            for (XQueryAST element : child.getChildren()) {
                if (element.getType() == 316) {
                    IModuleImport importModule = PrologElementFactory.createModuleImport(element);
                    for (String location : importModule.getLocations()) {
                        URL importUrl = CommonUtils.urlFromString(location, xqueryUrl);
                        if (URLUtil.equals(importUrl, errorPath)) {
                            return element;
                        }
                    }
                }
            }
        }
    }
    return null;
  }
  
  private Color getColorByErrorLevel(short level) {
    Color color;
    if (level >= CompilerException.LEVEL_ERROR) {
      color = OverviewStatus.ERROR;
    } else if (level >= CompilerException.LEVEL_WARN) {
      color = OverviewStatus.WARNING;
    } else {
      // Levels below LEVEL_WARN are marked light grey on the overview.
      color = Color.lightGray;
    }
    return color;
  }

  private int[] calculateErrorLocations(IXQueryModel model, XQuerySourceLocation loc,
                                        boolean isAnnotationError) {
    int startOffset;
    int endOffset = -1;
    int[] offsets = new int[2];
    if (loc != null) {
      // A negative line is made positive here so that annotation errors can be placed.
      int errorLine = Math.abs(loc.line());
      int errorColumn = loc.column();
      startOffset = convertLocationToOffset(errorLine, errorColumn);
      if (isAnnotationError) {
        offsets[0] = startOffset;
        offsets[1] = convertLocationToOffset(errorLine, loc.endColumn());
        return offsets;
      } else {
        offsets[0] = convertLocationToOffset(loc.line(), loc.column());
        offsets[1] = convertLocationToOffset(loc.endLine(), loc.endColumn());
        if (offsets[0] < offsets[1]) {
          return offsets;
        } else if (offsets[0] == offsets[1]) {
          offsets[1]++;
          return offsets;
        } else {
          XQueryAST astNode =
            ASTUtil.getNodeAtOffset(model.getLastCompilerResult(),
                                    startOffset);
          if (astNode != null && astNode.getXQuery() != null) {
            endOffset = startOffset + astNode.getXQuery().length();
          }
          // endOffset is still -1 when no AST node or text is found, so the range falls back to a
          // single character.
          if (endOffset <= 0) {
            endOffset = startOffset + 1;
          }
        }
      }
    } else {
      startOffset = 0;
      endOffset = 1;
    }
    offsets[0] = startOffset;
    offsets[1] = endOffset;
    return offsets;
  }

  public int convertLocationToOffset(int line, int column) {
    int offset = line > 0 ? m_pane.getLineStartOffset(line - 1) : 0;
    offset += column - 1;
    if (offset > m_pane.getDocument().getLength()) {
      offset = m_pane.getDocument().getLength() - 1;
    }
    return offset;
  }
  
  /**
   * Chooses the style by the icon thresholds and adds the range to this plugin's own layer, which
   * doUpdate clears as a whole.
   */
  private void renderError(short errorLevel, int startOffset, int endOffset) {
    HighlightStyle style;
    if (errorLevel >= CompilerException.LEVEL_ERROR) {
      style = errorStyle;
    } else if (errorLevel >= CompilerException.LEVEL_WARN) {
      style = warnStyle;
    } else {
      style = infoStyle;
    }
    m_highlightLayer.addHighlight(style, startOffset, endOffset);
  }

  /**
   * Get the maximum error level (0 if none) from a list of compiler
   * errors
   * 
   * @param exceptions List of compiler errors
   * @return Maximum error level (0 if none), error has higher level then warning
   */
  private int getMaximumErrorLevel(List<CompilerException> exceptions) {
    // Starts at 0, so a list whose levels are all 0 or lower yields 0.
    int result = 0;
    for (CompilerException error : exceptions) {
      if (result < error.getLevel())
        result = error.getLevel();
    }
    return result;
  }

  /**
   * A split message counts as structured when it has at least three parts, the first contains a
   * comma and the third is not the literal text null.
   */
  private static boolean validateParsedArray(String[] strs) {
    return strs.length >= 3 &&
        strs[0].contains(",") &&
        !strs[2].equals("null");
  }

  public static ParseErrorResult parseMessage(CompilerException error, 
                                              IXQueryModel xqModel) {
    ParseErrorResult parseResult = new ParseErrorResult();
    // A null error or message yields an unparsed result with empty HTML; fixedMessage stays null,
    // and updateErrorMarkers replaces that with an empty string.
    if (error == null || error.getMessage() == null) {
        parseResult.isParsed = false;
        parseResult.htmlMessage = "";
        return parseResult;
    }

    String message = error.getMessage();
    String[] strs = message.split(XQUERY_ERROR_MESSAGE_SEPARATOR);
    
    StringBuilder htmlMessage = new StringBuilder();
    StringBuilder fixedMessage = new StringBuilder();
    
    if (validateParsedArray(strs) && error.getSourceLocation() != null) {
        // Text up to and including the first "}" is the namespace part; without a "}" that part is
        // empty.
        int brkIdx = strs[1].indexOf("[");
        //error namespace
        String beforeError = strs[1].substring(0, strs[1].indexOf("}") + 1);
        String afterError;
        // The code is the text after "}" up to an optional "["; a bracketed suffix is kept as
        // afterError with a leading space.
        if (brkIdx == -1) {
            parseResult.errorCode = strs[1].substring(strs[1].indexOf("}") + 1)
                                           .trim();
            afterError = "";
        } else {
            parseResult.errorCode = strs[1].substring(strs[1].indexOf("}") + 1,
                                          strs[1].indexOf("[")).trim();
            afterError = " " + strs[1].substring(strs[1].indexOf("["));
        }
        
        String errorWww;
        if (parseResult.errorCode.startsWith("XQ")) {
          errorWww = HTTP_XQUERY_ERR;
        } else if (parseResult.errorCode.startsWith("FO")) {
          errorWww = HTTP_XPATH_FUNCTIONS_ERR;
        } else {
          errorWww = HTTP_XPATH_ERR;
        }
        URL xqUrl = xqModel.getXqFileUrl();
        String baseUri = xqUrl == null ? null : xqUrl.toString();

        // The source location was checked for null before entering this branch.
        parseResult.location = error.getSourceLocation().uri();
        String lineStart = Integer.toString(error.getSourceLocation().line());
        String lineEnd = Integer.toString(error.getSourceLocation().endLine());
        String columnStart = 
          Integer.toString(error.getSourceLocation().column());
        String columnEnd = 
          Integer.toString(error.getSourceLocation().endColumn());
        // A library error is one whose decoded location differs from this file's URL string;
        // without a file URL it never counts as one.
        parseResult.isLibraryError = baseUri != null &&
                !baseUri.equals(XQueryDependencyUtils.tryToDecodeUrl(URLFactory.newURL(parseResult.location)).toString());
        int line = error.getSourceLocation().line();
        // For annotation errors the location text is rewritten with localized resources: text
        // ending in ".xqy, line N" gets the start column appended, and text ending in ".xqy,
        // column N" gets the absolute line inserted.
        if (line < 0 || error.getLevel() == CompilerException.LEVEL_ANNOTATION_ERROR || error.getLevel() == CompilerException.LEVEL_ANNOTATION_WARNING) {
          Pattern pattern = Pattern.compile(".xqy, line \\d*$");
          Matcher matcher = pattern.matcher(strs[0]);
          if (matcher.find()) {
            strs[0] = strs[0] + I18NXQueryUtils.getFormattedResource("column.0", columnStart);
          }
          pattern = Pattern.compile(".xqy, column \\d*$");
          matcher = pattern.matcher(strs[0]);
          if (matcher.find()) {
            String old = I18NXQueryUtils.getFormattedResource("0.column", ".xqy");
            line = Math.abs(line);
            String newStr = I18NXQueryUtils.getFormattedResource("0.line.1.column", ".xqy", String.valueOf(line));
            strs[0] = strs[0].replaceFirst(old, newStr);
          }
        }

        htmlMessage.append("<html><body><table valign='top' width='200'>");
        htmlMessage.append("<tr><td nowrap><b>")
                   .append(I18NXQueryUtils.getResource("error.location"))
                   .append(":</b></td><td>");
        // The link carries the unadjusted source location, so clicking it opens the imported
        // module at the error itself.
        if (parseResult.isLibraryError) {
          htmlMessage.append("<a href='")
                     .append(XQUERY_LIB_PROTOCOL).append( XQUERY_LIB_PROTOCOL_SEPARATOR )
                     .append(lineStart).append( XQUERY_LIB_PROTOCOL_SEPARATOR )
                     .append(columnStart).append( XQUERY_LIB_PROTOCOL_SEPARATOR )
                     .append(lineEnd).append( XQUERY_LIB_PROTOCOL_SEPARATOR )
                     .append(columnEnd).append( XQUERY_LIB_PROTOCOL_SEPARATOR )
                     .append(parseResult.location).append("'>");
        }
        htmlMessage.append(strs[0]);
        if (parseResult.isLibraryError) {
          htmlMessage.append("</a>");
        }
        htmlMessage.append("</tr><tr><td><b>")
                   .append(I18NXQueryUtils.getResource("error"))
                   .append(":</b></td><td nowrap>")
                   .append(beforeError)
                   .append("<a href='")
                   .append(errorWww)
                   .append(parseResult.errorCode)
                   .append("'>")
                   .append(parseResult.errorCode)
                   .append("</a>")
                   .append(afterError)
                   .append("</tr><tr><td><b>")
                   .append(I18NXQueryUtils.getResource("details"))
                   .append(": </b></td>");

        // Parts after the second are appended directly, without the separator, to both forms.
        for (int i = 2; i < strs.length; i++) {
          htmlMessage.append(strs[i]);
          fixedMessage.append(strs[i]);
        }
        htmlMessage.append("</td></tr></table></body></html>");
        // The plain form puts the details first, then the code with its namespace and suffix, then
        // the location text.
        fixedMessage.append(XQUERY_ERROR_MESSAGE_SEPARATOR)
                    .append(beforeError)
                    .append(parseResult.errorCode)
                    .append(afterError)
                    .append(XQUERY_ERROR_MESSAGE_SEPARATOR)
                    .append(strs[0]);
        parseResult.isParsed = true;
    } else {
        parseResult.isParsed = false;
        // Unparsed messages have their parts joined with line breaks at about 80 columns.
        String simpleMessage = createMultilineString(strs, "\n", 80);
        htmlMessage.append(simpleMessage);
        fixedMessage.append(simpleMessage);
    }
    parseResult.htmlMessage = htmlMessage.toString();
    parseResult.fixedMessage = fixedMessage.toString();
    return parseResult;
  }

  /**
   * Result of parseMessage: htmlMessage feeds the hover and fixedMessage the problem markers.
   * location, errorCode and isLibraryError are set only on the path that sets isParsed to true.
   */
  public static class ParseErrorResult {
    public String location;
    public String errorCode;
    public boolean isParsed;
    public boolean isLibraryError;
    public String htmlMessage;
    public String fixedMessage;
  }
  
  /**
   * Appends the parts in order, each followed by a space, or by the separator once the text
   * exceeds prefferedColumns times the lines started. With 80 columns, a part that brings the
   * length to 95 gets a newline and the next break waits for 160. Breaks fall only between parts,
   * so a long part is never split.
   */
  private static String createMultilineString(String[] s, String separator, int prefferedColumns) {
      int linesCount = 1;
      StringBuilder sb = new StringBuilder();
      for (String str : s) {
          sb.append(str);
          if (sb.toString().length() > prefferedColumns * linesCount) {
              sb.append(separator);
              linesCount++;
          } else {
              sb.append(" ");
          }
      }
      return sb.toString();
  }

  /**
   * Only modelUpdate is overridden, so every model update rebuilds all marks through update.
   */
  private IXQueryModel.ModelListener m_modelListener = new XQueryModelChangeAdapter() {
      @Override
      public void modelUpdate() {
          update();
      }
  };

  private List<BasicEditorOverviewMark> marksArray;


  /**
   * Shared by all instances and created once in the static initializer below.
   */
  private static HighlightStyle errorStyle;
  private static HighlightStyle warnStyle;
  private static HighlightStyle infoStyle;

  private BasicEditorPane m_pane = null;

  private HighlightLayer m_highlightLayer;
  
  static {

      EditorProperties properties = EditorProperties.getProperties();
      HighlightRegistry registry = properties.getHighlightRegistry();
      StyleRegistry styleRegistry = properties.getStyleRegistry();
      new XQueryStyles2(styleRegistry);

      // Each style is created with its id, its display name and the fixed arguments true, 50 and
      // 4, plus a colour: red for errors, orange for warnings, blue for info.
      errorStyle =
              registry.createStyle(XQueryErrorMarkPlugin2.ERROR_STYLE, XQueryErrorMarkPlugin2.NAME_ERROR_STYLE,
                                   true,
                                   50,
                                   4, Color.red);

      warnStyle =
              registry.createStyle(XQueryErrorMarkPlugin2.WARN_STYLE, XQueryErrorMarkPlugin2.NAME_WARN_STYLE,
                                   true,
                                   50,
                                   4, Color.orange);

      infoStyle =
              registry.createStyle(XQueryErrorMarkPlugin2.INFO_STYLE, XQueryErrorMarkPlugin2.NAME_INFO_STYLE,
                                   true,
                                   50,
                                   4, Color.blue);

      // Sets the editor property named by PROPERTY_UNDERLINES to true once, when the class loads.
      properties.putBooleanProperty(XQueryErrorMarkPlugin2.PROPERTY_UNDERLINES, true);
  }

  /**
   * The static block refers to these constants before their declarations; this works because
   * static final String constants are compile-time constants, which are inlined.
   */
  protected static final String PROPERTY_UNDERLINES = "xquery-framework-underlines";

  protected static final String ERROR_STYLE = "xquery-framework-error-style";

  protected static final String NAME_ERROR_STYLE = "XQuery Error";

  protected static final String WARN_STYLE = "xquery-framework-warn-style";

  protected static final String NAME_WARN_STYLE = "XQuery Warning";

  protected static final String INFO_STYLE = "xquery-framework-info-style";

  protected static final String NAME_INFO_STYLE = "XQuery Informational";

  /**
   * Set by updateErrorMarkers after errors are drawn, and cleared by update and whenever there are
   * none; getToolTipText checks it before searching errors.
   */
  private boolean m_isUnderLined;
}
