// Stand-in for the server API's scheduler: runs repeating tasks on the server's ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	public final List<Task> tasks = new ArrayList<Task>();
	long tick;

	public static class Task {
		final Object owner;
		final Runnable runnable;
		long next;
		final long period;

		Task(Object owner, Runnable runnable, long next, long period){
			this.owner = owner;
			this.runnable = runnable;
			this.next = next;
			this.period = period;
		}
	}

	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period){
		tasks.add(new Task(plugin, runnable, tick + delay, period));
		// Bukkit gives a unique task id; here it is the list size, which may recur after a cancel.
		return tasks.size();
	}

	public void cancel(Object owner){
		tasks.removeIf(task -> task.owner == owner || task.runnable == owner);
	}

	public void tick(){
		tick++;
		for(Task task : new ArrayList<Task>(tasks)){
			if(tasks.contains(task) && task.next <= tick){
				task.next = tick + task.period;
				task.runnable.run();
			}
		}
	}
}
