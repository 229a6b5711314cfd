/*
 * Records an XQuery module's URL and whether it is a main module, a library module or
 * undetermined, plus, for main modules, the call point describing its main expression. One public
 * constructor takes a type and no signature; the other takes a signature and forces MAIN.
 * toString(baseUrl) prints the location relative to the base URL when one is given.
 */
package oracle.xquery.mapper.jdev.api;

import java.net.URL;

import oracle.ide.net.URLFileSystem;

public class XQueryModule {
    private URL mUrl;
    private ModuleType mModuleType;
    private XQueryCallPoint mMainExpressionSig;

    /**
     * Checked exception for failures to resolve a module; it carries a message, a cause, both or
     * neither.
     */
    public static class ModuleResolutionException extends Exception {
        
        public ModuleResolutionException(Throwable cause) {
            super(cause);
        }

        public ModuleResolutionException(String message, Throwable cause) {
            super(message, cause);
        }

        public ModuleResolutionException(String message) {
            super(message);
        }
        
        public ModuleResolutionException() {}
    }
    
    public static enum ModuleType {
        MAIN,
        LIBRARY,
        UNDETERMINED;
    }

    public XQueryModule(URL url, ModuleType moduleType) {
        this(url, moduleType, null);
    }

    public XQueryModule(URL url, XQueryCallPoint mainExpressionSig) {
        this(url, ModuleType.MAIN, mainExpressionSig);
    }


    protected XQueryModule(URL url, ModuleType moduleType, XQueryCallPoint mainExpressionSig) {
        this.mUrl = url;
        this.mModuleType = moduleType;
        this.mMainExpressionSig = mainExpressionSig;
    }

    public URL getUrl() {
        return mUrl;
    }

    public ModuleType getModuleType() {
        return mModuleType;
    }

    public XQueryCallPoint getMainExpressoinSignature() {
        return mMainExpressionSig;
    }

    @Override
    public String toString() {
        return toString(null);
    }

    public String toString(URL baseUrl) {

        if (baseUrl == null) {
            return mModuleType.name() + " module at: " + mUrl
                            + " with signature: " + mMainExpressionSig;
        } else {
            // Relative spec of mUrl against baseUrl from the IDE's URL file system, so modules
            // near the base print short paths.
            String locationStr = URLFileSystem.toRelativeSpec(mUrl, baseUrl);
            return mModuleType.name() + " module at: " + locationStr
                            + " with signature: " + mMainExpressionSig;
        }
    }

}
