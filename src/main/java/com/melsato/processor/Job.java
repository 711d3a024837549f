/*
 * Holds the observable state of one processor job. Each setter except setMetricsCheckSum goes
 * through a BeanPropertyChanger, whose fire hook republishes the change on the job's own EventHub
 * tagged with a Property constant. The nested JobMetrics has its own hub, and the job listens to
 * it and re-fires each metric addition as a Metrics change, so observers of the job see metric
 * growth without subscribing to the metrics object. release detaches listeners from both hubs. The
 * job id is fixed at construction, and every other property starts at a neutral default.
 */
package com.melsato.processor;

import com.melsato.BeanPropertyChanger;
import com.melsato.observer.AdditionEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;
import com.melsato.observer.ModelListener;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.ui.UIUtilities;

import java.io.File;

public class Job {
    private final EventHub<Job> eventHub;
    private final BeanPropertyChanger<Property> changer;
    private final String jobId;

    /**
     * Properties of a Job that may raise change events.
     */
    public enum Property {
        RemainingTime,
        JobId,
        Metrics,
        MetricsInfo,
        Log,
        State,
        StatusLevel,
        StatusMessageId,
        StatusMessage,
        StepNumber,
        StepName,
        TotalSteps,
        CompletedTime,
        PercentComplete,
        AnalysisConfig,
        DataDirectory,
        Name,
        PtpRegionFormat,
        PtpSize,
        WarningCount,
        ResultPath
    }

    /**
     * Forwards each addition on the attached metrics' hub as a Metrics change on this job, with
     * null as the old value and the event's source as the new value; only additions are relayed,
     * since no other callback is overridden here.
     */
    private final ModelListener jobMetricsListener = new ModelListenerAdapter() {
        @Override
        public void receiveAddition(final AdditionEvent event) {
            Job.this.eventHub.fireChange(Job.this.eventHub.createChange(Job.this, Property.Metrics, null, event.getSource()));
        }
    };
    private String name;
    private String analysisConfig;
    private File dataDirectory;
    private String ptpSize;
    private String ptpRegionFormat;
    private JobState state;
    private String completedTime;
    private JobMetrics metrics;
    private String resultPath;
    private String statusLevel;
    private int statusMessageId;
    private String statusMessage;
    private int stepNumber;
    private String stepName;
    private int totalSteps;
    private long remainingTime;
    private double percentComplete;
    private String metricsInfo;
    private int metricsCheckSum;
    /**
     * Initial log text, HTML-wrapped, which stays in place until the first setLog.
     */
    private String log = UIUtilities.toHTML("Requesting...");
    private int warningCount;

    /**
     * Constructs a fully identified job object.
     * @param jobId the unique identifier assigned to the job by the processor box.
     */
    public Job(final String jobId) {
        // Defaults are assigned before the hub and changer exist, so no change events are fired
        // for them.
        name = "job";
        analysisConfig = "";
        dataDirectory = new File("");
        ptpSize = "";
        ptpRegionFormat = "";
        state = JobState.NotSubmitted;
        completedTime = "";
        metrics = new JobMetrics();
        resultPath = "";
        statusLevel = "";
        statusMessageId = 0;
        statusMessage = "";
        stepNumber = 0;
        stepName = "";
        totalSteps = 0;
        remainingTime = 0;
        percentComplete = 0;
        metricsInfo = "";
        this.jobId = jobId;

        // The hub must exist before the changer is built, because the changer's fire hook
        // publishes through it.
        eventHub = new EventHubAdapter<Job>();

        // The changer is bound to this job; fire ignores the property-name string, and listeners
        // identify the change by the enum constant alone.
        changer = new BeanPropertyChanger<Property>(this) {
            @Override
            protected void fire(final Property propertyEnum, final String property, final Object oldValue, final Object newValue) {
                Job.this.eventHub.fireChange(Job.this.eventHub.createChange(Job.this, propertyEnum, oldValue, newValue));
            }
        };
        // Called last because setMetrics needs the changer; it replaces the metrics assigned above
        // with a fresh instance and attaches jobMetricsListener, which the direct assignment did
        // not do.
        setMetrics(new JobMetrics());
    }

    /**
     * Returns the event hub that can be used to listen to changes in this job.
     * @return the {@link com.melsato.observer.EventHub} allowing observers to listen to changes in this instance.
     */
    public EventHub<Job> getEventHub() {
        return eventHub;
    }

    public long getRemainingTime() {
        return remainingTime;
    }

    public void setRemainingTime(long remainingTime) {
        changer.change(Property.RemainingTime, remainingTime);
    }

    public String getJobId() {
        return jobId;
    }

    public JobMetrics getMetrics() {
        return metrics;
    }

    /**
     * Used to release resources, i.e. the job listeners.
     */
    public void release() {
        // Clears this job's observers first, then those on the metrics object currently held,
        // including jobMetricsListener.
        eventHub.removeAllListeners();
        metrics.getEventHub().removeAllListeners();
    }

    public void setMetrics(final JobMetrics metrics) {
        // Clearing the incoming object's listeners means a JobMetrics that other observers watch
        // loses them when it is handed to a job; a null argument skips both listener steps.
        if (null != metrics) {
            metrics.getEventHub().removeAllListeners();
        }
        changer.change(Property.Metrics, metrics);
        if (null != metrics) {
            metrics.getEventHub().addListener(jobMetricsListener);
        }
    }

    public JobState getState() {
        return state;
    }

    public void setState(JobState state) {
        changer.change(Property.State, state);
    }

    public String getStatusLevel() {
        return statusLevel;
    }

    public void setStatusLevel(String statusLevel) {
        changer.change(Property.StatusLevel, statusLevel);
    }

    public int getStatusMessageId() {
        return statusMessageId;
    }

    public void setStatusMessageId(int statusMessageId) {
        changer.change(Property.StatusMessageId, statusMessageId);
    }

    public void setStatusMessage(String statusMessage) {
        changer.change(Property.StatusMessage, statusMessage);
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public int getStepNumber() {
        return stepNumber;
    }

    public void setStepNumber(int stepNumber) {
        changer.change(Property.StepNumber, stepNumber);
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public void setTotalSteps(int totalSteps) {
        changer.change(Property.TotalSteps, totalSteps);
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        changer.change(Property.CompletedTime, completedTime);
    }

    public String getAnalysisConfig() {
        return analysisConfig;
    }

    public void setAnalysisConfig(String analysisConfig) {
        changer.change(Property.AnalysisConfig, analysisConfig);
    }

    public File getDataDirectory() {
        return dataDirectory;
    }

    public void setDataDirectory(File dataDirectory) {
        changer.change(Property.DataDirectory, dataDirectory);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        changer.change(Property.Name, name);
    }

    public String getPtpRegionFormat() {
        return ptpRegionFormat;
    }

    public void setPtpRegionFormat(String ptpRegionFormat) {
        changer.change(Property.PtpRegionFormat, ptpRegionFormat);
    }

    public String getPtpSize() {
        return ptpSize;
    }

    public void setPtpSize(String ptpSize) {
        changer.change(Property.PtpSize, ptpSize);
    }

    public String getResultPath() {
        return resultPath;
    }

    public void setResultPath(String resultPath) {
        changer.change(Property.ResultPath, resultPath);
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        changer.change(Property.StepName, stepName);
    }

    public double getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(double percentComplete) {
        changer.change(Property.PercentComplete, percentComplete);
    }

    public String getMetricsInfo() {
        return metricsInfo;
    }

    public void setMetricsInfo(String metricsInfo) {
        changer.change(Property.MetricsInfo, metricsInfo);
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        changer.change(Property.Log, log);
    }

    public int getMetricsCheckSum() {
        return metricsCheckSum;
    }

    public void setMetricsCheckSum(int metricsCheckSum) {
        // Unlike the other setters, this one assigns the field directly and fires no change event.
        this.metricsCheckSum = metricsCheckSum;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(int warningCount) {
        changer.change(Property.WarningCount, warningCount);
    }

    @Override
    public String toString() {
        // Reports only the identity, state and timing fields; metrics, log and status text are
        // left out.
        return "Job{" +
                "jobId='" + jobId + '\'' +
                ", name='" + name + '\'' +
                ", state=" + state +
                ", completedTime='" + completedTime + '\'' +
                ", remainingTime=" + remainingTime +
                ", warningCount=" + warningCount +
                '}';
    }
}
