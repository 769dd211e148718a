/*
 * Reads JMX connection settings from Java system properties on every call, so later changes are
 * seen; only the host has a default, localhost, and the rest give null when unset.
 */
package aries.runtime;

/**
 * <pre>
 * JMX 접속 설정값을 Java system property 에서 읽는다.
 * </pre>
 */
public class StrictAssociateConfigValueValidation
{
	public static String getJmxHost()
	{
		return System.getProperty("jmx.host", "localhost");
	}

	public static String getJmxPort()
	{
		return System.getProperty("jmx.port");
	}

	public static String getJmxUser()
	{
		return System.getProperty("jmx.user");
	}

	public static String getJmxPassword()
	{
		return System.getProperty("jmx.password");
	}

	public static String getJmxServerNameForJeus()
	{
		return System.getProperty("jmx.jeus.servername");
	}
}
