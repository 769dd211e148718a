package aries.runtime.jmx.datasource;

import aries.base.log.Logger;
import aries.runtime.recorder.db.AbstractDataSourceMonitor;
import aries.runtime.recorder.db.JMXDataSource;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.management.ObjectName;

import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.dmr.ModelNode;

/**
 * <pre>
 * JBoss Connect Pool Count 를 모니터링한다.
 * </pre>
 */
@Deprecated
public class DataSourceJBoss7  extends AbstractDataSourceMonitor
{
	private ModelControllerClient client;

	/**
	 * 초기화작업 수행
	 */
	public boolean init()
	{
		String adminPort = "9990";

		mBeanServer = ManagementFactory.getPlatformMBeanServer();
        try {
            // The management client always targets the loopback address on the fixed port 9990.
            client = ModelControllerClient.Factory.create(InetAddress.getByName("127.0.0.1"),Integer.parseInt(adminPort));
        } catch (Throwable e) {
    		Logger.info(e);
        }
		// Init succeeds only when both the platform MBean server and the management client exist;
		// a failed client creation is logged and leaves client null.
		return mBeanServer == null || client == null ? false : true;
	}

	private static final String resource = "jboss.as:subsystem=datasources,*";
	/**
	 * Java Connect dataSource에 체계된 MBean List
	 *
	 * @return List<JMXDataSource>
     */
	public List<JMXDataSource> getDataSourceList()
	{
		List<JMXDataSource> dataSourceList = new ArrayList<JMXDataSource>();

		try
		{
        		// The query pattern ends in ",*", so every MBean under the datasources subsystem
        		// matches, not only data-source entries.
        		Set namesSet = mBeanServer.queryNames(new ObjectName(resource), null);
				Object[] objectNames = namesSet.toArray();
	            for (int x = 0; x < objectNames.length; x++) {
	                		String objString = objectNames[x].toString();
	                		// Only names containing "data-source" after the first character are
	                		// kept; a match at index 0 is skipped.
	                		int nIndex = objString.indexOf("data-source");
	                		if ( nIndex > 0 )
	                		{
		                		// The entry is keyed by the full ObjectName string, so getMaxCount
		                		// can later rebuild the ObjectName from that key.
		                		dataSourceList.add(new JMXDataSource(objString));
	                		}
	            }
		}
		catch(Throwable thr)
		{
			Logger.info(thr);
		}
		return dataSourceList;
	}

	/**
	 * Reade Keyword를 위한 Connection Pool 정보 Model Node 생성
	 *
	 * @param dataSourceName
	 * @return
     */

	private String readResourceForDS(String dataSourceName) {
		final ModelNode op = new ModelNode();
		op.get("operation").set("read-resource");
		final ModelNode address = op.get("address");
		address.add("subsystem", "datasources");
		address.add("data-source",dataSourceName.replaceFirst(".*data-source=", ""));
		address.add("statistics", "pool");
		op.get("include-runtime").set(true);
		ModelNode returnVal = null;
		// You can toString() this structure if you are interested to see it on Stdout
		try {
			returnVal = client.execute(op);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if ( returnVal == null )
			return "";
		// An IOException or a null reply yields an empty string, which parseAttributeValue then
		// reads as 0.
		return returnVal.get("result").toString();
	}

	/**
	 * Connection Pool의 관련정보 수집
	 *
	 * @param valueString
	 * @param attributeName
	 * @return
     */
	private int parseAttributeValue(String valueString,String attributeName) {
		int nIndex = valueString.indexOf(attributeName);
		int toIndex = 0;
		// A name found at index 0 is treated like a missing name and gives 0.
		if ( nIndex > 0 )
		{
			// The value starts after the attribute name and its '" => "', counted from the match position.
			String subString  = valueString.substring(nIndex + attributeName.length() + 6);
			toIndex = subString.indexOf("\"");
			String attributeValue = subString.substring(0,toIndex);
			// Throws NumberFormatException when the text before the next quote is not an integer.
			return Integer.parseInt(attributeValue);
		}
		return 0;
	}

	/**
	 * Attribute Data Source관련 정보수집
	 * @param dataSourceName
	 * @param attributeName
     * @return
     */
	public Object getDataSourceAttribute(String dataSourceName,String attributeName)
	{
		if ( client == null )
			return null;

		String resultString = readResourceForDS(dataSourceName);
		return parseAttributeValue(resultString,attributeName);
	}

	/**
	 * attribute name 관련 pool count 정보 수집
	 *
	 * @param dataSourceName max active, number_of_pool_size mbean을 이용하여 Connec Pool의 최대치를 정하는 Value
	 * @return 최대풀 사이즈
     */
	@Override
	public int getMaxCount(String dataSourceName) {
		if ( mBeanServer == null )
			return 0;
		ObjectName name = null;
		try {
			name = new ObjectName(dataSourceName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Object numMax = null;
		try {
			// A name that failed to parse stays null here; any failure in getAttribute gives 0.
			numMax = mBeanServer.getAttribute(name, "maxPoolSize");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		// Unboxing throws if the attribute value is not an Integer.
		return (int)numMax;
	}

	/**
	 * 관리중인 Connect Pool Count 정보를 수집
	 *
	 * @param name
	 * @return
     */
	@Override
	public int getActiveCount(String name) {
		if ( client == null )
			return 0;

		String resultString = readResourceForDS(name);
		return parseAttributeValue(resultString,"ActiveCount");
	}

	/**
	 * 지원하지 않으므로 -1 을 반환한다.
	 *
	 * @param dataSourceName
	 * @return
	 */
	@Override
	public int getIdleCount(String dataSourceName) {


		return -1;
	}
	/**
	 * 지원하지 않으므로 -1 을 반환한다.
	 *
	 * @param name
	 * @return
     */
	@Override
	public int getAvailable(String name) {
		return -1;
	}

	/**
	 * 지원하지 않으므로 -1 을 반환한다.
	 *
	 * @param name
	 * @return
     */
	@Override
	public int getAllocated(String name) {
		return -1;
	}

}
