/*
 * Usage entry whose release() does nothing, so a plain release call leaves it intact, while
 * superRelease() runs the inherited release; the delete handler's traversal creates one for each
 * matched call.
 */
package oracle.xquery.mapper.jdev.ui.refactor;

import oracle.ide.model.Project;
import oracle.ide.model.TextNode;
import oracle.jdeveloper.refactoring.model.BaseUsageEntry;
import oracle.jdeveloper.refactoring.model.UsageEntry;

public  class HackReleaseUsageEntry extends UsageEntry {

    public HackReleaseUsageEntry(
        Project project, TextNode node, int offset, int length, BaseUsageEntry.UsageType type) {
        // Validity is fixed to IGNORE for every entry built here.
        super(project, node, offset, length, type, ValidityType.IGNORE);
    }

    public void release() {
    }

    public void superRelease() {
        super.release();
    }
}
