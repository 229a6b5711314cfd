/* Stand-in for the tool library's file helper (oracle.tip.tools.ide.common.utils.FileUtils), written from this project's calls. */
package oracle.tip.tools.ide.common.utils;

import java.io.File;

public class FileUtils {

    private static final String INVALID_CHARS = "\\/:*?\"<>|";

    /** The first of base + ext, base1 + ext, base2 + ext, ... that does not exist in the directory. */
    public static String generateUniqueFileName(String directory, String base, String ext) {
        String name = base + ext;
        for (int i = 1; directory != null && new File(directory, name).exists(); i++) {
            name = base + i + ext;
        }
        return name;
    }

    /** True for a non-blank name without path separators or characters file systems reject. */
    public static boolean isValidFileName(String name) {
        if (name == null || name.trim().isEmpty() || name.equals(".") || name.equals("..")) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < ' ' || INVALID_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
