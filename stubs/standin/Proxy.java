package standin;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

/**
 * Stand-in for the proxy program. Run in a proxy folder: a ProxyServer made with Mockito hands
 * the plug-ins in plugins/ to the API's real PluginManager, which loads and enables them;
 * scheduled tasks really run, the console prints what it is sent, and the proxy's own alert
 * command prints its message.
 */
public class Proxy {
	public static void main(String[] args) {
		ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
		TaskScheduler scheduler = mock(TaskScheduler.class);
		when(scheduler.schedule(any(), any(), anyLong(), any())).thenAnswer(call -> {
			executor.schedule((Runnable) call.getArgument(1), call.getArgument(2), (TimeUnit) call.getArgument(3));
			return null;
		});
		CommandSender console = mock(CommandSender.class);
		when(console.getName()).thenReturn("CONSOLE");
		when(console.hasPermission(anyString())).thenReturn(true);
		doAnswer(call -> {
			System.out.println((String) call.getArgument(0));
			return null;
		}).when(console).sendMessage(anyString());

		ProxyServer proxy = mock(ProxyServer.class);
		when(proxy.getLogger()).thenReturn(Logger.getLogger("Proxy"));
		when(proxy.getPluginsFolder()).thenReturn(new File("plugins"));
		when(proxy.getScheduler()).thenReturn(scheduler);
		when(proxy.getConsole()).thenReturn(console);
		when(proxy.getConfig()).thenReturn(mock(ProxyConfig.class));
		ProxyServer.setInstance(proxy);
		PluginManager plugins = new PluginManager(proxy);
		when(proxy.getPluginManager()).thenReturn(plugins);
		plugins.registerCommand(null, new Command("alert") {
			public void execute(CommandSender sender, String[] message) {
				System.out.println("[Alert] " + String.join(" ", message));
			}
		});
		plugins.detectPlugins(new File("plugins"));
		plugins.loadPlugins();
		plugins.enablePlugins();
	}
}
