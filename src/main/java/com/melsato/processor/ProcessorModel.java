/*
 * Holds the processor-side view: a map of jobs, the job currently of interest, processor info
 * options keyed by UID, and an alive flag. Setters go through a BeanPropertyChanger whose fire
 * callback publishes change events on this model's event hub. Two listeners attached to job hubs
 * re-publish job events as this model's own changes, so observers only need to listen here. addJob
 * and setJobOfInterest move those listeners between jobs as the jobs change.
 */
package com.melsato.processor;

import com.melsato.BeanPropertyChanger;
import com.melsato.observer.AdditionEvent;
import com.melsato.observer.ChangeEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;
import com.melsato.observer.ModelListener;
import com.melsato.observer.ModelListenerAdapter;
import com.melsato.observer.MoveEvent;
import com.melsato.observer.RemovalEvent;
import com.melsato.observer.ResetEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessorModel {

    private final Log log = LogFactory.getLog(getClass());

    public enum Property {
        State, ProcessorAlive, Jobs, EnqueuedJobRequest, JobOfInterest, ProcessorInfos, AllProcessorInfos
    }

    /**
     * Keyed by job id; addJob clears it first, so it holds at most one job when filled through
     * addJob or generateJob.
     */
    private Map<String, Job> jobs = new HashMap<>();
    /**
     * Null means no job is selected, and getState then reports NoJobs.
     */
    private Job jobOfInterest = null;
    private Map<String, ProcessorInfoOptions> allProcessorInfos = new HashMap<>();
    private boolean processorAlive = false;

    private final EventHub<ProcessorModel> eventHub;
    private final BeanPropertyChanger<Property> changer;

    private final ModelListener jobOfInterestListener;
    private final ModelListener jobListener;

    public ProcessorModel() {
        this.eventHub = new EventHubAdapter<>();

        // Every changer-driven setter ends up here: the enum, not the string property name, goes
        // into the change event together with the old and new values.
        this.changer = new BeanPropertyChanger<Property>(this) {

            protected void fire(Property propertyEnum, String property, Object oldValue, Object newValue) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, propertyEnum, oldValue, newValue));
            }
        };

        // Re-announces any event from the selected job as a JobOfInterest change on this model,
        // with a null old value and the current selection as the new value, so observers re-read
        // the whole job.
        this.jobOfInterestListener = new ModelListenerAdapter<ProcessorModel>() {

            public void receiveAddition(AdditionEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
            }

            public void receiveMoving(MoveEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
            }

            public void receiveRemoval(RemovalEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
            }

            public void receiveChange(ChangeEvent<ProcessorModel> event) {
                log.debug("Job of interest listener receiveChange property:" + event.getProperty());
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
            }

            public void receiveReset(ResetEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
            }
        };

        // Forwards events from jobs in the map: addition, moving, removal and reset become Jobs
        // changes, while a plain change keeps the job's own property; the event source is passed
        // as the new value.
        this.jobListener = new ModelListenerAdapter<ProcessorModel>() {

            public void receiveAddition(AdditionEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.Jobs, null, event.getSource()));
            }

            public void receiveMoving(MoveEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.Jobs, null, event.getSource()));
            }

            public void receiveRemoval(RemovalEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.Jobs, null, event.getSource()));
            }

            public void receiveChange(ChangeEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, event.getProperty(), null, event.getSource()));
            }

            public void receiveReset(ResetEvent<ProcessorModel> event) {
                eventHub.fireChange(eventHub.createChange(ProcessorModel.this, Property.Jobs, null, event.getSource()));
            }

        };
    }

    public void release() {
    }

    /**
     * Returns the existing job for the id, or creates and adds one; since addJob empties the map,
     * creating a job drops any other job held.
     */
    public Job generateJob(String jobId) {

        Job job = getJob(jobId);

        if (job == null) {
            log.info("Job not found, creating: " + jobId);
            job = new Job(jobId);
            addJob(job);
        }

        return job;
    }

    public EventHub<ProcessorModel> getEventHub() {
        return this.eventHub;
    }

    public void addJob(Job job) {

        // Listeners come off before the clear so dropped jobs stop feeding events into this model.
        for (Job oldJob : jobs.values()) {
            oldJob.getEventHub().removeListener(jobListener);
        }

        jobs.clear();

        jobs.put(job.getJobId(), job);

        // After the clear the map holds just this job, so the index sent is always 0.
        this.eventHub.fireAddition(this.eventHub.createAddition(this, job, Property.Jobs, jobs.size() - 1));

        // Attached after the addition is fired, so only later events from the job are forwarded.
        job.getEventHub().addListener(jobListener);
    }

    public Job getJob(String jobId) {
        return jobs.get(jobId);
    }

    public Job getJobOfInterest() {
        return jobOfInterest;
    }

    public void setJobOfInterest(Job job) {

        // Order matters: the old job is detached first, so re-selecting the same job removes and
        // then re-adds the listener instead of registering it twice.
        Job oldJob = this.jobOfInterest;
        if (oldJob != null) {
            oldJob.getEventHub().removeListener(jobOfInterestListener);
        }

        changer.change(Property.JobOfInterest, job);

        if (log.isDebugEnabled()) {
            log.debug("Job of interest is now: " + (job == null ? "(null)" : job.getJobId()));
        }

        if (job != null) {
            job.getEventHub().addListener(jobOfInterestListener);
        }
    }

    /**
     * Makes observers refresh the selected job without changing it; as in the forwarding listener,
     * the old value is null.
     */
    public void updateJobOfInterest() {
        this.eventHub.fireChange(this.eventHub.createChange(ProcessorModel.this, Property.JobOfInterest, null, jobOfInterest));
    }

    /**
     * Returns the live map, so edits made by callers bypass the event hub.
     */
    public Map<String, Job> getJobs() {
        return this.jobs;
    }

    public void setJobs(Map<String, Job> jobs) {
        changer.change(Property.Jobs, jobs);
    }

    public JobState getState() {
        if (jobOfInterest == null)
            return JobState.NoJobs;

        return jobOfInterest.getState();
    }

    public Map<String, ProcessorInfoOptions> getAllProcessorInfos() {
        return this.allProcessorInfos;
    }

    public void setAllProcessorInfos(Map<String, ProcessorInfoOptions> processorInfos) {
        changer.change(Property.AllProcessorInfos, processorInfos);
    }

    /**
     * Stores or replaces the options for the UID. The index sent is the size minus one, which is a
     * count rather than a position, because HashMap keeps no order.
     */
    public void addProcessorInfos(String analysisInfosUID, ProcessorInfoOptions processorInfoOptions) {
        allProcessorInfos.put(analysisInfosUID, processorInfoOptions);
        this.eventHub.fireAddition(this.eventHub.createAddition(this, processorInfoOptions, Property.ProcessorInfos, allProcessorInfos.size() - 1));
    }

    /**
     * Replaces the list contents in place and then fires a ProcessorInfos change; an unknown UID
     * is ignored and no event is fired.
     */
    public void setProcessorInfos(String analysisInfosUID, List<ProcessorInfo> processorInfos) {
        ProcessorInfoOptions infoOptions = getProcessorInfos(analysisInfosUID);
        if (infoOptions != null) {
            infoOptions.getProcessorInfos().clear();
            infoOptions.getProcessorInfos().addAll(processorInfos);
            this.eventHub.fireChange(this.eventHub.createChange(ProcessorModel.this, Property.ProcessorInfos, null, infoOptions));
        }
    }

    public ProcessorInfoOptions getProcessorInfos(String configUID) {
        return this.allProcessorInfos.get(configUID);
    }

    public boolean isProcessorAlive() {
        return processorAlive;
    }

    public void setProcessorAlive(boolean processorAlive) {
        changer.change(Property.ProcessorAlive, processorAlive);
    }

}
