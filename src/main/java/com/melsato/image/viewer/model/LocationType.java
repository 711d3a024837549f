/*
 * Classifies a location string as a region number, an accno code, a well ID or an x,y point, and
 * turns each form into an int or an awt Point. parseType tries the parsers in a fixed order and
 * takes the first that succeeds. Parse failures are logged as warnings and returned as -1 or null,
 * not thrown.
 */
package com.melsato.image.viewer.model;

import java.awt.Point;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum LocationType {
    Unknown, Region, Point, Accno, WellID;
    private final static Log LOG = LogFactory.getLog(LocationType.class);

    /**
     * Order matters: "12" is a Region before any other form is tried, while "123456_0012_0034"
     * fails the region and 14-character accno checks and becomes WellID.
     */
    public static LocationType parseType(String location) {
        if (parseRegionNumber(location) >= 0)
            return Region;
        if (findLocationByAccno(location) != null)
            return Accno;
        if (findLocationByWellID(location) != null)
            return WellID;
        if (findLocationByPoint(location) != null)
            return Point;
        return Unknown;
    }

    /**
     * Any string Integer.parseInt rejects gives -1; "-5" parses to -5, which parseType also
     * rejects as a region.
     */
    public static int parseRegionNumber(String regionString) {
        try {
            return Integer.parseInt(regionString);
        } catch (NumberFormatException ex) {
            LOG.warn("Could not parse region number from string: " + regionString, ex);
        }
        return -1;
    }

    public static Point findLocationByAccno(String accnoLoose) {
        String accno = accnoLoose.trim().toUpperCase();

        if(accno == null || accno.length() != 14)
            return null; // not valid accno string

        Pattern p = Pattern.compile("([a-zA-Z]\\w{6})(\\d\\d)(\\w{5})");
        Matcher m = p.matcher(accno);

        if(m.matches() == false)
            return null; // not valid accno string

        // The last five characters form a base-36 number, letters A-Z worth 0-25 and digits worth
        // 26-35, so "AAAAB" is 1 and "AAABA" is 36.
        String s = m.group(3);

        int total = 0;
        for(int i=0 ; i < 5; i++) {
            total *= 36;
            total += Character.isDigit(s.charAt(i)) ? s.charAt(i) - '0' + 26 : s.charAt(i) - 'A';
        }

        if(total > (4096*4096)) // accnoString is not legal, falls outside of legal wellcoordinates
            return null;

        // The total packs x*4096+y, so 36 gives Point(0, 36).
        int x = total / 4096;
        int y = total % 4096;

        return new Point(x, y);
    }

    public static Point findLocationByPoint(String pointString) {
        // Splits on runs of non-word characters, so "12, 34" gives Point(12, 34); any other token
        // count yields null.
        String[] tokens = pointString.trim().split("^[\\W]+|[\\W]+$|[\\W]+");
        return parsePoint(tokens);
    }

    public static Point findLocationByWellID(String wellID) {
        if(wellID != null && wellID.length() > 0) {
            Pattern p = Pattern.compile("(\\d{6})_(\\d{4})_(\\d{4})");
            Matcher m = p.matcher(wellID);

            if(m.matches()) {
                // Only the second and third groups become x and y: "123456_0012_0034" gives
                // Point(12, 34).
                String [] tokens = {m.group(2), m.group(3)};
                return parsePoint(tokens);
            }
        }

        return null;
    }

    private static Point parsePoint(String [] xyStringValues) {
        if(xyStringValues.length == 2) {
            try {
                int x = Integer.parseInt(xyStringValues[0]);
                int y = Integer.parseInt(xyStringValues[1]);
                return new Point(x, y);
            } catch (NumberFormatException ex) {
                LOG.warn("Could not parse point value from string: " + xyStringValues[0] + ", " + xyStringValues[1], ex);
            }
        }

        return null;
    }
}
