/*
 * Checks the JBoss AS 7 monitor against a JBossAs7Server with two data sources. The keys it lists
 * are the full MBean object names. Max and active counts and the AvailableCount attribute come
 * back per data source, the counts this monitor does not support give -1, and an unknown key gives
 * 0. The server starts once per class, and the shared monitor is initialised there, so both tests
 * read the same prepared monitor.
 */
package aries.runtime.jmx.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import aries.runtime.recorder.db.JMXDataSource;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.JBossAs7Server;

public class DataSourceJBoss7Test
{
	private static final String EXAMPLE_DS = "jboss.as:subsystem=datasources,data-source=ExampleDS";
	private static final String ORDER_DS = "jboss.as:subsystem=datasources,data-source=OrderDS";
	private static DataSourceJBoss7 monitor = new DataSourceJBoss7();

	@BeforeClass
	public static void startServer() throws Exception
	{
		JBossAs7Server server = new JBossAs7Server();
		server.addDataSource("ExampleDS", 20, "ActiveCount=3", "AvailableCount=17");
		server.addDataSource("OrderDS", 150, "ActiveCount=42", "AvailableCount=108");
		server.start();
		// If init() cannot reach the server, this fails the setup and with it every test in the
		// class.
		assertTrue(monitor.init());
	}

	@Test
	public void monitorsEachDataSource()
	{
		List<String> keys = new ArrayList<String>();
		for (JMXDataSource dataSource : monitor.getDataSourceList())
		{
			keys.add(dataSource.getKey());
		}
		assertEquals(2, keys.size());
		assertTrue(keys.contains(EXAMPLE_DS) && keys.contains(ORDER_DS));

		assertEquals(20, monitor.getMaxCount(EXAMPLE_DS));
		assertEquals(3, monitor.getActiveCount(EXAMPLE_DS));
		assertEquals(17, monitor.getDataSourceAttribute(EXAMPLE_DS, "AvailableCount"));
		assertEquals(150, monitor.getMaxCount(ORDER_DS));
		assertEquals(42, monitor.getActiveCount(ORDER_DS));
		assertEquals(108, monitor.getDataSourceAttribute(ORDER_DS, "AvailableCount"));

		assertEquals(-1, monitor.getIdleCount(EXAMPLE_DS));
		assertEquals(-1, monitor.getAvailable(EXAMPLE_DS));
		assertEquals(-1, monitor.getAllocated(EXAMPLE_DS));
	}

	@Test
	public void keyOfNoDataSourceGivesZero()
	{
		String missing = "jboss.as:subsystem=datasources,data-source=MissingDS";
		assertEquals(0, monitor.getMaxCount(missing));
		assertEquals(0, monitor.getActiveCount(missing));
	}
}
