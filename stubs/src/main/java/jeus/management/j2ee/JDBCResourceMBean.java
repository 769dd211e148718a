/*
 * Replaces JEUS's client library here: the management interface of a JDBCResource MBean.
 */
package jeus.management.j2ee;

import javax.management.j2ee.statistics.Stats;

public interface JDBCResourceMBean
{
	/**
	 * The JSR-77 "stats" attribute, a JDBCStats for a JDBC resource.
	 */
	Stats getstats();
}
