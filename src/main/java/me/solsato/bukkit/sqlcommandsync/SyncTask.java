package me.solsato.bukkit.sqlcommandsync;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;

import org.bukkit.Bukkit;

/**
 * Runs on an async timer. It has the main thread dispatch this server's queued commands from the
 * console and removes each row.
 */
class SyncTask implements Runnable{

	final CommandSync plugin;
	
	
	SyncTask(CommandSync sync){
			this.plugin = sync;
		}
	
	@Override
	public void run() {
		try (Connection connection = plugin.mysql.connect())
		{
			Statement statement = connection.createStatement();
			Statement de = connection.createStatement();
			ResultSet result = 
				statement.executeQuery("SELECT * FROM `Sync` WHERE server ='" + plugin.serverName + "';");

			
			// A row is deleted only after its command is dispatched. If the loop stops midway, the
			// remaining rows stay queued for the next run.
			while (result.next()) 
			{
				String COMMAND = result.getString("command");
				String ID = result.getString("ID");
				Bukkit.getServer().getScheduler().callSyncMethod(plugin, () -> Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), COMMAND)).get();
				//delete old entry
				de.execute("DELETE FROM `Sync` WHERE ID = '" + ID + "';");
			}
		}
		catch (SQLException | ClassNotFoundException | InterruptedException | ExecutionException e) 
		{
			e.printStackTrace();
		}		
		
	}

	
}
