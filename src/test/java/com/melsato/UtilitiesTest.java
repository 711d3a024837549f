/*
 * Checks the single-instance lock, the diagnostics and enable switches read from system
 * properties, and the file and string helpers. The lock test reserves a free port, releases it,
 * has applicationLock claim it, and then shows that a second bind fails. The switch test sets both
 * properties, queries modes and key=value entries, and clears the properties in a finally block so
 * that later assertions and tests see them unset.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The single-instance lock, the diagnostics and enable switches, file and OS helpers. */
public class UtilitiesTest {
    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void applicationLockHoldsItsPort() throws Exception {
        // Binding to port 0 makes the OS pick a free port, which is closed again so that the lock
        // can claim it.
        ServerSocket probe = new ServerSocket(0);
        int port = probe.getLocalPort();
        probe.close();
        // The lock is never released in this test, so the port stays held for the rest of the JVM
        // run.
        Utilities.applicationLock(port, "Test", null);
        ServerSocket second = new ServerSocket();
        try {
            // The bind must fail with BindException, which the empty catch accepts. Any other
            // outcome reaches fail.
            second.bind(new InetSocketAddress(port));
            fail("a second instance could take the port");
        } catch (BindException expected) {
        } finally {
            second.close();
        }
    }

    @Test
    public void diagnosticsAndEnableSwitches() {
        System.setProperty("com.melsato.diagnostics", "odeServer");
        // The enable value is a mode name followed by semicolon-separated key=value pairs.
        System.setProperty("com.melsato.enable", "odeClient;host=Rig1;port=80");
        try {
            // Mode names match regardless of case.
            assertTrue(Utilities.isDiagnosticMode("ODESERVER"));
            assertFalse(Utilities.isDiagnosticMode("engine"));
            assertEquals("-Dcom.melsato.diagnostics=odeServer", Utilities.getDiagnosticJvmString());
            assertTrue(Utilities.isEnableMode("odeclient"));
            // Keys match regardless of case, and the value comes back exactly as written.
            assertEquals("Rig1", Utilities.getEnableValue("HOST", "localhost"));
            assertEquals("80", Utilities.getEnableValue("port", "0"));
            // For an absent key, the supplied default is returned.
            assertEquals("x", Utilities.getEnableValue("missing", "x"));
        } finally {
            System.clearProperty("com.melsato.diagnostics");
            System.clearProperty("com.melsato.enable");
        }
        // With both properties cleared, no diagnostic mode is on and the enable JVM string is
        // empty.
        assertFalse(Utilities.isDiagnosticMode());
        assertEquals("", Utilities.getEnableJvmString());
    }

    @Test
    public void fileAndTextHelpers() throws Exception {
        // Only the text after the last dot is taken, lower-cased: "a.tar.GZ" gives "gz".
        assertEquals("gz", Utilities.getExtension(new File("/d/a.tar.GZ")));
        // A name whose only dot is its first character has no extension.
        assertNull(Utilities.getExtension(new File(".bashrc")));
        // Only the last extension is removed.
        assertEquals("a.tar", Utilities.getFileNameLessExtension(new File("/d/a.tar.gz")));
        File file = folder.newFile("c.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write("123456789".getBytes());
        out.close();
        // 0xCBF43926 is the standard CRC-32 check value for the ASCII text "123456789".
        assertEquals(0xCBF43926L, Utilities.checksumCRC32(file));
        assertEquals(9, Utilities.getSize(file));
        // The file URL converts back to the same path.
        assertEquals(file.getPath(), Utilities.toPath(file.toURI().toURL()));
        assertEquals("a, b", Utilities.join(Arrays.asList("a", "b"), ", "));
        assertEquals("Name", Utilities.toUpperCaseFirstLetter("name"));
        assertEquals("java.util", Utilities.getPackageName("java.util.Map"));
    }
}
