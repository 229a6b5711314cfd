/*
 * Shows a file-open dialog that lists only files whose names end in one of the extensions the
 * XQuery language helper reports, and returns the URL of the chosen file. The context and parent
 * frame given at construction are used each time openDialog runs.
 */
package oracle.xquery.mapper.jdev.common.xml.chooser;

import java.net.URL;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import oracle.ide.Context;
import oracle.ide.dialogs.DialogUtil;
import oracle.ide.net.URLChooser;
import oracle.ide.net.URLFilter;
import oracle.xquery.I18NXQueryUtils;
import oracle.xquery.mapper.jdev.ui.source.language.XQueryLanguageHelper;

/**
 * Lets the user pick an XQuery file to import as a library module.
 */
public class XQueryLibraryChooser {
    private final Context m_context;
    private final JFrame m_parent;

    public XQueryLibraryChooser(Context context, JFrame parent) {
        m_context = context;
        m_parent = parent;
    }

    /**
     * Shows the file chooser, listing files with an XQuery extension.
     * @return the chosen file, or null when the user cancels
     */
    public URL openDialog() {
        URLChooser chooser = DialogUtil.newURLChooser(m_context);
        chooser.setSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setSelectionScope(0);
        // The extension list is read once per call and captured by the filter below, so extensions
        // registered later show up the next time the dialog opens.
        final List<String> extensions = XQueryLanguageHelper.getInstance().getSupportedExtensions();
        chooser.setURLFilter(new URLFilter() {
            public boolean accept(URL url) {
                // Both the name and the extension are lowercased, and a dot is put in front of the
                // extension: "/a/Lib.XQY" matches "xqy", but "/a/foo.bxqy" does not.
                String file = url.getFile().toLowerCase();
                for (String extension : extensions) {
                    if (file.endsWith("." + extension.toLowerCase()))
                        return true;
                }
                return false;
            }

            public String toString() {
                return I18NXQueryUtils.getResource("xquery.library.modules");
            }
        });
        // Any result other than APPROVE_OPTION, such as cancelling or closing the dialog, returns
        // null.
        if (chooser.showOpenDialog(m_parent, I18NXQueryUtils.getResource("import.library.module")) == JFileChooser.APPROVE_OPTION)
            return chooser.getSelectedURL();
        return null;
    }
}
