/*
 * Stand-in for the XQuery engine's compiled expression tree (oracle.xml.xquery.compiler), written from this project's calls.
 *
 * What the compile step (compiler.parser.XQueryCompiler) uses to hang compiled nodes on syntax nodes:
 * scopes: new xdbc.Context(parent); ctx.addNamespace, setDefaultElementNamespace, setDefaultFunctionNamespace,
 *   setBaseURIEntity, setBoundarySpacePolicy, addVariable(Variable); ctx.getOperatorManager().addOperator(udf);
 * nodes: Expression(ctx, Expression.KIND_*, type), FirstOrderExpression(ctx, name, op or null, args),
 *   CastExpression(ctx, arg, target), VariableRef(ctx, var); Variable(name, Variable.KIND_*, type, ctx, loc),
 *   ParameterVariable(name, position, type, ctx, loc); operators.UserDefinedFunction(name, params, returnType,
 *   external, loc) with setBody(expr); OperatorManager.findOperator(name, arity) (null when unknown);
 * types: XQueryType constants; RootTypeManager/ctx.getTypeManager().findType(name) for atomic types;
 *   XQueryTypeManager.createElementType/createAttributeType/createSchemaElementType/createSchemaAttributeType/
 *   createDocumentType/createPIType; XQueryTypeNode.quantified(type, XQueryType.QUANT_*);
 *   empty-sequence() is XQueryType.NONE; "import schema": ctx.getSchemaManager().addSchema(ns, locations)
 *   after binding the prefix; "import module": ctx.getOperatorManager().getModuleLoader().loadModule(ctx, ns,
 *   locations, loc), then LibraryModuleLoader.importModule(ctx, module).
 */
package oracle.xml.xquery.compiler;
