package oracle.xquery.mapper.core.mapper.network.nodes;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.tree.TreePath;
import javax.xml.namespace.QName;

import oracle.xml.xquery.compiler.FirstOrderExpression;
import oracle.xml.xquery.compiler.TreeNode;
import oracle.xml.xquery.compiler.parser.XQueryAST;
import oracle.xml.xquery.operators.Signature;
import oracle.xml.xquery.tokens.QNameToken;
import oracle.xml.xquery.types.XQueryType;
import oracle.xml.xquery.xdbc.Context;
import oracle.xquery.mapper.core.common.util.BuiltinTypes;
import oracle.xquery.mapper.core.common.util.CodeChange;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.common.util.QNameUtil;
import oracle.xquery.mapper.core.common.xquery.util.ASTUtil;
import oracle.xquery.mapper.core.common.xquery.util.ContextUtil;
import oracle.xquery.mapper.core.common.xquery.util.SchemaTypeUtil;
import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.common.xquery.util.XQueryASTWrapperNode;
import oracle.xquery.mapper.core.compiler.CompilerSvc;
import oracle.xquery.mapper.core.compiler.ICompilerResult;
import oracle.xquery.mapper.core.mapper.network.INodeEditor;
import oracle.xquery.mapper.core.mapper.network.INwNode;
import oracle.xquery.mapper.core.mapper.network.NetworkVisitor;
import oracle.xquery.mapper.core.mapper.network.XQueryMapperOperator;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.AbstractNodeEditor;
import oracle.xquery.mapper.core.mapper.network.nodes.editors.BaseFunctionCallEditor;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.TreeTypeFactory;
import oracle.xquery.mapper.core.model.prologElements.INamespaceDecl;
import oracle.xquery.mapper.core.model.util.Reference;
import oracle.xquery.mapper.core.ui.common.commands.ICommandProcessor;

/**
 * Abstract function call node which represents an xquery function call.
 */
public abstract class AbstractFunctionCall extends UnReferableNode implements
	IActionsProvider {

	/**
	 * "fn:error()" as QName
	 */
	public static final QName STUB_ERROR_FUNC_QNAME = new QName(
			"http://www.w3.org/2005/xpath-functions", "error", "fn");

	protected boolean m_isSourcing;

	private XQueryASTWrapperNode m_fnNode;

	/**
	 * Helper method that checks if a string contains a call to fn:error
	 * 
	 * @param template
	 * @param xdbcCtx
	 *            function namespace and its prefix are fetched from this
	 *            context
	 * @return int[], where array[0] will have offset of the function token, and
	 *         array[1] will have the offset of its end; if fn err was not
	 *         found, both array[0] and array[1] will have offset of '-1'
	 */
	public static int[] findStubInString(String template, Context xdbcCtx) {
		Map<String, String> nsMap = xdbcCtx.getAllNamespaces();
		String namespace = AbstractFunctionCall.STUB_ERROR_FUNC_QNAME
				.getNamespaceURI();
		String stub = null;
		int index = -1;
		// Every prefix bound to the fn namespace is tried in map iteration order, and the first
		// one whose "prefix:error()" text occurs in the template wins. With "fn" bound,
		// "concat(fn:error(), 'x')" gives {7, 17}: the stub starts at 7 and is 10 characters long.
		for (Map.Entry<String, String> entry : nsMap.entrySet()) {
			if (!namespace.equals(entry.getValue())) {
				continue;
			}
			String prefix = entry.getKey();
			stub = (prefix == null ? "" : prefix + ":")
					+ AbstractFunctionCall.STUB_ERROR_FUNC_QNAME.getLocalPart()
					+ "()";
			// Matching is plain text, so the stub must be written exactly with no space before
			// "()".
			index = template.indexOf(stub);
			if (index >= 0) {
				break;
			}
		}
		if ((index >= 0) && (stub != null)) {
			return new int[] { index, index + stub.length() };
		} else {
			// Also returned when no prefix in the context is bound to the fn namespace.
			return new int[] { -1, -1 };
		}
	}

	/**
	 * The prefix comes from the given context, so the text matches whatever prefix that context
	 * binds to the fn namespace.
	 */
	public static String fnErrStubText(Context xdbcCtxt) {
		return QNameUtil.qNameToString(
				AbstractFunctionCall.STUB_ERROR_FUNC_QNAME, xdbcCtxt) + "()";
	}

	/**
	 * isStub test should not depend on the namespace prefix
	 * of the fn:error() function. That is why string based
	 * test is not going to work, i.e. forcing you to declare
	 * that specific prefix. Proper way is to check the function
	 * QName: fn:error().
	 * 
	 * @param argNode
	 * @return
	 */
	public static boolean isStub(AbstractNwNode argNode) {
		// Only nodes of type 302 whose tree node is a FirstOrderExpression with an operator name
		// can be stubs. The URI and local name are compared, so the prefix used in the source does
		// not matter.
		XQueryAST astNode = argNode.getASTWrapperNode().getToAST();
		if (astNode.getType() == 302) {
			TreeNode treeNode = astNode.getTreeNode();
			if ((Object) treeNode instanceof FirstOrderExpression) {
				FirstOrderExpression foe = (FirstOrderExpression) (Object) treeNode;
				if (foe.getOperatorName() != null) {
					String uri = foe.getOperatorName().getURI();
					String localName = foe.getOperatorName().getName();
					if (CommonUtils.nullEquals(uri,
							AbstractFunctionCall.STUB_ERROR_FUNC_QNAME
									.getNamespaceURI())
							&& CommonUtils
									.nullEquals(
											localName,
											AbstractFunctionCall.STUB_ERROR_FUNC_QNAME
													.getLocalPart())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public boolean isStub() {
		return AbstractFunctionCall.isStub(this);
	}

	/**
	 * Fetches function name
	 * 
	 * @return function name
	 */
	public String getFunctionName() {
		// Only the local part is returned, so the prefix and namespace are dropped.
		return this.getQName(m_node).getLocalPart();
	}

	/**
	 * Check if there are any incomplete inputs
	 * 
	 * @return
	 */
	public boolean hasIncompleteInputs() {
		return (getIncompleteInputs() != null)
				&& (getIncompleteInputs().length > 0);
	}

	/**
	 * For functions virtual only.
	 */
	@Override
	public IXQTreeTypeNode getTreeType() {
		// Mutates and returns the node from the superclass rather than a copy made here.
		IXQTreeTypeNode typeNode = super.getTreeType();
		typeNode.setVirtual(true);
		return typeNode;
	}

	
	/* (non-Javadoc)
	 * @see oracle.xquery.mapper.core.mapper.network.nodes.UnReferableNode#getEditor()
	 */
	@Override
	public BaseFunctionCallEditor getEditor() {
		// Created lazily and cached. The cast on return assumes m_nodeEditor was set here or is
		// already a BaseFunctionCallEditor.
		if (m_nodeEditor == null) {
			m_nodeEditor = new BaseFunctionCallEditor<AbstractFunctionCall>(this);
		}
		return (BaseFunctionCallEditor)m_nodeEditor;
	}

	/**
	 * returns an array of arg indexes which are incomplete. The incomplete
	 * arguments are the ones that have an "fn:error()" as their argument.
	 * 
	 * @return
	 */
	public Integer[] getIncompleteInputs() {
		List<Integer> placeHolder = new ArrayList<Integer>();
		List<ArgumentNode> argNodes = getArgumentNodes();
		for (ArgumentNode argNode : argNodes) {
			if (AbstractFunctionCall.isStub(argNode)) {
				placeHolder.add(argNode.getArgumentIndex());
			}
		}
		return placeHolder.toArray(new Integer[placeHolder.size()]);
	}

	/**
	 * get the number of fn:error() stub args that need to added to make this
	 * function call valid, can be used to offer partial function insertions
	 * when a complete function insertion is not possible
	 * 
	 * @return int number of fn:error stub args that must be added to make this
	 *         fn valid
	 */
	public int getAddIncompleteInputs() {
		// An unprefixed name resolves against the default function namespace, so built-ins are
		// found without a prefix. With a maximum of 3 parameters and 1 argument present the result
		// is 2. Surplus arguments give 0, never a negative count.
		QName fnName = this.getQName(m_fnNode.getToAST());
		Context xdbcContext = m_fnNode.getExpression().getContext();
		fnName = ContextUtil.resolveUriByPrefix(fnName, xdbcContext,
				xdbcContext.getDefaultFunctionNamespace());
		int argCount = getArgumentNodes().size();
		int maxParamCount = ContextUtil.getMaxFuncParamCount(fnName,
				xdbcContext);
		return Math.max(maxParamCount - argCount, 0);
	}

	/*
	 * Function signature string
	 * </p>fn:concat($arg1 as xs:string, $arg2 as xs:string) as xs:string
	 */
	public String getFormattedFunctionSignature() {

		this.hasIncompleteInputs();
		StringBuilder buffer = new StringBuilder();
		QName fnName = this.getQName(m_fnNode.getToAST());
		XQueryMapperOperator op = AbstractFunctionCall.getMapperOperator(m_node);
		Signature signature = op.getSignature();
		String prefix = fnName.getPrefix();
		if (prefix != null && !prefix.equals("")) {
			buffer.append(prefix);
			buffer.append(":");
		}
		buffer.append(fnName.getLocalPart());
		buffer.append("(");
		List inputNames = signature.getInputNames();
		List inputTypes = signature.getInputTypes();
		Iterator iNames = inputNames.iterator();
		Iterator iTypes = inputTypes.iterator();
		// Stops at the shorter of the name and type lists. A separator is appended only when
		// another name follows. Type QNames are printed with the function context's prefixes, and
		// types without a QName fall back to toString.
		while (iNames.hasNext() && iTypes.hasNext()) {
			QNameToken tok = (QNameToken) iNames.next();
			buffer.append("$");
			buffer.append(tok.asQName().getLocalPart());
			XQueryType argType = (XQueryType) iTypes.next();
			if (argType != null) {
				buffer.append(" as ");
				IXQTreeTypeNode argTypeNode = TreeTypeFactory
						.createXQTypeNode(argType);
				QName argTypeQName = argTypeNode.getQName();
				if (argTypeQName != null) {
					buffer.append(QNameUtil.qNameToString(argTypeQName,
							m_fnNode.getContext()));
				} else {
					buffer.append(argTypeNode.toString());
				}
			}
			if (iNames.hasNext()) {
				buffer.append(", ");
			}
		}
		buffer.append(")");
		if (signature.getOutputType() != null) {
			buffer.append(" as ");
			IXQTreeTypeNode retTypeNode = TreeTypeFactory
					.createXQTypeNode(signature.getOutputType());
			QName retTypeQName = retTypeNode.getQName();
			if (retTypeQName != null) {
				buffer.append(QNameUtil.qNameToString(retTypeQName,
						m_fnNode.getContext()));
			} else {
				buffer.append(retTypeNode.toString());
			}
		}
		return buffer.toString();
	}

	/**
	 * Gets the prefixed name for a given XQueryAST node
	 * representing a function call
	 * 
	 * @return QName the Function name as a qualified XML name.
	 */
	public QName getQName(XQueryAST node) {
		assert(node.getType() == 302);
		String s = ASTUtil.getSourceCode(node);
        // Keeps only the possibly prefixed name in front of the argument list, so it can be
        // resolved to a QName.
        s = FunctionPattern.matcher(s).replaceAll("");
		QName qname = QNameUtil.stringToQName(s, getContext());
		return qname;
	}

	/**
	 * Gets the prefixed name for a given XQueryASTWrapperNode node
	 * representing a function call
	 * 
	 * @return QName the Function name as a qualified XML name.
	 */
	public static QName getQName(XQueryASTWrapperNode element) {
		// Nodes of type 343 are unwrapped to their first child, and a 298 child one level further.
		// getArity, getUri and getArguments unwrap the same way and must stay in step with this.
		if (element.getType() == 343) {
			element = element.getChildren().get(0);
			if (element.getType() == 298) {
				element = element.getChildren().get(0);
			}
		}
		String s = element.getSourceCode();
        s = FunctionPattern.matcher(s).replaceAll("");
		QName qname = QNameUtil.stringToQName(s, element.getContext());
		return qname;
	}

	/**
	 * get the mapper operator representing the function call, this operator can
	 * then provide information like function signature.
	 * 
	 * @param element
	 * @return
	 */
	public static XQueryMapperOperator getMapperOperator(
			XQueryASTWrapperNode element) {
		return new XQueryMapperOperator(element);
	}

	/**
	 * Get the arity of the function call
	 * 
	 * @param element
	 * @return
	 */
	public static int getArity(XQueryASTWrapperNode element) {
		if (element.getType() == 343) {
			element = element.getChildren().get(0);
			if (element.getType() == 298) { 
				element = element.getChildren().get(0);
			}
		}
		return getArguments(element).size();
	}

	/**
	 * get the namespace Uri for the function call
	 * 
	 * @param element
	 * @return
	 */
	public static String getUri(XQueryASTWrapperNode element) {
		if (element.getType() == 343) {
			element = element.getChildren().get(0);
			if (element.getType() == 298) {
				element = element.getChildren().get(0);
			}
		}
		String uri;
		Context context = element.getContext();
		QName qName = AbstractFunctionCall.getQName(element);
		// An unprefixed name takes the default function namespace. A prefix the context does not
		// know yields "" rather than null.
		if (qName.getPrefix().equals("")) {
			uri = context.getDefaultFunctionNamespace();
		} else {
			uri = context.getNamespace(qName.getPrefix());
			uri = (uri == null) ? "" : uri;
		}
		return uri;
	}

	/**
	 * Returns the argument nodes of this function call
	 * 
	 * @return List<ArgumentNode>
	 */
	public List<ArgumentNode> getArgumentNodes() {
		return m_argNodes;
	}

	@Override
	public List<SourcePath> getSourcePaths() {
		// Built once and cached on first call. For a sourcing call the parent must be a
		// ForLetExpr, or the cast fails. The result is then a single path named by the parent's
		// variable, with an empty argument list.
		if (m_sourcePaths == null) {
			m_sourcePaths = new ArrayList<SourcePath>();

			if (!isSourcing()) {

				for (ArgumentNode child : m_argNodes) {
					m_sourcePaths.addAll(child.getSourcePaths());
				}
			} else {
				ForLetExpr parent = (ForLetExpr) getParent();
				List<ArgumentNode> args = new ArrayList<ArgumentNode>();
				SourcePath path = new SourcePath(parent.getVariableName(), (ISourcingNode) this,
						new TreePath(getTreeType()), true, args, null);
				m_sourcePaths.add(path);
			}
		}
		return m_sourcePaths;
	}

	public boolean isSourcing() {
		return m_isSourcing;
	}

	public String toString() {
		return super.toString() + " Signature: " + getFormattedFunctionSignature();
	}

	AbstractFunctionCall() {
		super(INwNode.NodeType.FUNCTION_CALL);
	}

	AbstractFunctionCall(List<INwNode> nodes, XQueryASTWrapperNode node,
			AbstractNwNode parent, Reference.BranchKind branchKind) {
		super(node, parent, INwNode.NodeType.FUNCTION_CALL);
		// A node of type 302 serves as the function node itself. Any other node must have the call
		// as its first child.
		if (node.getType() == 302) {
			m_fnNode = node;
		} else {
			m_fnNode = node.getChildren().get(0);
		}
		handleArgs(nodes, branchKind);
	
	}

	/**
	 * Each argument gets the signature's type and name at its position. Arguments past the
	 * signature get ANYTYPE and a synthetic name: with one declared input and two arguments, the
	 * second is "arg1". Nodes are added in source order, so the position in m_argNodes equals
	 * getArgumentIndex.
	 */
	private void handleArgs(List<INwNode> nodes, Reference.BranchKind branchKind) {
		List<XQueryASTWrapperNode> args = getArguments(m_fnNode);
		XQueryMapperOperator op = getMapperOperator(m_fnNode);
		List inputTypes = null;
		List inputNames = null;
		if (op != null) {
			inputTypes = op.getSignature().getInputTypes();
			inputNames = op.getSignature().getInputNames();
		}
		int i = 0;
		for (XQueryASTWrapperNode arg : args) {
			XQueryType xqType = (inputTypes != null && inputTypes.size() > i) ? (XQueryType) inputTypes
					.get(i) : XQueryType.ANYTYPE;
			String argName = (inputNames != null && inputNames.size() > i) ? ((QNameToken) inputNames
					.get(i)).getName() : "arg" + i;
			ArgumentNode argNode = new ArgumentNode(nodes, arg, argName, xqType,
					i, branchKind);
			m_argNodes.add(argNode);
			this.addChild(argNode);
			i++;
		}
	}
	
	@Override
	public List<AbstractAction> getActions(ICommandProcessor cmdStack) {
		ArrayList<AbstractAction> actions = new ArrayList<AbstractAction>();
		AbstractAction action;
		action = new CloneAction(cmdStack);
		actions.add(action);
		action = new InsertIfThenElse(cmdStack);
		actions.add(action);
		action = new RemoveAction(cmdStack);
		actions.add(action);
		return actions;
	}
	
	private static List<XQueryASTWrapperNode> getArguments(
			XQueryASTWrapperNode element) {
		if (element.getType() == 343) {
			element = element.getChildren().get(0);
			if (element.getType() == 298) {
				element = element.getChildren().get(0);
			}
		}
		// The first child is taken as the name and the second as the argument list. With fewer
		// than two children the call has no arguments and an immutable empty list is returned.
		if (element.getChildren().size() < 2) {
			return Collections.emptyList();
		} else {
			return AbstractFunctionCall
					.flattenExprList(element.getChildren()
							.get(1));
		}
	}

	private static List<XQueryASTWrapperNode> flattenExprList(
			XQueryASTWrapperNode element) {
		// A node of type 296 holds one child per argument. Any other node is a single argument and
		// is wrapped in a new one-element list.
		if (element.getType() != 296) {
			List<XQueryASTWrapperNode> flat = new ArrayList<XQueryASTWrapperNode>();
			flat.add(element);
			return flat;
		} else {
			return element.getChildren();
		}
	}

	/**
	 * A Class representing the argument node to a function.
	 */
	public class ArgumentNode extends UnReferableNode implements
			IExpressionSnippetProvider {

		// ArgCount index of the argument(0 based).
		private int m_argc;
		private String m_argName;
		private XQueryType m_expectedType;
		private AbstractNwNode m_currArgNode;

		/**
		 * A virtual argument is marked ADDED, so toString reports it as virtual and never reads
		 * the unset name or expected type. Its index stays 0.
		 */
		ArgumentNode(AbstractNwNode argNode,
				List<AbstractNwNode.RollbackAction> rollbackActions) {
			super(INwNode.NodeType.ARGUMENT);
			m_currArgNode = argNode;
			this.mMutationStatus = MutationStatus.ADDED;
			insertChild(argNode, -1, rollbackActions);
		}

		private ArgumentNode(List<INwNode> nodes, XQueryASTWrapperNode element,
				String argName, XQueryType expectedType, int argc,
				Reference.BranchKind branchKind) {
			super(element, AbstractFunctionCall.this, INwNode.NodeType.ARGUMENT);
			m_argc = argc;
			m_argName = argName;
			m_expectedType = expectedType;
			// Decides whether the tree type comes from the expected type or from the wrapped
			// expression. It also decides whether getNodeRep returns this node or the wrapped one.
			m_isBuiltin = BuiltinTypes.isBuiltin(m_expectedType);
			m_currArgNode = NodeFactory.createNode(nodes, element, this,
					branchKind);
			
			this.addChild(m_currArgNode);
			// The wrapped expression node is also recorded in the caller's shared nodes list,
			// besides being a child here.
			nodes.add(m_currArgNode);
			
		}

		@Override
		public IXQTreeTypeNode getTreeType() {
			// Computed on first call and cached afterwards.
			if (m_treeType == null) {
				if (!m_isBuiltin) {
					m_treeType = m_currArgNode.getTreeType();
					try {
						QName name = m_expectedType.primeType().nameTest()
								.asQName().asQName();
						XQueryType xqType = SchemaTypeUtil.qnameToXQueryType(
								name, this.getASTWrapperNode().getContext());
					} catch (Exception ignored) {
					}
				} else {
					m_treeType = TreeTypeFactory
							.createXQTypeNode(m_expectedType);
				}
			}
			return m_treeType;
		}

		public String getArgName() {
			return this.m_argName;
		}

		public int getArgumentIndex() {
			return m_argc;
		}

		@Override
		public AbstractNwNode getNodeRep() {
			return m_isBuiltin ? this : m_currArgNode;
		}

		@Override
		public String getExpression() {
			return this.getASTWrapperNode().getSourceCode();
		}

		@Override
		public List<CodeChange> setExpression(String expression,
				Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
			ArgumentNodeEditor editor = (ArgumentNodeEditor)this.getEditor();
			return editor.setExpression(expression, nsDeclsToAdd);
		}
		
		/* (non-Javadoc)
		 * @see oracle.xquery.mapper.core.mapper.network.nodes.AbstractNwNode#getEditor()
		 */
		@Override
		public INodeEditor getEditor() {
			if (m_nodeEditor == null) {
				m_nodeEditor = new ArgumentNodeEditor(this);
			}
			return m_nodeEditor;
		}		
		
		@Override
		public List<SourcePath> getSourcePaths() {
			if (m_sourcePaths == null) {
				m_sourcePaths = new ArrayList<SourcePath>();
				// Child source paths are collected only when there is no wrapped argument node.
				if (m_currArgNode != null) {
					m_sourcePaths.addAll(m_currArgNode.getSourcePaths());
				} else {
					for (AbstractNwNode child : this.getChildren()) {
						m_sourcePaths.addAll(child.getSourcePaths());
					}
				}
			}
			return m_sourcePaths;
		}

		public String toString() {
			if (this.mMutationStatus == MutationStatus.ADDED) {
				return super.toString() + "; Virtual Argument";
			} else {
				return super.toString() + "; Argument Name: " + m_argName
						+ "; " + "Type: " + m_expectedType.toString();
			}
		}

		private boolean m_isBuiltin = false;
		
		public void accept(NetworkVisitor nwVisitor) {
			nwVisitor.visit(this);
		}		
		

	}

	/**
	 * Manages updates to a function argument node.
	 */
	private class ArgumentNodeEditor extends AbstractNodeEditor {

		/**
		 * Creates an editor for the given argument node.
		 * 
		 * @param node
		 */
		private ArgumentNodeEditor(AbstractNwNode node) {
			super(node);
		}

		/**
		 * Set this node's expression text
		 * 
		 * @param: String expression - new expression text for node
		 * @return List<CodeChange> -changes to be made to source xquery
		 */		
		public List<CodeChange> setExpression(String expression,
				Map<INamespaceDecl, CodeChange> nsDeclsToAdd) {
			List<CodeChange> codeChanges = null;
			int start = m_node.getASTWrapperNode().getStart();
			int end = m_node.getASTWrapperNode().getEnd();
			// Validate the expression against a copy of the function's
			// context that also knows the namespaces being added.
			Context tempCtx = new Context(m_fnNode.getContext());
			if(nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()){
				Set<INamespaceDecl> nsDecls = nsDeclsToAdd.keySet();
				for(INamespaceDecl nsDecl: nsDecls){
					tempCtx.addNamespace(nsDecl.getPrefix(), nsDecl.getNamespaceURI());
				}
			}
			// Compiling against the temporary context lets the new expression use prefixes whose
			// declarations have not yet been written to the source.
			ICompilerResult result = CompilerSvc.compileSubExpression(
					new StringReader(expression),
					tempCtx, 1, 1, true, true, false);
			// Changes are produced only for an expression that compiles without exceptions.
			// Otherwise null is returned, not an empty list. Namespace declaration changes come
			// first, then the replacement of the argument's own start-to-end span.
			if (result.getExceptions() == null
					|| result.getExceptions().isEmpty()) {
				codeChanges = new ArrayList<CodeChange>(1);
				if (nsDeclsToAdd != null && !nsDeclsToAdd.isEmpty()) {
					Collection<CodeChange> nsDeclsCodeChanges = nsDeclsToAdd
							.values();
					if (nsDeclsCodeChanges != null
							&& !nsDeclsCodeChanges.isEmpty()) {
						codeChanges.addAll(nsDeclsCodeChanges);
					}
				}
				codeChanges.add(new CodeChange(start, end, expression));
			}
			return codeChanges;
		}
		
		/**
		 * Return the current argument's original expression replaced
		 * by replacementText.
		 * If replacementText is null, it will be replaced by "fn:error()"
		 * to indicate that this argument is optional and it was deleted.
		 * 
		 * @return a list of CodeChange objects. It will contain the text change.
		 */
		@Override
		public List<CodeChange> replace(String replacementText) {
			List<CodeChange> codeChanges = new ArrayList<CodeChange>(1);
			int start = m_node.getASTWrapperNode().getStart();
			int end = m_node.getASTWrapperNode().getEnd();
			// The stub is written with the prefix bound in the argument's own context. The
			// replaced span is always the argument's full start-to-end range.
			if (replacementText == null) {
				replacementText = AbstractFunctionCall
						.fnErrStubText(m_node.getContext());
			}
			codeChanges.add(new CodeChange(start, end, replacementText));
			return codeChanges;
		}
	}

	private List<ArgumentNode> m_argNodes = new ArrayList<ArgumentNode>();
	
    /**
     * Drops any whitespace before the first opening parenthesis and everything after it, so
     * "fn:concat ($a, $b)" leaves "fn:concat". DOTALL lets ".*" run across line breaks in a
     * multi-line argument list.
     */
    private static final Pattern FunctionPattern = Pattern.compile("\\s*\\(.*",
            Pattern.DOTALL);
	
}
