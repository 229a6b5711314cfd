/* Stand-in for the tool library's icon loader (oracle.tip.tools.ide.common.utils.ImageLoader), written from this project's calls.
   Icons are read from the class path; a name with no image behind it gets a blank 16x16 placeholder. */
package oracle.tip.tools.ide.common.utils;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

public class ImageLoader {

    private static final Map<String, ImageIcon> CACHE = new HashMap<String, ImageIcon>();

    /** The icon of a class path name (with or without a leading '/') or of a symbolic icon name. */
    public static ImageIcon getImageIcon(String name) {
        return getImageIconByFile(name, ImageLoader.class.getClassLoader());
    }

    public static ImageIcon getImageIconByFile(String path) {
        return getImageIconByFile(path, ImageLoader.class.getClassLoader());
    }

    public static synchronized ImageIcon getImageIconByFile(String path, ClassLoader loader) {
        ImageIcon icon = CACHE.get(path);
        if (icon == null) {
            String res = path == null ? null : (path.startsWith("/") ? path.substring(1) : path);
            URL url = res == null || res.isEmpty() ? null : (loader != null ? loader : ImageLoader.class.getClassLoader()).getResource(res);
            icon = url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
            CACHE.put(path, icon);
        }
        return icon;
    }
}
