/*
 * Tests several small pieces against their expected output: converters over ValueHolders, the
 * batching and silencing of an event hub, the inspector's field report, and the CSV writer's
 * quoting.
 */
package com.melsato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jgoodies.binding.value.ValueHolder;
import com.jgoodies.binding.value.ValueModel;
import com.melsato.converter.FileConverter;
import com.melsato.converter.MultilineHtmlConverter;
import com.melsato.converter.ZeroToBlankConverter;
import com.melsato.diagnostic.Inspector;
import com.melsato.io.csv.CSVWriterWrapper;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHubAdapter;
import com.melsato.observer.ModelListenerAdapter;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Converters, model events, the inspector and the CSV writer. */
public class ConvertersEventsTest {
    /**
     * The enum supplies the property of each change event, and its name "Name" is what appears in
     * the received strings.
     */
    enum Property { Name }

    @Test
    public void converters() {
        ValueModel file = new ValueHolder(new File("/tmp/a.txt"));
        FileConverter name = new FileConverter(file, FileConverter.Type.Name);
        assertEquals("a.txt", name.getValue());
        // Setting a new name replaces only the file name in the wrapped model and keeps the /tmp
        // parent.
        name.setValue("b.txt");
        assertEquals(new File("/tmp/b.txt"), file.getValue());
        assertEquals("", new ZeroToBlankConverter(new ValueHolder("0")).getValue());
        // With width 4, "abcdef" splits into "abcd" and "ef", joined by <br> inside an html
        // element.
        assertEquals("<html>abcd<br>ef</html>", new MultilineHtmlConverter(new ValueHolder("abcdef"), 4).getValue());
    }

    @Test
    public void eventsAndBatches() {
        EventHubAdapter<Object> hub = new EventHubAdapter<Object>();
        final List<String> received = new ArrayList<String>();
        hub.addListener(new ModelListenerAdapter<Object>() {
            public void receiveChange(ChangeEvent<Object> ce) {
                received.add(ce.getProperty() + "=" + ce.getNewValue());
            }
            public void batchingStarted() { received.add("start"); }
            public void batchingStopped() { received.add("stop"); }
        });
        // Two nested pushes and two pops give a single "start" and a single "stop" in the expected
        // list. The change from "b" to "b" produces no event, and the change fired while silent is
        // not delivered.
        hub.pushBatch();
        hub.pushBatch();
        hub.fireChange(hub.createChange(this, Property.Name, "a", "b"));
        hub.fireChange(hub.createChange(this, Property.Name, "b", "b"));
        hub.popBatch();
        hub.popBatch();
        hub.setSilent(true);
        hub.fireChange(hub.createChange(this, Property.Name, "b", "c"));
        assertEquals("[start, Name=b, stop]", received.toString());
    }

    /** Inspected by the test. */
    static class Holder {
        int count = 3;
        String label = "x";
    }

    @Test
    public void inspectorAndCsv() throws Exception {
        String report = Inspector.toString(new Holder());
        assertTrue(report, report.contains("count") && report.contains("3") && report.contains("label"));

        StringWriter out = new StringWriter();
        CSVWriterWrapper csv = new CSVWriterWrapper(out);
        // The expected text leaves the plain field unquoted, quotes the fields that hold a comma
        // or quotes, doubles the inner quotes, writes the null as an empty field and ends with the
        // platform line separator.
        csv.writeNext(new String[] { "plain", "a,b", "say \"hi\"", null });
        csv.flush();
        assertEquals("plain,\"a,b\",\"say \"\"hi\"\"\"," + System.getProperty("line.separator"), out.toString());
    }
}
