/*
 * Queues console commands in a shared MySQL `Sync` table so that other servers, or this one, can
 * run them. On enable it writes the default config if none exists and picks this server's name by
 * matching its port against the Servers entries. It then creates the table and starts an async
 * SyncTask that runs and deletes the rows addressed to that name. The /sync command inserts one
 * row per target: every configured server for "all", the fixed name 'Bungee' for "bungee", or the
 * first argument as typed otherwise.
 */
package me.solsato.bukkit.sqlcommandsync;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

import unnamed.MySQL;
import unnamed.ChatLine;

public class CommandSync extends JavaPlugin{

	public String serverName;
	
	String host = this.getConfig().getString("MySQL.Host");
	int port = this.getConfig().getInt("MySQL.Port");
	String database = this.getConfig().getString("MySQL.Database");
	String userName = this.getConfig().getString("MySQL.UserName");
	String password = this.getConfig().getString("MySQL.Password");
	/**
	 * Each handler below opens a fresh connection from this helper through connect() and closes it
	 * with try-with-resources.
	 */
	public MySQL mysql = new MySQL(host, port, database, userName, password);
	public Connection connection = null;
	/**
	 * Keeps the last key whose Port equals the running server's port, so serverName stays null if
	 * nothing matches. Example: with Servers.Lobby.Port set to 25566 and the server listening on
	 * 25566, serverName becomes Lobby.
	 */
	public void setServerName(){
		Set<String> keys = getConfig().getConfigurationSection("Servers").getKeys(true);
	
		for(String key : keys)
		{
			int port = getConfig().getInt("Servers." + key + ".Port");
			if (Bukkit.getServer().getPort()==port){
				serverName = key;
			}
		}
	}
	public void onEnable(){
		File file = new File(this.getDataFolder(), "config.yml");
		if (!file.exists()){
			this.saveDefaultConfig();
		}
		// This must run before the timer starts, because SyncTask selects rows by serverName.
		setServerName();

		// If the table cannot be created, the error is only printed and the polling task is still
		// scheduled.
		try (Connection connection = mysql.connect())
		{
			Statement Table = connection.createStatement();
			Table.execute("CREATE TABLE IF NOT EXISTS `Sync` ("
				+"`id` int(11) NOT NULL AUTO_INCREMENT PRIMARY KEY, "
				+"`server` varchar(36), "
				+"`command` text)");
		}
		catch (ClassNotFoundException | SQLException e) 
		{
			e.printStackTrace();
		}
		
	// The delay and the period are both 20 ticks, about one second. The task runs off the main
	// thread, and SyncTask hands each dispatch back to the main thread itself.
	this.getServer().getScheduler().runTaskTimerAsynchronously(this, new SyncTask(this), 20L, 20L);

	}
	public void onDisable(){
		
	}
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args){
		if (cmd.getName().equalsIgnoreCase("sync")){
			if (sender.hasPermission("CommandSync.Admin")){
				if (args.length == 0){
					//show list of servers
					new ChatLine("").then("§2==================").then("§8[§6SQL§4C§7ommand§4S§7ync§8]§2").hover("§2Plugin made by §6S§3ample§6A§3uthor \n§2Version 2.1").then("§2====================").send(sender);
					new ChatLine("").then("§2|| ").then("§6/sync §3all §5<command>").hover("§8Click to set command").suggest("/sync all").send(sender);
					sender.sendMessage("§2||   -Runs the set command on all servers excluding bungee");
		        	new ChatLine("").then("§2||").then(" §6/sync §3bungee §5<command>").hover("§8Click to set command").suggest("/sync bungee").send(sender);
		            sender.sendMessage("§2||   -Runs the set command on the Bungee server");
		        	// getKeys(false) lists only top-level server names, unlike the deep listing in
		        	// setServerName.
		        	Set<String> keys = getConfig().getConfigurationSection("Servers").getKeys(false); 
					for(String key : keys)
					{
						new ChatLine("").then("§2||").then(" §6/sync §3" + key + " §5<command>").hover("§8Click to set command").suggest("/sync " + key).send(sender);
						sender.sendMessage("§2||    -Runs the set command on the " + key + " server");
					}
					sender.sendMessage("§2=====================================================");
					return true;
				}
				else {
					if(args[0].equalsIgnoreCase("all")){
						try (Connection connection = mysql.connect()) {
							//sync command to all servers
							PreparedStatement batch = connection.prepareStatement("INSERT INTO `Sync`(`server`,`command`) VALUES (?,?)");
							String COMMAND ="";
							// Example: "/sync all say hi there" gives args [all, say, hi, there],
							// which is joined to "say hi there" after the trim. With no words
							// after the target, an empty command is still inserted.
							for (int i=1; i<args.length; i++){
								COMMAND = COMMAND + args[i] + " ";
							}
							COMMAND = COMMAND.trim();
							Set<String> keys = getConfig().getConfigurationSection("Servers").getKeys(false);
							// One row is inserted per configured server by reusing the prepared
							// statement with new parameters. This server's own name is included,
							// so it runs the command too.
							for (String key : keys){
								batch.setString(1, key);
								batch.setString(2, COMMAND);
								batch.execute();
							}
							return true;
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					}
					else if(args[0].equalsIgnoreCase("bungee")){
						//sync command to bungee
						try (Connection connection = mysql.connect()) {
							// The server column is fixed to 'Bungee', the name the proxy plugin
							// polls for.
							PreparedStatement batch = connection.prepareStatement("INSERT INTO `Sync`(`server`,`command`) VALUES ('Bungee',?)");
							String COMMAND ="";
							for (int i=1; i<args.length; i++){
								COMMAND = COMMAND + args[i] + " ";
							}
							COMMAND = COMMAND.trim();
							batch.setString(1, COMMAND);
							batch.execute();
							return true;
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
						
					}
					else{
						//sync command to specified server
						try (Connection connection = mysql.connect()) {
							PreparedStatement batch = connection.prepareStatement("INSERT INTO `Sync`(`server`,`command`) VALUES (?,?)");
							String COMMAND ="";
							for (int i=1; i<args.length; i++){
								COMMAND = COMMAND + args[i] + " ";
							}
							COMMAND = COMMAND.trim();
							// The target is stored exactly as typed and is not checked against the
							// config. Only a server whose name equals it will ever pick the row
							// up.
							batch.setString(1, args[0]);
							batch.setString(2, COMMAND);
							batch.execute();
							return true;
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						}
					
						
					}
				}
			}
			else {
				sender.sendMessage("§4You don't have permission. If you feel this is in error contact an Administrator.");
			}
		}
		// Also reached after a printed SQL failure or a permission refusal, so Bukkit never shows
		// its usage message.
		return true;
	}
}
