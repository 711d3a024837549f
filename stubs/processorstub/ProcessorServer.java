/*
 * Stand-in for the processor server that com.melsato.processor talks to, which can't be had: it
 * answers the XML-RPC methods the client calls (launch, abort, jobStatus, queryBySource,
 * queryByPtp, runStarting, runComplete, system.methodSignature) and the HTTP reads (/version.xml,
 * /jobs/<id>/metrics/, /jobs/<id>/log/) from a table of the jobs that launches add. A job runs
 * three steps, one a status query, and its metrics count the files and bytes of its data
 * directory. Start: java processorstub.ProcessorServer [port], default 4540.
 */
package processorstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.common.ServerStreamConnection;
import org.apache.xmlrpc.common.XmlRpcHttpRequestConfigImpl;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcNoSuchHandlerException;
import org.apache.xmlrpc.server.XmlRpcStreamServer;

public class ProcessorServer {
    /** The version that /version.xml reports. */
    public static final String MANAGER_VERSION = "2.5";
    private static final String[] STEPS = { "Image processing", "Signal processing", "Assembly" };
    /** The analyses this processor offers: key, display text, kilobytes per megabyte of input. */
    private static final String[][] ANALYSES = { { "full", "Full processing", "300" }, { "imageOnly", "Image processing only", "100" } };

    /** A launched job. */
    static final class Job {
        final String id;
        final File dataDir;
        final String type;
        String status = "QUEUED";
        int step;
        final StringBuilder log = new StringBuilder();

        Job(String id, File dataDir, String type) {
            this.id = id;
            this.dataDir = dataDir;
            this.type = type;
        }
    }

    private final Map<String, Job> jobs = new LinkedHashMap<String, Job>();
    private final List<String> runs = new ArrayList<String>();
    private final HttpServer http;
    private final XmlRpcStreamServer rpc = new XmlRpcStreamServer() {
    };

    public ProcessorServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        rpc.setHandlerMapping(new XmlRpcHandlerMapping() {
            public XmlRpcHandler getHandler(final String name) throws XmlRpcNoSuchHandlerException {
                return new XmlRpcHandler() {
                    public Object execute(XmlRpcRequest request) throws XmlRpcException {
                        Object[] args = new Object[request.getParameterCount()];
                        for (int i = 0; i < args.length; i++) {
                            args[i] = request.getParameter(i);
                        }
                        return call(name, args);
                    }
                };
            }
        });
        http.createContext("/", exchange -> {
            try {
                serve(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    public int start() {
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(final HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(200, 0);
            rpc.execute(new XmlRpcHttpRequestConfigImpl(), new ServerStreamConnection() {
                public InputStream newInputStream() { return exchange.getRequestBody(); }
                public OutputStream newOutputStream() { return exchange.getResponseBody(); }
                public void close() { }
            });
            return;
        }
        String body = null;
        String[] parts = path.split("/");
        if (path.equals("/version.xml")) {
            body = "<version><manager>" + MANAGER_VERSION + "</manager></version>";
        } else if (parts.length == 4 && parts[1].equals("jobs")) {
            synchronized (this) {
                Job job = jobs.get(parts[2]);
                if (job != null && parts[3].equals("metrics")) {
                    body = metrics(job);
                } else if (job != null && parts[3].equals("log")) {
                    body = "<Log>" + job.log + "</Log>";
                }
            }
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The metrics of a job: its input's file count and size once image processing is done. */
    private static String metrics(Job job) {
        File[] files = job.dataDir.listFiles();
        int count = files == null ? 0 : files.length;
        long bytes = 0;
        for (int i = 0; i < count; i++) {
            bytes += files[i].length();
        }
        StringBuilder xml = new StringBuilder("<JobMetrics><Metrics>");
        if (job.step >= 1) {
            xml.append("<MaxWellCount>").append(bytes).append("</MaxWellCount><RawWellCount>").append(count)
                    .append("</RawWellCount><SampleKeyPassWellCount>").append(count / 2)
                    .append("</SampleKeyPassWellCount><ControlKeyPassWellCount>").append(count - count / 2)
                    .append("</ControlKeyPassWellCount><ControlKeys>ATCG</ControlKeys><SampleKeys>TCAG</SampleKeys>");
        }
        return xml.append("</Metrics></JobMetrics>").toString();
    }

    synchronized Object call(String method, Object[] args) throws XmlRpcException {
        if (method.equals("system.methodSignature")) {
            // The method name given is ignored here: every method gets the one signature with
            // return type array and no parameters. In XML-RPC introspection, each method reports
            // its own list of signatures.
            return new Object[] { new Object[] { "array" } };
        } else if (method.equals("launch")) {
            File dataDir = new File((String) args[0]);
            if (!dataDir.isDirectory()) {
                return new Object[] { "ERROR", 101, "Data directory $1 not found for $2", args[0] + "," + args[2] };
            }
            Job job = new Job("job" + (jobs.size() + 1), dataDir, (String) args[1]);
            job.log.append("<Entry>Launched ").append(args[2]).append(" by ").append(args[4]).append("</Entry>");
            jobs.put(job.id, job);
            return new Object[] { "OK", 0, job.id, "" };
        } else if (method.equals("abort")) {
            Job job = jobs.get(args[0]);
            if (job == null || job.status.equals("SUCCEEDED") || job.status.equals("ABORTED")) {
                return false;
            }
            job.status = "ABORTED";
            job.log.append("<Entry>Aborted</Entry>");
            return true;
        } else if (method.equals("jobStatus")) {
            return jobStatus((String) args[0], (String) args[1]);
        } else if (method.equals("runStarting") || method.equals("runComplete")) {
            runs.add(method + " " + args[0]);
            return "";
        } else if (method.equals("queryBySource")) {
            long kilobytes = 0;
            for (String path : ((String) args[0]).split(" ")) {
                File[] files = new File(path).listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    kilobytes += files[i].length() / 1024 + 1;
                }
            }
            return analyses(kilobytes, args.length > 1 ? (Integer) args[1] : 0);
        } else if (method.equals("queryByPtp")) {
            String[] size = ((String) args[0]).split("x");
            long kilobytes = Long.parseLong(size[0]) * Long.parseLong(size[1]) * (Integer) args[3] / 1024;
            return analyses(kilobytes, (Integer) args[2]);
        }
        throw new XmlRpcException("No such method: " + method);
    }

    /** One nine-field record an analysis, its time and space scaled to the input. */
    private static Object[] analyses(long inputKilobytes, int flows) {
        List<Object> records = new ArrayList<Object>();
        for (String[] analysis : ANALYSES) {
            int space = (int) (inputKilobytes * Integer.parseInt(analysis[2]) / 1024 + 1);
            boolean executable = inputKilobytes > 0;
            records.add(analysis[0]);
            records.add((int) (inputKilobytes / 10 + flows * 60));
            records.add(space);
            records.add(executable);
            records.add(executable ? 0 : 201);
            records.add(executable ? "" : "No input in $1");
            records.add(executable ? "" : "the given paths");
            records.add(analysis[1]);
            records.add(analysis[1] + " of " + flows + " flows");
        }
        return records.toArray();
    }

    private Object[] jobStatus(String criteria, String context) {
        List<Object> blocks = new ArrayList<Object>();
        for (Job job : jobs.values()) {
            boolean wanted = criteria.equals("*") || (criteria.equals("JOBID") && job.id.equals(context))
                    || (criteria.equals("SOURCE") && job.dataDir.getPath().equals(context));
            if (!wanted) {
                continue;
            }
            if (job.status.equals("QUEUED") || job.status.equals("RUNNING")) {
                job.step++;
                job.status = job.step > STEPS.length ? "SUCCEEDED" : "RUNNING";
                job.log.append("<Entry>").append(job.status.equals("RUNNING") ? STEPS[job.step - 1] : "Done").append("</Entry>");
            }
            int step = Math.min(job.step, STEPS.length);
            blocks.add(job.id);
            blocks.add(job.status);
            blocks.add((STEPS.length - step) * 60);
            blocks.add(step);
            blocks.add(STEPS.length);
            blocks.add(step == 0 ? "" : STEPS[step - 1]);
            blocks.add(100.0 * step / STEPS.length);
            blocks.add(job.type);
            blocks.add(job.dataDir.getPath());
            blocks.add(0);
            blocks.add("");
            blocks.add("");
            blocks.add(Math.min(job.step, 1));
            blocks.add(0);
        }
        if (blocks.isEmpty()) {
            blocks.addAll(Arrays.<Object>asList("", "NO JOBS", 0, 0, 0, "", 0.0, "", "", 0, "", "", 0, 0));
        }
        return blocks.toArray();
    }

    /** The run directories that runStarting and runComplete reported, in order. */
    public synchronized List<String> getRuns() {
        return new ArrayList<String>(runs);
    }

    public static void main(String[] args) throws IOException {
        int port = new ProcessorServer(args.length > 0 ? Integer.parseInt(args[0]) : 4540).start();
        System.out.println("Processor stand-in on port " + port);
    }
}
