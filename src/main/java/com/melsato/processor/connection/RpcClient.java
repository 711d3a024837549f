/*
 * Implements Client with XML-RPC for method calls and plain HTTP GET for job streams, the version
 * and location metrics, all against the protocol, host and port held in the Context. initialize
 * must run before sendMessage, since it sets the XML-RPC server URL from MessagePath. Remote steps
 * record their outcome through setServerAvailable, whose changer publishes a ServerAvailable
 * change on the client's event hub, so listeners track reachability as a side effect of ordinary
 * calls.
 */
package com.melsato.processor.connection;

import com.melsato.BeanPropertyChanger;
import com.melsato.diagnostic.Inspector;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class RpcClient implements Client {

    private final Log log = LogFactory.getLog(getClass());

    private static final String METRIC_NODE = "metrics";

    private static final String LOG_NODE = "log";

    private static final String VERSION_XML = "/version.xml";

    private static final String VERSION = "version";

    /**
     * Expands to <version>; its length of 9 is the offset that parseVersion skips past.
     */
    private static final String VERSION_ELEMENT_START = '<' + VERSION + '>';

    private static final String VERSION_ELEMENT_END = "</" + VERSION + '>';

    private final Context context;

    private final XmlRpcClient xmlRpcClient;

    private final EventHubAdapter<Client> eventHub;

    public enum Property {
        ServerAvailable
    }

    private final BeanPropertyChanger<Property> changer;

    private boolean serverAvailable;

    /**
     * Protected; ConnectionFactory creates instances and calls initialize on them.
     */
    protected RpcClient(Context context) {
        this.context = context;

        xmlRpcClient = new XmlRpcClient();

        this.eventHub = new EventHubAdapter<>();

        this.changer = new BeanPropertyChanger<Property>(this) {

            protected void fire(Property propertyEnum, String property, Object oldValue, Object newValue) {
                eventHub.fireChange(eventHub.createChange(RpcClient.this, propertyEnum, oldValue, newValue));
            }
        };
    }

    public EventHub<Client> getEventHub() {
        return this.eventHub;
    }

    public void initialize() {
        log.debug("RPC connecting to: " + Inspector.toString(context));

        // A malformed MessagePath is logged, not thrown, which leaves the config with a null
        // server URL.
        URL serverURL = null;
        try {
            serverURL = createURL(context.get(RpcContext.Property.MessagePath));
        } catch (MalformedURLException e) {
            log.error(e.getMessage(), e);
        }

        XmlRpcClientConfigImpl xmlRpcConfig = new XmlRpcClientConfigImpl();
        xmlRpcConfig.setServerURL(serverURL);

        xmlRpcClient.setConfig(xmlRpcConfig);
    }

    /**
     * Synchronized, so concurrent calls on one client run one at a time. Any Throwable, runtime
     * errors included, marks the server unavailable and is rethrown wrapped in a
     * ConnectionException.
     */
    public synchronized Object sendMessage(String methodName, Object... args) throws ConnectionException {

        try {
            if (log.isDebugEnabled()) {
                dumpSendData(methodName, args);
            }

            Object result = xmlRpcClient.execute(methodName, args);

            if (log.isDebugEnabled()) {
                log.debug("<<< Rpc responded");
            }

            setServerAvailable(true);
            return result;
        } catch (Throwable e) {
            setServerAvailable(false);
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    private void dumpSendData(String methodName, Object... args) {
        StringBuilder sb = new StringBuilder(300).
                append(">>> Sending rpc message: ").
                append(methodName).
                append(" args length: ").
                append(args.length).
                append(" [");

        for (Object arg : args) {
            sb.append(arg).append(',');
        }

        // Drops the trailing comma, so args ("a", 1) are logged as [a,1] and no args as [].
        if (args.length > 0) sb.setLength(sb.length() - 1);

        sb.append(']');

        log.debug(sb.toString());
    }

    /**
     * With the default JobPath this fetches /jobs/<id>/metrics/ and removes Other elements before
     * returning.
     */
    public String getMetrics(String jobId) throws ConnectionException {
        String metrics = getJobStream(jobId, METRIC_NODE);

        return Getter.cleanMetrics(metrics);
    }

    public String getLog(String jobId) throws ConnectionException {
        return getJobStream(jobId, LOG_NODE);
    }

    public boolean checkAvailability() throws ConnectionException {
        // Asks for the signature of system.listMethods; the result is true only when a non-null
        // array with exactly one entry comes back.
        Object[] signature = (Object[]) sendMessage("system.methodSignature", "system.listMethods");

        return signature != null && signature.length == 1;
    }

    public String getVersion() throws ConnectionException {
        return parseVersion(getProcessorVersion());
    }

    /**
     * @return true if the server has responded since the last set client action
     */
    public boolean isServerAvailable() {
        return serverAvailable;
    }

    public void setServerAvailable(boolean serverAvailable) {
        changer.change(Property.ServerAvailable, serverAvailable);
    }

    /**
     * Reads location + /all/simple_info.html on the configured host. Only success updates the
     * availability flag: a failed GET propagates its ConnectionException without setting the flag
     * to false.
     */
    public String getMetricsByLocation(String location) throws ConnectionException {
        String path = location + "/all/simple_info.html";

        try {
            URL serverURL = createURL(path);
            String result = Getter.getHTTP(serverURL);

            setServerAvailable(true);
            return result;
        } catch (MalformedURLException e) {
            throw new ConnectionException(e.getMessage(), e);
        }
    }

    /**
     * Example: for x<version>abc</version> start is 1 and end is 13, so the substring from 10 to
     * 13 gives abc; a missing start or end tag yields the empty string.
     */
    private static String parseVersion(String version) {
        int start = version.indexOf(VERSION_ELEMENT_START);
        int end = version.indexOf(VERSION_ELEMENT_END);

        if (start != -1 && end != -1) {
            return version.substring(start + VERSION.length() + 2, end);
        }

        return "";
    }

    private String getProcessorVersion() throws ConnectionException {

        try {
            URL serverURL = createURL(VERSION_XML);
            String result = Getter.getHTTP(serverURL);

            setServerAvailable(true);
            return result;
        } catch (MalformedURLException e) {
            setServerAvailable(false);
            throw new ConnectionException(e.getMessage(), e);
        } catch (ConnectionException e) {
            setServerAvailable(false);
            throw e;
        }
    }

    /**
     * Combines Protocol, ProcessorHostName and Port from the context with the path; a non-numeric
     * Port makes Integer.parseInt throw NumberFormatException rather than MalformedURLException.
     */
    private URL createURL(String path) throws MalformedURLException {
        return new URL(context.get(RpcContext.Property.Protocol),
                context.get(RpcContext.Property.ProcessorHostName),
                Integer.parseInt(context.get(RpcContext.Property.Port)),
                path);
    }

    private String getJobStream(String jobId, String node) throws ConnectionException {
        try {
            // With the default JobPath, job id 42 and the metrics node, this builds the path
            // /jobs/42/metrics/.
            URL serverURL = createURL(context.get(RpcContext.Property.JobPath) + '/' + jobId + '/' + node + '/');
            String result = Getter.getHTTP(serverURL);

            setServerAvailable(true);
            return result;
        } catch (MalformedURLException e) {
            setServerAvailable(false);
            throw new ConnectionException(e.getMessage(), e);
        } catch (ConnectionException e) {
            setServerAvailable(false);
            throw e;
        }
    }
}
