/*
 * Loads a plugin's metadata from plugin.xml in its folder when constructed, keeping each direct
 * child element's trimmed text by element name. It answers every later question from that map
 * without reading the file again. Licence answers depend on price alone: a free plugin is
 * available and never runs out, while a priced one is unavailable with no days left.
 */
package com.fr.plugin.context;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A plugin as its folder's plugin.xml describes it: a &lt;plugin&gt; element whose children
 * (id, name, version, env-version, description, change-notes, vendor, price, jartime, active,
 * hidden) hold the values. The licence stand-in grants no plugin licence, so only free plugins
 * (price 0) are available and permanent; a paid one has no days left and failed registration.
 */
public class PluginContext {

    private final File folder;
    /**
     * A child element repeated in plugin.xml keeps its last text, and an absent one reads as an
     * empty string.
     */
    private final Map<String, String> values = new HashMap<String, String>();

    public PluginContext(File folder) throws Exception {
        this.folder = folder;
        // A missing or malformed plugin.xml makes the constructor throw; PluginManager logs and
        // skips such folders.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(folder, "plugin.xml")).getDocumentElement();
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                values.put(node.getNodeName(), node.getTextContent().trim());
            }
        }
    }

    private String get(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public File getFolder() {
        return folder;
    }

    public String getID() {
        return get("id");
    }

    public String getName() {
        return get("name");
    }

    public String getVersion() {
        return get("version");
    }

    public String getEnvVersion() {
        return get("env-version");
    }

    public String getDescription() {
        return get("description");
    }

    public String getChangeNotes() {
        return get("change-notes");
    }

    public String getVendor() {
        return get("vendor");
    }

    public double getPrice() {
        // An empty price is 0. Text that is not a number throws NumberFormatException, which every
        // licence check below inherits.
        return get("price").length() == 0 ? 0 : Double.parseDouble(get("price"));
    }

    public String getRequiredJarTime() {
        return get("jartime");
    }

    public boolean isActive() {
        // Only the exact text false deactivates; an absent or any other value counts as active.
        return !"false".equals(get("active"));
    }

    public boolean isHidden() {
        return "true".equals(get("hidden"));
    }

    public boolean isFree() {
        // A negative price counts as free too.
        return getPrice() <= 0;
    }

    public boolean isLicDamaged() {
        return false;
    }

    public boolean isAvailable() {
        return isFree();
    }

    public boolean isOnTrial() {
        return false;
    }

    public boolean isRegisterFailed() {
        return !isFree();
    }

    public int getLeftDays() {
        return isFree() ? Integer.MAX_VALUE : 0;
    }
}
