/*
 * Answers schema, document, XML entity and module requests by opening the file as an IDE node and
 * handing back its raw input stream, without parsing it. Other kinds, system ids that are not
 * regular files, and nodes that cannot be found or opened all get null. It keeps no visited set,
 * so the same URL is opened again on every request.
 */
package oracle.xquery.mapper.core.compiler;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.xml.xquery.XQException;

import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.xml.xquery.OXQEntity;
import oracle.xml.xquery.OXQEntityKind;
import oracle.xml.xquery.OXQEntityLocator;
import oracle.xml.xquery.OXQEntityResolver;
import oracle.xml.xquery.OXQEntityResolverRequestOptions;

public final class JDevNodeEntityResolver extends OXQEntityResolver {

    static Set<OXQEntityKind> ENTITY_KINDS =
        Collections.unmodifiableSet(EnumSet.of(OXQEntityKind.SCHEMA, OXQEntityKind.DOCUMENT,
                                               OXQEntityKind.XML_ENTITY, OXQEntityKind.MODULE));

    public JDevNodeEntityResolver() {
    }

    @Override
    public OXQEntity resolveEntity(OXQEntityKind kind, OXQEntityLocator locator,
                                   OXQEntityResolverRequestOptions options)
        throws XQException, IOException {

        if (!ENTITY_KINDS.contains(kind)) {
            return null;
        }

        URI systemId = locator.getSystemIdAsURI();
        if (systemId == null) {
            return null;
        }

        // Only the scheme and path of the system id are used; authority, query and fragment are
        // dropped.
        URL entityUrl = URLFactory.newURL(systemId.getScheme(), systemId.getPath());
        if (entityUrl == null) {
            return null;
        }

        try {
            if (!URLFileSystem.isRegularFile(entityUrl)) {
                return null; // cannot resolve such URLs, let XQJ to do the job for us.
            }

            Node node = NodeFactory.findOrCreate(entityUrl);
            if (node == null) {
                return null;
            }

            if (!node.ensureOpen()) {
                return null;
            }

            // The stream goes back unread, so the caller does the parsing.
            return new OXQEntity(node.getInputStream());

        } catch (IllegalAccessException e) {
            // Both exception types from the try body end in null, while IOException and
            // XQException from the calls above reach the caller.
            return null;
        } catch (InstantiationException e) {
            return null;
        }
    }
}
