package unnamed;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The connection settings of the shared MySQL database; each call of e() opens a new connection.
 */
public class b{

	private final String url;
	private final String user;
	private final String password;

	public b(String host, int port, String database, String user, String password){
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	public Connection e() throws ClassNotFoundException, SQLException{
		// The driver comes from the server that runs the plugin.
		Class.forName("com.mysql.cj.jdbc.Driver");
		return DriverManager.getConnection(url, user, password);
	}
}
