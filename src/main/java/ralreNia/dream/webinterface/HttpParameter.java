/*
 * Immutable connection values handed to every web command and stream; WebCommand builds its URL
 * from host and webPort.
 */
package ralreNia.dream.webinterface;

/**
 * Where the box is and how to log in: host, web interface port, stream port and the HTTP
 * credentials (empty when authentication is off).
 */
public class HttpParameter {

	private String host = null;
	/**
	 * These initial values are always replaced, because the only constructor assigns every field.
	 */
	private int webPort = 80;
	private int port = 8001;
	private String user = "";
	private String pass = "";

	public HttpParameter(String host, int webPort, int port, String user, String pass) {
		this.host = host;
		this.webPort = webPort;
		this.port = port;
		this.user = user;
		this.pass = pass;
	}

	public String getHost() {
		return host;
	}

	public int getWebPort() {
		return webPort;
	}

	/**
	 * @return the stream port
	 */
	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	public String getPass() {
		return pass;
	}
}
