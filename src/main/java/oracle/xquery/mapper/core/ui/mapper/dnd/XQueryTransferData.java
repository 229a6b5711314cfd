/*
 * Describes one palette item being dragged into the mapper. The constructor sorts the palette
 * object into one of four kinds: a custom function, a built-in function given as a declaration
 * string, a function class, or plain string data. It fills in the function name, parameters,
 * return type and allowed argument counts to suit that kind. Declaration strings are parsed by
 * compiling them as a dummy XQuery function declaration. There are no setters, so the object is
 * read-only after construction and is read by the transfer handler through XQueryDataFlavor.
 */
package oracle.xquery.mapper.core.ui.mapper.dnd;

import java.io.Reader;
import java.io.StringReader;

import javax.swing.Icon;
import javax.xml.namespace.QName;

import oracle.tip.tools.ide.common.xpath.function.FunctionClass;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;
import oracle.xquery.mapper.core.model.elements.IXQueryFunction;
import oracle.xquery.mapper.core.model.prologElements.IFunctionDecl;
import oracle.xquery.mapper.core.model.prologElements.impl.PrologElementFactory;
import oracle.xquery.mapper.jdev.ui.functionlist.FunctionItem;

public class XQueryTransferData {
  private DataType _dataType;
  private QName _funcName;
  private INamedType[] _parameters;
  
  /**
   * The minimum and maximum argument counts are equal for every kind except FunctionClass, which
   * supplies its own range. Both stay 0 for plain string data.
   */
  private int minParamCount;
  
  private int maxParamCount;
  
  private ISequenceTypeDeclaration _returnType;
  private String _stringData;
  private Icon icon;
  
  public enum DataType{BuildinFunction, CustomFunction, StringData, FunctionClass}
  
  public XQueryTransferData(String stringData, Object paletteObject, Icon icon) {
  	this._stringData = stringData;
  	this.icon = icon;
  	
    if(paletteObject instanceof FunctionItem) {      
      FunctionItem item = (FunctionItem)paletteObject;
      IXQueryFunction xqFunc = item.getFunction();

      _dataType = DataType.CustomFunction;

      QName functionName = xqFunc.getFunctionDecl().getName();
      
			// When the palette item carries a prefix, the declared name's namespace and local part
			// are kept, but the prefix is replaced by the item's.
			_funcName = (item.getPrefix() == null) ? functionName : new QName(functionName
					.getNamespaceURI(), functionName.getLocalPart(), item
					.getPrefix());

      _parameters = xqFunc.getFunctionDecl().getParameters().toArray(new INamedType[xqFunc.getFunctionDecl().getParameters().size()]);
      minParamCount = _parameters.length;
      maxParamCount = minParamCount;
      _returnType = xqFunc.getFunctionDecl().getType();

    } else if(paletteObject instanceof IXQueryFunction){

    	IXQueryFunction xqFunc = (IXQueryFunction)paletteObject;

    	_dataType = DataType.CustomFunction;

      _funcName = xqFunc.getFunctionDecl().getName();
      _parameters = xqFunc.getFunctionDecl().getParameters().toArray(new INamedType[xqFunc.getFunctionDecl().getParameters().size()]);
      _returnType = xqFunc.getFunctionDecl().getType();
      minParamCount = _parameters.length;
      maxParamCount = minParamCount;

    } else if(paletteObject instanceof String){
      _dataType = DataType.BuildinFunction;
      parseFunctionDeclString((String)paletteObject);
      // If the string did not parse into a valid declaration, _parameters stays null and the count
      // falls back to 0.
      minParamCount = (_parameters == null) ? 0 : _parameters.length;
      maxParamCount = minParamCount;
      
    } else if(paletteObject instanceof FunctionClass){
    	_dataType = DataType.FunctionClass;
    	FunctionClass functionClass = (FunctionClass)paletteObject; 

    	String namespace = functionClass.getNamespace();
    	// An absent or empty namespace defaults to the standard XPath functions namespace.
    	if (functionClass.getNamespace() == null || functionClass.getNamespace().equals("")){ 
    		namespace = "http://www.w3.org/2005/xpath-functions"; 
    	}
      _funcName = new QName(namespace, functionClass.getName(), functionClass.getNamespacePrefix());
      
      maxParamCount = functionClass.getMaxParamCount();
      minParamCount = functionClass.getMinParamCount();
    } else {
      // Any other object is carried only as string data, with no function name, parameters or
      // return type.
      _dataType = DataType.StringData;
    }
  }
  
  private void parseFunctionDeclString(String xqFuncDeclStr){
  	if(xqFuncDeclStr == null){
  		return;
  	}
  	// A "..." placed after the first character is replaced by one optional item() parameter. For
  	// example, "concat($a as xs:string?, ...) as xs:string" becomes "concat($a as xs:string?,
  	// $arg_n as item()?) as xs:string". A "..." at position 0 is left as it is.
  	int idx = xqFuncDeclStr.indexOf("...");      
  	if(idx > 0){
  		xqFuncDeclStr = xqFuncDeclStr.replace("...", "$arg_n as item()?");
  	}
  	
  	// The signature is wrapped with "declare function" and an empty body so that it compiles as a
  	// complete prolog declaration.
  	Reader src = new StringReader("declare function " + xqFuncDeclStr + "{ () };");  
  	ICompilerResult result = CompilerSvc.compileXQuery(src, new Context(), 1, 1, true);
  	// descend along first children to the function declaration node
  	for(XQueryAST node = result.getRootNode(); node != null; ){
  		if(node.getType() == 303){
  			IFunctionDecl decl = PrologElementFactory.createFunctionDecl(node, result.getCompilerContext());
  			// An invalid or missing declaration leaves the name, parameters and return type unset.
  			// Either way, the loop stops at the first matching node.
  			if(decl != null && decl.isValid()){
  				_funcName = decl.getName();
  				_parameters = decl.getParameters().toArray(new INamedType[decl.getParameters().size()]);
          _returnType = decl.getType();
  			}
  			break;
  		} else {
  			node = node.getFirstChild();
  		}
  	}
  }

  public boolean isFunction() {
    // True for every kind except StringData.
    return getType() == DataType.BuildinFunction ||
    				getType() == DataType.FunctionClass ||
    				getType() == DataType.CustomFunction;
  }
  
  public DataType getType() {
    return _dataType;
  }
  
  public QName getFunctionName() {
    return _funcName;
  }
  
  public ISequenceTypeDeclaration getReturnType(){
  	return _returnType;
  }
  
  public INamedType[] getParameters()
  {
    return _parameters;
  }
  
  public String getStringData() {
  	return _stringData;
  }

	public Icon getIcon() {
		return icon;
	}

	public int getMinParamCount() {
		return minParamCount;
	}

	public int getMaxParamCount() {
		return maxParamCount;
	}
}
