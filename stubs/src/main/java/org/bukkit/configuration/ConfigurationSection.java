// Stand-in for the server API's configuration section: values and nested sections under dotted paths.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's memory sections, this one keeps no default values, so a missing path falls back
 * only to null or 0.
 */
public class ConfigurationSection {
	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public Object get(String path){
		int dot = path.indexOf('.');
		if(dot < 0){
			return values.get(path);
		}
		Object child = values.get(path.substring(0, dot));
		return child instanceof ConfigurationSection ? ((ConfigurationSection)child).get(path.substring(dot + 1)) : null;
	}

	public void set(String path, Object value){
		int dot = path.indexOf('.');
		if(dot < 0){
			if(value == null){
				values.remove(path);
			}else{
				values.put(path, value);
			}
			return;
		}
		String key = path.substring(0, dot);
		// Setting null under a missing parent here still creates the empty parent sections, where
		// Bukkit returns without creating them.
		if(!(values.get(key) instanceof ConfigurationSection)){
			values.put(key, new ConfigurationSection());
		}
		((ConfigurationSection)values.get(key)).set(path.substring(dot + 1), value);
	}

	public boolean contains(String path){
		return get(path) != null;
	}

	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number)value).intValue() : 0;
	}

	public double getDouble(String path){
		Object value = get(path);
		return value instanceof Number ? ((Number)value).doubleValue() : 0;
	}

	public ItemStack getItemStack(String path){
		Object value = get(path);
		return value instanceof ItemStack ? (ItemStack)value : null;
	}

	public boolean isConfigurationSection(String path){
		return get(path) instanceof ConfigurationSection;
	}

	public ConfigurationSection getConfigurationSection(String path){
		return isConfigurationSection(path) ? (ConfigurationSection)get(path) : null;
	}

	public ConfigurationSection createSection(String path){
		ConfigurationSection section = new ConfigurationSection();
		set(path, section);
		return section;
	}

	public Set<String> getKeys(boolean deep){
		Set<String> keys = new LinkedHashSet<String>();
		for(Map.Entry<String, Object> entry : values.entrySet()){
			keys.add(entry.getKey());
			if(deep && entry.getValue() instanceof ConfigurationSection){
				for(String key : ((ConfigurationSection)entry.getValue()).getKeys(true)){
					keys.add(entry.getKey() + "." + key);
				}
			}
		}
		return keys;
	}

	public void load(Map<?, ?> map){
		for(Map.Entry<?, ?> entry : map.entrySet()){
			if(entry.getValue() instanceof Map){
				createSection(entry.getKey().toString()).load((Map<?, ?>)entry.getValue());
			}else{
				values.put(entry.getKey().toString(), entry.getValue());
			}
		}
	}

	public Map<String, Object> toMap(){
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for(Map.Entry<String, Object> entry : values.entrySet()){
			map.put(entry.getKey(), entry.getValue() instanceof ConfigurationSection ? ((ConfigurationSection)entry.getValue()).toMap() : entry.getValue());
		}
		return map;
	}
}
