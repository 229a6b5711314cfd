/*
 * Declares variable renaming for editors whose nodes bind variables; each returns CodeChange edits
 * for the declaration and its references.
 */
package oracle.xquery.mapper.core.mapper.network.nodes.editors;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;

// Node editor for nodes
// defining new variables
public interface IReferableNodeEditor extends INodeEditor {
    public List<CodeChange> renameVariable(QName newName);
}
