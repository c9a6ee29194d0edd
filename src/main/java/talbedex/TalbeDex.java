/*
 * Keeps a stable of horses for each player in the plugin config and turns them into live horses
 * through Bukkit. The config mixes three kinds of top-level key: horse types written by /hm create
 * (color, style, maxhealth, age), group horse limits read as ints, and player UUID sections
 * holding horseamount and slots 1 to horseamount, each with type, health, name and inventory. Buy
 * signs and /hm setowner add slots, /hm select picks one, and /hm summon spawns it and records it
 * in currenthorse. saveHorseInfo writes a live horse back into that slot on dismount, death,
 * return, quit or a new summon. Summoned horses are told apart from other horses by
 * getCanPickupItems() being true, and a repeating task raises stored health toward the type's
 * maximum.
 */
package talbedex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.apache.commons.lang.NumberUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Horse.Color;
import org.bukkit.entity.Horse.Style;
import org.bukkit.entity.Horse.Variant;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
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
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Serves as both the plugin and its own event listener; per-player state lives in the maps below
 * and in the config file.
 */
public class TalbeDex extends JavaPlugin implements Listener {	

	/**
	 * Slot number chosen with /hm select; summon, name and setowner act on it, and onPlayerQuit
	 * and removeSelectedSlot clear it.
	 */
	HashMap<Player, Integer> selectedhorse = new HashMap<Player, Integer>();
	/**
	 * Slot of the horse currently summoned, set only by a successful summon. saveHorseInfo writes
	 * to this slot, so a live horse with no entry here saves nothing but the file.
	 */
	HashMap<Player, Integer> currenthorse = new HashMap<Player, Integer>();
	/**
	 * Seconds left before the player may summon again. The entry exists only while a countdown
	 * runs, so containsKey means the player is cooling down.
	 */
	HashMap<Player, Integer> cooldown = new HashMap<Player, Integer>();
	/**
	 * Countdown task for each player, kept so the hm.anticooldown permission can cancel it early.
	 */
	HashMap<Player, BukkitRunnable> cooldownTask = new HashMap<Player, BukkitRunnable>();
	
	//Vault set up
	public static Economy econ = null;
    /**
     * Set by setupEconomy and setupPermissions. perms supplies the group lists that buy signs and
     * setowner check against config limits; econ supplies the balance and withdrawal for buy
     * signs.
     */
    public static Permission perms = null;

    /**
     * Succeeds only when the Vault plugin is loaded and some plugin has registered an Economy
     * service with it; false makes onEnable disable the plugin.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Unlike setupEconomy it does not look for the Vault plugin itself; it returns false when no
     * Permission service is registered.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            perms = permissionProvider.getProvider();
        }
        return (perms != null);
    }
	
	@Override
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this);
		
		//Vault
		if(!setupEconomy()){
			Bukkit.getLogger().log(Level.SEVERE, String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            // Returning here also keeps the health task below from being scheduled.
            return;
		}
		if(!setupPermissions()){
			Bukkit.getLogger().log(Level.SEVERE, String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
            getServer().getPluginManager().disablePlugin(this);
            return;
		}
		
		//Regenerate the stored health of every known player's horses
		BukkitScheduler scheduler = Bukkit.getServer().getScheduler();
        // Runs on the main thread at once and then every 100 ticks, about five seconds at 20 ticks
        // a second. This is why summon tells players with a dead horse to wait five seconds:
        // stored health 0 becomes 1 on the next run.
        scheduler.scheduleSyncRepeatingTask(this, new Runnable() {
            public void run() {
            	// Top-level keys mix player UUIDs, horse types and group limits; only a key equal
            	// to the UUID of a player the server knows is treated as a stable.
            	for(String s : getConfig().getKeys(false)){
            		for(final OfflinePlayer op : getServer().getOfflinePlayers()){
            			if(op.getUniqueId().toString().equals(s)){
		            		for(final String slot : getConfig().getConfigurationSection(s).getKeys(false)){
		            			// horseamount is the slot count, not a slot, so it is skipped.
		            			if(!slot.equalsIgnoreCase("horseamount")){
			            			// The limit comes from the slot's type section. Example: with
			            			// type maxhealth 20, stored health 18.5 becomes 19.5, 19.5
			            			// becomes 20.5 and is clamped to 20, and 20 is left alone.
			            			if(getConfig().getDouble(s + "." + slot + ".health") < getConfig().getDouble(getConfig().getString(s + "." + slot + ".type") + ".maxhealth")){
			            				getConfig().set(s + "." + slot + ".health", getConfig().getDouble(s + "." + slot + ".health") + 1.0);
			            				if(getConfig().getDouble(s + "." + slot + ".health") > getConfig().getDouble(getConfig().getString(s + "." + slot + ".type") + ".maxhealth")){
			        						getConfig().set(s + "." + slot + ".health", getConfig().getDouble(getConfig().getString(s + "." + slot + ".type") + ".maxhealth"));
			        					}
			        					// The file is written once for each slot that changed.
			        					saveConfig();
			            			}
		            			}
		            		}
            			}
            		}
            	}
            }
        }, 0L, 100L);
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(!(sender instanceof Player)){
			sender.sendMessage(ChatColor.RED + "Only players can use /hm!");
			return true;
		}
		final Player p = (Player)sender;
		if(cmd.getName().equalsIgnoreCase("hm")){
			
			// Horse Specific Commands
			if(args.length > 0){
				if(args.length >= 2){
					// Moves the sender's selected slot to the end of the target's stable if the
					// target's groups allow one more horse.
					if(args[0].equalsIgnoreCase("setowner")){
						if(Bukkit.getPlayer(args[1]) != null){
							Player pl = Bukkit.getPlayer(args[1]);
							if(selectedhorse.containsKey(p)){
								if(!pl.equals(p)){
									// Groups are checked in the order Vault returns them. A group
									// with no config key means no limit, and a group whose int
									// limit exceeds the target's horseamount admits the horse; the
									// max message is sent only when the last group also refuses.
									// Example: groups [member, vip] with member: 2, vip: 4 and
									// horseamount 3 skip member silently and transfer under vip
									// into new slot 4.
									for(String group : perms.getPlayerGroups(pl)){
										if(!getConfig().contains(group)){
											// The new slot number is the incremented horseamount,
											// read back in the next lines; the copy must happen
											// before the sender's slot is deleted.
											getConfig().set(pl.getUniqueId().toString() + ".horseamount", getConfig().getInt(pl.getUniqueId().toString() + ".horseamount") + 1);
											getConfig().createSection(pl.getUniqueId().toString() + "." + getConfig().getInt(pl.getUniqueId().toString() + ".horseamount"));
											copySection(getConfig().getConfigurationSection(pl.getUniqueId().toString() + "." + getConfig().getInt(pl.getUniqueId().toString() + ".horseamount")), getConfig().getConfigurationSection(p.getUniqueId().toString() + "." + selectedhorse.get(p)));
											getConfig().set(p.getUniqueId().toString() + "." + selectedhorse.get(p), null);
											// Closes the gap the deleted slot leaves and clears
											// the sender's selection.
											removeSelectedSlot(p);
											saveConfig();
											break;
										}else{
											if(getConfig().getInt(group) > getConfig().getInt(pl.getUniqueId().toString() + ".horseamount")){
												getConfig().set(pl.getUniqueId().toString() + ".horseamount", getConfig().getInt(pl.getUniqueId().toString() + ".horseamount") + 1);
												getConfig().createSection(pl.getUniqueId().toString() + "." + getConfig().getInt(pl.getUniqueId().toString() + ".horseamount"));
												copySection(getConfig().getConfigurationSection(pl.getUniqueId().toString() + "." + getConfig().getInt(pl.getUniqueId().toString() + ".horseamount")), getConfig().getConfigurationSection(p.getUniqueId().toString() + "." + selectedhorse.get(p)));
												getConfig().set(p.getUniqueId().toString() + "." + selectedhorse.get(p), null);
												removeSelectedSlot(p);
												saveConfig();
												break;
											}else{
												List<String> l = Arrays.asList(perms.getPlayerGroups(pl));
												if(l.get(l.size() - 1).equalsIgnoreCase(group)){
													p.sendMessage(ChatColor.RED + "That player has the max amount of horses!");
												}
											}
										}
									}
								}else{
									p.sendMessage(ChatColor.RED + "You cannot give yourself a horse!");
								}
							}else{
								p.sendMessage(ChatColor.RED + "Please /hm select a horse to change owner!");
							}
						}else{
							p.sendMessage(ChatColor.RED + "That player does not exist!");
						}
					}
					// Renames the selected slot in the config, and renames the live horse too when
					// the selected slot is the one currently out.
					if(args[0].equalsIgnoreCase("name")){
						if(selectedhorse.containsKey(p)){
							StringBuilder sb = new StringBuilder();
							// Every argument except the word name itself is joined with a space
							// after it, so /hm name Big Red stores 'Big Red ' with a trailing
							// space.
							for(String s : args){
								if(!s.equalsIgnoreCase("name")){
									sb.append(s);
									sb.append(" ");
								}
							}
							String name = sb.toString();
							getConfig().set(p.getUniqueId().toString() + "." + selectedhorse.get(p)  + ".name", name);
							saveConfig();
							p.sendMessage(ChatColor.DARK_AQUA + "Horseys name changed!");
							for(World w : getServer().getWorlds()){
								for(Entity e : w.getEntities()){
									if(e instanceof Horse){
										Horse h = (Horse)e;
										if(h.getOwner() != null){
											if(h.getOwner().equals(p)){
												if(h.getCanPickupItems()){
													// This test depends only on the player's maps, so it
													// renames the first owned plugin horse found when
													// the selected and current slots match; break leaves
													// only that world's entity loop.
													if(Objects.equals(selectedhorse.get(p), currenthorse.get(p))){
														h.setCustomName(name);
														h.setCustomNameVisible(true);
														break;
													}
												}
											}
										}
									}
								}
							}
						}else{
							p.sendMessage(ChatColor.RED + "You must first select a horse with /hm select!");
						}
					}
				}
				if(args.length == 1){
					// Saves and despawns the first owned plugin horse in each world. currenthorse
					// keeps its slot, so later saves still go to it.
					if(args[0].equalsIgnoreCase("return")){
						if(currenthorse.containsKey(p)){
							for(World w : getServer().getWorlds()){
								for(Entity e : w.getEntities()){
									if(e instanceof Horse){
										Horse h = (Horse)e;
										if(h.getOwner() != null){
											if(h.getOwner().equals(p)){
												if(h.getCanPickupItems()){
													saveHorseInfo(h.getInventory(), p);
													// The trailing space lets the message read 'Horsey
													// has been sent back'; names set with /hm name carry
													// their own trailing space.
													String name = "Horsey ";
													if(h.getCustomName() != null){
														name = h.getCustomName();
													}
													p.sendMessage(ChatColor.RED + name + "has been sent back to stables!");
													h.remove();
													break;
												}
											}
										}
									}
								}
							}
						}
					
					}
					// Unlike return and summon there is no break, so every owned plugin horse is
					// moved to the player and each one sends its own message.
					if(args[0].equalsIgnoreCase("teleport")){
						for(World w : getServer().getWorlds()){
							for(Entity e : w.getEntities()){
								if(e instanceof Horse){
									Horse h = (Horse)e;
									if(h.getOwner() != null){
										if(h.getOwner().equals(p)){
											if(h.getCanPickupItems()){
												h.teleport(p.getLocation());
												p.sendMessage(ChatColor.GOLD + "Horsey teleported!");
											}
										}
									}
								}
							}
						}
					}
					if(args[0].equalsIgnoreCase("help")){
						p.sendMessage(ChatColor.GREEN + "Horsey Helper");
						p.sendMessage(ChatColor.BLUE + "/hm select # " + ChatColor.GOLD + "select a horsey");
						p.sendMessage(ChatColor.BLUE + "/hm summon " + ChatColor.GOLD + "summon your selected horse");
						p.sendMessage(ChatColor.BLUE + "/hm teleport " + ChatColor.GOLD + "teleport your active horse");
						p.sendMessage(ChatColor.BLUE + "/hm name " + ChatColor.GOLD + "name your selected horse");
						p.sendMessage(ChatColor.BLUE + "/hm list " + ChatColor.GOLD + "lists your horse vault");
						p.sendMessage(ChatColor.BLUE + "/hm return " + ChatColor.GOLD + "returns your horse to the stables");
						p.sendMessage(ChatColor.BLUE + "/hm setowner " + ChatColor.GOLD + "gives your horse to someone else!");
					}
					if(args[0].equalsIgnoreCase("summon")){
						// A running cooldown blocks the summon unless the player has
						// hm.anticooldown, which also clears the countdown and cancels its task.
						Boolean run = true;
						if(cooldown.containsKey(p)){
							p.sendMessage(ChatColor.RED + "You must wait for " + cooldown.get(p) + " seconds!");
							run = false;
						}
						if(p.hasPermission("hm.anticooldown")){
							run = true;
							if(cooldown.containsKey(p)){
								cooldown.remove(p);
							}
							if(cooldownTask.containsKey(p)){
								cooldownTask.get(p).cancel();
								cooldownTask.remove(p);
							}
						}
						if(run){
							// A horse already out is saved to the current slot and despawned
							// before the new one spawns; this works because currenthorse is only
							// overwritten further down.
							if(selectedhorse.containsKey(p)){
								for(World w : getServer().getWorlds()){
									for(Entity e : w.getEntities()){
										if(e instanceof Horse){
											Horse h = (Horse)e;
											if(h.getOwner() != null){
												if(h.getOwner().equals(p)){
													if(h.getCanPickupItems()){
														saveHorseInfo(h.getInventory(), p);
														p.sendMessage(ChatColor.RED + "You cannot summon multiple horses!");
														h.remove();
														break;
													}
												}
											}
										}
									}
								}
								// Style, color, max health and age come from the slot's type
								// section; name and health come from the slot itself.
								String hstyle = getConfig().getString(getConfig().getString(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".type") + ".style");
								String hcolor = getConfig().getString(getConfig().getString(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".type") + ".color");
								String name = getConfig().getString(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".name");
								Double hmaxhealth = getConfig().getDouble(getConfig().getString(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".type") + ".maxhealth");
								int hage = getConfig().getInt(getConfig().getString(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".type") + ".age");
								double health = getConfig().getDouble(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".health");
								// Stored health 0 marks a horse that died; the health task raises
								// it to 1 within five seconds.
								if(health == 0){
									p.sendMessage(ChatColor.RED + "Your horse is dead! Please wait 5 seconds then spawn it!");
								}else{
									Horse h = p.getWorld().spawn(p.getLocation(), Horse.class);
									h.setTamed(true);
									h.setVariant(Variant.HORSE);
									// A stored saddle only needs to exist, and a plain saddle is
									// given back; armor is restored from the stored item.
									if(getConfig().contains(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".inventory.saddle") && getConfig().get(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".inventory.saddle") != null){
										h.getInventory().setSaddle(new ItemStack(Material.SADDLE));
									}
									if(getConfig().contains(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".inventory.armor") && getConfig().get(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".inventory.armor") != null){
										h.getInventory().setArmor(getConfig().getItemStack(p.getUniqueId().toString() + "." + selectedhorse.get(p) + ".inventory.armor"));
									}
									h.setStyle(Style.valueOf(hstyle));
									h.setColor(Color.valueOf(hcolor));
									// Max health is set before health so that the stored value,
									// which the health task keeps at or below the type maximum,
									// fits the new range.
									h.setMaxHealth(hmaxhealth);
									h.setHealth(health);
									if(name != null){
										h.setCustomName(name);
										h.setCustomNameVisible(true);
									}
									// Age 0 spawns a baby and any other value an adult, both
									// locked at that age.
									if(hage == 0){
										h.setBaby();
									}else{
										h.setAdult();
									}
									h.setAgeLock(true);		
									h.setOwner(p);									
									// This flag is what every handler and subcommand uses to tell
									// a summoned horse from other horses.
									h.setCanPickupItems(true);
									
									// Only a successful spawn records the current slot and starts
									// the 30 second cooldown.
									currenthorse.put(p, selectedhorse.get(p));
									cooldown.put(p, 30);
									// The task counts down once a second, 20 ticks apart after a
									// 20 tick delay. At 0 it removes both entries and cancels
									// itself, so 30 runs free the player after about 30 seconds.
									cooldownTask.put(p, new BukkitRunnable(){
										@Override
										public void run() {
											cooldown.put(p, cooldown.get(p) - 1);
											if(cooldown.get(p) == 0){
												cooldown.remove(p);
												cooldownTask.remove(p);
												this.cancel();
											}
										}
									});
									cooldownTask.get(p).runTaskTimer(this, 20L, 20L);
								}						
							}else{
								p.sendMessage(ChatColor.RED + "Choose a horse to summon with /hm select");
							}
						}
					}
					if(args[0].equalsIgnoreCase("list")){
						// Slots are listed 1 to horseamount, each with its stored name.
						if(getConfig().getInt(p.getUniqueId().toString() + ".horseamount") == 0){
							p.sendMessage(ChatColor.GREEN + "You dont have any horses!");
						}else{
							p.sendMessage(ChatColor.GREEN + "Horses");
							for(int i = 0; i < getConfig().getInt(p.getUniqueId().toString() + ".horseamount"); i++){
								int x = i + 1;
								p.sendMessage(ChatColor.AQUA + String.valueOf(x) + "." + ChatColor.WHITE + " Name: " + getConfig().get(p.getUniqueId().toString() + "." + x + ".name"));
							}
						}
					}
				}else if(args.length == 2){
					// Records the slot number that summon, name and setowner use.
					if(args[0].equalsIgnoreCase("select") && NumberUtils.isNumber(args[1])){
						// Slots run from 1 to horseamount, so 0 and below, and numbers that are not
						// whole, which read as 0, are refused.
						if(getConfig().getInt(p.getUniqueId().toString() + ".horseamount") >= NumberUtils.stringToInt(args[1]) && NumberUtils.stringToInt(args[1]) > 0){
							selectedhorse.put(p, Integer.valueOf(args[1]));
							p.sendMessage(ChatColor.GOLD + "Horsey selected!!!");
						}else{
							p.sendMessage(ChatColor.RED + "You dont have that horse!");
						}
					}	
				}else if(args.length > 0 && args[0].equalsIgnoreCase("create") && p.hasPermission("hm.create")){
					Boolean wrong = false;
					// The exact form is create <type> --color C --style S --health H --age A, ten
					// arguments in all. Color and style must be whole names from the printed enum
					// lists and are stored as typed; summon later resolves them with valueOf.
					if(args.length != 10){
						wrong = true;
					}else if(!args[2].equalsIgnoreCase("--color")){
						wrong = true;
					}else if(!Arrays.asList(Arrays.toString(Color.values()).split("\\W+")).contains(args[3])){
						wrong = true;
					}else if(!args[4].equalsIgnoreCase("--style")){
						wrong = true;
					}else if(!Arrays.asList(Arrays.toString(Style.values()).split("\\W+")).contains(args[5])){
						wrong = true;
					}else if(!args[6].equalsIgnoreCase("--health")){
						wrong = true;
					}else if(!NumberUtils.isNumber(args[7])){
						wrong = true;
					}else if(!args[8].equalsIgnoreCase("--age")){
						wrong = true;
					}else if(!NumberUtils.isNumber(args[9])){
						wrong = true;
					}
					if(wrong){
						p.sendMessage(ChatColor.LIGHT_PURPLE + "/hm create [name] --color " + Arrays.toString(Color.values()) + " --style " + Arrays.toString(Style.values()) + " --health [#] --age [#]");
					}else{
						// The type name becomes a top-level config key, on the same level as
						// player UUIDs and group limits, and buy signs and slots refer to it by
						// that name.
						getConfig().set(args[1] + ".color", args[3]);
						getConfig().set(args[1] + ".style", args[5]);
						getConfig().set(args[1] + ".maxhealth", Double.valueOf(args[7]));
						getConfig().set(args[1] + ".age", Double.valueOf(args[9]).intValue());
						saveConfig();
					}
				}
			}else{
				p.sendMessage(ChatColor.GREEN + "Horsey Helper");
				p.sendMessage(ChatColor.BLUE + "/hm select # " + ChatColor.GOLD + "select a horsey");
				p.sendMessage(ChatColor.BLUE + "/hm summon " + ChatColor.GOLD + "summon your selected horse");
				p.sendMessage(ChatColor.BLUE + "/hm teleport " + ChatColor.GOLD + "teleport your active horse");
				p.sendMessage(ChatColor.BLUE + "/hm name " + ChatColor.GOLD + "name your selected horse");
				p.sendMessage(ChatColor.BLUE + "/hm list " + ChatColor.GOLD + "lists your horse vault");
				p.sendMessage(ChatColor.BLUE + "/hm return " + ChatColor.GOLD + "returns your horse to the stables");
				p.sendMessage(ChatColor.BLUE + "/hm setowner " + ChatColor.GOLD + "gives your horse to someone else!");
			}
		}
		return true;
	}
	
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e){
		if(!getConfig().contains(e.getPlayer().getUniqueId().toString() + ".horseamount")){
			getConfig().set(e.getPlayer().getUniqueId().toString() + ".horseamount", 0);
			saveConfig();
		}
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e){
		final Player p = e.getPlayer();
		//Remove players horse
		for(World w : getServer().getWorlds()){
			for(Entity entity : w.getEntities()){
				if(entity instanceof Horse){
					Horse horse = (Horse)entity;
					if(horse.getOwner() != null){
						if(horse.getOwner().equals(p)){
							if(horse.getCanPickupItems()){
								saveHorseInfo(horse.getInventory(), p);					
								horse.remove();
								// break leaves only that world's entity loop, so one owned plugin
								// horse per world is saved and removed.
								break;
							}
						}
					}
				}
			}
		}
		
		if(currenthorse.containsKey(e.getPlayer())){
			currenthorse.remove(e.getPlayer());
		}
		if(selectedhorse.containsKey(e.getPlayer())){
			selectedhorse.remove(e.getPlayer());
		}
	}
	
	@EventHandler
	public void entityDeathEvent(EntityDeathEvent e){
		if(e.getEntity() instanceof Horse){
			Horse h = (Horse) e.getEntity();
			if(h.getOwner() != null){
				// Drops of any owned horse are cleared. A plugin horse is saved first, so its slot
				// keeps its saddle and armor and is stored dead at health 0.
				e.getDrops().clear();
				if(h.getCanPickupItems()){
					saveHorseInfo(h.getInventory(), (Player)h.getOwner());
				}
			}
		}
	}
	
	@EventHandler
	public void playerLeaveVehicle(VehicleExitEvent e){
		if(e.getVehicle() instanceof Horse){
			Horse h = (Horse) e.getVehicle();
			if(h.getOwner() != null && h.getCanPickupItems()){
				// Dismounting a plugin horse stores saddle, armor, name and health under the
				// owner's current slot.
				saveHorseInfo(h.getInventory(), (Player)h.getOwner());
			}
		}
	}
	
	@EventHandler
	public void onPlayerInteract(PlayerInteractEvent e){
		if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK) && ((e.getClickedBlock().getType().equals(Material.SIGN_POST)) || e.getClickedBlock().getType().equals(Material.SIGN) || e.getClickedBlock().getType().equals(Material.WALL_SIGN))){
			Sign sign = (Sign) e.getClickedBlock().getState();
			if(sign.getLine(0).equalsIgnoreCase(ChatColor.DARK_BLUE + "[BuyHorse]")){
				// The price is parsed from the sign text on each click; the balance is checked
				// once, before the group loop.
				if(econ.getBalance(e.getPlayer()) >= Double.valueOf(sign.getLine(2))){
					// Group limits work as in setowner: a group with no config key admits the buy,
					// a limit above horseamount admits it, and only a refusal by the last group
					// sends the max message.
					for(String group : perms.getPlayerGroups(e.getPlayer())){
						if(!getConfig().contains(group)){
							// The count goes up first and is read back as the new slot number. A
							// player with 2 horses gets slot 3, with the sign's type and the
							// type's maxhealth as health.
							getConfig().set(e.getPlayer().getUniqueId().toString() + ".horseamount", Integer.valueOf(getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount")) + 1);
							getConfig().set(e.getPlayer().getUniqueId().toString() + "." + getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount") + ".type", sign.getLine(1));
							getConfig().set(e.getPlayer().getUniqueId().toString() + "." + getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount") + ".health", getConfig().get(sign.getLine(1) + ".maxhealth"));
							saveConfig();
							// Money is withdrawn only after the slot is saved.
							econ.withdrawPlayer(e.getPlayer(), Double.valueOf(sign.getLine(2)));
							e.getPlayer().sendMessage(ChatColor.GREEN + "Successfully bought a horse for " + sign.getLine(2) + " money to get that horse!");
							break;
						}else{
							if(getConfig().getInt(group) > getConfig().getInt(e.getPlayer().getUniqueId().toString() + ".horseamount")){
								getConfig().set(e.getPlayer().getUniqueId().toString() + ".horseamount", Integer.valueOf(getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount")) + 1);
								getConfig().set(e.getPlayer().getUniqueId().toString() + "." + getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount") + ".type", sign.getLine(1));
								getConfig().set(e.getPlayer().getUniqueId().toString() + "." + getConfig().getString(e.getPlayer().getUniqueId().toString() + ".horseamount") + ".health", getConfig().get(sign.getLine(1) + ".maxhealth"));
								saveConfig();
								econ.withdrawPlayer(e.getPlayer(), Double.valueOf(sign.getLine(2)));
								e.getPlayer().sendMessage(ChatColor.GREEN + "Successfully bought a horse for " + sign.getLine(2) + " money to get that horse!");
								break;
							}else{
								List<String> l = Arrays.asList(perms.getPlayerGroups(e.getPlayer()));
								if(l.get(l.size() - 1).equalsIgnoreCase(group)){
									e.getPlayer().sendMessage(ChatColor.RED + "You have the max amount of horses!");
								}
							}
						}
					}
				}else{
					e.getPlayer().sendMessage(ChatColor.RED + "You dont have enough money to get that horse!");
				}
			}
		}
	}
	
	@EventHandler
	public void signChangeEvent(SignChangeEvent e){
		if(e.getLine(0).equalsIgnoreCase("[BuyHorse]")){
			if(e.getPlayer().hasPermission("hm.makesign")){
				// Recoloring marks the sign for onPlayerInteract, which compares against the dark
				// blue tag.
				e.setLine(0, ChatColor.DARK_BLUE + "[BuyHorse]");
				if(!getConfig().contains(e.getLine(1))){
					e.setCancelled(true);
					e.getBlock().breakNaturally();
				}
				if(!NumberUtils.isNumber(e.getLine(2))){
					e.setCancelled(true);
					e.getBlock().breakNaturally();
				}
			}else{
				e.setCancelled(true);
				e.getBlock().breakNaturally();
			}
		}
	}
	
	/**
	 * Writes the horse's state into the slot recorded in currenthorse. Name, gear and health are
	 * written only when such a slot exists.
	 */
	public void saveHorseInfo(HorseInventory inv, Player p){
		// The inventory's holder is the horse whose name and health are saved along with the gear.
		Horse h = (Horse) inv.getHolder();
		if(currenthorse.containsKey(p)){
			if(h.getCustomName() != null){
				getConfig().set(p.getUniqueId().toString() + "." + currenthorse.get(p)  + ".name", h.getCustomName());
			}
			// A null saddle or armor removes the key, which summon reads as no gear.
			getConfig().set(p.getUniqueId().toString() + "." + currenthorse.get(p) + ".inventory.saddle", inv.getSaddle());
			getConfig().set(p.getUniqueId().toString() + "." + currenthorse.get(p) + ".inventory.armor", inv.getArmor());
			getConfig().set(p.getUniqueId().toString() + "." + currenthorse.get(p) + ".health",  h.getHealth());
		}
		// The file is written even when nothing was set.
		saveConfig();
	}
	
	/**
	 * Moves the player's slots after the selected one down by one, so they stay numbered from 1 to
	 * horseamount, and drops the selection. A horse out from the given slot no longer saves to any
	 * slot, and one out from a moved slot follows its slot.
	 */
	public void removeSelectedSlot(Player p){
		String id = p.getUniqueId().toString();
		int amount = getConfig().getInt(id + ".horseamount");
		// Example: with horseamount 3 and slot 1 selected, slot 1 is recreated empty and filled
		// from 2, slot 2 from 3, slot 3 is deleted and horseamount becomes 2. createSection
		// replaces the old section first, so keys the next slot lacks, such as a name, do not
		// linger. A selection must be set, since it is unboxed here.
		for(int i = selectedhorse.get(p); i < amount; i++){
			getConfig().createSection(id + "." + i);
			copySection(getConfig().getConfigurationSection(id + "." + i), getConfig().getConfigurationSection(id + "." + (i + 1)));
		}
		getConfig().set(id + "." + amount, null);
		getConfig().set(id + ".horseamount", amount - 1);
		// With current slot 3 and selected slot 1, the current slot becomes 2.
		if(Objects.equals(currenthorse.get(p), selectedhorse.get(p))){
			currenthorse.remove(p);
		}else if(currenthorse.containsKey(p) && currenthorse.get(p) > selectedhorse.get(p)){
			currenthorse.put(p, currenthorse.get(p) - 1);
		}
		selectedhorse.remove(p);
	}
	
	@EventHandler
	public void playerInteractEntity(PlayerInteractEntityEvent e){
		if(e.getRightClicked() instanceof Horse){
			Horse h = (Horse) e.getRightClicked();
			if(h.isTamed()){
				if(h.getCanPickupItems()){
					Player p = (Player)h.getOwner();
					if(!e.getPlayer().equals(p)){
						e.setCancelled(true);
					}
				}
			}
		}
	}
	
	@EventHandler
	public void entityDamageEvent(EntityDamageEvent e){
		if(e.getEntity() instanceof Horse){
			Horse h = (Horse) e.getEntity();
			if(h.getCanPickupItems()){
				if(!e.getCause().equals(DamageCause.PROJECTILE) && !e.getCause().equals(DamageCause.ENTITY_ATTACK)){
					e.setCancelled(true);
				}
			}
		}
	}
	
	/**
	 * Copies every nested key of source into target and leaves target keys that source lacks.
	 * getKeys(true) gives full relative paths such as inventory.armor; section keys become empty
	 * sections and leaf values are set by path. Nothing happens when either section is null, for
	 * instance when the source slot does not exist.
	 */
	public void copySection(ConfigurationSection target, ConfigurationSection source) {
		if (target != null && source != null) {
			for (String section : source.getKeys(true)) {
				if (source.isConfigurationSection(section)) {
					target.createSection(section);
				} else {
					target.set(section, source.get(section));
				}
			}
		}
	}
	
}
