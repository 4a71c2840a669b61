/*
 * Integration tests that run the stub proxy as a separate java process, each in its own folder
 * under target. Each folder gets the built jar, a proxy config listing lobby on 25565 and hub on
 * 25570, and an optional plugin config. The child's output goes to the file out, which start polls
 * until the plugin is enabled and the tests read for results. The process is killed after each
 * test, and the database helpers come from GameServerIT.
 */
package me.solsato.bungee.sqlcommandsync;

import static me.solsato.bukkit.sqlcommandsync.GameServerIT.await;
import static me.solsato.bukkit.sqlcommandsync.GameServerIT.rows;
import static me.solsato.bukkit.sqlcommandsync.GameServerIT.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The proxy jobs, on the stand-in proxy run in its own folder, which loads the built jar. */
class ProxyIT {
	Process proxy;
	Path folder;

	void start(String name, String pluginConfig) throws Exception {
		folder = Path.of("target", name);
		Path data = Files.createDirectories(folder.resolve("plugins/CommandSync"));
		Files.copy(Path.of("target/CommandSync.jar"), folder.resolve("plugins/CommandSync.jar"), StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(folder.resolve("config.yml"), "servers:\n  lobby:\n    address: localhost:25565\n  hub:\n    address: localhost:25570\n");
		// Removes a config left by an earlier run, so a null pluginConfig means the plugin starts
		// without one.
		Files.deleteIfExists(data.resolve("config.yml"));
		if (pluginConfig != null) {
			Files.writeString(data.resolve("config.yml"), pluginConfig);
		}
		String target = new File("target").getAbsolutePath();
		// Runs standin.Proxy from the stubs jar plus target/lib with the test folder as working
		// directory, so plugins/ and config.yml resolve there.
		proxy = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", target + "/CommandSync-stubs.jar:" + target + "/lib/*", "standin.Proxy")
			.directory(folder.toFile()).redirectErrorStream(true).redirectOutput(folder.resolve("out").toFile()).start();
		await(() -> output().contains("Enabled plugin CommandSync"));
	}

	String output() throws Exception {
		return Files.readString(folder.resolve("out"));
	}

	@AfterEach
	void stop() throws Exception {
		// waitFor makes sure the killed proxy is gone before the next test starts another.
		proxy.destroyForcibly().waitFor();
	}

	@Test
	void enableCopiesTheConfigWithTheProxysPortsAndCreatesTheTable() throws Exception {
		update("DROP TABLE IF EXISTS Sync");
		start("proxy-new", null);
		String config = Files.readString(folder.resolve("plugins/CommandSync/config.yml"));
		// Port 25570 for hub comes from the proxy config written in start, so the copied config
		// takes the proxy's server ports.
		assertTrue(config.contains("  Database: commandsync\n") && config.contains("  hub:\n    Port: 25570\n"), config);
		assertEquals(List.of(), rows());
	}

	@Test
	void pollRunsAndDeletesTheProxysRowsAndKeepsAnEditedConfig() throws Exception {
		String edited = Files.readString(Path.of("src/main/resources/config.yml")) + "Edited: kept\n";
		update("DROP TABLE IF EXISTS Sync");
		start("proxy-edited", edited);
		update("INSERT INTO Sync (server, command) VALUES ('Bungee', 'alert hello to everyone on the network'), ('survival', 'say kept')");
		// The stub's alert command prints this text, which proves the Bungee row was run.
		await(() -> output().contains("[Alert] hello to everyone on the network") && rows().equals(List.of("survival:say kept")));
		assertTrue(Files.readString(folder.resolve("plugins/CommandSync/config.yml")).contains("Edited: kept"));
	}
}
