package oracle.xquery.mapper.jdev.common;

import java.util.Collections;
import java.util.List;

import javax.ide.extension.ElementName;

import oracle.xquery.mapper.jdev.model.idenode.DefaultLanguageSupportCustomizer;

/**
 * Hook of the XQuery language support. The manifest lists the customizers as
 * {@code <xquery-language-hook xmlns="urn:xquery-mapper:hooks"><customizer class="..."/></xquery-language-hook>};
 * without any, DefaultLanguageSupportCustomizer is used.
 */
public class LanguageSupportHook extends CustomizerHook<IXQueryLanguageSupportCustomizer> {
    public static final ElementName ELEMENT_XQUERY_LANGUAGE_HOOK =
        new ElementName(XQUERY_HOOK_NS, "xquery-language-hook");

    public List<IXQueryLanguageSupportCustomizer> getXQueryLanguageCustomizers() {
        return getCustomizers();
    }

    @Override
    protected List<IXQueryLanguageSupportCustomizer> getDefaultCustomizers() {
        return Collections.<IXQueryLanguageSupportCustomizer>singletonList(new DefaultLanguageSupportCustomizer());
    }
}
