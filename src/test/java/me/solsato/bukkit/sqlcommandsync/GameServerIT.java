/*
 * Integration tests that start the stub game server in this JVM on port 25565 and load the built
 * plugin jar from target/game/plugins. They check the plugin's commands and polling against a
 * local MySQL database named commandsync. Standard output is captured in a shared buffer before
 * the server starts, so the plugin's console lines and the stub's "ran" lines can be asserted.
 * Each test begins with an empty Sync table and an empty buffer, and the static helpers are reused
 * by the proxy tests.
 */
package me.solsato.bukkit.sqlcommandsync;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The game-server jobs, on a stand-in server on the lobby's port that loads the built jar. */
public class GameServerIT {
	/**
	 * Holds everything printed to System.out once start redirects it; it is reset before each
	 * test.
	 */
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();
	static Server server;

	/**
	 * A player whose sendMessage records into got, and who holds only CommandSync.Admin, and only
	 * when admin is true.
	 */
	record Steve(boolean admin, List<String> got) implements Player {
		public String getName() {
			return "Steve";
		}

		public void sendMessage(String message) {
			got.add(message);
		}

		public boolean hasPermission(String permission) {
			return admin && permission.equals("CommandSync.Admin");
		}
	}

	@BeforeAll
	static void start() throws Exception {
		Path plugins = Path.of("target/game/plugins");
		Files.createDirectories(plugins);
		// Deleting the old config makes the plugin write its default again, which the first test
		// compares with the resource file.
		Files.deleteIfExists(plugins.resolve("CommandSync/config.yml"));
		Files.copy(Path.of("target/CommandSync.jar"), plugins.resolve("CommandSync.jar"), StandardCopyOption.REPLACE_EXISTING);
		// Dropping the table first means it exists afterwards only if enabling the plugin creates
		// it.
		update("DROP TABLE IF EXISTS Sync");
		// This must come before the server starts, so the plugin's output and the stub's "ran"
		// lines land in console.
		System.setOut(new PrintStream(console, true, UTF_8));
		server = new Server(25565);
		server.loadPlugins(plugins.toFile());
	}

	@BeforeEach
	void clear() throws Exception {
		// The table this empties exists only because enabling the plugin in start created it.
		update("DELETE FROM Sync");
		console.reset();
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/commandsync", "commandsync", "commandsync");
	}

	public static void update(String sql) throws Exception {
		try (Connection connection = connect()) {
			connection.createStatement().executeUpdate(sql);
		}
	}

	public static List<String> rows() throws Exception {
		List<String> rows = new ArrayList<>();
		try (Connection connection = connect()) {
			// Rows come in ID order, each as server:command, for example survival:say kept.
			ResultSet result = connection.createStatement().executeQuery("SELECT server, command FROM Sync ORDER BY ID");
			while (result.next()) {
				rows.add(result.getString(1) + ":" + result.getString(2));
			}
		}
		return rows;
	}

	static void run(CommandSender sender, String line) throws Exception {
		// The stub's dispatchCommand throws off the thread named Server thread, so the call is
		// queued there; get() waits for it and rethrows any failure.
		server.getScheduler().callSyncMethod(null, () -> server.dispatchCommand(sender, line)).get();
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times, 100 ms apart (about ten seconds), then checks once more so that a
		// timeout fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	@Test
	void enableWritesTheDefaultConfigAndCreatesTheTable() throws Exception {
		assertEquals(Files.readString(Path.of("src/main/resources/config.yml")), Files.readString(Path.of("target/game/plugins/CommandSync/config.yml")));
		assertEquals(List.of(), rows());
	}

	@Test
	void helpIsPlainOnTheConsoleAndClickableForAPlayer() throws Exception {
		run(server.getConsoleSender(), "sync");
		assertTrue(console.toString(UTF_8).contains("§2|| §6/sync §3survival §5<command>\n§2||    -Runs the set command on the survival server\n"));
		run(new Steve(true, new ArrayList<>()), "sync");
		// A player gets the help through a console tellraw, which the stub prints as CONSOLE ran
		// because tellraw is no plugin's command.
		assertTrue(console.toString(UTF_8).contains("CONSOLE ran: tellraw Steve [{\"text\":\"\"},{\"text\":\"§2||\"},{\"text\":\" §6/sync §3survival §5<command>\",\"hoverEvent\":"));
		assertTrue(console.toString(UTF_8).contains("\"clickEvent\":{\"action\":\"suggest_command\",\"value\":\"/sync survival\"}}"));
	}

	@Test
	void syncAllQueuesForEachServerAndThisServerRunsItsOwn() throws Exception {
		String say = "say hi to every server of the network";
		run(server.getConsoleSender(), "sync all " + say);
		// This waits because the local run and the queued row may appear only after asynchronous
		// work; the expected rows hold survival alone.
		await(() -> console.toString(UTF_8).contains("CONSOLE ran: " + say) && rows().equals(List.of("survival:" + say)));
	}

	@Test
	void syncBungeeQueuesForTheProxy() throws Exception {
		run(server.getConsoleSender(), "sync bungee alert hi there");
		assertEquals(List.of("Bungee:alert hi there"), rows());
	}

	@Test
	void syncServerQueuesForThatServerAsTyped() throws Exception {
		// The server name keeps its typed case, Creative, in the row.
		run(server.getConsoleSender(), "sync Creative say hi");
		assertEquals(List.of("Creative:say hi"), rows());
	}

	@Test
	void senderWithoutPermissionIsRefused() throws Exception {
		Steve steve = new Steve(false, new ArrayList<>());
		run(steve, "sync all say hi");
		assertEquals(List.of("§4You don't have permission. If you feel this is in error contact an Administrator."), steve.got());
		assertEquals(List.of(), rows());
	}

	@Test
	void pollRunsAndDeletesOnlyThisServersRows() throws Exception {
		// Only the lobby row is for this server, so polling must run it and leave the survival row
		// in place.
		update("INSERT INTO Sync (server, command) VALUES ('lobby', 'say polled'), ('survival', 'say kept')");
		await(() -> console.toString(UTF_8).contains("CONSOLE ran: say polled") && rows().equals(List.of("survival:say kept")));
	}
}
