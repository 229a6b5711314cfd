/*
 * Represents an XQuery 2004 source file in the IDE, supplying its icon, the encoding used to load
 * and save it, and a lazily built XQ2004Model over its text buffer. The model is held only through
 * a weak reference, so it is rebuilt on demand after being collected. A read lock covers the fast
 * lookup and an upgraded lock covers construction. Encodings are sniffed from the query's own
 * declaration, read from the in-memory buffer when saving or from the file when loading.
 */
package oracle.xquery.spec2004;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.ide.model.DeployableTextNode;
import oracle.ide.net.URLFileSystem;
import oracle.ide.util.Encodings;
import oracle.ide.util.IdeUtil;
import oracle.ide.util.TextBufferStreamFactory;
import oracle.javatools.buffer.TextBuffer;
import oracle.xquery.spec2004.model.XQ2004Model;

import weblogic.xml.query.xdbc.util.SniffedXQueryInputStream;

public class XQuery2004Node extends DeployableTextNode {
    /**
     * Weak so the parsed model can be reclaimed when nothing else holds it; callers reach it
     * through getXq2004Model, which rebuilds it if it has gone.
     */
    private WeakReference<XQ2004Model> xqModelRef;

    public Icon getIcon() {
         URL imageUrl = this.getClass().getResource("/oracle/xquery/mapper/jdev/ui/gallery/xquery_2004_16x16.png");
         return new ImageIcon(imageUrl);
    }
    
    @Override
    public String getSaveEncoding() {
        return getEncoding(true);
    }
    
    public String getLoadEncoding() {
        return getEncoding(false);
    }

    public XQ2004Model getXq2004Model() {
        readLock();
        try {
            XQ2004Model model = null;
            if (xqModelRef != null) {
                model = xqModelRef.get();
            }
            if (model != null) {
                return model;
            }

        } finally {
            readUnlock();
        }
        // Between releasing the read lock and taking the upgrade lock another thread may have
        // built the model, so the check is repeated before constructing a new one.
        upgradeLock();
        try {
            XQ2004Model model = null;
            if (xqModelRef != null) {
                model = xqModelRef.get();
            }
            if (model != null) {
                return model;
            }
            TextBuffer textBuffer = acquireTextBuffer();
            model = new XQ2004Model(textBuffer, this);
            xqModelRef = new WeakReference<XQ2004Model>(model);
            return model;
        } finally {
            upgradeUnlock();
        }
    }

    @SuppressWarnings("resource")
    private String getEncoding(boolean useSaved) {
        InputStream is = null;
        SniffedXQueryInputStream sniffer = null;
        try {
            if (useSaved) {
                TextBuffer textBuffer = getTextBufferDirectly();
                is = TextBufferStreamFactory.getInputStream(textBuffer);
            } else {
                URL url = getURL();
                is = URLFileSystem.openInputStream(url);
            }
            sniffer = new SniffedXQueryInputStream(is);
            String encoding = sniffer.getEncoding();
            // A sniffed encoding the platform does not support yields UTF-8, while an IO failure
            // while reading falls back to the IDE-wide encoding instead.
            if (Encodings.isSupported(encoding)) {
                return encoding;
            }
            return "UTF-8";
        } catch (IOException ioe) {
            return IdeUtil.getIdeEncoding();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (sniffer != null) {
                try {
                    sniffer.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
