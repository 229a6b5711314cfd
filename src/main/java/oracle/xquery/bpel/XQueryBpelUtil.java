/*
 * Checks that a BPEL from-expression is a call to the processXQuery10 extension function and
 * extracts its arguments. getFromInfo parses the text with CompilerSvc and follows the first child
 * down four levels to reach the call node. It then has checkFuncName verify the name against the
 * caller's prefix map and checkParam vet the first argument. Finally it fills ParserResult with
 * the XQuery path and one Parameter for each following pair of arguments. Each failure is thrown
 * as an Exception with a localized message.
 */
package oracle.xquery.bpel;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;

public class XQueryBpelUtil {
    
    public static String PROCESS_XQUERY_10_NAMESPACE = "http://schemas.oracle.com/xpath/extension";
    public static String PROCESS_XQUERY_10_NAME = "processXQuery10";
    
    public XQueryBpelUtil() {
        super();
    }
    
    /**
     * Parse an XPath expression
     * 
     * @param xpath The XPath expression to parse
     * @param prefixMap a prefix->namespace mapping in scope
     * @param result if the parsing was successful, the result will be filled
     * @return true if the parsing was successful
     */
    public static boolean  getFromInfo(String xpath, Map<String, String> prefixMap, ParserResult result) throws Exception{
        Reader xpathReader = new StringReader(xpath);
        ICompilerResult cr = CompilerSvc.lexAndParse(null, new Context(), xpathReader, false, false);
        
        // Any exception recorded by the lexer or parser becomes one syntax-error exception, and
        // the individual parser messages are not passed on.
        if (cr.getExceptions() != null && cr.getExceptions().size() > 0) {
            throw new Exception(I18NXQueryUtils.getResource("syntax.error.in.the.from.expression"));
        }

        // Each level of the expected call shape is checked for null, so an expression of another
        // form gives the localized unexpected-error message rather than a NullPointerException.
        if (cr.getRootNode() == null || cr.getRootNode().getChild(0) == null ||
            cr.getRootNode().getChild(0).getChild(0) == null ||
            cr.getRootNode().getChild(0).getChild(0).getChild(0) == null ||
            cr.getRootNode().getChild(0).getChild(0).getChild(0).getChild(0) == null) 
        {
            throw new Exception(I18NXQueryUtils.getResource("unexpected.error.while.parsing.from.expression"));            
        }
        
        XQueryAST xqFunctionCall = cr.getRootNode().getChild(0).getChild(0).getChild(0).getChild(0);

        // checking the name of function and parametres
        XQueryAST xqFuncName =  xqFunctionCall.getChild(0);

        //checking the function name
        checkFuncName(xqFuncName, prefixMap);

        //checking parameters of function
        if (xqFunctionCall.getChild(1) == null) {
            throw new Exception(I18NXQueryUtils.getResource("processxquery10.function.must.has.at.least.one.parameter"));
        }

        XQueryAST paramList = xqFunctionCall.getChild(1); // the list of parameters contains xqVarName and xqValue pairs

        List<XQueryAST> children = paramList.getChildren();

        // The arguments are the path followed by pairs, so their count must be odd. Five children
        // give the path plus two parameters, and one child gives the path alone.
        if (children.size() % 2 == 0) {
            throw new Exception(I18NXQueryUtils.getResource("processxquery10.function.must.has.odd.number.of.parameters"));
        }

        XQueryAST xqPathNode = children.get(0);
        if (checkParam(xqPathNode)) {
            result.pathToXQuery = xqPathNode.getText();
        } else {
            throw new Exception(I18NXQueryUtils.getResource("first.argument.of.the.processxquery10.function.is.xpath"));
        }

        // i points at the first node of each pair, starting at index 1 after the path. Because the
        // count is odd, i + 1 is always in range.
        for (int i = 1, j = 0; i < children.size(); i += 2, j += 1) {
            Parameter param = new Parameter();

            XQueryAST xqVarName = children.get(i);
            XQueryAST value = children.get(i + 1);

            //get paramName and paramPartName

            if (value.getType() == 370) {
                String valueStr = value.getChild(0).getText();
                if (valueStr.contains(".")) {
                    int dotIndex = valueStr.indexOf(".");
                    param.paramName = valueStr.substring(0, dotIndex);
                    param.paramPartName = valueStr.substring(dotIndex + 1);
                } else {
                    param.paramName = valueStr;
                    param.paramPartName = "";
                }
                param.isPureVariable = true;
            } else {
                param.paramName = value.getXQuery();
                param.paramPartName = "";
                param.isPureVariable = false;
            }

            //get paramValue and isXQVarString
            if (xqVarName.getType() == 173) {
                param.paramValue = xqVarName.getText();
                param.isXQVarString = true;
            } else {
                param.paramValue = xqVarName.getXQuery();
                param.isXQVarString = false;
            }

            //add param to params

            result.params.add(param);
        }
        return true;
    }

    /**
     * A missing name node, or one not of type 76, gives the unsupported-expression message.
     * Otherwise the text is read as a QName, and its prefix must map in prefixMap to
     * PROCESS_XQUERY_10_NAMESPACE and its local part must equal PROCESS_XQUERY_10_NAME. If either
     * check fails, the message is formatted with the node's text.
     */
    private static void checkFuncName(XQueryAST functionName, Map<String, String> prefixMap) throws Exception {
        if (functionName == null || functionName.getType() != 76) {
            throw new Exception(I18NXQueryUtils.getResource("unsupported.expression.the.the.from.statement"));
        }

        QName funcNameQName = QNameUtil.stringToQName(functionName.getText());

        if (funcNameQName.getPrefix() == null || prefixMap.get(funcNameQName.getPrefix()) == null ||
            !prefixMap.get(funcNameQName.getPrefix()).equals(PROCESS_XQUERY_10_NAMESPACE))
        {
            throw new Exception(I18NXQueryUtils.getFormattedResource("wrong.function.name.0", functionName.getText()));
        }

        if (funcNameQName.getLocalPart() == null ||
            !funcNameQName.getLocalPart().equals(PROCESS_XQUERY_10_NAME))
        {
            throw new Exception(I18NXQueryUtils.getFormattedResource("wrong.function.name.0", functionName.getText()));
        }
    }
    
    /**
     * Accepts only nodes of types 173, 93, 39 and 370 as the first argument.
     */
    private static boolean checkParam(XQueryAST paramNode){
        if (paramNode.getType() == 173  ||
            paramNode.getType() == 93  ||
            paramNode.getType() == 39 ||
            paramNode.getType() == 370) {
            return true;
            }
        return false;
    }
    
    
    public static class Parameter{
        public String paramName;
        public String paramPartName;
        public String paramValue;
        public boolean isPureVariable;
        public boolean isXQVarString;
        //xqVariable is a StringLiteral
    }

    /**
     * getFromInfo never clears params, so reusing one result across calls adds up parameters while
     * pathToXQuery is overwritten.
     */
    public static class ParserResult{
        public String pathToXQuery;
        public List<Parameter> params = new ArrayList<Parameter>();
    }
    
}
