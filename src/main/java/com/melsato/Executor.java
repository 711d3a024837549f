/*
 * Resolves a command named as a classpath resource to a file path, checks that the file exists,
 * and runs it as a local process whose stderr lines are logged as errors on a separate thread.
 * Call setArguments before isApplicationAvailable or execute; until then the argument array is
 * empty.
 */
package com.melsato;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Executor {

    private final Log log = LogFactory.getLog(getClass());
    private static final String[] EMPTY_ARGUMENTS = new String[0];
    protected String[] arguments = EMPTY_ARGUMENTS;
    
    public void setArguments(String[] arguments) {
	assert arguments.length > 0;
	
	// For a name without a leading slash, a failed lookup returns a not-found placeholder rather
	// than null, and isApplicationAvailable then rejects that path.
	String commandWithPath = ExternalCommand.resourceNameToFilePath(arguments[0]);
	log.info("commandWithPath:" + commandWithPath);
	if (commandWithPath == null) {
	    this.arguments = EMPTY_ARGUMENTS;
	} else {
	    // Overwrites the caller's first element in place.
	    arguments[0] = commandWithPath;
	    this.arguments = arguments;
	}
    }

    public boolean isApplicationAvailable() {
	if (arguments.length == 0) {
	    return false;
	}

	File command = new File(arguments[0]);
	return command.exists() && command.isFile();
    }

    public void execute() {
	execute(arguments);
    }

    private void execute(final String... arguments) {
	final ExternalCommand command = new ExternalCommand(arguments, null, null);
	command.run();
	final BufferedReader commandError = command.getCmdStderr();

	// Log the command's stderr on its own thread.
	new Thread(new Runnable() {
	    @Override
	    public void run() {
		String nextLine;
		try {
		    while ((nextLine = commandError.readLine()) != null) {
			Executor.this.log.error(nextLine);
		    }
		} catch (IOException e) {
		    Executor.this.log.error(e.getMessage(), e);
		} finally {
		    new FileUtilsImpl().close(commandError);
		}
	    }
	}, "CommandExecutor").start();
    }
}
