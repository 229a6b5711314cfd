/*
 * Keeps a sorted map from RemoteObject keys to URLs, filled directly or from sequence type
 * declarations, and answers lookups from it. Because the map is a TreeMap, key lookup and
 * uniqueness follow RemoteObject.compareTo. calculateDifference compares the key sets of two such
 * providers. clone copies the current entries into a new provider, which can later be compared
 * with the live one.
 */
package oracle.xquery.mapper.jdev.api;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import oracle.xquery.mapper.core.common.util.CommonUtils;
import oracle.xquery.mapper.core.model.INamedType;
import oracle.xquery.mapper.core.model.ISequenceTypeDeclaration;

/**
 * Simple implementation for LocationProvider interface. 
 *
 */
public class SimpleLocationProvider implements LocationProvider {

    /**
     * Package-visible so that calculateDifference can read another instance's keys; putting an
     * existing key replaces its URL.
     */
    Map<RemoteObject, URL> mRObj2Url = new TreeMap<RemoteObject, URL>();
    
    @Override
    public LpDifference calculateDifference(LocationProvider afterLp, boolean inverse) {

        // Any other provider type gives no difference; null counts as an empty provider.
        if ( afterLp != null && !(afterLp instanceof SimpleLocationProvider) ) return null;

        Set<RemoteObject> beforeRos = mRObj2Url.keySet();
        Set<RemoteObject> afterRos = (afterLp == null) ?
            new HashSet<RemoteObject>() : ((SimpleLocationProvider) afterLp).mRObj2Url.keySet();

        // Copies into lists because removeAll on the live key sets would alter the maps. Example:
        // before {A,B} and after {B,C} give added [C] and deleted [A].
        List<RemoteObject> afterRosCopy = new ArrayList<RemoteObject>(afterRos);
        List<RemoteObject> beforeRosCopy = new ArrayList<RemoteObject>(beforeRos);
        afterRosCopy.removeAll(beforeRos);
        beforeRosCopy.removeAll(afterRos);

        if (inverse) {
            // Arguments are reversed, so we return reversed LpDifference as well.
            return new LpDifference(beforeRosCopy, afterRosCopy);
        } else {
            return new LpDifference(afterRosCopy, beforeRosCopy);
        }
    }

    @Override
    public SimpleLocationProvider clone() {
        // The new map holds the same key and URL objects, but later puts to either provider do not
        // affect the other.
        SimpleLocationProvider clonedLp = new SimpleLocationProvider();
        clonedLp.mRObj2Url.putAll(mRObj2Url);

        return clonedLp;
    }

    @Override
    public URL getLocation(ObjectType type, String nsUri, String name) {
        RemoteObject key = new RemoteObject(type, nsUri, name);
        return getLocation(key);
    }

    @Override
    public URL getLocation(RemoteObject remObj) {
        URL resultUrl = mRObj2Url.get(remObj);

        return resultUrl;
    }

    @Override
    public Set<RemoteObject> getRegisteredRemoteObjects() {
        // Returns the map's live key view, so its contents follow later putLocation calls.
        return mRObj2Url.keySet();
    }

    public void putLocation(ObjectType type, String nsUri, String name, URL location) {
        
        RemoteObject key = new RemoteObject(type, nsUri, name);
        mRObj2Url.put(key, location);
    }
    
    /**
     * Registers the declared type of a named item by way of its sequence type declaration.
     */
    public void putLocation(INamedType namedType) {
        ISequenceTypeDeclaration std = namedType.getType();
        putLocation(std);
    }

    /**
     * Declarations without an effective name, or still UNRESOLVED, are skipped. The URL stored is
     * the declaration's typed-object schema location.
     */
    public void putLocation(ISequenceTypeDeclaration std) {
        QName typedObjName = std.getEffectiveTypedObjName();
        if (typedObjName == null) return;

        ObjectType objType = null;
        switch (std.getTypedObjKind()) {
            case TYPE:
                objType = ObjectType.SCHEMA_TYPE;
                break;
            case ATTRIBUTE:
                objType = ObjectType.SCHEMA_ATTRIBUTE;
                break;
            case ELEMENT:
                objType = ObjectType.SCHEMA_ELEMENT;
                break;
            case UNRESOLVED:
                return;
            default:
                break;
        }
        RemoteObject rObj = new RemoteObject(objType,
            typedObjName.getNamespaceURI(), typedObjName.getLocalPart());
        URL xsdLocationUrl = std.getTypedObjSchemaLocation();
        mRObj2Url.put(rObj, xsdLocationUrl);
    }

    @Override
    public String toString() {
        return CommonUtils.mapToStr(mRObj2Url, "; ");
    }
}
