/*
 * Implements the file helpers with Commons Logging, so failures in canonicalizing or closing are
 * logged rather than thrown. The existence check runs through an ImpatientCallerImpl, so it gives
 * up after a fixed wait.
 */
package com.melsato;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class FileUtilsImpl implements FileUtils {
    private static final Log LOG = LogFactory.getLog(FileUtilsImpl.class);

    public boolean fastFileExists(File file){
        ImpatientCallerCallback<Boolean> callback = new ImpatientCallerCallback<Boolean>(){
            public void onAsyncDone() {
            }

            public Boolean onTimedOut() {
                return false;
            }

            public Boolean call() {
                return file.exists();
            }
        };
        ImpatientCaller caller = new ImpatientCallerImpl();
        // Waits at most 1000 ms for file.exists(). On timeout the callback answers false, so a
        // slow file system reads as a missing file.
        return caller.call(1000, callback);
    }

    public File getCanonicalIfPossible(File file) {
        try {
           return file.getCanonicalFile();
        } catch (IOException e) {
            LOG.warn("Problem getting canonical path", e);
            return file;
        }
    }

    public File resolveFile(File base, String path) {
        File maybeAbsolute = new File(path);
        // Absolute paths are returned as given, without canonicalizing. Relative ones are joined
        // to base and then canonicalized if possible.
        return maybeAbsolute.isAbsolute() ? maybeAbsolute : getCanonicalIfPossible(new File(base, path));
    }

    public void close(Closeable... closeables) {
        // Every closeable is tried even if an earlier one failed to close, and null entries are
        // skipped.
        for (final Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }
    }

}
