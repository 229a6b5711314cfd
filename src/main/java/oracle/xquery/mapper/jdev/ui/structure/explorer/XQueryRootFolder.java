/*
 * Builds the top level of the structure explorer for one XQuery model. The prolog elements are
 * sorted by kind into lists, and each list feeds its own folder under a root labelled XQuery Root,
 * expanded by default. Module and schema imports each go to two folders: the namespaces folder for
 * their prefixes, and their own folder for their locations, which are resolved against the model's
 * file URL.
 */
package oracle.xquery.mapper.jdev.ui.structure.explorer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.jdevimpl.java.explorer.FolderElement;
import oracle.jdevimpl.java.explorer.LeafElement;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.IModuleImport;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.prologElements.IPrologElement;
import oracle.xquery.mapper.core.model.prologElements.ISchemaImport;
import oracle.xquery.mapper.core.model.prologElements.IVariableDecl;

public class XQueryRootFolder extends FolderElement {
    public XQueryRootFolder(IXQueryModel xqModel) {
        super("XQuery Root", "XQuery Root", null);
        // buildChildren runs inside the constructor, so a subclass override executes before that
        // subclass's own field initializers.
        LeafElement childElements[] = buildChildren(xqModel);
        setChildren(Arrays.asList(childElements));
        setExpandedDefault(true);
    }

    protected LeafElement[] buildChildren(IXQueryModel xqModel) {
        // A null model yields an empty array, which leaves the root with no folders.
        if (xqModel == null) return new LeafElement[0];

        List<IModuleImport>    moduleImports          = new ArrayList<IModuleImport>();
        List<IFunctionDecl>    functions              = new ArrayList<IFunctionDecl>();
        List<ISchemaImport>    schemaImports          = new ArrayList<ISchemaImport>();
        List<INamespaceDecl>   namespaceDeclarations  = new ArrayList<INamespaceDecl>();
        List<IVariableDecl>    variableDeclarations   = new ArrayList<IVariableDecl>();


        // The tests are independent ifs, not else-ifs, so an element that implements more than one
        // of these interfaces is added to every matching list.
        for (IPrologElement prologElement : xqModel.getPrologElements()) {
                    if (prologElement instanceof IModuleImport) {
                        moduleImports.add((IModuleImport)prologElement);
                    }
                    if (prologElement instanceof IFunctionDecl) {
                        functions.add((IFunctionDecl)prologElement);
                    }
                    if (prologElement instanceof ISchemaImport) {
                        schemaImports.add((ISchemaImport)prologElement);
                    }
                    if (prologElement instanceof INamespaceDecl) {
                        namespaceDeclarations.add((INamespaceDecl)prologElement);
                    }
                    if (prologElement instanceof IVariableDecl) {
                        variableDeclarations .add((IVariableDecl)prologElement);
                    }
        }


        // The folder order is fixed and is also the display order: namespaces, variables, schema
        // imports, module imports, functions. All five folders are created even when their lists
        // are empty.
        FolderElement folders[] = new FolderElement[5];
        folders[0] = new XQueryNamespaceElementFolder(namespaceDeclarations, moduleImports, schemaImports);
        folders[1] = new XQueryVariableElementFolder(variableDeclarations);
        folders[2] = new XQuerySchemaImportElementFolder(schemaImports, xqModel.getXqFileUrl());
        folders[3] = new XQueryModuleImportElementFolder(moduleImports, xqModel.getXqFileUrl());
        folders[4] = new XQueryFunctionElementFolder(functions);
        return folders;
    }
}
