// Stand-in for the server API's plugin manager: loads plugins from plugin.yml and passes them commands and events.
package org.bukkit.plugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Unlike Bukkit's manager, this one also dispatches commands by label, which Bukkit leaves to the
 * server.
 */
public class PluginManager {
	final Server server;
	final File folder;
	public final Map<String, JavaPlugin> plugins = new HashMap<String, JavaPlugin>();
	public final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<Listener, JavaPlugin>();
	final Map<String, JavaPlugin> commands = new HashMap<String, JavaPlugin>();

	public PluginManager(Server server, File folder){
		this.server = server;
		this.folder = folder;
	}

	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		PluginDescriptionFile description = new PluginDescriptionFile(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin)Class.forName((String)description.values.get("main"), true, loader).newInstance();
		plugins.put(description.getName(), plugin);
		for(Object command : ((Map<?, ?>)description.values.get("commands")).keySet()){
			commands.put(command.toString(), plugin);
		}
		plugin.enable(server, description, new File(folder, "plugins/" + description.getName()));
		return plugin;
	}

	public JavaPlugin getPlugin(String name){
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.put(listener, plugin);
	}

	public void disablePlugin(JavaPlugin plugin){
		plugin.setEnabled(false);
		listeners.values().removeIf(plugin::equals);
		server.getScheduler().cancel(plugin);
	}

	public boolean dispatchCommand(CommandSender sender, String label, String[] args){
		JavaPlugin plugin = commands.get(label);
		if(plugin == null || !plugin.isEnabled()){
			return false;
		}
		plugin.onCommand(sender, new Command(label), label, args);
		return true;
	}

	/**
	 * Handlers get no priority order, and a handler's exception propagates to the caller, where
	 * Bukkit logs it and goes on.
	 */
	public void callEvent(Event event) throws IllegalAccessException, InvocationTargetException {
		for(Listener listener : listeners.keySet()){
			for(Method method : listener.getClass().getMethods()){
				if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)){
					method.invoke(listener, event);
				}
			}
		}
	}
}
