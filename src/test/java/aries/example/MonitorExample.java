package aries.example;

import aries.runtime.jmx.datasource.DataSourceJBoss7;
import aries.runtime.recorder.db.JMXDataSource;

import standin.JBossAs7Server;

/**
 * <pre>
 * Agent 역할 예제: stubs/ 의 stand-in 서버를 Data Source 두 개로 띄우고, 모니터를 만들어 init() 후
 * 각 Data Source 의 Connection Pool 정보를 출력한다.
 * 사용법: MonitorExample jboss7
 * </pre>
 */
public class MonitorExample
{
	public static void main(String[] args) throws Exception
	{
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
				System.out.println(key + " max=" + monitor.getMaxCount(key) + " active=" + monitor.getActiveCount(key)
						+ " AvailableCount=" + monitor.getDataSourceAttribute(key, "AvailableCount"));
			}
		}
	}
}
