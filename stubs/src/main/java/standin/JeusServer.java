/*
 * Stand-in for a JEUS server, which can't be had here: it registers a
 * JEUS:j2eeType=JDBCResource MBean whose stats attribute is a JSR-77 JDBCStats of the given pools,
 * and serves it with the JDK's RMI JMX connector on this machine at the given port, bound as
 * jmxrmi and as the server name, refusing credentials other than the given ones.
 */
package standin;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.j2ee.statistics.BoundedRangeStatistic;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCStats;
import javax.management.j2ee.statistics.Stats;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;

import jeus.management.j2ee.JDBCResourceMBean;

public class JeusServer
{
	private final String serverName;
	private final int port;
	private final String[] credentials;
	private final List<JDBCConnectionPoolStats> pools = new CopyOnWriteArrayList<JDBCConnectionPoolStats>();

	public JeusServer(String serverName, int port, String user, String password)
	{
		this.serverName = serverName;
		this.port = port;
		this.credentials = new String[] { user, password };
	}

	public void addPool(String dataSource, long poolSize, long freePoolSize, long maxPoolSize)
	{
		pools.add(statistics(JDBCConnectionPoolStats.class, "getJdbcDataSource", dataSource,
				"getPoolSize", statistics(BoundedRangeStatistic.class, "getCurrent", poolSize, "getUpperBound", maxPoolSize),
				"getFreePoolSize", statistics(BoundedRangeStatistic.class, "getCurrent", freePoolSize)));
	}

	public void start() throws Exception
	{
		MBeanServer mBeanServer = MBeanServerFactory.newMBeanServer();
		JDBCResourceMBean resource = new JDBCResourceMBean()
		{
			public Stats getstats()
			{
				return statistics(JDBCStats.class, "getConnectionPools", pools.toArray(new JDBCConnectionPoolStats[0]));
			}
		};
		mBeanServer.registerMBean(new StandardMBean(resource, JDBCResourceMBean.class),
				new ObjectName("JEUS:j2eeType=JDBCResource,name=DataSources,JMXManager=" + serverName));

		Map<String, Object> env = new HashMap<String, Object>();
		env.put(JMXConnectorServer.AUTHENTICATOR, new JMXAuthenticator()
		{
			public Subject authenticate(Object given)
			{
				if ( !(given instanceof String[]) || !Arrays.equals((String[])given, credentials) )
					throw new SecurityException("Invalid credentials");
				return new Subject();
			}
		});
		LocateRegistry.createRegistry(port);
		for (String name : new String[] { "jmxrmi", serverName })
		{
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/" + name);
			JMXConnectorServerFactory.newJMXConnectorServer(url, env, mBeanServer).start();
		}
	}

	/**
	 * A serializable JSR-77 statistics object of the given type, answering each named getter.
	 */
	private static <T> T statistics(Class<T> type, Object... gettersAndValues)
	{
		Values values = new Values();
		for (int i = 0; i < gettersAndValues.length; i += 2)
		{
			values.put((String)gettersAndValues[i], gettersAndValues[i + 1]);
		}
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, values));
	}

	private static class Values extends HashMap<String, Object> implements InvocationHandler, Serializable
	{
		public Object invoke(Object proxy, Method method, Object[] args)
		{
			// A getter not given to statistics(), such as getName, getUnit or getLowerBound,
			// answers null in this stub. For a getter with a long return type, the proxy then
			// throws NullPointerException. A real JSR-77 statistic gives a value for each getter.
			return get(method.getName());
		}
	}
}
