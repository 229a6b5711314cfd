/*
 * Builds XQuery text from a tree of schema type nodes: whole mapping templates, direct and
 * computed constructors, and placeholder values for single types. It also holds three class-wide
 * settings: recursion depth, maximum tree size and a trimming switch. Every caller shares them
 * through static getters and setters. The public template methods call the private recursive
 * createComplexMappingTemplate, which flattens sequence, shuffle and one-child alternate nodes and
 * turns larger alternates into if/else chains. For elements it delegates the opening tag and
 * attributes to getElementTemplateStart and the closing tag to getElementTemplateEnd. Atomic types
 * skip the recursion and take a placeholder from createStubValueForType.
 */
package oracle.xquery.mapper.core.mapper.type.util;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xml.xquery.types.XQueryTypeNode;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.mapper.network.nodes.AbstractFunctionCall;
import oracle.xquery.mapper.core.mapper.network.nodes.EditorUtility;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;
import oracle.xquery.mapper.core.model.util.IZoneable;

public class TypeUtil{

  /**
   * Fallbacks that both setters use when they are given a zero or negative value.
   */
  public static final int DEFAULT_SCHEMA_RECURSION_DEPTH = 3;
  public static final int DEFAULT_SCHEMA_MAX_TREE_SIZE = 1000;

  /**
   * Holds the current depth setting; it is static, so a change affects every later caller in the
   * same class loader.
   */
  private static int c_schemaRecursionDepth;
  static {
    c_schemaRecursionDepth = DEFAULT_SCHEMA_RECURSION_DEPTH;
  }
  
  private static int c_schemaMaxTreeSize;
  static {
    c_schemaMaxTreeSize = DEFAULT_SCHEMA_MAX_TREE_SIZE;
  }


  /**
   * When this is false, getSchemaMaxTreeSize reports Integer.MAX_VALUE, but the stored size is
   * kept and returns once trimming is enabled again.
   */
  private static boolean c_isTrimmingEnabled;
  static {
    c_isTrimmingEnabled = true;
  }


  public static int getSchemaRecursionDepth(){
    return c_schemaRecursionDepth;
  }
  public static void setSchemaRecursionDepth(int recursionDepth){
    // For example, 0 or -2 stores 3, and 5 stores 5.
    c_schemaRecursionDepth = (recursionDepth <= 0)?DEFAULT_SCHEMA_RECURSION_DEPTH:recursionDepth;
  }

  /**
   * Special complex targets accept both simple and complex mappings, so both this method and
   * isComplexAssignable return true for them.
   */
  public static boolean isSimpleAssignable(IXQTreeTypeNode tgtTreeType){
    if (TypeNodeUtil.isSpecialComplexTreeType(tgtTreeType.getTargetType())){
      return true;
    }
    return !isComplex(tgtTreeType);
  }

  public static boolean isComplexAssignable(IXQTreeTypeNode tbtTreeType){
    if (TypeNodeUtil.isSpecialComplexTreeType(tbtTreeType.getTargetType())){
      return true;
    }
    return isComplex(tbtTreeType);
  }

  /**
   * Non-elements are never complex. The node's own XQuery type is used first. Without it, the
   * target decides directly when it is a complex or atomic type, or lends its XQuery type when it
   * is an element. Only when no XQuery type is found does the answer depend on whether any child
   * is an element.
   */
  public static boolean isComplex(IXQTreeTypeNode treeType){
    boolean isElement = treeType.isElement();
    if (!isElement){
      return false;
    }

    XQueryTypeNode xdbcTypeNode = treeType.getType();
    if (xdbcTypeNode == null){
      IXQTreeTypeNode targetTreeType = treeType.getTargetType();
      if (targetTreeType != null){
        if (targetTreeType.isComplexType()){
          return true;
        } else if (targetTreeType.isAtomicType()){
          return false;
        } else if (targetTreeType.isElement()){
          xdbcTypeNode = targetTreeType.getType();
        }
      }
    }

    if (xdbcTypeNode != null){
      // The kind is read from the effective type node, not from the declared one.
      xdbcTypeNode = xdbcTypeNode.effectiveTypeNode();
      return (xdbcTypeNode.kind() == 4);
    } else {
      // We have an XML element defined by its name only. Examine its children.
      List<?> children = treeType.getChildren();
      // An element with no children gives false here, and every child must be an IXQTreeTypeNode
      // or the cast fails.
      int n = children.size();
      for (int i = 0; i < n; i++){
        IXQTreeTypeNode child = (IXQTreeTypeNode)children.get(i);
        if (child.isElement()){
          return true;
        }
      }
    }
    return false;
  }

  public static int getSchemaMaxTreeSize(){
    // A caller that bounds tree growth by this value gets no practical limit while trimming is
    // off.
    return (c_isTrimmingEnabled)?c_schemaMaxTreeSize:Integer.MAX_VALUE;
  }
  public static void setSchemaMaxTreeSize(int maxTreeSize){
    // For example, -1 stores 1000, and 250 stores 250.
    c_schemaMaxTreeSize = (maxTreeSize <= 0)?DEFAULT_SCHEMA_MAX_TREE_SIZE:maxTreeSize;
  }

  public static void setTrimmingEnabled(boolean enabled){
    c_isTrimmingEnabled = enabled;
  }

  /**
   * Compares by identity against ANYTYPE after resolving the effective type, so a null node gives
   * false.
   */
  public static boolean isAnyTypeNode(XQueryTypeNode typeNode){
    if (typeNode == null){
      return false;
    }
    return (typeNode.effectiveTypeNode() == XQueryTypeNode.ANYTYPE);
  }

  /**
   * Same as createTemplate with an empty indent and no source path, but the result is trimmed of
   * leading and trailing whitespace.
   */
  public static String createUnindentedTemplate(IXQTreeTypeNode type, Context xdbcCtxt){
    if (type.isAtomicType()){
      return createStubValueForType(type, true, xdbcCtxt);
    }
    return createComplexMappingTemplate(type, true, xdbcCtxt, "", null, true, false, true).trim();
  }
  
  /**
   * An atomic type yields only its stub value with the indent in front. Any other type yields a
   * root template in which attribute values and leaf content stay empty, because no path is
   * passed.
   */
  public static String createTemplate(IXQTreeTypeNode type, Context xdbcCtxt, String indent){
    if (type.isAtomicType()){
      return (indent + createStubValueForType(type, true, xdbcCtxt));
    }
    return createComplexMappingTemplate(type, true, xdbcCtxt, indent, null, true, false, true);
  }

  /**
   * Only an element produces output: its opening tag, with required attributes set to empty
   * values, followed directly by its closing tag. Any other node yields an empty string.
   */
  public static String createSimpleMappingTemplate(IXQTreeTypeNode type, Context xdbcCtxt, String indent){
    StringBuilder sb = new StringBuilder();
    if (type.isElement()){
      sb.append(getElementTemplateStart(type, false, xdbcCtxt, null, false));
      sb.append(getElementTemplateEnd(type, xdbcCtxt));
    }
    return sb.toString();
  }

  public static String createComplexMappingTemplate(IXQTreeTypeNode type, Context xdbcCtxt, String indent, String path, boolean xmlEnvironment){
    // Passing a non-null path binds the template to source data. Attributes, repeated elements and
    // leaf content are then filled with expressions built from that path.
    return createComplexMappingTemplate(type, true, xdbcCtxt, indent, path, true, false, xmlEnvironment);
  }
  
  /**
   * The recursive worker. isRoot suppresses the path step, the FLWR and zone braces for the top
   * node. path is the source expression, or null for a plain skeleton. onlySingleExprAllowered
   * forces several results into one parenthesised, comma-separated expression. xmlEnvironment
   * allows enclosing braces.
   */
  private static String createComplexMappingTemplate(IXQTreeTypeNode type, boolean isRoot, Context tempContext,
    String indent, String path, boolean createRename, boolean onlySingleExprAllowered, boolean xmlEnvironment){
    if (type == null){
      // A null node renders as a placeholder element rather than failing.
      return "<untitled/>";
    }

    StringBuilder sb = new StringBuilder();
    // A node lands in this branch if it is neither an element nor a complex type, is a required
    // alternate, or is a sequence. Attributes also land here and produce an empty string, because
    // neither inner branch matches them; getElementTemplateStart emits them instead.
    if ((!(type.isElement() || type.isComplexType())) ||
        (type.isAlternate() && !type.isQuestion()) ||
         type.isSequence()){
      // Skip this type definition and return sub-templates
      
      if ( type.isSequence() || 
          (type.isAlternate() && type.getChildCount() <= 1) ||
          type.isShuffle()){
        
        // In single-expression mode, three children become "(", c1, ",", c2, ",", c3, ")". A
        // single child is emitted bare.
        if (onlySingleExprAllowered && (type.getChildCount() > 1)){
          sb.append(indent).append("(").append("\n");
        }

        int i = 1;
        int n = type.getChildCount();
        for (ITreeTypeNode o : type.getChildren()) {
          IXQTreeTypeNode child = (IXQTreeTypeNode)o;
          // Children get one more indent level and always run with xmlEnvironment true.
          String subTemplate = createComplexMappingTemplate(child, false, tempContext, indent + EditorUtility.INDENT_WS, path, createRename, onlySingleExprAllowered, true);
          if (subTemplate != null){
            sb.append(subTemplate);
            // i counts from 1, so no comma follows the last child.
            if ((onlySingleExprAllowered) && (i < n)){
              sb.append(indent).append(",").append("\n");
            }
          }
          i++;
        }
        
        if (onlySingleExprAllowered && (type.getChildCount() > 1)){
          sb.append(indent).append(")").append("\n");
        }
        
      } else if (type.isAlternate() && type.getChildCount() > 1){        
        // Inside element content, an if-expression is only valid within braces, so a non-root
        // alternate gets wrapped unless it is already an expression operand.
        if ((!isRoot) && (!onlySingleExprAllowered)){
          sb.append(indent).append("{").append("\n");
          indent += EditorUtility.INDENT_WS;
        }
        sb.append(indent);
        
        List<?> children = type.getChildren();
        int childCount = children.size();
        
        // Each pass emits "if (error()) then" with the current child followed by "else", and each
        // later pass is indented one level deeper. With three children: c0 else, then c1 else c2.
        // With two: c0 else c1.
        for (int curr = 0; ; ){
          if (curr != 0){
            indent += EditorUtility.INDENT_WS;
            sb.append(indent);
          }

          sb.append("if (error()) then ").append("\n");
          
          IXQTreeTypeNode currChild = (IXQTreeTypeNode)children.get(curr);
          // Each branch of the if-expression must be a single expression, so children are rendered
          // in single-expression mode.
          String templ1 = createComplexMappingTemplate(currChild, false, tempContext, indent + EditorUtility.INDENT_WS, path, createRename, true, true);
          if (templ1 != null){
            sb.append(templ1);
          } else {
            // An empty sequence keeps the if/then/else syntactically complete when a branch has no
            // template.
            sb.append("()").append("\n");
          }
          
          sb.append(indent).append("else").append("\n");

          if ((childCount - curr) <= 2){
            IXQTreeTypeNode nextChild = (IXQTreeTypeNode)children.get(curr + 1);
            String templ2 = createComplexMappingTemplate(nextChild, false, tempContext, indent + EditorUtility.INDENT_WS, path, createRename, true, true);
            if (templ2 != null){
              sb.append(templ2);
            } else {
              sb.append("()").append("\n");
            }
            // The last two alternatives are emitted together, so the chain ends here.
            break;
          }

          curr++;
        }
        
        if ((!isRoot) && (!onlySingleExprAllowered)){
          // Removes one INDENT_WS from the end before writing the closing brace.
          indent = indent.substring(0, indent.length() - EditorUtility.INDENT_WS.length());
          sb.append(indent).append("}").append("\n");
        }
      }
    } else {
      boolean wrapWithIfThenElse = false;
      // A repeating, non-root node under a source path is iterated with a for-loop. Braces are
      // added in an XML environment when that loop is used, or for a non-root zone outside
      // single-expression mode.
      boolean wrapInFlwr = (path != null) && (!isRoot) && type.canBeMultiple();
      boolean wrapWithBraces = xmlEnvironment && ((wrapWithIfThenElse || wrapInFlwr) ||
                               ((!isRoot) && (!onlySingleExprAllowered) && (type instanceof IZoneable) && ((IZoneable)type).isZone()));
      if (wrapWithBraces){
        sb.append(indent);
        sb.append("{");
        sb.append("\n");
        indent += EditorUtility.INDENT_WS;
      }
      sb.append(indent);

      // Wrap complex type in FLWR
      String subPath = (path != null)?
                    (path + ((!isRoot)?("/" + getTag(type, tempContext)):""))
                    : null;

      // If then else around complex elements.  Currently the original schema is assumed
      // to make sense from the point of view of the instance
      if (wrapWithIfThenElse){
        if (subPath != null){
          sb.append("if (");
          sb.append(subPath);
          sb.append(") then ");
        } else {
          sb.append("if (error()) then ");
        }
      }

      // subPath is path extended by "/tag" for non-root nodes, so "$in" and the child "item" give
      // "$in/item". The loop below binds a unique variable to that path, and the variable then
      // becomes subPath, so children and attributes read relative to each iteration.
      if (wrapInFlwr){
        String tag = getTag(type, tempContext);
        // getUniqueVarName derives the name from the tag through the shared context, which keeps
        // nested loops over same-named elements from reusing a variable.
        String var = "$" + ContextUtil.getUniqueVarName(tempContext, tag);

        StringBuilder flwr = new StringBuilder();
        flwr.append("for ").append(var).append(" in ").append(subPath).append("\n").
             append(indent).append("return").append("\n").
             append(indent).append(EditorUtility.INDENT_WS);
        // The element is written in the return clause, so its body moves one level deeper.
        indent += EditorUtility.INDENT_WS;

        subPath = var;
        sb.append(flwr.toString());
      }

      sb.append(getElementTemplateStart(type, isRoot, tempContext, path, createRename));
      
      // Without children, the opening and closing tags stay on one line.
      if (type.getChildCount() > 0){
        sb.append("\n");    
      }

      if (type.getChildCount() > 0){
        for (ITreeTypeNode o : type.getChildren()) {
          IXQTreeTypeNode child = (IXQTreeTypeNode)o;
          // Children see subPath, which may be the loop variable, and are never in
          // single-expression mode inside element content.
          String subTemplate = createComplexMappingTemplate(child, false, tempContext, indent + EditorUtility.INDENT_WS, subPath, createRename, false, true);
          if (subTemplate != null){
            sb.append(subTemplate);
          }
        }
        sb.append(indent);
      } else {
        // A leaf element with a source gets enclosed content. Mixed complex content and simple
        // content go through wrapToFnData, while other complex content copies the selected nodes
        // in parentheses. With no path, the element stays empty.
        if (path != null){
          sb.append("{");
          if (type.isEffectivelyComplex()){
            if (type.isMixed()){
              subPath = EditorUtility.wrapToFnData(subPath, tempContext);
              sb.append(subPath);
            } else {
              sb.append("(").append(subPath).append(")");
            }
          } else {
              subPath = EditorUtility.wrapToFnData(subPath, tempContext);
              sb.append(subPath);
          }
          sb.append("}");
        } 
      }

      sb.append(getElementTemplateEnd(type, tempContext));
      sb.append("\n");
      if (wrapWithIfThenElse){
        sb.append(indent).append("else ()").append("\n");
      }
      
      // Strips the indentation added for the braces and, when a for-loop was written, the
      // indentation added for its return body, so the closing brace lines up with the opening one.
      if (wrapWithBraces){
        indent = indent.substring(0, indent.length() - 4);
        if (wrapInFlwr){
          indent = indent.substring(0, indent.length() - 4);
        }
        sb.append(indent).append("}").append("\n");
      }
    }
    return sb.toString();
  }


  /**
   * With the tag "po" and the value "$x", this produces "element po {", a newline, INDENT_WS,
   * "$x", a newline and "}". A null or empty value gives "element po {}". The assertion only runs
   * when assertions are enabled.
   */
  public static String createCompElemConstrTemplate(IXQTreeTypeNode type, String valueInitStr, Context xdbcCtxt){
    assert type.isElement() || type.isComplexType() : "The specified type has to be schema element type!";

    String typeNameStr = getTag(type, xdbcCtxt);

    StringBuilder sb = new StringBuilder();
    sb.append("element ").append(typeNameStr).append(" {");
    if (valueInitStr != null && !valueInitStr.isEmpty()){
      sb.append("\n").append(EditorUtility.INDENT_WS).append(valueInitStr).append("\n");
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * The value stays on the same line, for example "attribute id { $x }". The name always comes
   * from getQName, never from a type name.
   */
  public static String createCompAttrConstrTemplate(IXQTreeTypeNode type, String valueInitStr, Context xdbcCtxt){
    assert type.isAttribute() : "The specified type has to be schema attribute type!";

    QName typeName = type.getQName();

    String typeNameStr = QNameUtil.qNameToString(typeName, xdbcCtxt);

    StringBuilder sb = new StringBuilder();
    sb.append("attribute ").append(typeNameStr).append(" {");
    if (valueInitStr != null && !valueInitStr.isEmpty()){
      sb.append(" ").append(valueInitStr).append(" ");
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * Only required attributes are written into the tag; optional ones are skipped. Attribute paths
   * use the same extension rule as subPath, so the root element's attributes read directly from
   * path.
   */
  static String getElementTemplateStart(IXQTreeTypeNode type, boolean isRoot, Context context, 
                                        String path, boolean createRename){
          
    assert type.isElement() || type.isComplexType();

    String tag = getTag(type, context);

    StringBuilder buffer = new StringBuilder();
    buffer.append("<");
    buffer.append(tag);
       
    IXQTreeTypeNode target = type; 

    for (ITreeTypeNode o : type.getChildren()){
      IXQTreeTypeNode child = (IXQTreeTypeNode)o;
      if (child.isAttribute() && !child.isQuestion()){
        buffer.append(" ");
        buffer.append(getAttributeTemplate(child, context,
                                           (path != null) ? (path + ((!isRoot) ? ("/" + tag) : "")) : null,
                                           createRename));
      }
    }

    buffer.append(">");
    return buffer.toString();
  }

  /**
   * The tag is computed the same way as in getElementTemplateStart, so the opening and closing
   * tags match.
   */
  static String getElementTemplateEnd(IXQTreeTypeNode type, Context context){
    assert type.isElement() || type.isComplexType();
    String tag = getTag(type, context);
    return "</" + tag + ">";
  }

  static String getAttributeTemplate(IXQTreeTypeNode type, Context context,
                                     String path, boolean createRename){ // TODO Need to generate the list and local bound to the expression here
    
    assert type.isAttribute();
    
    IXQTreeTypeNode target = null;
    if (target == null) {
      target = type;
    }
   
    QName typeQName = type.getQName();
    assert typeQName != null;

    // Does context matter for attributes?
    String tag = QNameUtil.qNameToString(typeQName, context);
    String attrName = tag;

    if (path == null){
      return tag + "=\"\"";
    }
    String attrDeclExpr = path + "/@" + attrName;
    attrDeclExpr = EditorUtility.wrapToFnData(attrDeclExpr, context);
    return tag + "=\"{" + attrDeclExpr + "}\"";
  }

  /**
   * A complex type is labelled by its type name and any other node by its own QName, both turned
   * into prefixed text through the context.
   */
  public static String getTag(IXQTreeTypeNode type, Context context){
    QName tagQName;
    if (type.isComplexType()){
      tagQName = type.getTypeName();
    } else {
      tagQName = type.getQName();
    }

    return QNameUtil.qNameToString(tagQName, context);
  }
  
  /**
   * The target's XQuery type is preferred over the node's own. An extended kind on a facade target
   * returns a fixed stub first. Otherwise the XQuery type's kind picks the stub. When there is no
   * XQuery type, attributes and elements are built from the node's QName, and any other node
   * returns null.
   */
  public static String createStubValueForType(IXQTreeTypeNode typeNode, boolean createXml, Context xdbcContext){
    String typeStub = null;
    
    XQueryTypeNode xdkTypeNode = null;
    
    IXQTreeTypeNode targetTypeNode = typeNode.getTargetType();
    if (targetTypeNode != null) {
      xdkTypeNode = targetTypeNode.getType(); 
    } 

    if (xdkTypeNode == null) {
      xdkTypeNode = typeNode.getType();
    }
    
    if (targetTypeNode instanceof IXQTreeTypeNodeFacade) {
      switch (((IXQTreeTypeNodeFacade) targetTypeNode).getExtKind()) {
      case ITEM:
        typeStub = "\"\"";
        break;
      case NODE:
        typeStub = "\"\"";
        break;
      case TEXT:
        typeStub = "text {\"stub\"}";
        break;
      case COMMENT:
        typeStub = "<!-- a comment -->";
        break;
      case PROCESSING_INSTR:
        typeStub = "processing-instruction()";
        break;
      case DOCUMENT:
        typeStub = "document {<stub/>}";
        break;
      default:
        break;
      }
      if (typeStub != null) {
        return typeStub;
      }
    }

    if (xdkTypeNode != null){
      switch (xdkTypeNode.kind()){
        case 1:
          typeStub = "()";
          break;
        case 2:
          typeStub = createStubValueForAtomicType(xdkTypeNode);
          // Only a null result from the atomic table triggers this fallback; an empty string is
          // kept. A type named T gives T("").
          if (typeStub == null) {
            QName xdkQName = xdkTypeNode.nameTest().asQName().asQName();
            String xdkName = QNameUtil.qNameToString(xdkQName, xdbcContext);
           typeStub = xdkName + "(\"\")";
          }
          break;
        case 4097:
          if (xdkTypeNode == XQueryTypeNode.ANYATTRIBUTE) {
            // Do we really need an "anyattribute" type node here?
          }
          QName xdkQName = xdkTypeNode.nameTest().asQName().asQName();
          String xdkName = QNameUtil.qNameToString(xdkQName, xdbcContext);
          typeStub = "attribute "+xdkName+" {}";
          break;
        case 4098:
          typeStub = "<!-- a comment -->";
          break;
        case 4099:
          // Do we really need a "document" type node here?
          typeStub = "document {<stub/>}";
          break;
        case 4100:
          xdkQName = xdkTypeNode.nameTest().asQName().asQName();
          xdkName = QNameUtil.qNameToString(xdkQName, xdbcContext);
          // createXml chooses a direct constructor, such as <a/>, over a computed one, such as
          // element a {}.
          if (createXml) {
            typeStub = "<"+xdkName+"/>";
          } else {
            typeStub = "element "+xdkName+" {}";
          }
          break;
        default:
          // Kinds not listed fall back to the error-call text provided by AbstractFunctionCall.
          typeStub = AbstractFunctionCall.fnErrStubText(xdbcContext);
      }
    } else if (typeNode.isAttribute()) {
      QName typeQName = typeNode.getQName();
      String typeName = QNameUtil.qNameToString(typeQName, xdbcContext);
      typeStub = "attribute "+typeName+" {}";
    } else if (typeNode.isElement()) {
      QName typeQName = typeNode.getQName();
      String typeName = QNameUtil.qNameToString(typeQName, xdbcContext);
      if (createXml) {
        typeStub = "<"+typeName+"/>";
      } else {
        typeStub = "element "+typeName+" {}";
      }
    }
    
    return typeStub;
  }
  
  /**
   * Types are reduced to their prime type, then compared by identity. An empty string for
   * ANYATOMICTYPE is a real result, distinct from the null returned for unlisted types.
   */
  public static String createStubValueForAtomicType(XQueryTypeNode xqTypeNode){
    xqTypeNode = xqTypeNode.primeTypeNode();
    if(xqTypeNode == XQueryTypeNode.STRING 
        || xqTypeNode == XQueryTypeNode.NAME
        || xqTypeNode == XQueryTypeNode.NCNAME
        || xqTypeNode == XQueryTypeNode.ANYURI){
      return "\"\"";
    }
    else if(xqTypeNode == XQueryTypeNode.BOOLEAN){
      return "true()";
    }
    else if(xqTypeNode == XQueryTypeNode.NUMERIC
        || xqTypeNode == XQueryTypeNode.INT
        || xqTypeNode == XQueryTypeNode.INTEGER
        || xqTypeNode == XQueryTypeNode.SHORT
        || xqTypeNode == XQueryTypeNode.LONG
        || xqTypeNode == XQueryTypeNode.DOUBLE
        || xqTypeNode == XQueryTypeNode.FLOAT){
      return "1234";
    }
    else if(xqTypeNode == XQueryTypeNode.ANYATOMICTYPE){
      return "";
    }
    return null;
  }

  /**
   * Same table keyed by local name. Matching is case-sensitive and ignores any prefix, so "string"
   * matches and "String" gives null.
   */
  public static String createStubValueForAtomicType(String typeLocalPart){
    if("string".equals(typeLocalPart) 
      || "Name".equals(typeLocalPart)
      || "NCName".equals(typeLocalPart)
      || "anyURI".equals(typeLocalPart)){
      return "\"\"";
    }
    else if("boolean".equals(typeLocalPart)){
      return "true()";
    }
    else if("numeric".equals(typeLocalPart)
      || "int".equals(typeLocalPart)
      || "integer".equals(typeLocalPart)
      || "short".equals(typeLocalPart)
      || "long".equals(typeLocalPart)
      || "double".equals(typeLocalPart)
      || "float".equals(typeLocalPart)){
      return "1234";
    }
    else if("anyAtomicType".equals(typeLocalPart)){
      return "";
    }
    return null;
  }

}
