package aries.runtime.recorder.db;

import aries.base.log.Logger;

import java.util.List;

import javax.management.MBeanServer;

/**
 * <pre>
 * Data Source Connection Pool 모니터의 공통 부분. Agent 는 이 타입으로 각 모니터를 호출한다.
 * </pre>
 */
public abstract class AbstractDataSourceMonitor
{
	protected MBeanServer mBeanServer;
	/**
	 * initLog reports this flag as it stands, so set it before calling initLog.
	 */
	protected boolean isPrepared;

	/**
	 * 값이 설정되어 있으면(null 이나 공백이 아니면) true
	 */
	protected boolean checkEmptyValue(String value)
	{
		return value != null && value.trim().length() > 0;
	}

	protected void initLog()
	{
		Logger.info("I012", getClass().getSimpleName() + " initialized, prepared = " + isPrepared);
	}

	public abstract boolean init();

	/**
	 * Each entry's key is the dataSourceName that the count getters below expect.
	 */
	public abstract List<JMXDataSource> getDataSourceList();

	public abstract int getMaxCount(String dataSourceName);

	public abstract int getActiveCount(String dataSourceName);

	public abstract int getIdleCount(String dataSourceName);

	public abstract int getAvailable(String dataSourceName);

	public abstract int getAllocated(String dataSourceName);
}
