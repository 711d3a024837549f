package com.melsato;

/**
 * Access to the application's version information.
 */
public interface VersionUtils {
    /**
     * Return the version format pattern.
     *
     * @return The values.
     */
    String getVersionFormatPattern();

    /**
     * Return the version as a String.
     *
     * @return The values.
     */
    String getVersionString();

    /**
     * Return the version as a value array with major, minor, patch etc.
     *
     * @return The values.
     */
    Object[] getVersion();

    /**
     * Return the version formatted based on the formatPattern.
     *
     * @return The values.
     */
    String getFormattedVersion(String formatPattern);

}
