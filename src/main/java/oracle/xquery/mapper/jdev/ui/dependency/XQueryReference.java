/*
 * Records one import location inside an XQuery file as an IDE reference and pairs it with the
 * XQueryDeclaration it points to. Offsets come from the given line map and the location's 1-based
 * line and column. The self-declaration flag, set by the reference provider, makes the reference
 * report its own file's id instead of the target's.
 */
package oracle.xquery.mapper.jdev.ui.dependency;

import java.net.URL;

import oracle.ide.dependency.IdReference;
import oracle.ide.dependency.SourceReference;
import oracle.ide.dependency.SourceUtils;
import oracle.ide.dependency.URLDeclarationProvider;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFactory;
import oracle.javatools.buffer.LineMap;
import oracle.xml.xquery.exceptions.XQuerySourceLocation;

public class XQueryReference extends IdReference implements SourceReference {

    private XQuerySourceLocation location;
    private Project project;
    private Workspace workspace;
    private LineMap lineMap;
    private XQueryDeclaration declaration;

    public XQueryReference(XQuerySourceLocation loc, Project project, Workspace workspace, LineMap lineMap) {
        this.location = loc;
        this.project = project;
        this.workspace = workspace;
        this.lineMap = lineMap;
    }

    /**
     * When flagged as a self declaration, the id is built from this reference's own URL; otherwise
     * it is built from the paired declaration's URL, which then must be set.
     */
    public String getDeclarationId() {
        if (isSelfDeclaration) {
            return URLDeclarationProvider.getDeclarationId(getURL());
        }
        else {
            return URLDeclarationProvider.getDeclarationId(declaration.getURL());
        }
    }

    /**
     * Retargets the import from the declaration's current URL to the URL decoded from the new id.
     * The declaration is read even for self declarations, so it must be set first.
     */
    public boolean setDeclarationId(String id) {
        URL newDeclUrl = URLDeclarationProvider.getURL(id);
        URL oldDeclUrl = declaration.getURL();
        return XQueryDependencyUtils.changeReferenceToFile(getURL(), newDeclUrl, oldDeclUrl, isSelfDeclaration, getWorkspace(), getProject());
    }

    public URL getURL() {
        return URLFactory.newURL(location.uri());
    }

    public void show() {
        SourceUtils.openSourceFile(getWorkspace(), getProject(), getURL(), getStartOffset(), getEndOffset());
    }

    public XQueryDeclaration getDeclaration() {
        return declaration;
    }

    public void setDeclaration(XQueryDeclaration declaration) {
        this.declaration = declaration;
    }


    public Workspace getWorkspace() {
        return workspace;
    }

    public Project getProject() {
        return project;
    }

    public int getStartOffset() {
        return lineMap.getLineStartOffset(Math.abs(location.line()) - 1) + location.column();
    }

    public int getEndOffset() {
        return lineMap.getLineStartOffset(Math.abs(location.endLine()) - 1) + location.endColumn();
    }

    public void setSelfDeclaration(boolean selfDeclaration) {
        isSelfDeclaration = selfDeclaration;
    }

    /**
     * Stays false until setSelfDeclaration(true) is called.
     */
    private boolean isSelfDeclaration = false;
}
