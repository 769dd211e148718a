/*
 * Monitors the JDBC connection pools of a JEUS server over a remote JMX connection. init builds a
 * JNDI environment from StrictAssociateConfigValueValidation settings, opens the MBean server
 * connection and sets the inherited isPrepared flag that later queries check. getDataSourceList
 * reads each JDBCResource MBean's JDBCStats through a proxy and keeps one JMXDataSource per
 * connection pool, with its JDBCConnectionPoolStats stored under dbstatKey. The count methods
 * rebuild that list on every call and read the pool whose key matches; a failure while querying
 * clears isPrepared, so lists stay empty until init succeeds again.
 */
package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.StrictAssociateConfigValueValidation;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.JDBCConnectionPoolStats;
import javax.management.j2ee.statistics.JDBCStats;

import jeus.management.RemoteMBeanServerFactory;
import jeus.management.j2ee.JDBCResourceMBean;

public class DataSourceJeus6 extends AbstractDataSourceMonitor
{
	/**
	 * Shared list that getDataSourceList clears and refills; the same instance is returned each
	 * time, and CopyOnWriteArrayList lets a caller still iterating a returned list finish on its
	 * snapshot while another call rebuilds it.
	 */
	private final List<JMXDataSource> dataSourceList = new CopyOnWriteArrayList<JMXDataSource>();
	private MBeanServerConnection mbeanServerConnection = null;
	/**
	 * Property key for the pool stats on each JMXDataSource; the count methods must read with the
	 * same key that getDataSourceList wrote.
	 */
	private String dbstatKey = "jeus.cpStats";

	public DataSourceJeus6()
	{
	}

	/**
	 * Appends ".cpStats", so a prefix of "jeus" yields the same key as the default.
	 */
	public DataSourceJeus6(String dbstatKey)
	{
		this.dbstatKey = dbstatKey + ".cpStats";
	}

	/**
	 * Returns true only when a connection object was obtained without an exception.
	 */
	@SuppressWarnings(
	{ "rawtypes" })
    public boolean init()
	{
		Hashtable<String,Object> env = new Hashtable();
		env.put("java.naming.factory.initial","jeus.jndi.JNSContextFactory");
		env.put("java.naming.factory.url.pkgs","jeus.jndi.jns.url");

		// When checkEmptyValue accepts the port, the provider URL is host and port joined by a
		// colon, e.g. host "h" and port "1234" give "h:1234"; otherwise the host value is used
		// alone.
		if(checkEmptyValue(StrictAssociateConfigValueValidation.getJmxPort()))
		{
			env.put("java.naming.provider.url",StrictAssociateConfigValueValidation.getJmxHost() + ":" + StrictAssociateConfigValueValidation.getJmxPort());
			Logger.info("I012", "Jeus JMX Provider URL = " + StrictAssociateConfigValueValidation.getJmxHost() + ":" + StrictAssociateConfigValueValidation.getJmxPort());
		}
		else
		{
			env.put("java.naming.provider.url",StrictAssociateConfigValueValidation.getJmxHost());
			Logger.info("I012", "Jeus JMX Provider URL = " + StrictAssociateConfigValueValidation.getJmxHost());
		}
		
		// Principal and credentials are each added only when checkEmptyValue accepts them, so
		// either may be absent from the environment.
		if(checkEmptyValue(StrictAssociateConfigValueValidation.getJmxUser()))
		{
			env.put("java.naming.security.principal",StrictAssociateConfigValueValidation.getJmxUser());
		}
		
		if(checkEmptyValue(StrictAssociateConfigValueValidation.getJmxPassword()))
		{
			env.put("java.naming.security.credentials",StrictAssociateConfigValueValidation.getJmxPassword());
		}

		try
		{
			// The same server-name test decides in getJdbcMbeans whether the MBean query is
			// filtered by JMXManager.
			if(checkEmptyValue(StrictAssociateConfigValueValidation.getJmxServerNameForJeus()))
			{
				Logger.info("I012", "Jeus JMXConnector JNDI name = [" + StrictAssociateConfigValueValidation.getJmxServerNameForJeus() + "]" );
				mbeanServerConnection = RemoteMBeanServerFactory.getDedicatedMBeanServer(env, StrictAssociateConfigValueValidation.getJmxServerNameForJeus(), true);
			}
			else
            {
				mbeanServerConnection = RemoteMBeanServerFactory.getMBeanServer(env);
			}

			isPrepared = ( mbeanServerConnection == null ? false : true );
            initLog();
		}
		catch(Exception exception)
		{
			isPrepared = false;
			Logger.info("I012",exception);
		}

		return isPrepared;
	}

	/**
	 * Returns an empty list when init has not succeeded; if an exception occurs partway, pools
	 * added before it stay in the list.
	 */
	public List<JMXDataSource> getDataSourceList()
	{
		dataSourceList.clear();

		try
		{
			if ( isPrepared == true )
			{
				Set<ObjectInstance> mbeans = getJdbcMbeans();
				for(ObjectInstance instance :mbeans)
				{
					ObjectName jdbcResourceMBeanName = instance.getObjectName();
					// Proxy calls go to the remote server, so each getstats call reads live
					// statistics.
					JDBCResourceMBean jdbcResource   = MBeanServerInvocationHandler.newProxyInstance(
							mbeanServerConnection, jdbcResourceMBeanName, JDBCResourceMBean.class, false);
					JDBCStats jdbcStats = (JDBCStats)jdbcResource.getstats();

					for(JDBCConnectionPoolStats cpStats : jdbcStats.getConnectionPools() )
					{
						JMXDataSource jmxDataSource = new JMXDataSource(cpStats.getJdbcDataSource());
						jmxDataSource.setJndiName(cpStats.getJdbcDataSource());
						jmxDataSource.putProperty(dbstatKey,cpStats);

						dataSourceList.add(jmxDataSource);
					}
				}
			}
		}
		catch(Exception exception)
		{
			isPrepared = false;
			Logger.info("I012",exception);
		}
		
		return dataSourceList;
	}

	/**
	 * Re-queries the server on every call; returns 0 when no pool key matches dataSourceName or
	 * when the query fails.
	 */
	public int getMaxCount(String dataSourceName) {
		List<JMXDataSource> dataSourceList = getDataSourceList();

		for(JMXDataSource dataSource : dataSourceList)
		{
			if(dataSource.getKey().equals(dataSourceName))
			{
				JDBCConnectionPoolStats cpStats = (JDBCConnectionPoolStats)dataSource.getProperty(dbstatKey);
				// Upper bound of the pool size statistic, narrowed from long to int.
				return (int)cpStats.getPoolSize().getUpperBound();
			}
		}
		return 0;
	}

	@Override
	public int getIdleCount(String dataSourceName)
	{
		List<JMXDataSource> dataSourceList = getDataSourceList();
		for(JMXDataSource dataSource : dataSourceList)
		{
			if(dataSource.getKey().equals(dataSourceName))
			{
				return (int)((JDBCConnectionPoolStats)dataSource.getProperty(dbstatKey)).getFreePoolSize().getCurrent();
			}
		}
		return 0;
	}

	/**
	 * Active connections are the current pool size minus the free ones, e.g. 10 pooled with 3 free
	 * gives 7; returns 0 when no pool matches.
	 */
	public int getActiveCount(String dataSourceName)
	{
		List<JMXDataSource> dataSourceList = getDataSourceList();
		for(JMXDataSource dataSource : dataSourceList)
		{
			if(dataSource.getKey().equals(dataSourceName))
			{
				JDBCConnectionPoolStats cpStats = (JDBCConnectionPoolStats)dataSource.getProperty(dbstatKey);
				return (int)(cpStats.getPoolSize().getCurrent()-cpStats.getFreePoolSize().getCurrent());
			}
		}
		return 0;
	}

	/**
	 * Returns -1 for both this and getAllocated, which read no statistic.
	 */
	@Override
	public int getAvailable(String name)
	{
		return -1;
	}

	@Override
	public int getAllocated(String name)
	{
		return -1;
	}

	private Set<ObjectInstance> getJdbcMbeans()
	{
		try
		{
			ObjectName objectName = null;
            		// The same condition as init's check, negated: no server name gives the unfiltered
            		// query, and a configured one is put into the JMXManager key.
            		if ( !checkEmptyValue(StrictAssociateConfigValueValidation.getJmxServerNameForJeus()) ) {
				objectName = new ObjectName("JEUS:j2eeType=JDBCResource,*");
			} else {
				objectName = new ObjectName("JEUS:j2eeType=JDBCResource,JMXManager=" + StrictAssociateConfigValueValidation.getJmxServerNameForJeus() + ",*");
			}
			return mbeanServerConnection.queryMBeans(objectName,null);
		}
		catch (Exception exception)
		{
			// A failed query also marks the monitor unprepared, and the empty set makes
			// getDataSourceList return no pools.
			isPrepared = false;
			Logger.info("I012",exception);
		}
		return new HashSet<ObjectInstance>();
	}
}
