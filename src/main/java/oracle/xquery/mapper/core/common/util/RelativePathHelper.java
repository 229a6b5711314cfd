package oracle.xquery.mapper.core.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

public class RelativePathHelper {

    private RelativePathHelper() {
    }

    /**
     * The path of file relative to root, with '/' separators, e.g. "src/a.xq" for the root
     * "/p" and the file "/p/src/a.xq". A file outside root gets "../" steps.
     */
    public static String getRelativePath(File root, File file) throws IOException {
        Path rootPath = root.getCanonicalFile().toPath();
        Path filePath = file.getCanonicalFile().toPath();
        return rootPath.relativize(filePath).toString().replace(File.separatorChar, '/');
    }
}
