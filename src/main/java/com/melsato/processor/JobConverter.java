/*
 * Turns the Job held by a ValueModel into one display value, chosen by the Type given at
 * construction: a state icon, HTML state text, rendered metrics or log HTML, step text and
 * numbers, a status message or an error flag. convertFromSubject sends a null job to a table of
 * empty defaults and any other job through a switch on the type. State text and icons come from
 * static lookups built from the class's resources. Metrics and log XML are parsed, checked for
 * their expected element and transformed with a bundled stylesheet, and any failure is logged and
 * turned into an empty string.
 */
package com.melsato.processor;

import com.melsato.BaseException;
import com.melsato.FileUtilsImpl;
import com.melsato.StringUtilities;
import com.melsato.converter.ReadOnlyAbstractConverter;
import com.melsato.ui.ResourceFactory;
import com.melsato.ui.Resources;
import com.melsato.ui.UIUtilities;
import com.melsato.xml.XMLUtilities;
import com.jgoodies.binding.value.ValueModel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.Icon;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Converts a job.
 */
public class JobConverter extends ReadOnlyAbstractConverter {
    private final Log log = LogFactory.getLog(getClass());

    private static final Resources RESOURCES = ResourceFactory.get(JobConverter.class);
    private static final Icon RUNNING_ICON = RESOURCES.getIcon("loginfo");
    private static final Icon WARNING_ICON = RESOURCES.getIcon("logwarning");
    private static final Icon ERROR_ICON = RESOURCES.getIcon("logerror");
    private static final Icon WAIT_ICON = RESOURCES.getIcon("pending");
    private static final Icon SUCCESS_ICON = RESOURCES.getIcon("greencheck");

    /**
     * Defaults for a null job; JobStateIcon, JobMetricsText, JobLogText and State have no entry,
     * so for those types a null job converts to null.
     */
    private static final Map<Type, Object> EMPTY_JOB_TYPES_LOOKUP = new EnumMap<Type, Object>(Type.class);
    static {
        EMPTY_JOB_TYPES_LOOKUP.put(Type.JobStateText, "");
        EMPTY_JOB_TYPES_LOOKUP.put(Type.MetricsText, "");
        EMPTY_JOB_TYPES_LOOKUP.put(Type.StepProgressText, "");
        EMPTY_JOB_TYPES_LOOKUP.put(Type.StepCurrent, 0);
        EMPTY_JOB_TYPES_LOOKUP.put(Type.StepTotal, 0);
        EMPTY_JOB_TYPES_LOOKUP.put(Type.MetricsAvailable, false);
        EMPTY_JOB_TYPES_LOOKUP.put(Type.Message, "");
        EMPTY_JOB_TYPES_LOOKUP.put(Type.HasError, false);
    }

    /**
     * NotSubmitted and NoJobs have no icon here, so calcStateIcon returns null for them unless the
     * job has warnings.
     */
    private static final Map<JobState, Icon> JOB_STATE_LOOKUP;

    static {
        JOB_STATE_LOOKUP = new EnumMap<JobState, Icon>(JobState.class);
        JOB_STATE_LOOKUP.put(JobState.Paused, WAIT_ICON);
        JOB_STATE_LOOKUP.put(JobState.Queued, WAIT_ICON);
        JOB_STATE_LOOKUP.put(JobState.Waiting, WAIT_ICON);

        JOB_STATE_LOOKUP.put(JobState.Success, SUCCESS_ICON);

        JOB_STATE_LOOKUP.put(JobState.Aborted, ERROR_ICON);
        JOB_STATE_LOOKUP.put(JobState.Failed, ERROR_ICON);
        JOB_STATE_LOOKUP.put(JobState.QueueError, ERROR_ICON);
        JOB_STATE_LOOKUP.put(JobState.Unknown, ERROR_ICON);

        JOB_STATE_LOOKUP.put(JobState.Running, RUNNING_ICON);
    }

    /**
     * JobMetricsText and State have no branch in convertJobProperty and fall to its default empty
     * string.
     */
    public enum Type {
        JobStateIcon, JobStateText, JobMetricsText, JobLogText, StepProgressText, StepCurrent, StepTotal, MetricsText, MetricsAvailable, Message, HasError, State
    }

    private final Type type;

    public JobConverter(ValueModel subject, Type type) {
        super(subject);
        this.type = type;
    }

    @Override
    public Object convertFromSubject(Object object) {
        Job job = (Job) object;

        if (job == null) {
            return convertForNullJob();
        }

        return convertJobProperty(job);
    }

    private Object convertJobProperty(Job job) {
        switch(type) {
            case JobStateIcon: return calcStateIcon(job);
            case JobStateText: return calcStateText(job);
            case MetricsText: return transformMetrics(job.getMetricsInfo());
            case JobLogText:  return transformLog(job.getLog());
            case StepProgressText: {
                // Step 0 means no step is reported. Otherwise the step number and the total are
                // passed, in that order, as replacements for the "%" markers, e.g. 3 and 7 for
                // step 3 of 7.
                if (job.getStepNumber() == 0) return "";
                return StringUtilities.replace(RESOURCES.getString("processor.tab.run.processor.step.value"), "%", Integer.toString(job.getStepNumber()), Integer.toString(job.getTotalSteps()));
            }
            case StepCurrent: return job.getStepNumber();
            case StepTotal:   return job.getTotalSteps();
            // True as soon as any metrics text is set, even when transformMetrics would still
            // render it as empty.
            case MetricsAvailable: return job.getMetricsInfo().length() > 0;
            // A positive id is prefixed, e.g. id 12 with text "X" gives "12 X"; id 0 shows the
            // text alone.
            case Message: return job.getStatusMessageId() > 0 ? job.getStatusMessageId() + " " + job.getStatusMessage() : job.getStatusMessage();
            // Aborted does not count as an error here, although it maps to the error icon.
            case HasError: return job.getStatusMessageId() > 0 || job.getState() == JobState.Failed || job.getState() == JobState.QueueError;
            default: return "";
        }
    }

    private Object convertForNullJob() {
        return EMPTY_JOB_TYPES_LOOKUP.get(type);
    }

    private static Icon calcStateIcon(Job job) {
        // Warnings take precedence over state: a Success job with 2 warnings shows the warning
        // icon.
        if (job.getWarningCount() > 0) {
            return WARNING_ICON;
        }
        return JOB_STATE_LOOKUP.get(job.getState());
    }

    private static String calcStateText(Job job) {

        StringBuilder result = new StringBuilder(200);
        result.append(UIUtilities.toPrompt(RESOURCES.getString("processor.tab.state.status"))).append(' ');
        switch (job.getState()) {
            case Aborted:  result.append(RESOURCES.getString("processor.tab.state.aborted")); break;
            case Failed: result.append(RESOURCES.getString("processor.tab.state.failed")); break;
            case NotSubmitted:
            case NoJobs: result.append(RESOURCES.getString("processor.tab.state.notscheduled")); break;
            case Paused: result.append(RESOURCES.getString("processor.tab.state.paused")); break;
            case QueueError: result.append(RESOURCES.getString("processor.tab.state.queue.error")); break;
            case Queued: result.append(RESOURCES.getString("processor.tab.state.queued")); break;
            case Running: result.append(RESOURCES.getString("processor.tab.state.processing")); break;
            case Success: result.append(RESOURCES.getString("processor.tab.state.complete")); break;
            // Unknown adds no state word, leaving only the status prompt before the rest of the
            // text.
            case Unknown: result.append(""); break;
            case Waiting: result.append(RESOURCES.getString("processor.tab.state.waiting")); break;
                        default: break;
        }
        if (job.getWarningCount() > 0) {
            result.append(RESOURCES.getString("processor.tab.state.has.warnings"));
        }
        result.append(StringUtilities.replace(RESOURCES.getString("processor.tab.state.jobid"), "%", job.getJobId()));
        // Every "regions" substring is removed from the absolute path, e.g. /data/run1/regions
        // becomes /data/run1/, and the line is wrapped at 60 characters with HTML breaks.
        result.append(UIUtilities.wrapString(StringUtilities.replace(RESOURCES.getString("processor.tab.state.outputdir"), "%", job.getDataDirectory() == null ? "" : job.getDataDirectory().getAbsolutePath().replace("regions", "")), 60, "<br>"));
        result.append(RESOURCES.getString("processor.tab.state.view.instructions"));
        return UIUtilities.toHTML(result.toString());
    }

    private String transformMetrics(String metricsInfo) {
        // Metrics text without the RawWellCount marker is treated as not ready and renders as
        // empty.
        if (metricsInfo == null || metricsInfo.isEmpty() || !metricsInfo.contains("RawWellCount")) {
            return "";
        }
        return transform(metricsInfo, "JobMetrics", "processingmetrics0.xsl");
    }

    private String transformLog(String logXML) {
        if (logXML == null || logXML.isEmpty()) {
            return "";
        }
        return transform(logXML, "Log", "processinglog0.xsl");
    }

    private String transform(String xml, String element, String xslResource) {
        BufferedInputStream xslSource = null;
        try {
            Document dom = XMLUtilities.loadDocument(xml, false);
            NodeList nodeList = dom.getElementsByTagName(element);
            // Well-formed XML that lacks the expected element yields an empty string instead of
            // being transformed.
            if (nodeList == null || nodeList.getLength() == 0) {
                return "";//proper xml document but the element is not there yet.
            }
            // The stylesheet stream is opened only after the element check, and the finally block
            // closes it on every path.
            xslSource = new BufferedInputStream(RESOURCES.getResourceAsStream(xslResource));
            Document transformedDoc = XMLUtilities.transform(dom, xslSource);
            return XMLUtilities.stripEncodingTag(XMLUtilities.toString(transformedDoc));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            log.error(e.getMessage(), e);
        } catch (SAXException e) {
            log.error(e.getMessage(), e);
        } catch (BaseException e) {
            log.error(e.getMessage(), e);
        } finally {
            new FileUtilsImpl().close(xslSource);
        }
        return "";
    }
}
