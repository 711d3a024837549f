package com.melsato;

import com.melsato.ui.JWrappedOptionPane;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p> A collection of miscellaneous convenience functions.</p>
 */

public class Utilities {

    /**
     * Don't allow Utilities to be instantiated.
     */
    private Utilities() {
        // Throwing here also stops instantiation through reflection, which can get past the
        // private modifier.
        throw new AssertionError();
    } // Utilities

    private static final Log LOG = LogFactory.getLog(Utilities.class);

    private static final String DIAGNOSTIC_PROPERTY = "com.melsato.diagnostics";
    private static final String ENABLE_PROPERTY = "com.melsato.enable";

    private static final String CLASSPATH_KEY = "java.class.path";

    /**
     * The config directory is the first classpath entry whose name ends with: config
     */
    public static final String CONFIG_DIR = "config";

    /**
     * Returns a file's extension. <p> A file's extension part follows the last dot in a file's name if there are any
     * characters following that dot and the dot is not the first character of the name. For example, <br />
     * getExtension(new File("a.txt")) == "txt"<br /> getExtension(new File("a.")) == null<br /></p>
     *
     * @param f File object with embedded file path.
     * @return <code>null</code> if the File object specifies a file path that has no file extension;
     *         otherwise the lowercase file's extension based on the last dot in the file's name.
     */

    public static String getExtension(final File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // A dot at index 0 marks a hidden name such as ".bashrc", not an extension, so it gives
        // null, as does a trailing dot. "A.TXT" gives "txt".
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }

        return ext;
    }


    /**
     * Returns a file's name without its extension. <p> A file's extension part follows the last dot in the file's
     * name. For example, <br /> getFileNameLessExtension(new File("c:\\x y z\\a.txt")) == "a";<br /></p>
     *
     * @param f File object with embedded file path.
     * @return the file name without the extension.
     */

    public static String getFileNameLessExtension(final File f) {

        String noExt;

        final String pathStr = f.getName();

        // getName() already strips the directories, so pos is normally -1 and the substring starts
        // at 0.
        final int pos = pathStr.lastIndexOf(File.separator);
        final int pos2 = pathStr.lastIndexOf('.');

        // Only the last dot counts: "archive.tar.gz" gives "archive.tar", and ".bashrc" gives "".
        if (pos2 > -1) {
            noExt = pathStr.substring(pos + 1, pos2);
        } else {
            noExt = pathStr.substring(pos + 1);
        }

        return noExt;
    }


    /**
     * Prompts a "to be done" message.
     */
    public static void todo() {
        todo("This feature is not implemented.");
    } // todo


    /**
     * Prompts a "to be done" message that is expected to display a custom message.
     *
     * @param message The specific message to show.
     */
    public static void todo(String message) {
        JOptionPane.showMessageDialog(null, message, "Missing Feature", JOptionPane.INFORMATION_MESSAGE);
    } // todo


    /**
     * Returns the CRC-32 check sum for a given file.
     *
     * @param file File description.
     * @return the CRC-32 checksum.
     * @throws IOException File I/O failed.
     */

    public static long checksumCRC32(final File file) throws IOException {
        FileInputStream input_stream = null;
        FilterInputStream in = null;
        try {
            input_stream = new FileInputStream(file);
            final CheckedInputStream cistream = new CheckedInputStream(input_stream, new CRC32());
            in = new BufferedInputStream(cistream);
            // The loop drains the file, because the CRC only covers bytes that have actually been
            // read through the checked stream.
            final byte[] buf = new byte[128];
            //noinspection StatementWithEmptyBody
            while (in.read(buf) >= 0) {
            }
            // Read from the CheckedInputStream rather than the buffered wrapper, which has no
            // checksum of its own.
            return cistream.getChecksum().getValue();
        } finally {
            // cleanup resources
            new FileUtilsImpl().close(input_stream, in);
        }
    } // checksumCRC32


    /**
     * Converts the given ByteBuffer to a byte array.
     *
     * @param bbuf ByteBuffer to convert to a byte array. Note: It is expected that the ByteBuffer is filled.
     * @return a byte array containing the entire contents of the ByteBuffer.
     */
    public static byte[] toBytes(final ByteBuffer bbuf) {
        // The whole content from 0 to limit is copied whatever the current position is, and the
        // buffer is left positioned at its limit. With limit 10 and position 4, all 10 bytes come
        // back and the position ends at 10.
        final byte[] theBytes = new byte[bbuf.limit()];
        bbuf.position(0);
        bbuf.get(theBytes);
        return theBytes;
    } // toBytes


    /**
     * Prevents this application from running more than once.  Essentially we maintain a socket connection to the
     * operating system that will at least notify the user on startup time if the application is or attempts to be
     * instantiated more than once.
     *
     * @param port    The port to use to satisfy this goal.
     * @param appName The name of the application.  Used in the prompt message.
     * @param appIcon The icon to display in the prompt message.
     */
    public static void applicationLock(final int port, final String appName, final Image appIcon) {
        try {

            if (LOG.isInfoEnabled()) {
                LOG.info("The application " + appName + " is reserving port: " + port);
            }

            // The bound channel is never closed here. The port stays reserved only while it
            // remains open, and that is what makes a second start fail.
            final ServerSocketChannel ssc = ServerSocketChannel.open();
            ssc.socket().bind(new InetSocketAddress(port));

        } catch (BindException e) {
            // BindException is a subclass of IOException, so its catch must come before the
            // general one. Reaching it means another process already holds the port.
            final String errMsg =
                    new StringBuilder(200).append("The application ").append(appName).append(" is already active. Cannot start a second application.").toString();

            LOG.error(errMsg);

            final String frameTitle = appName + " - Already Active";
            final JFrame dupFrame = new JFrame(frameTitle);
            dupFrame.setIconImage(appIcon);
            // The frame is never shown. It only serves as the dialog's owner and supplies its
            // title and icon.
            dupFrame.setSize(200, 0);

            // center the dialog
            final Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            final int width = 200;
            // This centers horizontally on a 200 pixel width. On a 1920x1080 screen the location
            // is (860, 540).
            dupFrame.setLocation((dim.width - width) / 2, dim.height / 2);

            final JOptionPane prompt = new JWrappedOptionPane(60);
            prompt.setMessage(errMsg);
            prompt.setMessageType(JOptionPane.INFORMATION_MESSAGE);

            final JDialog dialog = prompt.createDialog(dupFrame, frameTitle);
            dialog.setAlwaysOnTop(true);
            // The dialog from createDialog is modal, so this call blocks until the user dismisses
            // it, and only then does the process exit.
            dialog.setVisible(true);
            System.exit(1);

        } catch (IOException e) {
            // Any other socket failure also ends the process with status 1, but without a prompt.
            System.exit(1);
        }

    }


    /**
     * Returns an uppercase version of the given String but only uppercases the first letter.
     *
     * @param aString String to uppercase the first letter of.
     * @return the given String with only the first letter uppercased.
     */
    public static String toUpperCaseFirstLetter(final String aString) {
        // A null argument throws. Only the first character changes, so "fooBar" becomes "FooBar".
        return aString.length() == 0 ? "" : Character.toUpperCase(aString.charAt(0)) + aString.substring(1);
    }


    /**
     * Logs a description of the ByteBuffer's current state in full detail such as its current position, limit,
     * capacity, and a representation of the ByteBuffer's contents.
     *
     * @param msg A message to preface the ByteBuffer information.
     * @param bbuf The ByteBuffer to capture info for.
     */
    public static void dump(final String msg, final ByteBuffer bbuf) {
        // The message, including the rendered contents, is only built when debug logging is on.
        if (LOG.isDebugEnabled()) {
            final StringBuilder logMsg = new StringBuilder(150);
            logMsg.append(msg).append(" buffer, metadata:").append(" position: ").append(bbuf.position()).append("  limit: ").append(bbuf.limit()).append(
                            "  capacity: ").append(bbuf.capacity()).append("  contents: ").append(StringUtilities.getString(bbuf));
            LOG.debug(logMsg.toString());
        }
    }


    /**
     * Convenience for initializing action properties from a map.
     *
     * @param action     the action to set property values on
     * @param properties a map associating property names (the map keys) to property values (the map values)
     */
    public static void setActionProperties(final Action action, final Map<String, Object> properties) {
        for (final Map.Entry<String, Object> propertytEntry : properties.entrySet()) {
            action.putValue(propertytEntry.getKey(), propertytEntry.getValue());
        } // for

    } // setActionProperties


    /**
     * Returns the package name for the given class name.
     *
     * @param className The name to extract the package name from.
     * @return the package name.
     */
    public static String getPackageName(final String className) {
        final int pos = className.lastIndexOf('.');
        // "java.util.Map" gives "java.util", and a name with no dot gives "", which means the
        // default package.
        return pos == -1 ? "" : className.substring(0, className.lastIndexOf('.'));
    } // getPackageName


    /**
     * Returns a comma delimited list of the array's contents.  Note that if the array contains zero elements then the
     * braces will still be included in the returned string.
     *
     * @param values The values to convert to a comma delimited list of strings.
     * @return a String containing the comma delimited list of the array's contents.
     */
    public static String arrayToString(final Object[] values) {
        final StringBuilder valueString = new StringBuilder(200);
        valueString.append('[');

        for (Object value : values) {
            // A null element throws here. An empty string is written as {""} so that it stays
            // visible in the list: ["a", ""] gives [a, {""}].
            final String valueStr = value.toString();
            if (valueStr.length() == 0) {
                valueString.append("{\"\"}"); // special annotation for an empty string
            } else {
                valueString.append(value.toString());
            }

            valueString.append(", ");
        } // for

        // Careful if the value array has length zero.  In that case, we expect the array contents to be [].
        // In other words, the closing brace is expected to immediately follow the opening brace.
        if (values.length > 0) {
            // This step is skipped for an empty array, so the result is "[]".
            valueString.setLength(valueString.length() - 2); // shorten the string to get rid of the final ", "
        }
        valueString.append(']');


        return valueString.toString();

    } // arrayToString


    /**
     * Gets an outputstream that writes data to the given ByteBuffer.
     *
     * @param buffer That which will receive all bytes written to the stream.
     * @return an OutputStream to stream bytes to the given ByteBuffer.
     */
    public static OutputStream newOutputStream(final ByteBuffer buffer) {
        return new OutputStream() {

            @Override
            public synchronized void write(final int b) {
                // Only the low 8 bits of b are stored. Both writes throw BufferOverflowException
                // once the buffer has no room left.
                buffer.put((byte) b);
            }

            @Override
            public synchronized void write(final byte bytes[], final int off, final int len) {
                // Synchronizing only serializes writers using this stream. Other code touching the
                // same buffer is not coordinated.
                buffer.put(bytes, off, len);
            }
        };
    } // newOutputStream


    /**
     * Logs to detect excessive memory usage.
     */
    public static void logMemory() {
        if (LOG.isDebugEnabled()) {
            final long free = Runtime.getRuntime().freeMemory();
            final long total = Runtime.getRuntime().totalMemory();
            // The fraction is taken of the currently allocated heap, not the maximum. For example,
            // 64 MB free of 256 MB formats as "25%".
            final double percentFree = (double) free / (double) total;
            final String percentFreeStr = NumberFormat.getPercentInstance().format(percentFree);

            LOG.debug(new StringBuilder(100).append("Heap: Free:").append(free).append(" (").append(
                    percentFreeStr).append(") Total:").append(total).append(" Maximum:").append(
                    Runtime.getRuntime().maxMemory()).append(" Available processors:").append(
                    Runtime.getRuntime().availableProcessors()).toString());
        }
    } // logMemory


    /**
     * Gets the mode to run this application in for diagnostics purposes.
     *
     * @return the diagnostic mode or {@code null} if not set.
     */
    public static String getDiagnosticMode() {
        return System.getProperty(DIAGNOSTIC_PROPERTY);
    } // getDiagnosticMode


    /**
     * Returns a mode that indicates specific modules to enable. E.g. {@code -Dcom.melsato.enable=odeClient,odeServer}
     *
     * @return a mode that indicates specific modules to enable
     */
    public static String getEnableMode() {
        return System.getProperty(ENABLE_PROPERTY);
    } // getEnableMode


    /**
     * Gets a diagnostic jvm parameter string.
     *
     * @return the diagnostic jvm parameter.
     */
    public static String getDiagnosticJvmString() {
        // An unset or empty property yields "", so callers can append the result to a child
        // command line unconditionally.
        return isDiagnosticMode() ? new StringBuilder(100).append("-D").append(DIAGNOSTIC_PROPERTY).append('=').append(getDiagnosticMode()).toString() :
                "";
    } // getDiagnosticJvmString


    /**
     * Gets a {@value #ENABLE_PROPERTY} jvm parameter string.
     *
     * @return the enabled jvm parameter.
     */
    public static String getEnableJvmString() {
        final String enableMode = getEnableMode();
        // Only null is checked here, so a set but empty property yields
        // "-Dcom.melsato.enable=".
        return enableMode != null ? new StringBuilder(200).append("-D").append(ENABLE_PROPERTY).append('=').append(enableMode).toString() :
                "";
    } // getEnableJvmString


    /**
     * Tells whether or not the application is in diagnostic mode.
     *
     * @return <code>true</code> if the diagnostic mode has been set; <code>false</code> otherwise.
     */
    public static boolean isDiagnosticMode() {
        final String diagnostics = getDiagnosticMode();
        return diagnostics != null && diagnostics.length() > 0;
    } // isDiagnosticMode


    /**
     * Tells whether or not the enable mode has been set.
     *
     * @return <code>true</code> if the enable mode has been set; <code>false</code> otherwise.
     */
    public static boolean isEnableMode() {
        final String enabled = getEnableMode();
        return enabled != null && enabled.length() > 0;
    } // isEnableMode


    /**
     * Tells whether or not the application is in diagnostic mode.
     *
     * @param str A string describing the diagnostic mode.
     * @return <code>true</code> if the diagnostic mode has been set; <code>false</code> otherwise.
     */
    public static boolean isDiagnosticMode(final String str) {
        final String diagnostics = getDiagnosticMode();
        // This is a case-insensitive substring test, so "ode" matches "odeServer,odeEngine". An
        // empty str matches whenever the property is set, and a null str throws.
        return diagnostics != null && diagnostics.toLowerCase().contains(str.toLowerCase());
    } // isDiagnosticMode


    /**
     * Tells whether or not the given enablement mode is contained in the enable mode.
     * <p/>
     * -Dcom.melsato.enable=odeServer,odeEngine;enableWebSrviceSample=true
     *
     * @param str A string describing the enablement mode.
     * @return <code>true</code> if the enable mode has been set; <code>false</code> otherwise.
     */
    public static boolean isEnableMode(final String str) {
        final String enable = getEnableMode();
        // The same containment rule applies, and a key=value pair in the property is matched as
        // plain text too.
        boolean isEnabled = enable != null && enable.toLowerCase().contains(str.toLowerCase());
        return isEnabled;
    } // isEnableMode

    /**
     * Returns a specific value for an property in the enable mode.
     * <p/>
     * e.g -Dcom.melsato.enable=odeServer,odeEngine;enableWebSrviceSample=true
     * getEnableValue("enableWebSrviceSample", "false") would return "true"
     *
     * @param property the property name
     * @param defaultValue default, e.g. "localhost"
     * @return the configured value of the property or defaultValue if not configured
     */
    public static String getEnableValue(String property, final String defaultValue) {
        final String equalityDelim = "=";
        final String separatorDelim = ";";

        String rtn;
        final String enableStr = Utilities.getEnableMode();

        if (enableStr == null) {
            rtn = defaultValue;
        } else {
            final String propertyWithEquals = property + equalityDelim;

            // The key is located case-insensitively, but the value is cut from the original
            // string, so its case is preserved. The first occurrence wins.
            final int propertySpecificationOffset = enableStr.toLowerCase().indexOf(propertyWithEquals.toLowerCase());
            if (propertySpecificationOffset == -1) {
                rtn = defaultValue;
            } else {
                // Extract the property value from the property specification.
                int startValueIndex = propertySpecificationOffset + propertyWithEquals.length();
                // The value runs to the next ";" or to the end of the string. For
                // "odeServer,odeEngine;enableWebSrviceSample=true" the value is "true".
                int endValueIndex = enableStr.indexOf(separatorDelim, startValueIndex);
                if (endValueIndex == -1) {
                    endValueIndex = enableStr.length();
                }
                rtn = enableStr.substring(startValueIndex, endValueIndex);
            }
        }

        return rtn;
    }


    /**
     * Logs the given property change event.
     *
     * @param source The source class that emitted the event.
     * @param evt    The event to capture as a log message.
     * @param max    The maximum number of characters to put into the log message for for each of the before and after
     *               values.
     */
    public static void logChange(final Class source, final PropertyChangeEvent evt, final int max) {
        // The source class's logger is used so that the entry appears under the caller's category
        // and honours its level.
        final Log localLOG = LogFactory.getLog(source);
        if (localLOG.isDebugEnabled()) {
            // String.valueOf renders null values as "null" instead of throwing.
            final String oldValue = String.valueOf(evt.getOldValue());
            final String newValue = String.valueOf(evt.getNewValue());
            // A max of zero or less means no truncation.
            final String oldValueTruncate = max > 0 ? StringUtilities.truncateString(oldValue, max) : oldValue;
            final String newValueTruncate = max > 0 ? StringUtilities.truncateString(newValue, max) : newValue;
            localLOG.debug("PropertyChangeEvent: " + evt.getPropertyName() + " from [" + oldValueTruncate + "] to [" + newValueTruncate + ']');
        }
    } // logChange


    /**
     * Converts the given enum instance to a corresponding bean name by decapitalizing the enum name (see {@link
     * Introspector#decapitalize(String)}.
     *
     * @param propertyEnum The enum to use to determine a bean name for.
     * @return the bean name that corresponds to the given enum value.
     */
    public static String beanName(final Enum propertyEnum) {
        // decapitalize lowers only the first letter, and leaves the name untouched when its first
        // two letters are both uppercase: "FooBar" gives "fooBar", but "URL" stays "URL".
        return Introspector.decapitalize(propertyEnum.name());
    }

    /**
     * Returns the host name to use.
     *
     * @return the hostname if available; an empty string if the hostname could not be determined.
     */
    public static String getHostName() {
        try {
            final InetAddress addr = InetAddress.getLocalHost();
            // Get hostname
            return addr.getHostName();
        } catch (UnknownHostException e) {
            LOG.error(e.getMessage(), e);
            // The failure is logged and reported as "", never as null.
            return "";
        }
    }

    /**
     * Returns an instance of the an enum type for a given string.
     *
     * @param enumClass Specification of the enum type to obtain a value for.
     * @param name      Name of the specifc value to obtain for the given enum type.
     * @param <T>       The enum type to supply a type for.
     * @return The appropriate enum instance.  Returns {@code null} if the enum type does not have the given value.
     */
    public static <T extends Enum<T>> T getProperty(final Class<T> enumClass, final String name) {
        final T property;
        try {
            // Constants must be spelled with a leading capital to be found. A null name throws
            // before the lookup.
            property = Enum.valueOf(enumClass, toUpperCaseFirstLetter(name));
        } catch (IllegalArgumentException e) {
            // no such constant in the enum type
            return null;
        }
        return property;
    }


    /**
     * Converts the given XML string to a stream that represents that string.  Trims the XML first.  Note that invoking
     * toInputString(null) will return null.
     *
     * @param xml The XML to convert to an inputstream or null.
     * @return an UTF-8 encoded bytearrayinputstream.
     * @throws BaseException with the {@link UnsupportedEncodingException} where its cause is declared.
     */
    public static InputStream toInputString(final String xml) throws BaseException {
        if (xml != null) {
            try {
                // Trimming matters because an XML declaration must be the very first thing in the
                // document, and leading whitespace would make parsing fail.
                return new ByteArrayInputStream(xml.trim().getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new BaseException(e);
            }
        } else {
            return null;
        }
    } // toInputString

    public static long getSize(final File file) {
        long size = 0;
        if (file.isDirectory()) {
            //Iterate the children and accumulate the size
            final File[] sFiles = file.listFiles();
            // listFiles returns null when the directory cannot be read. That subtree then counts
            // as 0 while its siblings are still summed.
            if (sFiles == null) {
                LOG.info(" no file list for dir:" + file);
                return 0;
            }
            for (File subFile : sFiles) {
                size += getSize(subFile);
            }
        } else {
            // length() returns 0 for a file that does not exist.
            size = file.length();
        }
        return size;
    }


    /**
     * Glue a sequence of items together, separated by the given separator.
     *
     * @param items     The collection of items to join.
     * @param separator The delimiter to put between items. Need not be a single character.
     * @return Separator-delimited string of the values in the input list.
     */
    public static String join(final Collection<?> items, final String separator) {
        final StringBuilder sb = new StringBuilder(500);
        // A null or empty collection gives "". The separator goes only between items, and null
        // items appear as "null".
        if (items != null) {
            final Iterator<?> iter = items.iterator();
            if (iter.hasNext()) {
                sb.append(iter.next());
                while (iter.hasNext()) {
                    sb.append(separator);
                    sb.append(iter.next());
                }
            }
        }
        return sb.toString();
    }


    /**
     * Convert a URL to a path name, i.e. the path component of the URL.
     *
     * @param url The URL to convert.
     * @return The string path for the URL.
     * @throws URISyntaxException If the URL is not well-formed.
     */
    public static String toPath(URL url) throws URISyntaxException {
        URI uri = new URI(url.toString());
        // getPath returns the decoded path, so "file:/a%20b/c" gives "/a b/c". An opaque URL such
        // as a jar: URL has no path here and yields null.
        return uri.getPath();
    }

    /**
     * Is the application running in Windows
     *
     * @return true if the java OS is windows
     */
    public static boolean isWindows() {
        String os = System.getProperty("os.name").toLowerCase();
        return os.contains("win");
    }

    /**
     * Returns the user's home directory.
     *
     * @return a File representing the user's home directory.
     */
    public static File getUserHome() {
        final String userHomeStr = isWindows() ? System.getenv("USERPROFILE") : System.getProperty("user.home");
        return new File(userHomeStr);
    }


    /**
     * Returns the config directory from within the classpath.
     *
     * @return the config directory from the classpath or an empty string if none is found.
     */
    public static String extractConfigDirectoryFromClassPath() {

        String rtn = "";
        final String classPath = System.getProperty(CLASSPATH_KEY, "");

        // -------------------------------------------
        // Extract dir from entries in our javaClasspath
        // -------------------------------------------

        LOG.debug("java.class.path=" + classPath);

        // The separator is ';' on Windows and ':' elsewhere.
        final String[] classPathParts = classPath.split(File.pathSeparator);
        for (String classPathPart : classPathParts) {
            // Backslashes are normalized, so the returned path always uses '/'.
            classPathPart = classPathPart.replace('\\', '/');
            LOG.debug("classPathPart:" + classPathPart);
            // This is a case-insensitive suffix test on the whole entry, and the first matching
            // entry wins.
            if (classPathPart.toLowerCase().endsWith(CONFIG_DIR)) {

                rtn = classPathPart;
                LOG.debug("Found config dir:" + classPathPart);
                break;
            }
        } // for

        // No match is logged as an error, but the caller still receives "", not an exception.
        if (rtn.length() == 0) {
            LOG.error("Required config directory missing from classpath:" + CONFIG_DIR);
        }

        return rtn;
    }


} // Utilities
