/*
 * Checks that the bundle's build information, the version utilities and the about model report the
 * same version 1.0, tag v1.0 and build 1.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;

import com.melsato.config.AboutInfo;

import org.junit.Test;

/** Version and build information from the bundle, version.properties and the about model. */
public class VersionInfoTest {

    @Test
    public void versionAndBuildInfo() {
        // The tag number drops the leading "v" of the tag "v1.0" checked below.
        assertEquals("1.0", BuildInformation.getSourceTagNumberWithoutVPrefix());
        assertEquals("1", BuildInformation.getBuildNumber());

        VersionUtils versions = new VersionUtilsImpl();
        assertEquals("1.0", versions.getVersionString());
        // The version's parts fill the numbered placeholders: "1.0" with "{0}-{1}" gives "1-0".
        assertEquals("1-0", versions.getFormattedVersion("{0}-{1}"));

        assertEquals("1.0", AboutInfo.getProductVersion());
        assertEquals("v1.0", AboutInfo.getProjectScmTag());
        assertEquals("1", AboutInfo.getBuildNumber());
    }
}
