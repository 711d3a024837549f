package com.melsato.processor;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specifies the state of a job executed in the processor box.
 */
public enum JobState {
    /**
     * NoJobs and NotSubmitted share a token. parse returns the first match, so it never yields
     * NotSubmitted.
     */
    NoJobs("NO JOBS"),
    Unknown("UNKNOWN"),
    NotSubmitted("NO JOBS"),
    Queued("QUEUED"),
    /**
     * With an empty token, an empty state string parses to QueueError.
     */
    QueueError(""),
    Waiting("WAITING"),
    Running("RUNNING"),
    Paused("PAUSED"),
    Success("SUCCEEDED"),
    Failed("FAILED"),
    Aborted("ABORTED");

    private static final Log LOG = LogFactory.getLog(JobState.class);
    
    private final String stateToken;

    /**
     * Initializes the job state to a unique token parsed from the processor box messages.
     * @param stateToken the token extracted from a processor box message.
     */
    private JobState(final String stateToken) {
        this.stateToken = stateToken;
    }

    /**
     * Returns the token assigned to this state.
     * @return the token assigned to this job state.
     */
    public String getStateToken() {
        return stateToken;
    }

    /**
     * Parses the state value from the processor.
     * @param stateValueText the state value reported by the processor.
     * @return the converted job state; if unknown, then {@link #Unknown} is returned.
     */
    public static JobState parse(final String stateValueText) {
        for (final JobState state : values()) {
            if (state.getStateToken().equals(stateValueText)) {
                return state;
            }
        }
        LOG.error("Unknown JobState for '" + stateValueText + '\'');
        return Unknown;
    }
}
