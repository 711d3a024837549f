/*
 * Recognizes image files by a lowercased name suffix, one constant per format; isRecognized tries
 * each constant's isMatched in declaration order and accepts the file if any matches.
 */
package com.melsato.image.viewer.model;

import java.io.File;

public enum ImageFormat {
    PIFF("pif"), PNG("png");
    private final String formatName;

    ImageFormat(String formatName) {
        this.formatName = formatName;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getSuffix() {
        return '.' + formatName;
    }

    public boolean isMatched(File imageFile) {
        // Only the file name is lowercased, so "scan.PNG" matches the ".png" suffix; a null file
        // never matches.
        return imageFile != null && imageFile.getName().toLowerCase().endsWith(getSuffix());
    }

    public static boolean isRecognized(File imageFile) {
        for (ImageFormat imageFormat : values()) {
            if (imageFormat.isMatched(imageFile)) {
                return true;
            }
        }
        return false;
    }
}
