package oracle.xquery.mapper.core.mapper.type.impl;

import java.util.Collections;
import java.util.List;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.Debug;
import oracle.xquery.mapper.core.mapper.type.ICustomTreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.ITreeTypeNode;
import oracle.xquery.mapper.core.mapper.type.IXQTreeTypeNode;

public class CustomTreeTypeNode extends XQTreeTypeNode implements ICustomTreeTypeNode {

    /**
     * Constructs a type tree node for custom pattern.
     * 
     * @param name
     *            Qualified name for the type
     * @param isElement
     *            True if the type tree node is an element
     * @param isStar
     *            True if the element or attribute can occur zero or more times
     * @param isPlus
     *            True if the element or attribute can occur one or more times
     * @param isQuestion
     *            True if the element or attribute can occur one or zero times
     * @param isAlternate
     *            True if the element group is an xsd:choice construct
     * @param contentName
     *            Qualified name for content
     */
    public CustomTreeTypeNode(QName name, boolean isElement,
            boolean isAttribute,
            boolean isStar, boolean isPlus, boolean isQuestion,
            boolean isAlternate, boolean isShuffle, 
            QName contentName, boolean isVirtual) {

        super();

        setName(name);
        m_isElement = isElement;
        m_isAttribute = isAttribute;
        m_isPlus = isPlus;
        m_isStar = isStar;
        m_isQuestion = isQuestion;
        setContentName(contentName);
        m_isAlternate = isAlternate;
        m_isShuffle = isShuffle;
        m_isVirtual = isVirtual;
        Debug.where((short ) 1);
        Debug.calledFrom((short ) 1);
        Debug.write((short ) 1, name);

    }

    @Override
    public List<ITreeTypeNode> getChildren() {
        return (m_children != null ? m_children : Collections.EMPTY_LIST);
    }


    @Override
    public void setTargetType(IXQTreeTypeNode targ) {
        super.setTargetType(targ);
        if (targ != null) {
            // take over the occurrence flags of the target
            setIsStar(targ.isStar());
            setIsQuestion(targ.isQuestion());
            setIsPlus(targ.isPlus());
        }
    }

}
