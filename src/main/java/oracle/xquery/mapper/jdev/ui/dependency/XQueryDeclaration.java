/*
 * Describes the target of an XQuery import as an IDE declaration located by an
 * XQuerySourceLocation, so the IDE can open that file and select the declared span. The
 * declaration id is fixed in the constructor from the location's raw URI, while getURL passes that
 * URL through XQueryDependencyUtils.tryToDecodeUrl, so the two may differ. Start and end offsets
 * are not stored: each call to getStartOffset or getEndOffset recomputes the whole range through
 * getDeclarationRange, and show uses both to open and select the span.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import java.net.URL;

import oracle.ide.dependency.IdDeclaration;
import oracle.ide.dependency.SourceDeclaration;
import oracle.ide.dependency.SourceUtils;
import oracle.ide.dependency.URLDeclarationProvider;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.Project;
import oracle.ide.model.TextNode;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.javatools.buffer.LineMap;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.language.NumberRange;
import oracle.tip.tools.ide.utils.URLUtil;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

public class XQueryDeclaration extends IdDeclaration implements SourceDeclaration {
    private XQuerySourceLocation location;
    private Project project;
    private Workspace workspace;
    private LineMap lineMap;
    /**
     * URL of the file open in the editor; when it equals getURL, the lineMap passed in is used
     * instead of loading the target file's buffer.
     */
    private URL editorUrl;

    public XQueryDeclaration(XQuerySourceLocation loc, LineMap lineMap, Project project, Workspace workspace, URL editorUrl) {
        // The id comes from the URI exactly as the location reports it, before any decoding done
        // by getURL.
        super(URLDeclarationProvider.getDeclarationId(URLFactory.newURL(loc.uri())));
        location = loc;
        this.project = project;
        this.workspace = workspace;
        this.lineMap = lineMap;
        this.editorUrl = editorUrl;
    }

    public URL getURL() {
        URL url = URLFactory.newURL(location.uri());
        return XQueryDependencyUtils.tryToDecodeUrl(url);
    }

    public void show() {
        URL referenceURL = getURL();
        SourceUtils.openSourceFile(getWorkspace(), getProject(), referenceURL, getStartOffset(), getEndOffset());
    }

    private NumberRange getDeclarationRange() {
        int startOffset;
        int endOffset;
        URL referenceURL = getURL();
        if (URLUtil.equals(editorUrl, referenceURL)) {
            startOffset = location.line() > 0 ? lineMap.getLineStartOffset(location.line() - 1) + location.column() : 0;
            endOffset = location.endLine() > 0 ? lineMap.getLineStartOffset(location.endLine() - 1) + location.endColumn() : 0;
        }
        else {
            // Any other file is found or created as a node and its line map read from its text
            // buffer; the cast expects that node to be a TextNode.
            Node node = NodeFactory.findOrCreateOrFail(referenceURL);
            TextNode textNode = (TextNode)node;
            TextBuffer tb = textNode.acquireTextBuffer();
            try {
                LineMap lines = tb.getLineMap();
                if (location.line() > 0) {
                    startOffset = lines.getLineStartOffset(location.line() - 1) + location.column();
                }
                else {
                    startOffset = 0;
                }
                if (location.endLine() > 0) {
                    endOffset = lines.getLineStartOffset(location.endLine() - 1) + location.endColumn();
                }
                else {
                    endOffset = 0;
                }
            }
            finally {
                // Releasing in finally keeps each acquire balanced even when an offset lookup
                // throws.
                textNode.releaseTextBuffer();
            }
        }

        return new NumberRange(startOffset, endOffset);
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    public Project getProject() {
        return project;
    }

    public int getStartOffset() {
        return getDeclarationRange().start;
    }

    public int getEndOffset() {
        return getDeclarationRange().end;
    }

    public String getDeclarationId() {
        return super.getDeclarationId();
    }
}
