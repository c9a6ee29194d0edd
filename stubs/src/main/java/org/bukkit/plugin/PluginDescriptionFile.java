// Stand-in for the server API's plugin description, read from plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
	final Map<String, Object> values;

	public PluginDescriptionFile(InputStream in){
		values = new Yaml().load(in);
	}

	public String getName(){
		return (String)values.get("name");
	}
}
