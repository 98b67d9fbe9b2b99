/*
 * Stand-in for the platform's plug-in registry: a plug-in of an extension point is the class of
 * the plug-in's id, made on the first request and kept. The plug-ins registered for each point
 * are data, META-INF/plugins.xml: one <plugin point="extension point" class="plug-in class"/> a
 * plug-in, its other XML attributes being its metadata; a point with none has no plug-ins.
 */
package oracle.iam.platform.pluginframework;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class PluginRegistry {

    private final Map<String, Object> instances = new ConcurrentHashMap<String, Object>();

    public Object getPluginInstance(String extensionPoint, String pluginId) throws PluginException {
        Object instance = instances.get(pluginId);
        if (instance == null) {
            try {
                instance = Class.forName(pluginId).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new PluginException(extensionPoint + " " + pluginId, e);
            }
            instances.put(pluginId, instance);
        }
        return instance;
    }

    /** The plug-in of the extension point with the id (its class); null when none is registered. */
    public Plugin getPlugin(String extensionPoint, String pluginId) throws PluginStoreException {
        for (Plugin plugin : getPlugins(extensionPoint)) {
            if (plugin.getPluginID().equals(pluginId)) {
                return plugin;
            }
        }
        return null;
    }

    /** The plug-ins registered for the extension point, in the order of META-INF/plugins.xml. */
    public List<Plugin> getPlugins(String extensionPoint) throws PluginStoreException {
        List<Plugin> plugins = new ArrayList<Plugin>();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("META-INF/plugins.xml")) {
            if (in == null) {
                return plugins;
            }
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getElementsByTagName("plugin");
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                if (e.getAttribute("point").equals(extensionPoint)) {
                    Map<String, String> metadata = new HashMap<String, String>();
                    NamedNodeMap attributes = e.getAttributes();
                    for (int j = 0; j < attributes.getLength(); j++) {
                        metadata.put(attributes.item(j).getNodeName(), attributes.item(j).getNodeValue());
                    }
                    metadata.remove("point");
                    metadata.remove("class");
                    plugins.add(new Plugin(extensionPoint, e.getAttribute("class"), metadata));
                }
            }
        } catch (Exception e) {
            throw new PluginStoreException("Cannot read META-INF/plugins.xml: " + e, e);
        }
        return plugins;
    }
}
