/*
 * Drives the plugin end to end: start() builds a console over a fresh temporary folder, loads the
 * plugin named by plugin.yml on the test class path, and feeds it script lines that join players,
 * grant permissions and money, run /hm commands, place and click signs, deal damage and let time
 * pass. run() clears the shared output buffer first, so each call returns only what its own lines
 * printed, and most assertions compare that text exactly. Stored state is read back from the
 * plugin's live configuration, keyed by Steve's UUID and then by slot number. Calling start()
 * again builds a new console over the same folder, which lets a test check what survives a
 * restart.
 */
package talbedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.entity.Horse;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.Console;

public class TalbeDexTest {
	/**
	 * Key of Steve's section in the config; slot() reads his horse slots beneath it.
	 */
	static final String STEVE = "5627dd98-e6be-3c21-b8a8-e92344183641";
	/**
	 * Ends with Steve owning a Fast horse in slot 1: he is given 150, pays the sign's price of 100
	 * and keeps 50.
	 */
	static final String[] BUY = {"join Steve", "perm Steve hm.create", "perm Steve hm.makesign", "Steve /hm create Fast --color BLACK --style WHITE_DOTS --health 20 --age 5", "sign Steve [BuyHorse]|Fast|100|", "money Steve 150", "click Steve"};

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	Console console;
	JavaPlugin plugin;

	String start(boolean vault, String... lines) throws Exception {
		console = new Console(folder.getRoot(), vault, new PrintStream(bytes, true, "UTF-8"));
		plugin = console.getPluginManager().load(getClass().getClassLoader());
		return run(lines);
	}

	String run(String... lines) throws Exception {
		bytes.reset();
		for(String line : lines){
			console.run(line);
		}
		return bytes.toString("UTF-8");
	}

	File config(){
		return new File(folder.getRoot(), "plugins/TalbeDex/config.yml");
	}

	/**
	 * Reads a stored value as text: slot(1, "health") reads STEVE + ".1.health", and a stored
	 * double 20 comes back as "20.0".
	 */
	String slot(int slot, String key){
		return plugin.getConfig().getString(STEVE + "." + slot + "." + key);
	}

	@Test
	public void enablesWithVaultAndIsDisabledWithout() throws Exception {
		start(true);
		assertTrue(plugin.isEnabled());
		assertEquals(1, console.getPluginManager().listeners.size());
		assertEquals(1, console.getScheduler().tasks.size());
		final List<String> logged = new ArrayList<String>();
		// Attached before the second start because the disable message is logged while the plugin
		// loads; the last message the Server logger saw is checked.
		Logger logger = Logger.getLogger("Server");
		logger.addHandler(new Handler(){
			public void publish(LogRecord record){
				logged.add(record.getMessage());
			}

			public void flush(){
			}

			public void close(){
			}
		});
		start(false);
		assertFalse(plugin.isEnabled());
		assertTrue(console.getPluginManager().listeners.isEmpty());
		assertTrue(console.getScheduler().tasks.isEmpty());
		assertEquals("[TalbeDex] - Disabled due to no Vault dependency found!", logged.get(logged.size() - 1));
		// Commands of a disabled plugin are not dispatched, so the console reports /hm as unknown.
		assertEquals("Unknown command: /hm\n", run("join Steve", "Steve /hm help"));
	}

	@Test
	public void helpPrintsTheCommands() throws Exception {
		String help = start(true, "join Steve", "Steve /hm", "Steve /hm help");
		// n occurrences split the text into n + 1 pieces, so 2 means both the bare /hm and /hm
		// help printed the header.
		assertEquals(2, help.split("Horsey Helper").length - 1);
		assertTrue(help.contains("[Steve] /hm setowner gives your horse to someone else!"));
	}

	@Test
	public void createStoresATypeOrPrintsTheUsage() throws Exception {
		assertEquals("", start(true, "join Steve", "Steve /hm create Fast --color BLACK --style NONE --health 20 --age 5"));
		assertFalse(plugin.getConfig().contains("Fast"));
		assertTrue(run("perm Steve hm.create", "Steve /hm create Fast --color PURPLE --style NONE --health 20 --age 5").startsWith("[Steve] /hm create [name] --color [WHITE,"));
		run("Steve /hm create Fast --color BLACK --style NONE --health 20 --age 5");
		// The health argument 20 is saved as the double maxhealth 20.0.
		assertTrue(new String(Files.readAllBytes(config().toPath()), "UTF-8").contains("Fast:\n  color: BLACK\n  style: NONE\n  maxhealth: 20.0\n  age: 5\n"));
	}

	@Test
	public void shopSignsNeedPermissionAKnownTypeAndAPrice() throws Exception {
		start(true, "join Steve", "perm Steve hm.create", "Steve /hm create Fast --color BLACK --style NONE --health 20 --age 5");
		assertEquals("The sign broke\n", run("sign Steve [BuyHorse]|Fast|100|"));
		run("perm Steve hm.makesign");
		// An unknown type and a price that is not a number each break the sign.
		assertEquals("The sign broke\nThe sign broke\n", run("sign Steve [BuyHorse]|Slow|100|", "sign Steve [BuyHorse]|Fast|lots|"));
		// §1 is DARK_BLUE's code, so an accepted sign gets its first line recoloured.
		assertEquals("Sign: §1[BuyHorse]|Fast|100|\n", run("sign Steve [BuyHorse]|Fast|100|"));
	}

	@Test
	public void buyingAddsASlotWithinMoneyAndGroupLimits() throws Exception {
		// Written before start so the plugin loads a limit of one horse for the vip group.
		Files.createDirectories(config().getParentFile().toPath());
		Files.write(config().toPath(), "vip: 1\n".getBytes("UTF-8"));
		assertTrue(start(true, BUY).contains("[Steve] Successfully bought a horse for 100 money"));
		assertEquals("Steve has 50.0\n", run("money Steve"));
		assertEquals("Fast", slot(1, "type"));
		assertEquals("20.0", slot(1, "health"));
		assertEquals("[Steve] You dont have enough money to get that horse!\n", run("click Steve"));
		// With 200 he could pay, but a vip member already holding one horse is at the limit, so
		// the balance stays 200.0.
		assertEquals("Steve has 200.0\n[Steve] You have the max amount of horses!\nSteve has 200.0\n", run("money Steve 200", "group Steve vip", "click Steve", "money Steve"));
	}

	@Test
	public void listShowsTheSlotsWithTheirNames() throws Exception {
		assertEquals("[Steve] You dont have any horses!\n", start(true, "join Steve", "Steve /hm list"));
		run(BUY);
		assertTrue(run("Steve /hm select 1", "Steve /hm name Star Dust", "Steve /hm list").endsWith("[Steve] Horses\n[Steve] 1. Name: Star Dust \n"));
	}

	@Test
	public void selectTakesOnlyAnOwnedSlot() throws Exception {
		start(true, BUY);
		assertEquals("[Steve] Horsey selected!!!\n", run("Steve /hm select 1"));
		String refused = "[Steve] You dont have that horse!\n";
		assertEquals(refused + refused + refused, run("Steve /hm select 0", "Steve /hm select 2", "Steve /hm select -1"));
	}

	@Test
	public void summonSpawnsTheSelectedHorse() throws Exception {
		assertEquals("[Steve] Choose a horse to summon with /hm select\n", start(true, BUY[0], "Steve /hm summon"));
		run(BUY);
		run("Steve /hm select 1", "Steve /hm summon", "gear Steve SADDLE", "gear Steve IRON_BARDING", "Steve /hm name Star", "Steve /hm return");
		// hm.anticooldown skips the 30-second wait, and the horse comes back with the saddle,
		// armor and name set before the return.
		run("perm Steve hm.anticooldown", "Steve /hm summon");
		assertEquals("Steve's horse Star : health 20.0/20.0, saddle SADDLE, armor IRON_BARDING, at 0.0 64.0 0.0, adult, BLACK, WHITE_DOTS\n", run("horses"));
		// Age 0 gives a baby and the price 0 is within his remaining 50, so the foal becomes slot
		// 2.
		run("perm Steve hm.create", "Steve /hm create Foal --color GRAY --style NONE --health 10 --age 0", "sign Steve [BuyHorse]|Foal|0|", "click Steve", "Steve /hm select 2", "Steve /hm summon");
		assertTrue(run("horses").endsWith("health 10.0/10.0, saddle none, armor none, at 0.0 64.0 0.0, baby, GRAY, NONE\n"));
	}

	@Test
	public void summonWaitsOutTheCooldown() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon");
		// The first summon starts a 30-second cooldown; after waiting 25 the message reads 30 - 25
		// = 5.
		assertEquals("[Steve] You must wait for 30 seconds!\n[Steve] You must wait for 5 seconds!\n", run("Steve /hm summon", "wait 25", "Steve /hm summon"));
		assertEquals("[Steve] You cannot summon multiple horses!\n", run("wait 5", "Steve /hm summon"));
		assertTrue(run("perm Steve hm.anticooldown", "Steve /hm summon").endsWith("[Steve] You cannot summon multiple horses!\n"));
	}

	@Test
	public void nameRenamesTheSelectedHorse() throws Exception {
		assertEquals("[Steve] You must first select a horse with /hm select!\n", start(true, BUY[0], "Steve /hm name Star Dust"));
		run(BUY);
		run("Steve /hm select 1", "Steve /hm summon", "Steve /hm name Star Dust");
		// The words are stored each followed by a space, so the entity line reads "Star Dust : ".
		assertEquals("Star Dust ", slot(1, "name"));
		assertTrue(run("horses").startsWith("Steve's horse Star Dust : "));
	}

	@Test
	public void teleportAndReturnMoveTheHorse() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon", "move Steve 10 64 5");
		assertEquals("[Steve] Horsey teleported!\n", run("Steve /hm teleport"));
		assertTrue(run("horses").contains("at 10.0 64.0 5.0"));
		// 3 attack damage takes health from 20 to 17, which return then stores.
		run("ride Steve Steve", "damage Steve ENTITY_ATTACK 3");
		assertEquals("[Steve] Horsey has been sent back to stables!\n", run("Steve /hm return", "horses"));
		assertEquals("17.0", slot(1, "health"));
	}

	@Test
	public void setownerMovesTheSlotToAnotherPlayer() throws Exception {
		start(true, BUY);
		assertEquals("[Steve] Please /hm select a horse to change owner!\n", run("join Alex", "Steve /hm setowner Alex"));
		run("money Steve 100", "click Steve", "Steve /hm select 2", "Steve /hm name Pal", "Steve /hm select 1", "Steve /hm summon", "Steve /hm name Star");
		assertEquals("[Steve] That player does not exist!\n[Steve] You cannot give yourself a horse!\n", run("Steve /hm setowner Bob", "Steve /hm setowner Steve"));
		run("Steve /hm setowner Alex", "ride Steve Steve", "dismount Steve");
		// After giving slot 1 away Steve has no selection and Pal moves down to slot 1; wait 30
		// rules out the cooldown as the cause.
		assertEquals("[Steve] Choose a horse to summon with /hm select\n[Steve] Horses\n[Steve] 1. Name: Pal \n", run("wait 30", "Steve /hm summon", "Steve /hm list"));
		assertEquals("[horseamount, 1]", plugin.getConfig().getConfigurationSection(STEVE).getKeys(false).toString());
		assertEquals("[Alex] Horses\n[Alex] 1. Name: Star \n", run("Alex /hm list"));
		// Set on the live config without a reload, so Alex's one horse is already the vip limit.
		plugin.getConfig().set("vip", 1);
		assertTrue(run("group Alex vip", "Steve /hm select 1", "Steve /hm setowner Alex").endsWith("[Steve] That player has the max amount of horses!\n"));
	}

	@Test
	public void joinSeedsTheVaultAndQuitPutsTheHorseAway() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon", "gear Steve SADDLE", "quit Steve");
		assertEquals("", run("horses"));
		assertEquals(Material.SADDLE, plugin.getConfig().getItemStack(STEVE + ".1.inventory.saddle").type);
		start(true, "join Alex", "join Steve");
		assertEquals(0, plugin.getConfig().getInt("36532b5e-c442-3dbb-a24c-c7e55d0f979a.horseamount"));
		// The selection is not kept across the restart, and the never-named slot lists its name as
		// null.
		assertEquals("[Steve] Choose a horse to summon with /hm select\n[Steve] Horses\n[Steve] 1. Name: null\n", run("Steve /hm summon", "Steve /hm list"));
		run("Steve /hm select 1", "Steve /hm summon");
		assertTrue(run("horses").contains("saddle SADDLE"));
	}

	@Test
	public void ownedHorsesDropNothingAndDieStoredAtZero() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon", "gear Steve SADDLE", "ride Steve Steve");
		// 25 damage exceeds the 20 health; the owned horse dies with an empty drop list, so its
		// saddle is not dropped.
		assertEquals("The horse died, dropping []\n", run("damage Steve PROJECTILE 25"));
		assertEquals("0.0", slot(1, "health"));
		// The 5-second wait after a death is not skipped by hm.anticooldown; after it the horse
		// spawns with 1 health.
		assertTrue(run("perm Steve hm.anticooldown", "Steve /hm summon").endsWith("[Steve] Your horse is dead! Please wait 5 seconds then spawn it!\n"));
		assertEquals("", run("wait 5", "Steve /hm summon"));
		assertTrue(run("horses").contains("health 1.0/20.0"));
	}

	@Test
	public void dismountSavesTheHorse() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon", "gear Steve SADDLE", "gear Steve IRON_BARDING", "ride Steve Steve", "damage Steve ENTITY_ATTACK 0.5", "dismount Steve");
		// A tamed horse owned by Steve but not spawned by the plugin; its exit event must leave
		// slot 1 alone, so the name stays null.
		Horse tamed = console.getWorlds().get(0).spawn(console.getPlayer("Steve").getLocation(), Horse.class);
		tamed.setTamed(true);
		tamed.setOwner(console.getPlayer("Steve"));
		tamed.setCustomName("Wild");
		console.getPluginManager().callEvent(new VehicleExitEvent(tamed));
		assertEquals(null, slot(1, "name"));
		assertEquals(Material.SADDLE, plugin.getConfig().getItemStack(STEVE + ".1.inventory.saddle").type);
		assertEquals(Material.IRON_BARDING, plugin.getConfig().getItemStack(STEVE + ".1.inventory.armor").type);
		// 20 minus the 0.5 attack, saved at dismount with the saddle and armor.
		assertEquals("19.5", slot(1, "health"));
	}

	@Test
	public void onlyTheOwnerRidesAndOnlyFightsHurt() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon");
		assertEquals("Alex may not ride that horse\nSteve rides Steve's horse\n", run("join Alex", "ride Alex Steve", "ride Steve Steve"));
		assertEquals("The damage was cancelled\nThe damage was cancelled\n", run("damage Steve FALL 5", "damage Steve DROWNING 5"));
		run("damage Steve ENTITY_ATTACK 5", "damage Steve PROJECTILE 5");
		// Fall and drowning were cancelled, so only the two hits count: 20 - 5 - 5 = 10.
		assertTrue(run("horses").contains("health 10.0/20.0"));
	}

	@Test
	public void storedHorsesRegainHealthUpToTheirMax() throws Exception {
		start(true, BUY);
		run("Steve /hm select 1", "Steve /hm summon", "damage Steve ENTITY_ATTACK 1.5", "Steve /hm return", "wait 5");
		// Returned at 20 - 1.5 = 18.5; one wait of 5 adds 1.0.
		assertEquals("19.5", slot(1, "health"));
		run("wait 5");
		// Another 1.0 would give 20.5, but health stops at the maximum of 20.
		assertEquals("20.0", slot(1, "health"));
	}
}
