/* Stand-in for the tool library's XPath function description (oracle.tip.tools.ide.common.xpath.function.FunctionClass), written from this project's calls. */
package oracle.tip.tools.ide.common.xpath.function;

import javax.swing.Icon;

import oracle.tip.tools.ide.common.utils.ImageLoader;

public class FunctionClass {

    private final String mName;
    private final String mNamespace;
    private final String mNamespacePrefix;
    private final String mLongDescription;
    private final Object[] mParamArray;
    private final int mMinParamCount;
    private final int mMaxParamCount;
    private final int mProvider;

    public FunctionClass(String name, String namespace, String namespacePrefix, String longDescription,
                         Object[] paramArray, int minParamCount, int maxParamCount, int provider) {
        mName = name;
        mNamespace = namespace;
        mNamespacePrefix = namespacePrefix;
        mLongDescription = longDescription;
        mParamArray = paramArray;
        mMinParamCount = minParamCount;
        mMaxParamCount = maxParamCount;
        mProvider = provider;
    }

    public String getName() {
        return mName;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getNamespacePrefix() {
        return mNamespacePrefix;
    }

    public String getLongDescription() {
        return mLongDescription;
    }

    public Object[] getParamArray() {
        return mParamArray;
    }

    public int getMinParamCount() {
        return mMinParamCount;
    }

    public int getMaxParamCount() {
        return mMaxParamCount;
    }

    public int getProvider() {
        return mProvider;
    }

    public Icon getIcon() {
        return ImageLoader.getImageIconByFile("oracle/tip/tools/ide/common/resource/image/function20.png");
    }
}
