/* Stand-in for the host IDE's chosen XML object (oracle.xml.chooser.XmlChooserElement), written from this project's calls. */
package oracle.xml.chooser;

import java.net.URL;

import javax.xml.namespace.QName;

/** A schema object: its name, the file that declares it and its kind. */
public interface XmlChooserElement {

    /** The qualified name of the object. */
    QName getEntity();

    /** The xsd or WSDL file that declares it; null for a built-in type. */
    URL getURL();

    /** The kind of the object. */
    XmlChooserTarget getTarget();

    class Adapter implements XmlChooserElement {
        private final URL mUrl;
        private final XmlChooserTarget mTarget;
        private final QName mEntity;

        public Adapter(URL url, XmlChooserTarget target, QName entity) {
            mUrl = url;
            mTarget = target;
            mEntity = entity;
        }

        public QName getEntity() {
            return mEntity;
        }

        public URL getURL() {
            return mUrl;
        }

        public XmlChooserTarget getTarget() {
            return mTarget;
        }
    }
}
