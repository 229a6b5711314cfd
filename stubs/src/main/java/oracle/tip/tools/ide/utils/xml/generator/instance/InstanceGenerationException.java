/* Stand-in for the tool library's instance generation exception (oracle.tip.tools.ide.utils.xml.generator.instance.InstanceGenerationException), written from this project's calls. */
package oracle.tip.tools.ide.utils.xml.generator.instance;

public class InstanceGenerationException extends Exception {
}
