/*
 * Reads the build number and source tag strings from this class's resources, which are obtained
 * through ResourceFactory.
 */
package com.melsato;

import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;

public class BuildInformation {

    private static final Resources RESOURCES = ResourceFactory.get(BuildInformation.class);

    public static String getBuildNumber() {
        return RESOURCES.getString("build.number");
    }

    public static String getSourceTagNumber() {
        return RESOURCES.getString("project.scm.tag");
    }

    public static String getSourceTagNumberWithoutVPrefix() {
        // Strips only one leading lowercase v, so "v2.1" gives "2.1" and "2.1" is returned
        // unchanged.
        return getSourceTagNumber().startsWith("v") ? getSourceTagNumber().substring(1) : getSourceTagNumber();
    }
}
