/*
 * Keeps a recent-files list in a Configuration under one key and fills itself from that key when
 * constructed.
 */
package com.melsato.config;

import com.melsato.Configuration;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentFilesStdAdapter extends RecentFiles {
    private final Configuration config;
    private final String key;

    public RecentFilesStdAdapter(Configuration config, String key) {
        this.config = config;
        this.key = key;
        read();
    }

    /**
     * Clears this list, then refills it from the stored paths. It stays empty when nothing is
     * stored, and a read-only view of this list is returned.
     */
    public List<File> read() {
        clear();
        String[] files = config.readList(key);
        if (null != files) {
            for (String s : files) {
                add(new File(s));
            }
        }
        return Collections.unmodifiableList(this);
    }

    /**
     * Stores the given files' paths, not this list's contents; this list is unchanged until read
     * runs again.
     */
    public void write(List<File> files) {
        ArrayList<String> listAsString = new ArrayList<String>();
        for (File f : files) {
            listAsString.add(f.toString());
        }
        config.writeList(key, listAsString);
    }

    /**
     * Hands this list and the new file to the configuration, which decides how the stored list
     * changes.
     */
    public void writeAfterAdding(File selectedFile) {
        config.writeRecentList(this, selectedFile);
    }
}
