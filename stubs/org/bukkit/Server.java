/*
 * Unlike Bukkit, which answers an unknown command with an error message to the sender, this stub
 * only prints the sender's name, "ran:" and the line, then returns true. Its dispatchCommand
 * throws on any thread other than the one named Server thread.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for the game server, run in its folder with its port: it enables the jars in plugins/,
 * then runs console commands from standard input on its server thread; a command of no plug-in
 * (say) is only printed.
 */
public class Server {
	private final int port;
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final Map<String, JavaPlugin> commands = new HashMap<>();
	private final CommandSender console = new CommandSender() {
		public String getName() {
			return "CONSOLE";
		}

		public void sendMessage(String message) {
			System.out.println(message);
		}

		public boolean hasPermission(String permission) {
			return true;
		}
	};

	public Server(int port) {
		this.port = port;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(Integer.parseInt(args[0]));
		server.loadPlugins(new File("plugins"));
		new BufferedReader(new InputStreamReader(System.in)).lines().filter(line -> !line.isBlank())
			.forEach(line -> server.scheduler.callSyncMethod(null, () -> server.dispatchCommand(server.console, line.trim())));
	}

	public void loadPlugins(File folder) throws Exception {
		for (File jar : folder.listFiles((dir, name) -> name.endsWith(".jar"))) {
			URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
			Map<String, Object> description;
			try (InputStream in = loader.findResource("plugin.yml").openStream()) {
				description = new Yaml().load(in);
			}
			JavaPlugin.creating = new File(folder, (String) description.get("name"));
			JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
			for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
				commands.put(command.toString(), plugin);
			}
			plugin.onEnable();
		}
	}

	public boolean dispatchCommand(CommandSender sender, String line) {
		if (!Thread.currentThread().getName().equals("Server thread")) {
			throw new IllegalStateException("Asynchronous command dispatch");
		}
		String[] words = line.split(" ");
		String name = words[0].toLowerCase();
		JavaPlugin plugin = commands.get(name);
		if (plugin == null) {
			System.out.println(sender.getName() + " ran: " + line);
			return true;
		}
		return plugin.onCommand(sender, new Command(name), words[0], Arrays.copyOfRange(words, 1, words.length));
	}

	public int getPort() {
		return port;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public CommandSender getConsoleSender() {
		return console;
	}
}
