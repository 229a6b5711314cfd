/* Stand-in for the tool library's SCA project helper (oracle.tip.tools.ide.common.sca.CommonScaUtils), written from this project's calls.
   The example host has plain projects only: none is a service-composite or service-bus project. */
package oracle.tip.tools.ide.common.sca;

import java.net.URL;

import oracle.ide.model.Project;

public class CommonScaUtils {

    public static boolean isSCAProject(Project project) {
        return false;
    }

    public static boolean isOSBProject(Project project) {
        return false;
    }

    /** The transformations folder of an SCA project; null, as no project is one. */
    public static URL getSCAXSLRoot(Project project) {
        return null;
    }
}
