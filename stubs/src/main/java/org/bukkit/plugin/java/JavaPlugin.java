// Stand-in for the server API's base class of a plugin, with its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class JavaPlugin {
	Server server;
	PluginDescriptionFile description;
	File configFile;
	ConfigurationSection config;
	boolean enabled;

	public void enable(Server server, PluginDescriptionFile description, File dataFolder){
		this.server = server;
		this.description = description;
		configFile = new File(dataFolder, "config.yml");
		enabled = true;
		onEnable();
	}

	public void onEnable(){
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		return false;
	}

	public boolean isEnabled(){
		return enabled;
	}

	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}

	public Server getServer(){
		return server;
	}

	public PluginDescriptionFile getDescription(){
		return description;
	}

	/**
	 * Unlike Bukkit, no defaults from a config.yml in the plugin jar are merged in, and a failed
	 * read throws rather than being logged.
	 */
	public ConfigurationSection getConfig(){
		if(config == null){
			config = new ConfigurationSection();
			if(configFile.exists()){
				try(Reader in = new FileReader(configFile)){
					config.load((Map<?, ?>)new Yaml().load(in));
				}catch(IOException e){
					throw new UncheckedIOException(e);
				}
			}
		}
		return config;
	}

	public void saveConfig(){
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		configFile.getParentFile().mkdirs();
		try(Writer out = new FileWriter(configFile)){
			new Yaml(options).dump(getConfig().toMap(), out);
		}catch(IOException e){
			// Bukkit logs a failed save; this stub throws.
			throw new UncheckedIOException(e);
		}
	}
}
