package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The settings of the shared database; each call of connect() opens a new connection.
 */
public class MySQL{

	private final String url;
	private final String user;
	private final String password;

	public MySQL(String host, int port, String database, String user, String password){
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	public Connection connect() throws ClassNotFoundException, SQLException{
		// The driver comes from the server that runs the plugin.
		Class.forName("com.mysql.cj.jdbc.Driver");
		return DriverManager.getConnection(url, user, password);
	}
}
