/*
 * Describes a refactoring of one parameter of an XQuery function. It records the function, the
 * source file of the function's model, the parameter's old name, its new QName, its position in
 * the declaration and the command processor it is given. The position is computed once, in the
 * constructor, by calculateParamIndex, and is exposed with the names through getters.
 */
package oracle.xquery.mapper.core.ui.mapper.refactor.actions;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.mapper.network.INetworkEditor;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.IXQueryModel;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.source.ISourceEditModel;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;
import oracle.xquery.mapper.core.ui.common.mapper.views.IMapperGraphicalView;

public class ParameterRefactorAction extends XQFunctionRefactorAction {

    private static final long serialVersionUID = 0L;
    
    protected IXQueryFunction mXqFunc = null;
    
    protected QName m_newParamQName = null;
    
    protected String m_oldParamName = null;
    
    /**
     * Zero-based position of the old parameter in the function declaration, or -1 when no
     * parameter matches.
     */
    protected int m_paramIndex;
    
    protected INetworkEditor m_editor = null;
    
    protected ICommandProcessor m_cmdStack;
	
	public ParameterRefactorAction( IMapperGraphicalView graphicalView, 
			                           IXQueryFunction xqFunction, 
			                           String oldParamName, 
			                           QName paramQName, 
			                           short refactorType,
			                           ICommandProcessor cmdStack) {
		super( graphicalView, refactorType) ;
		
		mXqFunc = xqFunction;
		
		// get the file where the function refactor takes place
		IXQueryModel xqModel = xqFunction.getModel();
		ISourceEditModel<?> sourceEditModel = xqModel.getSource();
		// file_ is declared by the superclass; here it is set to the XQuery source file behind the
		// function's model.
		file_ = sourceEditModel.getXQuerySourceFile();
		
		m_newParamQName = paramQName;
		m_oldParamName = oldParamName;
		// Computed once at construction, so it reflects the declaration as it was at that moment.
		m_paramIndex = calculateParamIndex( xqFunction, oldParamName);
		
		m_cmdStack = cmdStack;
	}
	
	public ParameterRefactorAction( IMapperGraphicalView graphicalView, 
			                           IXQueryFunction dsFunction, 
			                           QName paramQName, 
			                           short refactorType,
			                           ICommandProcessor cmdStack) {
		// Uses the new name's local part as the old name, so the index is looked up by the new
		// name; a null QName gives null for both names and an index of -1.
		this( graphicalView, 
			      dsFunction, 
			      (paramQName != null ? paramQName.getLocalPart() : null), 
			      paramQName, 
			      refactorType,
			      cmdStack);		
	}
	
	@Override
	protected void doPostSuccess() {

		// do nothing
	}
	
	/**
	 * @return Returns the oldParamName.
	 */
	public String getOldParamName() {
	  return m_oldParamName;
  }
	/**
	 * @return Returns the newParamQName.
	 */
	public QName getNewParamQName() {
	  return m_newParamQName;
  }

	/**
	 * @return Returns the paramIndex.
	 */
	public int getParamIndex() {
	  return m_paramIndex;
  }
	
  protected static int calculateParamIndex(IXQueryFunction dsFunction, String paramName) {
  	// A missing function or name gives -1 without reading the declaration.
  	if (dsFunction == null || paramName == null) {
  		return -1;
  	}
  	List<INamedType> params = dsFunction.getFunctionDecl().getParameters();
    int len = params.size();
    INamedType currParam;
    for (int i = 0; i < len; i++) {
    	currParam = params.get(i);
    	// Only local parts are compared, so namespaces are ignored and the first match wins; for
    	// parameters a, b, c and the name b the result is 1.
    	if (paramName.equals(currParam.getName().getLocalPart())) {
        return i;
      }
    }
  	return -1;
  }
	 
}
