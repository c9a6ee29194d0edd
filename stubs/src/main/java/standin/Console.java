// Stand-in for the game server: loads the plugins and turns typed lines into players' commands and game events.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.HorseInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Console implements Server {
	final PrintStream out;
	final PluginManager pluginManager;
	final ServicesManager servicesManager = new ServicesManager();
	final BukkitScheduler scheduler = new BukkitScheduler();
	final World world = new World();
	final Map<String, Player> online = new HashMap<String, Player>();
	final Map<String, OfflinePlayer> offline = new LinkedHashMap<String, OfflinePlayer>();
	final Map<Player, Horse> riding = new HashMap<Player, Horse>();
	final VaultEconomy economy = new VaultEconomy();
	final VaultPermission permission = new VaultPermission();
	Block sign;

	public Console(File folder, boolean vault, PrintStream out){
		this.out = out;
		pluginManager = new PluginManager(this, folder);
		Bukkit.setServer(this);
		if(vault){
			// Vault here is a bare JavaPlugin that is never enabled, so isEnabled gives false and
			// getDescription null, unlike a loaded Vault plugin.
			pluginManager.plugins.put("Vault", new JavaPlugin());
			servicesManager.register(Economy.class, economy);
			servicesManager.register(Permission.class, permission);
		}
	}

	public static void main(String[] args) throws Exception {
		List<String> options = new ArrayList<String>(Arrays.asList(args));
		boolean vault = !options.remove("--no-vault");
		File folder = new File(options.isEmpty() ? "." : options.get(0));
		Console console = new Console(folder, vault, new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		for(File jar : new File(folder, "plugins").listFiles()){
			if(jar.getName().endsWith(".jar")){
				// Each jar gets its own class loader under the console's, so unlike Bukkit one
				// plugin cannot reach another plugin's classes, and jars load in listFiles order
				// rather than by declared dependencies.
				JavaPlugin plugin = console.pluginManager.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Console.class.getClassLoader()));
				console.out.println(plugin.getDescription().getName() + (plugin.isEnabled() ? " enabled" : " disabled"));
			}
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for(String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()){
			try{
				console.run(line);
			}catch(Exception e){
				console.out.println("Error: " + (e.getCause() != null ? e.getCause() : e));
			}
		}
	}

	public void run(String line) throws Exception {
		String[] w = line.trim().split(" +");
		if(w.length > 1 && w[1].startsWith("/")){
			if(!pluginManager.dispatchCommand(online.get(w[0]), w[1].substring(1), Arrays.copyOfRange(w, 2, w.length))){
				out.println("Unknown command: " + w[1]);
			}
			return;
		}
		Player p = online.get(w.length > 1 ? w[1] : "");
		Horse horse;
		switch(w[0]){
		case "join":
			p = new Player(w[1], new Location(world, 0, 64, 0), out);
			online.put(w[1], p);
			offline.put(w[1], p);
			pluginManager.callEvent(new PlayerJoinEvent(p));
			break;
		case "quit":
			riding.remove(p);
			pluginManager.callEvent(new PlayerQuitEvent(p));
			online.remove(w[1]);
			break;
		case "perm":
			p.permissions.add(w[2]);
			break;
		case "group":
			permission.groups.put(p.getUniqueId(), Arrays.copyOfRange(w, 2, w.length));
			break;
		case "money":
			if(w.length > 2){
				economy.balances.put(p.getUniqueId(), Double.valueOf(w[2]));
			}
			out.println(w[1] + " has " + economy.getBalance(p));
			break;
		case "move":
			p.teleport(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4])));
			break;
		case "sign":
			String[] lines = {"", "", "", ""};
			String[] given = line.trim().split(" +", 3)[2].split("\\|", -1);
			System.arraycopy(given, 0, lines, 0, Math.min(given.length, 4));
			Block block = new Block(Material.SIGN_POST, new Sign(lines));
			SignChangeEvent change = new SignChangeEvent(block, p, lines);
			pluginManager.callEvent(change);
			if(change.isCancelled() || block.broken){
				out.println("The sign broke");
			}else{
				sign = block;
				out.println("Sign: " + String.join("|", lines));
			}
			break;
		case "click":
			pluginManager.callEvent(new PlayerInteractEvent(p, Action.RIGHT_CLICK_BLOCK, sign));
			break;
		case "ride":
			horse = horseOf(w[2]);
			PlayerInteractEntityEvent interact = new PlayerInteractEntityEvent(p, horse);
			pluginManager.callEvent(interact);
			if(interact.isCancelled()){
				out.println(w[1] + " may not ride that horse");
			}else{
				riding.put(p, horse);
				out.println(w[1] + " rides " + w[2] + "'s horse");
			}
			break;
		case "dismount":
			pluginManager.callEvent(new VehicleExitEvent(riding.remove(p)));
			break;
		case "gear":
			horse = horseOf(w[1]);
			Material material = Material.valueOf(w[2]);
			if(material == Material.SADDLE){
				horse.getInventory().setSaddle(new ItemStack(material));
			}else{
				horse.getInventory().setArmor(new ItemStack(material));
			}
			break;
		case "damage":
			horse = horseOf(w[1]);
			EntityDamageEvent damage = new EntityDamageEvent(horse, DamageCause.valueOf(w[2]));
			pluginManager.callEvent(damage);
			if(damage.isCancelled()){
				out.println("The damage was cancelled");
			}else{
				horse.setHealth(Math.max(0, horse.getHealth() - Double.parseDouble(w[3])));
				if(horse.getHealth() == 0){
					if(riding.values().remove(horse)){
						pluginManager.callEvent(new VehicleExitEvent(horse));
					}
					List<ItemStack> drops = new ArrayList<ItemStack>();
					for(ItemStack item : new ItemStack[]{horse.getInventory().getSaddle(), horse.getInventory().getArmor()}){
						if(item != null){
							drops.add(item);
						}
					}
					pluginManager.callEvent(new EntityDeathEvent(horse, drops));
					horse.remove();
					List<Material> left = new ArrayList<Material>();
					for(ItemStack item : drops){
						left.add(item.type);
					}
					out.println("The horse died, dropping " + left);
				}
			}
			break;
		case "wait":
			// Unlike a running server, the ticks pass at once with no real time between them,
			// twenty per second asked: wait 1.5 runs 30 ticks.
			for(int i = 0; i < Double.parseDouble(w[1]) * 20; i++){
				scheduler.tick();
			}
			break;
		case "horses":
			for(Entity entity : world.getEntities()){
				Horse h = (Horse)entity;
				HorseInventory inv = h.getInventory();
				Location at = h.getLocation();
				out.println(((Player)h.getOwner()).getName() + "'s horse " + h.getCustomName() + ": health " + h.getHealth() + "/" + h.getMaxHealth() + ", saddle " + type(inv.getSaddle()) + ", armor " + type(inv.getArmor()) + ", at " + at.x + " " + at.y + " " + at.z + ", " + (h.isAdult() ? "adult" : "baby") + ", " + h.getColor() + ", " + h.getStyle());
			}
			break;
		default:
			out.println("Unknown line: " + line);
		}
	}

	Horse horseOf(String owner){
		for(Entity entity : world.entities){
			if(((Horse)entity).getOwner() == online.get(owner)){
				return (Horse)entity;
			}
		}
		return null;
	}

	static Object type(ItemStack item){
		return item == null ? "none" : item.type;
	}

	public PluginManager getPluginManager(){
		return pluginManager;
	}

	public ServicesManager getServicesManager(){
		return servicesManager;
	}

	public BukkitScheduler getScheduler(){
		return scheduler;
	}

	public OfflinePlayer[] getOfflinePlayers(){
		// Only players who joined since this console started are listed; Bukkit also lists players
		// saved from earlier runs.
		return offline.values().toArray(new OfflinePlayer[0]);
	}

	public List<World> getWorlds(){
		return Collections.singletonList(world);
	}

	/**
	 * Only an exact, case-sensitive name matches here, while Bukkit also falls back to a
	 * case-insensitive name prefix.
	 */
	public Player getPlayer(String name){
		return online.get(name);
	}
}
