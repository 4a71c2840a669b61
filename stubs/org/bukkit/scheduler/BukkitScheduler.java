package org.bukkit.scheduler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for Bukkit's scheduler: timers run off the caller's thread, sync calls on the server thread; a tick is 50 ms. */
public class BukkitScheduler {
	private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);
	private final ExecutorService main = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));

	public void runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		executor.scheduleAtFixedRate(task, delay * 50, period * 50, TimeUnit.MILLISECONDS);
	}

	public <T> Future<T> callSyncMethod(JavaPlugin plugin, Callable<T> task) {
		return main.submit(task);
	}
}
