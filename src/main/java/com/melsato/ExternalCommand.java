package com.melsato;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Invokes an external command, locally or on a remote host through ssh.
 *
 */
public class ExternalCommand {

    private static final Log LOG = LogFactory.getLog(ExternalCommand.class);

    /**
     * Returned by getExitValue in place of an exit code when the wait is interrupted.
     */
    public static final int INTERRUPTED_EXIT_VALUE = -1234;

    /**
     * Numbers the reader thread names; both reader threads of one run share the same number.
     */
    private static int threadCounter;

    private String hostname;

    private String[] args;

    private File workingDir;

    private List<File> pathPrepends;

    private BufferedWriter cmdStdin;

    private BufferedReader cmdStderr;

    private BufferedReader cmdStdout;

    private Process cmdProcess;

    /**
     * Set by setHostname when a host is given; a later null host leaves it true.
     */
    private boolean isRemoteCmd;

    /**
     * Once true, close returns at once, so the streams are closed at most once.
     */
    private boolean isClosed;

    private Thread stderrThread;

    private Thread stdoutThread;

    private StreamReader stderrReader;

    private StreamReader stdoutReader;

    /**
     * Allows for processing of stderr and stdout.  Calls implementing processStream are responsible for cleanly stopping their processing
     * if stopProcessing is called (generally meaning that the process is being killed).
     */
    public static interface StreamReader {
        /**
         * Called on its own thread, started by run, with the command's stderr or stdout pipe.
         */
        void processStream(BufferedReader reader);
        void stopProcessing();
    }

    /**
     * Just consumes the stream -- useful if you don't need to the output.
     */
    public static class DefaultConsumingStreamReader implements StreamReader {

        /**
         * volatile because stopProcessing is called from a different thread than processStream.
         */
        private volatile boolean stop;
        private Exception exception;
        private boolean doLog;
        private String firstLine;

        public DefaultConsumingStreamReader() {
            this(false);
        }

        public DefaultConsumingStreamReader(boolean doLog) {
            this.doLog = doLog;
        }

        public void processStream(BufferedReader reader) {
            try {
                String s;
                // The stop flag is only checked between lines, so a blocked readLine still waits
                // for data or end of stream.
                while (!stop && (s = reader.readLine()) != null) {
                    if (doLog) {
                        LOG.debug(s);
                    }
                    // Only the first line is kept; later lines are read and dropped.
                    if (firstLine == null) {
                        firstLine = s;
                    }
                }
            }
            catch (IOException e) {
                LOG.error(e, e);
                exception = e;
            }
        }

        /** @return true iff some non-null data was returned */
        public boolean sawData() {
            // An empty first line still counts as data, since it is non-null.
            return firstLine != null;
        }

        /** @return the first line, or null if none */
        public String getFirstLine() { return firstLine; }

        public void stopProcessing() {
            stop = true;
        }

        /** @return the exception (if any) encountered */
        public Exception getException() {
            return exception;
        }

        /** @return true iff there was an exception */
        public boolean hasException() {
            return exception != null;
        }
    }

    /**
     * Concats all stream data to a string
     */
    public static class DefaultMultiLineStreamReader implements StreamReader {

        private volatile boolean stop;
        private Exception exception;
        private StringBuilder sb = new StringBuilder();

        public void processStream(BufferedReader reader) {
            try {
                String s;
                while (!stop && (s = reader.readLine()) != null) {
                    // Lines are joined with '\n' and no trailing newline, e.g. "a" then "b" gives
                    // "a\nb".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(s);
                }
            }
            catch (IOException e) {
                LOG.error(e, e);
                exception = e;
            }
        }

        public void stopProcessing() {
            stop = true;
        }

        /** @return the exception (if any) encountered */
        public Exception getException() {
            return exception;
        }

        /** @return true iff there was an exception */
        public boolean hasException() {
            return exception != null;
        }

        public String getLines() {
            return sb.toString();
        }

        public boolean hasProblem() {
            // Any collected text counts as a problem, even when no exception occurred.
            return hasException() || sb.length() > 0;
        }

        public String getProblems() {
            // Collected text, then the exception message on its own line if there was one.
            StringBuilder merged = new StringBuilder(sb);
            if (hasException()) {
                if (merged.length() > 0) {
                    merged.append('\n');
                }
                merged.append(exception.getMessage());
            }
            return merged.toString();
        }

    }

    public ExternalCommand() {
    }

    public ExternalCommand(String command, String hostname, File workingDir) {
        setCommand(command);
        setHostname(hostname);
        setWorkingDir(workingDir);
    }

    public ExternalCommand(String[] args, String hostname, File workingDir) {
        setCommand(args);
        setHostname(hostname);
        setWorkingDir(workingDir);
    }

    public ExternalCommand(String command) {
        this(command, null, null);
    }

    /** Convenience method */
    public ExternalCommand(Collection<String> args) {
        // The array is sized to the collection, so toArray fills it instead of allocating another.
        this(args.toArray(new String[args.size()]), null, null);
    }

    public ExternalCommand(String... args) {
        this(args, null, null);
    }

    public ExternalCommand(String command, File workingDir) {
        this(command, null, workingDir);
    }

    public ExternalCommand(String[] args, File workingDir) {
        this(args, null, workingDir);
    }

    public void addPathPrepend(File directory) {
        if (pathPrepends == null) {
            pathPrepends = new ArrayList<File>();
        }
        pathPrepends.add(directory);
    }

    public void setCommand(String command) {
        // Splits on runs of whitespace, so an argument cannot contain spaces; a leading space
        // gives an empty first argument.
        setArgs(command.split("\\s+"));
    }
    
    public void setCommand(String[] command) {
	setArgs(command);
    }

    /**
     * @return true iff a process exists and its process has not yet exited
     */
    public boolean isRunning() {
        Process cmdProcess = getCmdProcess();
        boolean isRunning = cmdProcess != null;
        if (isRunning) {
            try {
                // exitValue throws IllegalThreadStateException while the process is alive, so
                // returning here means it has exited.
                cmdProcess.exitValue();
                isRunning = false;
            }
            catch (IllegalThreadStateException e) {
                // still running
            }
        }
        return isRunning;
    }

    public void run() {
        String hostname = getHostname();
        String[] basicArgs = getArgs();
        String[] finalArgs;
        if (hostname == null) {
            finalArgs = basicArgs;
        }
        else {
            // ssh gets the host and the whole remote command as its third argument.
            finalArgs = new String[] {"ssh", hostname, ""};
            StringBuilder remoteCmd = new StringBuilder(200);
            // Pass the whole remote command to ssh as one argument for the remote shell to parse.
            // Arguments are joined with single spaces, e.g. {"ls", "-l"} becomes ls -l.
            for (int i = 0; i < basicArgs.length; ++i) {
                remoteCmd.append(basicArgs[i]);
                if (i < basicArgs.length - 1) {
                    remoteCmd.append(' ');
                }
            }
            finalArgs[2] = remoteCmd.toString();
        }
        Process p;
        try {
            logCommand(finalArgs);
		// A null environment makes exec inherit this process's environment unchanged.
		String[] newEnvironment = null;
		if (pathPrepends != null) {
		    // Run the command in a copy of the environment whose PATH
		    // has the configured directories prepended.
		
		    Map<String, String> env = System.getenv();
		    if (env != null) {
		        // The PATH key is matched case-insensitively, since its case
		        // may differ between platforms.
		
		        String pathKey = null;
		        String newPathValue = null;
		
		        // Change just the PATH environment entry.
		        for (Map.Entry<String, String> envMap : env.entrySet()) {
		            String key = envMap.getKey();
		            if (!key.equalsIgnoreCase("PATH")) {
		                continue;
		            }
		            pathKey = key;
		            String pathValue = envMap.getValue();
		            // path.separator is ':' on Unix and ';' on Windows.
		            String pathSeparator = System.getProperty("path.separator");
		            StringBuilder sb = new StringBuilder(200);
		            // prepend the configured directories to the path.
		            for (File dir : pathPrepends) {
		                // E.g. prepends /a and /b with ':' give "/a:/b:" followed by the old PATH.
		                sb.append(dir.getPath()).append(pathSeparator);
		            }
		            sb.append(pathValue);
		            newPathValue = sb.toString();
		            // Only the first key that matches PATH ignoring case is rewritten.
		            break;
		        }
		        // Without a PATH entry newEnvironment stays null, so the command inherits the
		        // environment as is.
		        if (pathKey == null) {
		            LOG.error("Couldn't retrieve PATH, so can't reset it");
		        }
		        else {
		            // Now build up the environment to pass on to Runtime.exec
		            newEnvironment = new String [env.size()];
		
		            int envIdx = 0;
		            StringBuilder sb = new StringBuilder(200);
		            for (Map.Entry<String, String> envMap : env.entrySet()) {
		                String key = envMap.getKey();
		                // Compares with the exact key found above, so only that one entry gets the
		                // new value.
		                String value = key.equals(pathKey) ? newPathValue : envMap.getValue();
		                sb.setLength(0); // reuse so we get a nice big buffer right away.
		                sb.append(key).append('=').append(value);
		                newEnvironment [envIdx++] = sb.toString();
		            }
		        }
		    }
		    else {
		        LOG.error("Couldn't retrieve environment using System.getenv so can't reset PATH");
		    }
                }
		    
		// With a hostname, the environment and working directory apply to the local ssh process,
		// not the remote command.
		p = Runtime.getRuntime().exec(finalArgs, newEnvironment, getWorkingDir());
            setCmdProcess(p);
            setCmdStdout(new BufferedReader(new InputStreamReader(p.getInputStream())));
            setCmdStderr(new BufferedReader(new InputStreamReader(p.getErrorStream())));
            setCmdStdin(new BufferedWriter(new OutputStreamWriter(p.getOutputStream())));
            // Reader threads exist only for readers set before run; a stream without one is left
            // for the caller to drain.
            if (getStderrReader() != null || getStdoutReader() != null) {
                String baseThreadName = "ExternalCommand";
                if (getStderrReader() != null) {
                    String threadName = baseThreadName + "-stderr-" + threadCounter;
                    final StreamReader errReader = getStderrReader();
                    final BufferedReader errStream = getCmdStderr();
                    setStderrThread(new Thread(new Runnable() {
                        public void run() {
                            errReader.processStream(errStream);
                        }
                    }, threadName));
                    getStderrThread().start();
                }
                if (getStdoutReader() != null) {
                    String threadName = baseThreadName + "-stdout-" + threadCounter;
                    final StreamReader outReader = getStdoutReader();
                    final BufferedReader outStream = getCmdStdout();
                    setStdoutThread(new Thread(new Runnable() {
                        public void run() {
                            outReader.processStream(outStream);
                        }
                    }, threadName));
                    getStdoutThread().start();
                }
                // Incremented once per run, e.g. ExternalCommand-stderr-0 and
                // ExternalCommand-stdout-0 for the first run.
                ++threadCounter;
            }
        }
        catch (IOException e) {
            // When exec fails the process and stream fields are not set by this run, so the
            // failure goes on to the caller.
            LOG.error("Could not run external command: " + e.getMessage(), e);
            throw new RuntimeException("Could not run external command: " + e.getMessage(), e);
        }
    }

    /** Logs the command line that is about to be executed. */
    private static void logCommand(String[] args) {
        // Write out the exact command line that we are going to use to invoke the
        // command, make it look as much like a unix shell command line as possible
        StringBuilder command = new StringBuilder(512);
        command.append("Executing command: ");
        for (String arg : args) {
            // Every argument is followed by a space, so the logged line ends with one.
            command.append(arg).append(' ');
        }
        LOG.info(command.toString());
    }

    /**
     * Run the command, and log any responses from the command's stderr or stdout stream.
     */
    public void runToLog() {
        run();
        BufferedReader stdOutput = getCmdStdout();
        final BufferedReader stdError = getCmdStderr();
        BufferedWriter stdInput = getCmdStdin();
        Thread stderrLogger = new Thread(new Runnable() {
            public void run() {
                new DefaultConsumingStreamReader(true).processStream(stdError);
            }
        }, "ExternalCommand-stderr-log");
        try {
	        // Closing stdin first gives the command end of input, so one that reads stdin can
	        // finish.
	        new FileUtilsImpl().close(stdInput);
	        stderrLogger.start();
	        LOG.debug("Here is the standard output of the command:");
	        String s;
	        // Stdout is read here while stderr is logged on its own thread.
	        while ((s = stdOutput.readLine()) != null) {
	            LOG.debug(s);
	        }
	
	        LOG.debug("Here is the standard error of the command (if any):\n");
	        try {
	            stderrLogger.join();
	        }
	        catch (InterruptedException e) {
	            Thread.currentThread().interrupt();
	        }
        }
        catch (IOException e) {
            LOG.error("Error running command", e);
        }
        finally {
            new FileUtilsImpl().close(stdOutput, stdError);
        }
    }

    /** @return command line used to invoke the command */
    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
	this.args = args;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
        if (hostname != null) {
            setRemoteCmd(true);
        }
    }

    /** Pipe to the standard error from the command */
    public BufferedReader getCmdStderr() {
        return cmdStderr;
    }

    public void setCmdStderr(BufferedReader cmdStderr) {
        this.cmdStderr = cmdStderr;
    }

    /** Pipe to the standard input of the command */
    public BufferedWriter getCmdStdin() {
        return cmdStdin;
    }

    public void setCmdStdin(BufferedWriter cmdStdin) {
        this.cmdStdin = cmdStdin;
    }

    /** Pipe to the standard output of the command */
    public BufferedReader getCmdStdout() {
        return cmdStdout;
    }

    public void setCmdStdout(BufferedReader cmdStdout) {
        this.cmdStdout = cmdStdout;
    }

    /** @return the process associated with this object */
    public Process getCmdProcess() {
        return cmdProcess;
    }

    public void setCmdProcess(Process cmdProcess) {
        this.cmdProcess = cmdProcess;
    }

    /**
     * Waits for the  command to finish and return the exit value, or {@link #INTERRUPTED_EXIT_VALUE}
     * if the command was interrupted.
     * If you consume from stdout or stderr using streams, do the same for the other stream
     * independently (for example in separate threads).
     * If you leave any stream unconsumed and fill the data pipe, you will block the
     * other pipe and wind up deadlocked.
     * If you don't consume from either stream and call this method, you will still block.
     */
    public int getExitValue() {
        try {
            // Requires a process started by run; blocks until that process exits.
            return getCmdProcess().waitFor();
        }
        catch (InterruptedException e) {
            return INTERRUPTED_EXIT_VALUE;
        }
    }

    /**
     * If waiting for stream processing to complete for output, this will allow it to notify you that
     * it is safe to check output.  Otherwise, there is a race -- once the process terminates (i.e. when you can call
     * getExitValue, the stderr/stdout readers may not have finished processing). 
     */
    public void waitOnReaders() {
        if (getStderrThread() != null) {
            try {
                // Stderr is joined first; an interrupt during that join still lets the stdout join
                // run.
                getStderrThread().join();
            }
            catch (InterruptedException e) {
                LOG.error(e, e);
            }
        }
        if (getStdoutThread() != null) {
            try {
                getStdoutThread().join();
            }
            catch (InterruptedException e) {
                LOG.error(e, e);
            }
        }
    }

    /**
     * Kills the process associated with this command's execution, closing any open streams.
     */
    public void kill() {
        if (isRemoteCmd) {
            LOG.info("Killing a remote command only kills the local launcher");
        }
        // Requires a process started by run; for a remote command this ends the local ssh process.
        getCmdProcess().destroy();
        // close also tells the stream readers to stop, so kill needs no separate close.
        close();
    }

    public boolean isRemoteCmd() {
        return isRemoteCmd;
    }

    public void setRemoteCmd(boolean remoteCmd) {
        isRemoteCmd = remoteCmd;
    }

    public boolean isClosed() {
        return isClosed;
    }

    private void setClosed(boolean closed) {
        isClosed = closed;
    }

    @Override
    public void finalize() {
        // Release any resources that we are still hanging on to.
        close();
        try {
            super.finalize();
        }
        catch (Throwable ignore) {
        }
    }

    /**
     * Closes the resources (streams) associated with any processing this command has done.
     * Note that this method is called from {@link #kill()}, so if you call that there is no need
     * to call this as well.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        if (getCmdStdin() != null) {
		    // Each stream is closed and its field nulled, so later getters return null.
		    new FileUtilsImpl().close(getCmdStdin());
            setCmdStdin(null);
        }
        if (getCmdStdout() != null) {
		    new FileUtilsImpl().close(getCmdStdout());
            setCmdStdout(null);
        }
        if (getCmdStderr() != null) {
		    new FileUtilsImpl().close(getCmdStderr());
            setCmdStderr(null);
        }
        if (getStderrReader() != null) {
            // stopProcessing only sets a flag; the reader thread ends at its next check or when
            // its closed stream fails a read.
            getStderrReader().stopProcessing();
            setStderrReader(null);
        }
        if (getStdoutReader() != null) {
            getStdoutReader().stopProcessing();
            setStdoutReader(null);
        }
        setClosed(true);
    }

    /**
     * Resolves a command given as a classpath resource name to a file path, retrying
     * with a leading slash if the name is not found as given.
     */
    public static String resourceNameToFilePath(String resourceName) {
        String firstTry = resourceNameToFilePath(ExternalCommand.class, resourceName, null);
        // charAt(0) fails on an empty name. Only the retry has a fallback, so a missing "foo"
        // returns "foo-command-not-found", not null; null comes only for names already starting
        // with '/'.
        if (firstTry == null && resourceName.charAt(0) != '/') {
            // Now try adding a slash on the front and going.
            return resourceNameToFilePath(ExternalCommand.class, "/" + resourceName, resourceName + "-command-not-found");
        }
        return firstTry;
    }

    /**
     * Looks up the resource relative to the given class.
     *
     * @param theClass class (defines package for static resource lookup)
     * @param resourceName name of resource
     * @param fallbackAnswer returned instead if the resource does not exist or can't be converted
     *
     * @return the file path of the resource, or fallbackAnswer
     */
    private static String resourceNameToFilePath(Class theClass, String resourceName, String fallbackAnswer) {
        // Names without a leading '/' resolve relative to the class's package; '/'-prefixed names
        // resolve from the classpath root.
        final URL url = theClass.getResource(resourceName);
        LOG.info("url:" + url);
        if (url == null) {
            LOG.error("Could not find in classpath: " + resourceName);
            return fallbackAnswer;
        }
        try {
            // A URISyntaxException from the conversion also yields the fallback.
            return Utilities.toPath(url);
        }
        catch (URISyntaxException e) {
            LOG.error(e.getMessage(), e);
            return fallbackAnswer;
        }
    }

    /** @return the working directory for executing the command. */
    public File getWorkingDir() {
        return workingDir;
    }

    public void setWorkingDir(File workingDir) {
        this.workingDir = workingDir;
    }

    /** @return the Thread sourcing the stderr stream so that you can wait for it to complete */
    public Thread getStderrThread() {
        return stderrThread;
    }

    private void setStderrThread(Thread stderrThread) {
        this.stderrThread = stderrThread;
    }

    /** @return the Thread sourcing the stdout stream so that you can wait for it to complete */
    public Thread getStdoutThread() {
        return stdoutThread;
    }

    private void setStdoutThread(Thread stdoutThread) {
        this.stdoutThread = stdoutThread;
    }

    /** @return the helper class dealing with data from stderr */
    public StreamReader getStderrReader() {
        return stderrReader;
    }

    /** Processor for stderr of command. */
    public void setStderrReader(StreamReader stderrReader) {
        this.stderrReader = stderrReader;
    }

    /** @return the helper class dealing with data from stdout */
    public StreamReader getStdoutReader() {
        return stdoutReader;
    }

    /** Processor for stdout of command */
    public void setStdoutReader(StreamReader stdoutReader) {
        this.stdoutReader = stdoutReader;
    }

    /**
     * Manual test: runs a script on a remote host, feeds it some input and logs its output.
     *
     * @param argv
     */
    public static void main(String[] argv) {
        ExternalCommand ec = new ExternalCommand("/home/devuser/bin/remoteTest.pl", "devhost.example", null);
        // With a hostname set, this directory goes on the PATH of the local ssh process only.
        ec.addPathPrepend(new File("/home/devuser/bin"));
        ec.run();
        BufferedReader stdOutput = ec.getCmdStdout();
        BufferedReader stdError = ec.getCmdStderr();
        BufferedWriter si = ec.getCmdStdin();
        try {
            si.write("Line 1\n");
            si.write("Line 2\n");
            si.write("Line 3\n");
            si.write("Line 4\n");
            // The script reads its input to the end before it finishes its output.
            si.close();
	        String s;
            LOG.debug("Here is the standard output of the command:");
            while ((s = stdOutput.readLine()) != null) {
                LOG.debug(s);
            }

            LOG.debug("Here is the standard error of the command (if any):\n");
            while ((s = stdError.readLine()) != null) {
                LOG.debug(s);
            }
        }
        catch (IOException e) {
            LOG.error("Error running command", e);
        } finally {
		    new FileUtilsImpl().close(stdOutput, stdError, si);
        }
    }
}
