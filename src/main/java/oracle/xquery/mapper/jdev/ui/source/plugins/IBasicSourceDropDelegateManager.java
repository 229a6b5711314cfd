package oracle.xquery.mapper.jdev.ui.source.plugins;

/**
 * Implemented by BasicEditorDropPlugin. Registration order decides which delegate is asked first,
 * and duplicates are kept.
 */
public interface IBasicSourceDropDelegateManager {
    /**
     * Use this method to register a new drop delegate.
     * 
     * <p>
     * Registered delegates are consulted by the basic source drop plugin
     * when handling drag and drop events.
     */
    void registerDropDelegate(IBasicSourceDropDelegate delegate);

    /**
     * Use this method to unregister this new drop delegate.
     * @return True if this delegate was registered previously.
     */
    boolean unregisterDropDelegate(IBasicSourceDropDelegate delegate);
}
