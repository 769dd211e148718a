package aries.runtime.recorder.db;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 모니터링 대상 Data Source 한 개의 key, JNDI 이름과 부가정보를 담는다.
 * </pre>
 */
public class JMXDataSource
{
	private final String key;
	private String jndiName;
	/**
	 * Each instance starts with an empty map, so getProperty gives null for a name never put, and
	 * a later put replaces the value.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public JMXDataSource(String key)
	{
		this.key = key;
	}

	public String getKey()
	{
		return key;
	}

	public void setJndiName(String jndiName)
	{
		this.jndiName = jndiName;
	}

	public void putProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}
}
