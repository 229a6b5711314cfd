/*
 * Describes the sources and optional target type of an XQuery main expression. It acts as a
 * LocationProvider by forwarding every lookup to the provider it was given. Sources, target and
 * provider are fixed at construction. Its signature text lists the sources inside MainExpression
 * (...) and adds an as clause when a target exists, and toString shows the same text.
 */
package oracle.xquery.mapper.jdev.api;

import java.net.URL;
import java.util.List;
import java.util.Set;

import oracle.xquery.mapper.core.common.namespace.XqNamespaceContext;
import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/**
 * This class represents a so-called "call point" in an XQuery program:
 * a list of variables that serve as data sources, (optional) type information
 * for the target, and a LocationProvider to which location lookups are delegated.
 * 
 */
public class XQueryCallPoint implements LocationProvider {

    private final List<INamedType>        mSources;
    private final ISequenceTypeDeclaration mTarget;
    private final LocationProvider          mLp;

    public XQueryCallPoint(List<INamedType> sources, ISequenceTypeDeclaration target,
                           LocationProvider lp) {
        mSources = sources;
        mTarget  = target;
        mLp      = lp;
    }

    public List<INamedType> getSources() {
        return mSources;
    }

    public ISequenceTypeDeclaration getTarget() {
        return mTarget;
    }

    @Override
    public URL getLocation(ObjectType type, String nsUri, String name) {
        return mLp.getLocation(type, nsUri, name);
    }

    @Override
    public URL getLocation(RemoteObject remObj) {
        return mLp.getLocation(remObj);
    }

    @Override
    public Set<RemoteObject> getRegisteredRemoteObjects() {
        return mLp.getRegisteredRemoteObjects();
    }

    /**
     * Differences are computed between the wrapped provider and the argument, not this call point
     * itself; with inverse set, the argument is treated as the earlier state.
     */
    @Override
    public LpDifference calculateDifference(LocationProvider afterLp, boolean inverse) {
        if (inverse) {
            return LpDifference.calculate(afterLp, mLp);
        } else {
            return LpDifference.calculate(mLp, afterLp);            
        }
    }

    /**
     * For a target whose text is T, the result reads "MainExpression (<sources>) as T"; without a
     * target the as clause is left out.
     */
    public String constructSignatureText(XqNamespaceContext nsCtxt) {

        StringBuilder sb = new StringBuilder();

        sb.append("MainExpression (");
        sb.append(CommonUtils.collectionToStr(mSources, /*sep*/null));
        sb.append(")");
        if (mTarget != null) {
            String result = mTarget.toString();
            // A target must render to non-empty text, or the signature would end in a bare "as".
            assert result != null && result.length() > 0;
            sb.append(" as ");
            sb.append(result);
        }

        return sb.toString();
    }
    
    @Override
    public String toString() {
        return constructSignatureText(null);
    }
}
