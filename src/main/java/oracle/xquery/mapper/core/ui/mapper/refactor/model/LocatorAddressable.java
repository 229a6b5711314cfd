package oracle.xquery.mapper.core.ui.mapper.refactor.model;

/**
 * This is a model object that has a locator and a locator base.
 */
public interface LocatorAddressable {
    public String getLocator();
    public String getLocatorBase();
}
