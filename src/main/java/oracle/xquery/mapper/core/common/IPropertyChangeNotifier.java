/*
 * Declares the add, remove and fire operations of java.beans property-change support, so
 * implementors can notify registered listeners of changed values.
 */
package oracle.xquery.mapper.core.common;

import java.beans.PropertyChangeListener;

public interface IPropertyChangeNotifier {
    
    public void addPropertyChangeListener(PropertyChangeListener listener);
    
    public void removePropertyChangeListener(PropertyChangeListener listener);
    
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue);
    
}
