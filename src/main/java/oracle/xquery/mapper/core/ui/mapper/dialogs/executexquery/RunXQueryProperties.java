/*
 * Serializable bean for one run configuration. It says whether the result is shown in the IDE or
 * saved to the file at targetPath and whether the configuration is auto-saved, and it holds the
 * value cells for each parameter. RunXQueryDelegate checks isAutoSaveConfig before each run and
 * passes the whole object to XQueryProgressRunnable.
 */
package oracle.xquery.mapper.core.ui.mapper.dialogs.executexquery;

import java.io.Serializable;
import java.net.URL;
import java.util.List;

public class RunXQueryProperties implements Serializable {        
    public boolean isShowResultInJDev() {
        return showResultInJDev;
    }

    public void setShowResultInJDev(boolean showResultInJDev) {
        this.showResultInJDev = showResultInJDev;
    }

    public URL getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(URL targetPath) {
        this.targetPath = targetPath;
    }

    public List<VariableTableCell> getParameters() {
        return parameters;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through here.
     */
    public void setParameters(List<VariableTableCell> parameters) {
        this.parameters = parameters;
    }
    
    public boolean isSaveResultToFile() {
       return saveResultToFile;
    }
    
    public void setSaveResultToFile(boolean isSaveResultToFile) {
        saveResultToFile = isSaveResultToFile;
    }
    
    public boolean isAutoSaveConfig() {
        return autoSaveConfig;
    }
    
    public void setAutoSaveConfig(boolean autoSaveConfig) {
        this.autoSaveConfig = autoSaveConfig;
    }

    private boolean showResultInJDev;    
    private boolean saveResultToFile;
    private URL targetPath;
    private boolean autoSaveConfig;
    private List<VariableTableCell> parameters;    
}
