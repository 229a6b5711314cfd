package oracle.xquery.mapper.core.common.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class FcFileUtil {

    private FcFileUtil() {
    }

    /**
     * A chooser filter that shows directories and the files ending with ext (e.g. ".xsd"), case
     * ignored.
     */
    public static FileFilter newFileFilter(final String ext, final String description) {
        return new FileFilter() {
            public boolean accept(File f) {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(ext.toLowerCase());
            }

            public String getDescription() {
                return description;
            }
        };
    }

    /**
     * The text after the last dot of the file name ("xsd" for "a.xsd"); empty when there is none.
     */
    public static String getSuffix(String fileName) {
        int idx = (fileName == null) ? -1 : fileName.lastIndexOf('.');
        return (idx < 0) ? "" : fileName.substring(idx + 1);
    }
}
