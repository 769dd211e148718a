/*
 * Checks the JEUS 6 and JEUS 7 monitors against one JeusServer holding two pools, which they reach
 * through the jmx.* system properties. Before each test those properties are reset to the server's
 * port and credentials with no server name, so a test that changes them cannot leak into the next
 * one. The shared assertions cover the listed keys, derived counts, -1 for unsupported counts and
 * 0 for an unknown pool. Other tests cover connecting by server name and refused credentials.
 */
package aries.runtime.jmx.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.JeusServer;

public class DataSourceJeusTest
{
	@BeforeClass
	public static void startServer() throws Exception
	{
		JeusServer server = new JeusServer("server1", 19736, "administrator", "jeusadmin");
		server.addPool("jdbc/orders", 10, 3, 30);
		server.addPool("jdbc/users", 5, 5, 20);
		server.start();
	}

	@Before
	public void settings()
	{
		System.setProperty("jmx.port", "19736");
		System.setProperty("jmx.user", "administrator");
		System.setProperty("jmx.password", "jeusadmin");
		System.clearProperty("jmx.jeus.servername");
	}

	private static List<String> keys(AbstractDataSourceMonitor monitor)
	{
		List<String> keys = new ArrayList<String>();
		for (JMXDataSource dataSource : monitor.getDataSourceList())
		{
			keys.add(dataSource.getKey());
		}
		return keys;
	}

	private static void assertMonitorsPools(AbstractDataSourceMonitor monitor)
	{
		assertTrue(monitor.init());
		List<String> keys = keys(monitor);
		assertEquals(2, keys.size());
		assertTrue(keys.contains("jdbc/orders") && keys.contains("jdbc/users"));

		assertEquals(30, monitor.getMaxCount("jdbc/orders"));
		assertEquals(3, monitor.getIdleCount("jdbc/orders"));
		// Active is pool size minus free. jdbc/orders was added with pool size 10 and 3 free,
		// giving 10 - 3 = 7. jdbc/users has 5 of 5 free, giving 0.
		assertEquals(7, monitor.getActiveCount("jdbc/orders"));
		assertEquals(20, monitor.getMaxCount("jdbc/users"));
		assertEquals(5, monitor.getIdleCount("jdbc/users"));
		assertEquals(0, monitor.getActiveCount("jdbc/users"));

		assertEquals(-1, monitor.getAvailable("jdbc/orders"));
		assertEquals(-1, monitor.getAllocated("jdbc/orders"));
		assertEquals(0, monitor.getMaxCount("jdbc/missing"));
		assertEquals(0, monitor.getIdleCount("jdbc/missing"));
		assertEquals(0, monitor.getActiveCount("jdbc/missing"));
	}

	@Test
	public void jeus6MonitorsEachPool()
	{
		assertMonitorsPools(new DataSourceJeus6());
	}

	@Test
	public void jeus7MonitorsEachPool()
	{
		// Built with the string-taking constructor, while monitors() uses the no-argument one, so
		// both constructors get run.
		assertMonitorsPools(new DataSourceJeus7("jeus7"));
	}

	@Test
	public void serverNameConnectsToItsDedicatedServer()
	{
		System.setProperty("jmx.jeus.servername", "server1");
		for (AbstractDataSourceMonitor monitor : monitors())
		{
			assertTrue(monitor.init());
			assertEquals(2, keys(monitor).size());
		}
		// The server binds connectors only as jmxrmi and server1, so server2 has nothing to reach
		// and init() must return false.
		System.setProperty("jmx.jeus.servername", "server2");
		for (AbstractDataSourceMonitor monitor : monitors())
		{
			assertFalse(monitor.init());
		}
	}

	@Test
	public void refusedCredentialsLeaveMonitorUnprepared()
	{
		System.setProperty("jmx.password", "wrong");
		for (AbstractDataSourceMonitor monitor : monitors())
		{
			assertFalse(monitor.init());
			assertTrue(monitor.getDataSourceList().isEmpty());
		}
	}

	private static AbstractDataSourceMonitor[] monitors()
	{
		return new AbstractDataSourceMonitor[] { new DataSourceJeus6(), new DataSourceJeus7() };
	}
}
