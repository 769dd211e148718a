/*
 * Runs an agent-like demo: it starts a server holding two data sources, builds the matching
 * monitor, calls init() and prints each listed data source's pool counts by its key. The first
 * argument picks the server and monitor: "jboss7" takes the JBoss AS 7 path, "jeus6" the JEUS 6
 * monitor, and any other value the JEUS 7 one. init() comes before getDataSourceList(), and on the
 * JEUS path the jmx.* system properties are set before init() to the port and login the JeusServer
 * was built with.
 */
package aries.example;

import aries.runtime.jmx.datasource.DataSourceJBoss7;
import aries.runtime.jmx.datasource.DataSourceJeus6;
import aries.runtime.jmx.datasource.DataSourceJeus7;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import standin.JBossAs7Server;
import standin.JeusServer;

/**
 * <pre>
 * Agent 역할 예제: stubs/ 의 stand-in 서버를 Data Source 두 개로 띄우고, 모니터를 만들어 init() 후
 * 각 Data Source 의 Connection Pool 정보를 출력한다.
 * 사용법: MonitorExample jboss7|jeus6|jeus7
 * </pre>
 */
public class MonitorExample
{
	public static void main(String[] args) throws Exception
	{
		// With no argument, args[0] throws ArrayIndexOutOfBoundsException.
		if ( args[0].equals("jboss7") )
		{
			JBossAs7Server server = new JBossAs7Server();
			server.addDataSource("ExampleDS", 20, "ActiveCount=3", "AvailableCount=17");
			server.addDataSource("OrderDS", 150, "ActiveCount=42", "AvailableCount=108");
			server.start();

			DataSourceJBoss7 monitor = new DataSourceJBoss7();
			System.out.println("init = " + monitor.init());
			for (JMXDataSource dataSource : monitor.getDataSourceList())
			{
				String key = dataSource.getKey();
				// The concrete type is kept because getDataSourceAttribute is not declared on
				// AbstractDataSourceMonitor; here it prints 17 for ExampleDS and 108 for OrderDS.
				System.out.println(key + " max=" + monitor.getMaxCount(key) + " active=" + monitor.getActiveCount(key)
						+ " AvailableCount=" + monitor.getDataSourceAttribute(key, "AvailableCount"));
			}
		}
		else
		{
			JeusServer server = new JeusServer("server1", 19736, "administrator", "jeusadmin");
			server.addPool("jdbc/orders", 10, 3, 30);
			server.addPool("jdbc/users", 5, 5, 20);
			server.start();
			System.setProperty("jmx.port", "19736");
			System.setProperty("jmx.user", "administrator");
			System.setProperty("jmx.password", "jeusadmin");
			System.setProperty("jmx.jeus.servername", "server1");

			AbstractDataSourceMonitor monitor = args[0].equals("jeus6") ? new DataSourceJeus6() : new DataSourceJeus7();
			System.out.println("init = " + monitor.init());
			for (JMXDataSource dataSource : monitor.getDataSourceList())
			{
				String key = dataSource.getKey();
				System.out.println(key + " max=" + monitor.getMaxCount(key) + " idle=" + monitor.getIdleCount(key)
						+ " active=" + monitor.getActiveCount(key));
			}
		}
		// the stand-in servers' connector threads keep the JVM running
		System.exit(0);
	}
}
