/*
 * Declares a network node that exposes a variable name and the source paths feeding it.
 */
package oracle.xquery.mapper.core.mapper.network.nodes;

import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.xquery.util.SourcePath;
import oracle.xquery.mapper.core.mapper.network.INwNode;

public interface ISourcingNode extends INwNode{
    public QName getVariableName();
    public List<SourcePath> getSourcePaths();  
}
