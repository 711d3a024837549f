/*
 * Checks that a Configuration built from a name combines defaults with settings read from an older
 * version's folder, and that values written through it are found again by a new instance. The
 * second test shows that a rectangle value with a non-numeric part reads as an empty Rectangle
 * instead of failing.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;

import com.melsato.config.RecentFilesStdAdapter;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Test;

/** Settings layered from defaults, an older version and the user file, saved and read back. */
public class ConfigurationTest {

    @Test
    public void layersSavesAndReadsBack() throws Exception {
        // A 0.9 file is written and any 1.0 file is deleted, so the old.key and extended-state
        // values asserted below can only come from the 0.9 file.
        File old = new File(Configuration.getUsers454ConfigDir(), "0.9/melsato.properties");
        old.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(old);
        writer.write("old.key=from 0.9\napp.extended.state=6\n");
        writer.close();
        new File(Configuration.getUsers454ConfigDir(), "1.0/melsato.properties").delete();

        Configuration config = new Configuration("melsato");
        assertEquals(new Rectangle(100, 100, 800, 600), config.getRectangle(Configuration.FRAME_BOUNDS));
        assertEquals("from 0.9", config.getItem("old.key"));
        assertEquals("6", config.getItem(Configuration.FRAME_EXTENDED_STATE));

        // The value and the list item contain ';', ' ' and '%', so the reload shows these
        // characters come back unchanged.
        config.saveItem("item", "a;b c%");
        config.writeList("list", Arrays.asList("x;y", "z"));
        config.clearList("cleared");
        config.setRectangle("box", new Rectangle(1, 2, 3, 4));
        config.save();
        RecentFilesStdAdapter recent = new RecentFilesStdAdapter(config, "recent");
        // f0 to f11 are added and then f5 again; the reload expects ten entries led by f5, f11,
        // f10, so the re-added file moves to the front and the oldest entries drop off.
        for (int i = 0; i < 12; i++) {
            recent.writeAfterAdding(new File("f" + i));
        }
        recent.writeAfterAdding(new File("f5"));

        Configuration again = new Configuration("melsato");
        assertEquals("a;b c%", again.getItem("item"));
        assertArrayEquals(new String[] { "x;y", "z" }, again.readList("list"));
        assertArrayEquals(new String[0], again.readList("cleared"));
        assertEquals(new Rectangle(1, 2, 3, 4), again.getRectangle("box"));
        assertEquals("from 0.9", again.getItem("old.key"));
        RecentFilesStdAdapter recentAgain = new RecentFilesStdAdapter(again, "recent");
        assertEquals(10, recentAgain.size());
        assertEquals(Arrays.asList(new File("f5"), new File("f11"), new File("f10")), recentAgain.subList(0, 3));
    }

    @Test
    public void malformedRectangleIsEmpty() throws Exception {
        Configuration config = new Configuration("melsato");
        // Setting the property directly bypasses setRectangle and stores a value with one
        // non-numeric part.
        config.getProperties().setProperty("bad", "1,2,x,4");
        assertEquals(new Rectangle(), config.getRectangle("bad"));
    }
}
