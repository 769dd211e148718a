/*
 * Stand-in for a JBoss AS 7 server, which can't be had here: it registers one data-source MBean
 * jboss.as:subsystem=datasources,data-source=<name> per data source in the platform MBean server,
 * and answers the real management client's read-resource of each pool's statistics on
 * 127.0.0.1:9990.
 */
package standin;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.security.Security;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.jboss.as.controller.ModelController;
import org.jboss.as.controller.client.ModelControllerClient;
import org.jboss.as.controller.client.OperationAttachments;
import org.jboss.as.controller.client.OperationMessageHandler;
import org.jboss.as.controller.remote.ModelControllerClientOperationHandler;
import org.jboss.as.protocol.mgmt.ManagementChannelHandler;
import org.jboss.as.protocol.mgmt.ManagementClientChannelStrategy;
import org.jboss.dmr.ModelNode;
import org.jboss.dmr.Property;
import org.jboss.remoting3.Channel;
import org.jboss.remoting3.Endpoint;
import org.jboss.remoting3.OpenListener;
import org.jboss.remoting3.Remoting;
import org.jboss.remoting3.remote.RemoteConnectionProviderFactory;
import org.jboss.remoting3.security.SimpleServerAuthenticationProvider;
import org.jboss.remoting3.spi.NetworkServerProvider;
import org.jboss.sasl.JBossSaslProvider;
import org.xnio.OptionMap;
import org.xnio.Options;
import org.xnio.Sequence;

public class JBossAs7Server implements ModelController, OpenListener
{
	public interface DataSourceMBean
	{
		Integer getmaxPoolSize();
	}

	private final Map<String, ModelNode> pools = new ConcurrentHashMap<String, ModelNode>();
	private final ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * @param statistics pool statistics as name=value, such as "ActiveCount=3"
	 */
	public void addDataSource(String name, final int maxPoolSize, String... statistics) throws Exception
	{
		ModelNode pool = new ModelNode();
		for (String statistic : statistics)
		{
			String[] pair = statistic.split("=");
			// Values are kept as string nodes in this stub, whereas a real JBoss AS 7 server
			// reports these pool statistics as numbers.
			pool.get(pair[0]).set(pair[1]);
		}
		pools.put(name, pool);
		DataSourceMBean dataSource = new DataSourceMBean()
		{
			public Integer getmaxPoolSize()
			{
				return maxPoolSize;
			}
		};
		ManagementFactory.getPlatformMBeanServer().registerMBean(new StandardMBean(dataSource, DataSourceMBean.class),
				new ObjectName("jboss.as:subsystem=datasources,data-source=" + name));
	}

	public void start() throws IOException
	{
		Security.addProvider(new JBossSaslProvider());
		Endpoint endpoint = Remoting.createEndpoint("standin", OptionMap.EMPTY);
		endpoint.addConnectionProvider("remote", new RemoteConnectionProviderFactory(), OptionMap.create(Options.SSL_ENABLED, false));
		OptionMap options = OptionMap.builder()
				.set(Options.SASL_MECHANISMS, Sequence.of("JBOSS-LOCAL-USER"))
				.set(Options.SASL_POLICY_NOPLAINTEXT, false)
				.set(Options.SSL_ENABLED, false)
				.set(Options.SASL_PROPERTIES, Sequence.of(org.xnio.Property.of("jboss.sasl.local-user.default-user", "$local")))
				.getMap();
		endpoint.getConnectionProviderInterface("remote", NetworkServerProvider.class)
				.createServer(new InetSocketAddress("127.0.0.1", 9990), options, new SimpleServerAuthenticationProvider(), null);
		endpoint.registerService("management", this, OptionMap.EMPTY);
	}

	public void channelOpened(Channel channel)
	{
		ManagementChannelHandler handler = new ManagementChannelHandler(ManagementClientChannelStrategy.create(channel), executor);
		handler.addHandlerFactory(new ModelControllerClientOperationHandler(this, handler));
		channel.receiveMessage(handler.getReceiver());
	}

	public void registrationTerminated()
	{
	}

	public ModelNode execute(ModelNode operation, OperationMessageHandler handler, OperationTransactionControl control, OperationAttachments attachments)
	{
		ModelNode pool = null;
		for (Property element : operation.get("address").asPropertyList())
		{
			if (element.getName().equals("data-source"))
			{
				pool = pools.get(element.getValue().asString());
			}
		}
		ModelNode response = new ModelNode();
		// Any operation other than read-resource fails in this stub, whereas a real JBoss AS 7
		// controller also answers operations such as read-attribute.
		if (pool == null || !operation.get("operation").asString().equals("read-resource"))
		{
			response.get("outcome").set("failed");
			response.get("failure-description").set("not found: " + operation.get("address"));
			return response;
		}
		response.get("outcome").set("success");
		// read-resource returns only the given statistics here, not the data source's
		// configuration attributes that a real server's read-resource includes.
		response.get("result").set(pool);
		return response;
	}

	public ModelControllerClient createClient(java.util.concurrent.Executor executor)
	{
		throw new UnsupportedOperationException();
	}
}
