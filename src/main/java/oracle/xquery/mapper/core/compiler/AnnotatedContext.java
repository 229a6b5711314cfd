/*
 * Extends the XQuery Context with an annotations on/off flag and an AstLibraryEntityResolver slot.
 * Both constructors copy only the flag, and only when the source context is itself an
 * AnnotatedContext, so the resolver starts null until setAstLibraryResolver is called. The static
 * isAnnOn lets code holding any Context find the flag through its parent chain.
 */
package oracle.xquery.mapper.core.compiler;

import oracle.xml.xquery.operators.LibraryModuleLoader;
import oracle.xml.xquery.xdbc.Context;

public class AnnotatedContext extends Context {
    private boolean m_isAnnotationsOn = false;

    private AstLibraryEntityResolver astLibraryResolver;

    public AnnotatedContext(Context ctx) {
        super(ctx);
        if (ctx instanceof AnnotatedContext) {
            m_isAnnotationsOn = ((AnnotatedContext)ctx).isAnnotationsOn();
        }
    }
    
    public AnnotatedContext(Context ctx, LibraryModuleLoader loader) {
        super(ctx, loader);
        if (ctx instanceof AnnotatedContext) {
            m_isAnnotationsOn = ((AnnotatedContext)ctx).isAnnotationsOn();
        }
    }

        public boolean isAnnotationsOn() {
        return m_isAnnotationsOn;
    }

    public void setIsAnnotationsOn(boolean isAnnotationsOn) {
        this.m_isAnnotationsOn = isAnnotationsOn;
    }
    /**
     * Walks up getParent() and returns the flag of the nearest AnnotatedContext, so a nearer one
     * set to false hides a farther one set to true. Returns false for a null context or when no
     * ancestor is annotated.
     */
    public static boolean isAnnOn(Context xdbcCtxt){        
        while (xdbcCtxt != null){
            if (xdbcCtxt instanceof AnnotatedContext){
                return ((AnnotatedContext)xdbcCtxt).isAnnotationsOn();
            } 
            xdbcCtxt = xdbcCtxt.getParent();
        }
        return false;
    }

    public AstLibraryEntityResolver getAstLibraryResolver() {
        return astLibraryResolver;
    }

    public void setAstLibraryResolver(AstLibraryEntityResolver astLibraryResolver) {
        this.astLibraryResolver = astLibraryResolver;
    }
}
