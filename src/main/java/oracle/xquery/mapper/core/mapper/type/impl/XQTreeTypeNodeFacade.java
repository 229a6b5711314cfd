package oracle.xquery.mapper.core.mapper.type.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.common.xquery.util.XQTreeTypeNodeVariableBindings;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNodeFacade;

public class XQTreeTypeNodeFacade extends XQTreeTypeNode implements IXQTreeTypeNodeFacade {

 public XQTreeTypeNodeFacade(QName qname, ExtendedTreeNodeTypeKind kind) {
        super();

        setName(qname);        
        m_typeInfo = kind;
        Debug.where((short ) 1);
        Debug.calledFrom((short )1);
        Debug.write((short ) 1, qname);

  }

    @Override
    public boolean isAlternate() {
        return m_typeInfo == ExtendedTreeNodeTypeKind.CONDITIONAL;
    }

 
    @Override
    public boolean isSequence() {
        return m_typeInfo == ExtendedTreeNodeTypeKind.LIST || 
               m_typeInfo == ExtendedTreeNodeTypeKind.COMBINATION;
    }

    @Override
    public List<ITreeTypeNode> getChildren() {
        return (m_children != null ? m_children : Collections.EMPTY_LIST);
    }

  
	@Override
	public Collection<XQTreeTypeNodeVariableBindings> getBindingsList() {
		return Collections.EMPTY_LIST;
	}

	ExtendedTreeNodeTypeKind m_typeInfo = ExtendedTreeNodeTypeKind.UNKNOWN;

	@Override
	public ExtendedTreeNodeTypeKind getExtKind() {
	  return m_typeInfo;
	}


}
