package com.melsato.image;

import com.melsato.image.piff.PiffImage;
import com.melsato.image.png.PNGImage;
import com.melsato.image.viewer.model.ImageFormat;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Factory associate {@link com.melsato.image.CameraImage}
 */
class ImageFactory {

    /**
     * Construct a map associated image formats against specific creators
     */
    private static final Map<ImageFormat, Creator> IMAGE_FORMATS = new EnumMap<>(ImageFormat.class);

    static {
        // EnumMap iterates in ImageFormat declaration order, not insertion order. That order
        // decides which format is tried first.
        IMAGE_FORMATS.put(ImageFormat.PIFF, new PiffCreator());
        IMAGE_FORMATS.put(ImageFormat.PNG, new PNGCreator());
    }

    private static abstract class Creator {

        /**
         * Does the given file match the format of this implementation
         * @param imageFile
         * @return
         */
        abstract boolean isMatched(File imageFile);

        /**
         * Create an instance of this type
         * @param imageFile
         * @return
         */
        abstract CameraImage create(File imageFile);
    }

    private static class PiffCreator extends Creator {

        @Override
        boolean isMatched(File imageFile) {
            return ImageFormat.PIFF.isMatched(imageFile);
        }

        @Override
        CameraImage create(File imageFile) {
            return new PiffImage(imageFile);
        }
    }

    private static class PNGCreator extends Creator {

        @Override
        boolean isMatched(File imageFile) {
            return ImageFormat.PNG.isMatched(imageFile);
        }

        @Override
        CameraImage create(File imageFile) {
            return new PNGImage(imageFile);
        }
    }

    /**
     * No instances are created. Only the static lookup is used.
     */
    private ImageFactory() {
    }

    /**
     * Factory implementation to return specific camera image implementation
     * @param imageFile image file to investigation
     * @return specific camera image implementation
     * @throws com.melsato.image.ImageException
     */
    public static CameraImage getCameraImage(File imageFile) throws ImageException {

        // loop through all the factory formats
        for (Map.Entry<ImageFormat, Creator> entry : IMAGE_FORMATS.entrySet()) {
            Creator creator = entry.getValue();
            // The first matching creator wins, so a file accepted by two formats gets whichever
            // comes first in ImageFormat.
            if (creator.isMatched(imageFile)) {
                return creator.create(imageFile);
            }
        }

        // Reached when no format accepts the file. The message carries only the file name, not its
        // path.
        throw new ImageException("Unknown image format:" + imageFile.getName());
    }
}
