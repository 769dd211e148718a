/*
 * Replaces JEUS's client library here: connects with the JDK's JMX remote client to the MBean
 * server at service:jmx:rmi:///jndi/rmi://<java.naming.provider.url>/<name>.
 */
package jeus.management;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

public class RemoteMBeanServerFactory
{
	public static MBeanServerConnection getMBeanServer(Hashtable env) throws IOException
	{
		return connect(env, "jmxrmi");
	}

	public static MBeanServerConnection getDedicatedMBeanServer(Hashtable env, String serverName, boolean flag) throws IOException
	{
		return connect(env, serverName);
	}

	public static MBeanServerConnection getDedicatedMBeanServer(String serverName, Hashtable env) throws IOException
	{
		return connect(env, serverName);
	}

	private static MBeanServerConnection connect(Hashtable env, String name) throws IOException
	{
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + env.get("java.naming.provider.url") + "/" + name);
		Map<String, Object> connectorEnv = new HashMap<String, Object>();
		Object principal = env.get("java.naming.security.principal");
		Object credentials = env.get("java.naming.security.credentials");
		if ( principal != null || credentials != null )
		{
			connectorEnv.put(JMXConnector.CREDENTIALS, new String[] { (String)principal, (String)credentials });
		}
		return JMXConnectorFactory.connect(url, connectorEnv).getMBeanServerConnection();
	}
}
