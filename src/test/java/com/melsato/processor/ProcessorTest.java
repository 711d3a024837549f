/*
 * Tests ProcessorManager over an RPC connection to a ProcessorServer, covering a job's launch,
 * polling, log, abort, failure, config lists and how they are shown. start runs before each test:
 * it starts the server, puts its host and port into an RPC Context, initializes a manager on a
 * fresh ProcessorModel and writes three 2048-byte .pif files into a temporary run folder. stop
 * runs after each test and releases the manager before stopping the server. Each test drives the
 * manager and then reads the results back through the model, JobConverter values and a list cell
 * renderer.
 */
package com.melsato.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jgoodies.binding.value.ValueHolder;
import com.melsato.processor.connection.ConnectionFactory;
import com.melsato.processor.connection.Context;
import com.melsato.processor.connection.RpcContext;
import com.melsato.processor.view.DataProcessingCellRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processorstub.ProcessorServer;

/** The processor manager and model against the stand-in processor server. */
public class ProcessorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ProcessorServer server;
    private ProcessorManager manager;
    private File run;

    @Before
    public void start() throws Exception {
        // Built with port 0; the port that start returns is the one written into the context, so
        // the manager connects to whichever port the server reports.
        server = new ProcessorServer(0);
        int port = server.start();
        Context context = ConnectionFactory.createContext(ConnectionFactory.Type.RPC);
        // Both properties must be in the context before initialize reads it.
        context.put(RpcContext.Property.ProcessorHostName, "localhost");
        context.put(RpcContext.Property.Port, Integer.toString(port));
        manager = new ProcessorManager(new ProcessorModel());
        manager.initialize(context);
        run = folder.newFolder("R_2024");
        // The run folder holds three 2048-byte files, and the enqueue and config-list calls below
        // work on that folder.
        for (String name : new String[] { "a.pif", "b.pif", "c.pif" }) {
            FileOutputStream out = new FileOutputStream(new File(run, name));
            out.write(new byte[2048]);
            out.close();
        }
    }

    @After
    public void stop() {
        // The manager is released while the server is still up, so it can end its connection
        // before the server goes away.
        manager.release();
        server.stop();
    }

    @Test
    public void launchesFollowsAndShowsAJob() throws Exception {
        // runStarting is called first, and enqueueJob then makes the new job the model's job of
        // interest.
        manager.runStarting(run);
        manager.enqueueJob(run, "full", "my job");
        ProcessorModel model = manager.getModel();
        Job job = model.getJobOfInterest();
        assertEquals("job1", job.getJobId());
        assertTrue(model.isProcessorAlive());

        // updateJobs changes the same Job object that the model returned above, so the local job
        // variable shows the new state without being looked up again.
        List<Job> jobs = manager.updateJobs();
        assertEquals(1, jobs.size());
        assertEquals(JobState.Running, job.getState());
        assertEquals(1, job.getStepNumber());
        assertEquals("Image processing", job.getStepName());
        assertTrue(job.getMetricsInfo().contains("<RawWellCount>3</RawWellCount>"));
        assertEquals(job, manager.getEnqueued(run));
        // The two extra updates of job1 move it on to Success, which the converter later reports
        // as step 3 of 3.
        manager.updateJob("job1");
        manager.updateJob("job1");
        assertEquals(JobState.Success, job.getState());
        // requestLog takes no job id, yet the job of interest gets its log, which holds the launch
        // name "my job".
        manager.requestLog();
        assertTrue(job.getLog().contains("Launched my job"));

        // Every converter reads from the same ValueHolder, and its Type chooses which text is
        // built from the job.
        ValueHolder subject = new ValueHolder(job);
        assertTrue(((String) new JobConverter(subject, JobConverter.Type.JobStateText).getValue()).contains("Complete"));
        assertTrue(((String) new JobConverter(subject, JobConverter.Type.JobStateText).getValue()).contains(
                "<br>Output directory: " + run.getAbsolutePath()));
        assertEquals("Step 3 of 3", new JobConverter(subject, JobConverter.Type.StepProgressText).getValue());
        String metrics = (String) new JobConverter(subject, JobConverter.Type.MetricsText).getValue();
        assertTrue(metrics, metrics.contains("RawWellCount") && metrics.contains("<td>3</td>"));
        assertTrue(((String) new JobConverter(subject, JobConverter.Type.JobLogText).getValue()).contains("Done"));
        manager.runComplete(run);
        // After runStarting and runComplete, the server holds two runs.
        assertEquals(2, server.getRuns().size());
    }

    @Test
    public void abortsAndRejects() throws Exception {
        manager.enqueueJob(run, "imageOnly", "to abort");
        Job job = manager.getModel().getJobOfInterest();
        // Aborting the job of interest also clears it from the model, so the next getJobOfInterest
        // returns null.
        manager.abortJob(job.getJobId());
        assertEquals(JobState.Aborted, job.getState());
        assertNull(manager.getModel().getJobOfInterest());

        // A directory that does not exist still creates a job, but that job fails with status 101,
        // and its message ends with the path and the job name "nothing".
        manager.enqueueJob(new File(folder.getRoot(), "missing"), "full", "nothing");
        Job failed = manager.getModel().getJobOfInterest();
        assertEquals(JobState.Failed, failed.getState());
        assertEquals(101, failed.getStatusMessageId());
        assertTrue(failed.getStatusMessage(), failed.getStatusMessage().endsWith("missing not found for nothing"));
        assertTrue((Boolean) new JobConverter(new ValueHolder(failed), JobConverter.Type.HasError).getValue());
    }

    @Test
    public void queriesVersionsAndRendersProcessorInfos() throws Exception {
        assertTrue(manager.isSupportedVersion());
        File other = folder.newFolder("other");
        new FileOutputStream(new File(other, "d.pif")).close();
        // Both directories are passed in, but the options are stored under the path of the first
        // one, run.
        manager.requestConfigList(new File[] { run, other }, 100);
        ProcessorInfoOptions options = manager.getModel().getProcessorInfos(run.getPath());
        assertEquals(2, options.getProcessorInfos().size());
        ProcessorInfo full = options.getProcessorInfos().get(0);
        assertEquals("full", full.getKey());
        // Both directories are counted: three files of 3 KB and one empty file of 1 KB.
        assertEquals(10 * 300 / 1024 + 1, full.getEstimatedSpace());

        // This overload stores its options under the first two arguments joined by a colon, here
        // "100x200:grid".
        manager.requestConfigList("100x200", "grid", 50, 4);
        assertEquals(2, manager.getModel().getProcessorInfos("100x200:grid").getProcessorInfos().size());
        // Setting an empty map replaces all stored options.
        manager.getModel().setAllProcessorInfos(new HashMap<String, ProcessorInfoOptions>());
        assertTrue(manager.getModel().getAllProcessorInfos().isEmpty());

        // The renderer shows the info's display name as the label text and puts the estimated
        // space in KB into the tooltip; nothing with "[X:" appears for this info.
        JLabel cell = (JLabel) new DataProcessingCellRenderer().getListCellRendererComponent(new JList(), full, 0, false, false);
        assertEquals("Full processing", cell.getText());
        assertTrue(cell.getToolTipText(), cell.getToolTipText().contains("Estimated space:") && cell.getToolTipText().contains(full.getEstimatedSpace() + " KB"));
        assertFalse(cell.getToolTipText().contains("[X:"));
    }
}
