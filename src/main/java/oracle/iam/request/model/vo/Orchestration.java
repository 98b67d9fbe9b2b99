package oracle.iam.request.model.vo;

import java.io.Serializable;

/**
 * The plug-in, by class name, that builds the kernel orchestration of a model's requests.
 */
public class Orchestration implements Serializable {

    private String pluginClassName;

    public String getPluginClassName() {
        return pluginClassName;
    }

    public void setPluginClassName(String pluginClassName) {
        this.pluginClassName = pluginClassName;
    }
}
