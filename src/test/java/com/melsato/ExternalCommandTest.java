/*
 * Runs real shell commands through ExternalCommand and checks its stdin, stdout, exit value, PATH
 * prepending and kill. It also checks that Executor can run a script found as a classpath
 * resource, and that a command that cannot start reports its cause. The tests need sh and common
 * Unix tools on the host.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Running commands locally: output, exit value, kill; and a command shipped as a resource. */
public class ExternalCommandTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void runsLocallyWithOutputAndExitValue() throws Exception {
        // The script reads a line from stdin, echoes it, writes to stderr and exits with 3, so one
        // run covers all three streams and a nonzero exit value.
        ExternalCommand command = new ExternalCommand("sh", "-c", "read x; echo \"hello $x\"; echo oops >&2; exit 3");
        ExternalCommand.DefaultMultiLineStreamReader out = new ExternalCommand.DefaultMultiLineStreamReader();
        command.setStdoutReader(out);
        command.setStderrReader(new ExternalCommand.DefaultMultiLineStreamReader());
        command.run();
        // Input is written only after run has started the process, and closing stdin ends the
        // shell's input.
        command.getCmdStdin().write("world\n");
        command.getCmdStdin().close();
        assertEquals(3, command.getExitValue());
        // Waiting on the readers before taking the lines makes sure the stdout reader has
        // collected all the output.
        command.waitOnReaders();
        assertEquals("hello world", out.getLines().trim());
    }

    @Test(timeout = 20000)
    public void runToLogReadsAFullStderrWhileWaitingOnStdout() {
        // The command writes 200000 bytes to stderr, more than a pipe buffer usually holds, before
        // writing to stdout; the timeout fails the test if runToLog stalls on it.
        new ExternalCommand("sh", "-c", "head -c 200000 /dev/zero | tr '\\0' x >&2; echo done").runToLog();
    }

    @Test
    public void prependsPathAndKills() throws Exception {
        File script = folder.newFile("greet");
        FileWriter writer = new FileWriter(script);
        writer.write("#!/bin/sh\nsleep 30\n");
        writer.close();
        script.setExecutable(true);
        // greet can only be found through the prepended folder, and it sleeps 30 seconds, so it is
        // still running when isRunning is checked.
        ExternalCommand command = new ExternalCommand("sh", "-c", "greet");
        command.addPathPrepend(folder.getRoot());
        command.run();
        assertTrue(command.isRunning());
        command.kill();
        // The exit value is awaited so that the killed process has ended before isRunning is
        // checked.
        command.getExitValue();
        assertFalse(command.isRunning());
    }

    @Test
    public void executorRunsACommandResource() throws Exception {
        File marker = new File(folder.getRoot(), "ran");
        Executor executor = new Executor();
        // The first argument is a classpath resource path, and the marker file's path is passed on
        // to the script.
        executor.setArguments(new String[] { "com/melsato/touch.sh", marker.getPath() });
        assertTrue(executor.isApplicationAvailable());
        // Maven copies resources without their execute bit.
        new File(executor.arguments[0]).setExecutable(true);
        executor.execute();
        // The test polls up to 50 times at 100 ms, about 5 seconds, and does not rely on execute
        // waiting for the script to finish.
        for (int i = 0; i < 50 && !marker.exists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(marker.exists());

        // touch reports the missing folder on stderr; that must not interrupt the caller.
        executor.setArguments(new String[] { "com/melsato/touch.sh", new File(marker, "no/such").getPath() });
        executor.execute();
        Thread.sleep(1000);
        assertFalse(Thread.interrupted());
    }

    @Test
    public void aCommandThatCannotStartFailsWithItsCause() {
        try {
            // The path names a file that was never created, so starting fails; the test expects a
            // RuntimeException whose cause is an IOException.
            new ExternalCommand(new File(folder.getRoot(), "missing").getPath()).runToLog();
            fail("ran a missing command");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof IOException);
        }
    }
}
