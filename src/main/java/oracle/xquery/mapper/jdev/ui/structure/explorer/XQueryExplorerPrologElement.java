/*
 * Structure-explorer entry backed by one prolog element of the query model; the element's start
 * and end positions become the entry's source offsets. It is always a leaf, because
 * mayHaveChildren returns false.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import oracle.jdevimpl.java.explorer.CodeElement;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;

public class XQueryExplorerPrologElement extends CodeElement {

    private IPrologElement element;

    public XQueryExplorerPrologElement(IPrologElement element) {
        this.element = element;
    }

    @Override
    public int getStartOffset() {
        return element.getStart();
    }

    @Override
    public int getEndOffset() {
        return element.getEnd();
    }
  
    public IPrologElement getPrologElement() {
        return element;
    }

    @Override
    public boolean mayHaveChildren() {
        return false;
    }
}
