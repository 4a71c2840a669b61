/*
 * Runs the proxy side of the command queue. On enable it copies the bundled config.yml if it is
 * missing, reads the MySQL settings, starts polling, copies backend ports from the proxy's config,
 * and creates the `Sync` table. Each poll runs the rows addressed to "Bungee" as proxy console
 * commands and deletes them. After every poll the next one is scheduled a second later.
 */
package me.solsato.bungee.sqlcommandsync;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

import unnamed.MySQL;

public class CSS extends Plugin implements Listener{

	/**
	 * Only rows whose server column equals this name are processed here.
	 */
	public String serverName = "Bungee";
	public String host;
	public int port;
	public String database;
	public String username;
	public String password;
	MySQL mysql = null;
	Connection connection = null;
	
	/**
	 * If the file cannot be read, mysql stays null.
	 */
	public void loadMySQLSettings(){
		try{
			Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(getDataFolder(), "config.yml"));
			this.host = configuration.getString("MySQL.Host");
			this.port = configuration.getInt("MySQL.Port");
			this.database = configuration.getString("MySQL.Database");
			this.username = configuration.getString("MySQL.UserName");
			this.password = configuration.getString("MySQL.Password");
			mysql = new MySQL(host, port, database, username, password);
		}
		catch( IOException ex ){
			ex.printStackTrace();
		}
	}
	
	//copies each server's port from the proxy's own config.yml into this plugin's config
	public void syncServerPorts() throws IOException{
		// This path is relative to the working directory, unlike the plugin's own file under
		// getDataFolder().
		Configuration bungeeconfig = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File("config.yml"));
		Configuration configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(new File(this.getDataFolder(), "config.yml"));
		
		Collection<String> keys = bungeeconfig.getSection("servers").getKeys();
		for(String key : keys)
		{
			// Example: an address of "localhost:25566" splits into [localhost, 25566], so the port
			// is 25566. An address with no colon has no element at index 1 and throws.
			int port = Integer.parseInt(bungeeconfig.getString("servers." + key + ".address").split(":")[1]);
			configuration.set("Servers." + key + ".Port", port);
		}
		File file = new File(this.getDataFolder(), "config.yml");
		// The whole plugin config is loaded first and saved back, so keys outside Servers are
		// kept.
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, file);
	}
	
	/**
	 * An existing file is never overwritten. The File is returned whether or not the copy
	 * succeeded, and any error is only printed.
	 */
	public static File saveResource(Plugin caller, String res)
	{
		File dFolder = caller.getDataFolder(); //Grabs the plugin folder
		if (!dFolder.exists()) //If that folder doesn't exist
		{
			dFolder.mkdir(); //Create the folder
		}
		File cFile = new File(dFolder, res); //Creates a file in the plugins folder
		try
		{
			if (!cFile.exists())  //If it doesn't exist
			{
				cFile.createNewFile(); //Create the file
				try(InputStream is = caller.getResourceAsStream(res);
					OutputStream os = new FileOutputStream(cFile)) //Create the IO Streams
				{
					ByteStreams.copy(is, os); //Copy the Streams
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return cFile;
	}
	
	public void onEnable(){
		//save config from jar into plugin folder
		saveResource(this, "config.yml");
		//pull mysql info from config
		loadMySQLSettings();
		// Polling starts before the table is created, and the first check comes one second later.
		run();
		getProxy().getPluginManager().registerListener(this, this);
		
		
		try 
		{
			syncServerPorts();
			connection = mysql.connect();
			Statement Table = connection.createStatement();
			Table.execute("CREATE TABLE IF NOT EXISTS `Sync` ("
					+"`ID` int(32) NOT NULL AUTO_INCREMENT, "
					+"`server` varchar(36), "
					+"`command` text, "
					+"PRIMARY KEY (`ID`))");
			connection.close();
		}
		catch (ClassNotFoundException | SQLException e) 
		{
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This is a one-shot schedule. SyncTask calls this again in its finally block, so at most one
	 * check is pending at a time.
	 */
	public void run(){
		//schedules the next database check one second from now; the task reschedules itself
		this.getProxy().getScheduler().schedule(this, new SyncTask(this), 1, TimeUnit.SECONDS);
	}
	
	public void onDisable(){
		
	}
	
	public void processCommands(){
		try (Connection connection = mysql.connect())
		{
			Statement statement = connection.createStatement();
			Statement de = connection.createStatement();
			ResultSet result = 
				statement.executeQuery("SELECT * FROM `Sync` WHERE server ='" + serverName + "';");

			
			// Each row is dispatched on the scheduler thread and then deleted by its ID. A command
			// therefore runs before its row is removed.
			while (result.next()) 
			{
				String COMMAND = result.getString("command");
				String ID = result.getString("ID");
				getProxy().getPluginManager().dispatchCommand(getProxy().getConsole(), COMMAND);
				//delete old entry
				de.execute("DELETE FROM `Sync` WHERE ID = '" + ID + "';");
			}
		}
		catch (SQLException | ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
	}
}
