/*
 * Declares file helpers for timed existence checks, canonical-path fallback, path resolution and
 * closing several resources.
 */
package com.melsato;

import java.io.Closeable;
import java.io.File;

public interface FileUtils {
    boolean fastFileExists(File file);

    File getCanonicalIfPossible(File file);

    File resolveFile(File base, String path);

    void close(Closeable... closeables);
}
