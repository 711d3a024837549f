package com.melsato;

import java.io.IOException;
import java.io.InputStream;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Accesses version information from a version.properties resource.
 */

final public class VersionUtilsImpl implements VersionUtils {
    private static final Log LOG = LogFactory.getLog(VersionUtilsImpl.class);
    private final static String RESOURCE_NAME = "version.properties";
    private final static String VERSION_KEY = "version";
    private final static String VERSION_FORMAT_PATTERN_KEY = "versionFormatPattern";


    /**
     * Access the {@code version.properties} resource to reveal the version information. Example content:
     * <pre>
     *   versionFormatPattern={1,number}-{2,number}
     *   version=1-0
     * </pre>
     *
     * @return The version.properties as a Properties object
     */
    private Properties getProperties() {
        // The context class loader is used so that the resource is found wherever the current
        // thread's classpath places it. The file is re-read on every call.
        final ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream stream = null;
        try {
            stream = loader.getResourceAsStream(RESOURCE_NAME);
            // A missing resource is a hard failure for every version accessor.
            if (stream == null) {
                throw new RuntimeException("'" + RESOURCE_NAME + "' resource not found");
            }
            final Properties properties = new Properties();
            properties.load(stream);
            return properties;
        } catch (final IOException ioException) {
            throw new RuntimeException(ioException);
        } finally {
            // A failure while closing is only logged, so that it never replaces the loaded result.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Return the version format pattern.
     *
     * @return The values.
     */
    @Override
    public String getVersionFormatPattern() {
        return getProperties().getProperty(VERSION_FORMAT_PATTERN_KEY);
    }

    /**
     * Return the version as a String.
     *
     * @return The values.
     */
    @Override
    public String getVersionString() {
        return getProperties().getProperty(VERSION_KEY);
    }

    /**
     * Returns the application version, parsed from the version string with the version format pattern.
     *
     * @return The values.
     * @throws RuntimeException wrapped {@link java.text.ParseException} if the version information can't be parsed
     */
    @Override
    public Object[] getVersion() {
        final MessageFormat format = new MessageFormat(getVersionFormatPattern());
        try {
            // parse fills the array by argument index. With pattern "{1,number}-{2,number}" and
            // version "1-0", it returns [null, 1, 0].
            return format.parse(getVersionString());
        } catch (final ParseException parseException) {
            throw new RuntimeException(parseException);
        }
    }

    /**
     * Return the version formated based on the formatPattern, e.g. {@code {0,number}-{1,number}}
     *
     * @return The values.
     */
    @Override
    public String getFormattedVersion(String formatPattern) {
        final Format format = new MessageFormat(formatPattern);
        // Indices in formatPattern refer to that parsed array, so with the example above,
        // "{1}.{2}" gives "1.0".
        return format.format(getVersion());
    }
}
