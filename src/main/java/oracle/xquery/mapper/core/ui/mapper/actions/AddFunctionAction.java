/*
 * Swing action that adds a new XQuery function to the model shown in a mapper view.
 * actionPerformed calls addFunction, which gathers the view's window, model, a namespace context
 * filled from the model and a mapper context, then branches on whether the model is a library
 * module. Each branch runs a modal editor dialog, reads the call point from its panel, gets the
 * code changes for the new function from the model editor and commits them, returning a function
 * reference. Cancel or any exception yields null, which actionPerformed still hands to the view as
 * the next function to select.
 */
package oracle.xquery.mapper.core.ui.mapper.actions;

import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.xml.namespace.QName;

import oracle.ide.Ide;
import oracle.ide.dialogs.WizardLauncher;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.namespace.DialogNamespaceContext;
import oracle.xquery.mapper.core.common.namespace.NsDescriptor;
import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.IXQueryModelEditor;
import oracle.xquery.mapper.core.model.elements.IXQueryFunctionRef;
import oracle.xquery.mapper.core.model.elements.impl.XQueryElementFactory;
import oracle.xquery.mapper.core.ui.XQueryMapperContext;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;
import oracle.xquery.mapper.core.ui.common.util.FcUIHelper;
import oracle.xquery.mapper.core.ui.mapper.dialogs.LibFunctionEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.MainModuleFuncEditorPanel;
import oracle.xquery.mapper.core.ui.mapper.dialogs.SimplePanelWrapperDialog;
import oracle.xquery.mapper.core.ui.mapper.views.XQueryMapperView;
import oracle.xquery.mapper.jdev.api.XQueryCallPoint;
import oracle.xquery.mapper.jdev.api.XQueryMapperApi;
import oracle.xquery.mapper.jdev.api.impl.XQueryApiUtils;

/**
 * Action for adding new function
 */
public class AddFunctionAction extends AbstractAction 
{   
	private static final long serialVersionUID = 0L;
    /**
     * View whose component, mapper model and mapper context every addFunction call reads; set once
     * in the constructor.
     */
    private IMapperGraphicalView _graphicalView;
    /**
     * Help topic id passed only to the main-module dialog; the library-module dialog gets null
     * instead.
     */
    private String ADD_NEW_MAIN_FUNCTION_HELP_ID = "f1_xqry_add_new_main_func";
    
    /**
     * Constructor.
     * @param graphicalView the mapper view this action works on.
     */
    public AddFunctionAction(IMapperGraphicalView graphicalView)
    {
        super();
        _graphicalView = graphicalView;
        // Text and tooltip come from the Bundle loaded by ActionUtils; a missing key throws
        // MissingResourceException during construction.
        putValue(NAME, ActionUtils.sBundle.getString("act_name_AddNewFunction"));
        putValue(SHORT_DESCRIPTION, ActionUtils.sBundle.getString("act_tt_AddNewFunction") );
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(ActionEvent e) 
    {   
        // funcRef is null when the dialog was canceled or adding failed, and that null is passed
        // on to the view unchanged.
        IXQueryFunctionRef funcRef = addFunction();
        ((XQueryMapperView) _graphicalView).setNextSelectedXQFunction(funcRef);
    }

    /**
     * Add a function to the XQuery model of the view associated with this action.
     * 
     * @return  A reference to the added function if creating a function was successful,
     *          else <CODE>null</CODE>.
     */
    public IXQueryFunctionRef addFunction() 
    {   
        // Owner window for the error message box only; both editor dialogs are parented to the IDE
        // main window instead.
        Window parent = FcUIHelper.getFrameOrDialog(_graphicalView.getComponent());

        IXQueryModel xqModel = _graphicalView.getMapperModel().getXQueryModel();
        
        // Namespace context populated from the model before it is shared by the editor panel and
        // the model editor's addFunction call.
        XqNamespaceContext stNsCtxt = new XqNamespaceContext(true);
        stNsCtxt.populateFromModel(xqModel);
        
        // Mapper context built from the view's context, then pointed at this model so the editor
        // panel works on it.
        XQueryMapperContext xqMapperCtxt = new XQueryMapperContext(_graphicalView.getMapperContext());
        xqMapperCtxt.setXqModel(xqModel);
        
        // The branches differ in how the function name is formed and in the main flag: library
        // modules always pass false, main modules take it from the dialog.
        if (xqModel.isLibraryModule())
        {
            return addLibModuleFunction(xqMapperCtxt, stNsCtxt, xqModel, parent);
        }
        else
        {
            return addMainModuleFunction(xqMapperCtxt, stNsCtxt, xqModel, parent);
        }
    }

    private IXQueryFunctionRef addMainModuleFunction(XQueryMapperContext xqMapperCtxt, XqNamespaceContext stNsCtxt, IXQueryModel xqModel, Window parent) throws HeadlessException 
    {
        MainModuleFuncEditorPanel editorPanel = new MainModuleFuncEditorPanel(xqMapperCtxt, stNsCtxt);

        ResourceBundle sBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/Bundle"); //NOI18N
        String dlgTitle = sBundle.getString("dlg_title_AddNewMainFunction"); //NOI18N

        SimplePanelWrapperDialog editDialog;
        
        editDialog = new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPanel, dlgTitle, ADD_NEW_MAIN_FUNCTION_HELP_ID);
        // Nothing has been edited before this point, so a canceled dialog leaves the model
        // untouched.
        if (!WizardLauncher.runDialog(editDialog))
        {
            // Canceled.
            return null;
        }

        XQueryCallPoint callPoint = editorPanel.getCallPoint();
        // The panel is expected to hold a call point once the dialog is accepted; the assert
        // checks this only when assertions are enabled.
        assert (callPoint != null);
        
        // Function name and main-function flag come from the panel's generation options, looked up
        // by XQueryMapperApi.GenOptions keys.
        Map genOptions = editorPanel.getGenOptions();
        QName funcQName = XQueryApiUtils.getValue(genOptions, XQueryMapperApi.GenOptions.FUNCTION_NAME, QName.class);
        boolean setAsMain = XQueryApiUtils.getValue(genOptions, XQueryMapperApi.GenOptions.SET_AS_MAIN_FUNCTION, Boolean.class).booleanValue();
        
        IXQueryModelEditor modelEditor = xqModel.getEditor();
        try
        {
            // The editor returns the changes as a list, which commitChanges then applies; an
            // exception from either call lands in the catch below.
            List<CodeChange> changes = modelEditor.addFunction(  funcQName, callPoint.getTarget(), callPoint.getSources(), 
                                                                 false, false, setAsMain, stNsCtxt);
           
            // commit changes
            xqModel.getEditor().commitChanges(changes);
            // The reference is built from the name and the count of call-point sources, for
            // example 2 when the call point has two sources.
            return XQueryElementFactory.createXQueryFunctionRef(funcQName, callPoint.getSources().size());
        }
        catch (Exception e)
        {
            // Failures are logged with the stack trace, shown as a warning dialog carrying the
            // exception's localized message, then reported to the caller as null.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error while adding function.", e);
            JOptionPane.showMessageDialog(  parent, 
                                            I18NXQueryUtils.getFormattedResource("error.occurred.while.trying.to.add.function", 
                                                                                 e.getLocalizedMessage()),
                                            I18NXQueryUtils.getResource("error"),
                                            JOptionPane.WARNING_MESSAGE);
            return null;
        }
     }

    private IXQueryFunctionRef addLibModuleFunction(XQueryMapperContext xqMapperCtxt, XqNamespaceContext stNsCtxt, IXQueryModel xqModel, Window parent) throws HeadlessException {
        // The library panel works on a dialog namespace context wrapped around the shared one,
        // while the model editor still receives the shared context.
        DialogNamespaceContext dlgNsContext = new DialogNamespaceContext(stNsCtxt);
        
        LibFunctionEditorPanel editorPanel = new LibFunctionEditorPanel(xqMapperCtxt, dlgNsContext, false);

        ResourceBundle sBundle = ResourceBundle.getBundle("oracle/xquery/mapper/core/ui/mapper/dialogs/Bundle"); //NOI18N
        String dlgTitle = sBundle.getString("dlg_title_AddNewLibFunction"); //NOI18N

        SimplePanelWrapperDialog editDialog = new SimplePanelWrapperDialog(Ide.getMainWindow(), editorPanel, dlgTitle, null);
        if (!WizardLauncher.runDialog(editDialog))
        {
            // Canceled.
            return null;
        }

        XQueryCallPoint callPoint = editorPanel.getCallPoint();
        assert (callPoint != null);

        String funcName = editorPanel.getFunctionName();
        // The QName takes the module's target namespace URI and prefix, so prefix lib with local
        // name f gives lib:f in that namespace.
        NsDescriptor targetNsDescr = xqModel.getTargetNamespace();
        QName funcQName = new QName(targetNsDescr.getNsUri(),
                                    funcName,
                                    targetNsDescr.getNsPrefix());
        
        IXQueryModelEditor modelEditor = xqModel.getEditor();
        try
        {
            List<CodeChange> changes = modelEditor.addFunction( funcQName,
                                                                callPoint.getTarget(),
                                                                callPoint.getSources(),
                                                                false,
                                                                false,
                                                                false,  // do not set this function as main
                                                                stNsCtxt);
            
            // commit changes
            xqModel.getEditor().commitChanges(changes);
            return XQueryElementFactory.createXQueryFunctionRef(funcQName, callPoint.getSources().size());
        }
        catch (Exception e)
        {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error while adding function.", e);
            // Same handling as the main-module path, but with its own resource key for the
            // message.
            JOptionPane.showMessageDialog(  parent, 
                                            I18NXQueryUtils.getFormattedResource("error.occurred.while.trying.to.add.function.0" 
                                                                                 ,
                                                                                 e.getLocalizedMessage()),
                                            I18NXQueryUtils.getResource("error"),
                                            JOptionPane.WARNING_MESSAGE);
            return null;
        }
    }

    /**
     * Localized title text for adding a function, separate from the NAME value set in the
     * constructor.
     */
    public String getTitleText()
    {
        return I18NXQueryUtils.getResource("add.function");
    }
}
