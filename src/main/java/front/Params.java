/*
 * Holds connection settings read once from system properties when the class loads, falling back to
 * defaults. It builds this server's base URL from them. The host, port and context root can be
 * replaced at run time through the setters.
 */
package front;

/** Keys and values for configuration parameters */
public class Params {

	public static final String hostParamName = "host";
	public static final String portParamName = "port";
	public static final String contextRootParamName = "contextRoot";
	public static final String timeoutName = "timeout";
	
	private static String host = System.getProperty(hostParamName, "http://localhost");
	/**
	 * Integer.getInteger falls back to the default when the property is absent or not a valid
	 * integer.
	 */
	private static int port = Integer.getInteger(portParamName, 8080);
	private static String contextRoot = System.getProperty(contextRootParamName, "dino");
	private static String directoryContextRoot = System.getProperty("directoryContextRoot", "dino-dir");
	private static int connectTimeout = Integer.getInteger(timeoutName, 5000);
	
	public static final String xmlContentType = "text/xml;charset=utf-8";
	public static final String encoding = "UTF-8";

	public static String getContextRoot() {
		return contextRoot;
		
	}

	public static void setContextRoot(String contextRoot) {
		Params.contextRoot = contextRoot;
	}

	public static String getDirectoryContextRoot() {
		return directoryContextRoot;
	}
	
	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		Params.host = host;
	}

	public static int getPort() {
		return port;
	}

	public static void setPort(int port) {
		Params.port = port;
	}

	public static String getUrl() {
		return host + ":" + port + "/" + contextRoot;
	}

	public static int getConnectTimeout() {
		return connectTimeout;
	}
}
