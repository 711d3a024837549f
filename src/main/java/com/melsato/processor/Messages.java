/*
 * Names the pipeline commands by their method names and collects the field positions and key
 * strings used with pipeline replies.
 */
package com.melsato.processor;

/**
 * Specifies commands that can be made of the pipeline.
 */
public enum Messages {
    StartMethod("launch"),
    JobAbortMethod("abort"),
    RunAbortMethod("abortByRun"),
    RunStartingMethod("runStarting"),
    RunCompleteMethod("runComplete"),
    QueryJobStatusMethod("jobStatus"),
    QueryBySourceMethod("queryBySource"),
    QueryByPtp("queryByPtp"),
    ListRunDirectoriesMethod("listRunDirectories"),
    ;

    /**
     * Field positions in a pipeline query reply. The current format's length is
     * DETAILED_DESCRIPTION + 1, i.e. 9, while the older format's length is 7, which ends before
     * DISPLAY_TEXT_FOR_PIPELINE.
     */
    public static final int PIPELINE_TYPE_INDEX = 0;
    public static final int ESTIMATED_TIME_IN_SECONDS_INDEX = 1;
    public static final int ESTIMATED_SPACE_KILOBYTES_INDEX = 2;
    public static final int EXECUTABLE_INDEX = 3;
    public static final int MESSAGE_ID_INDEX = 4;
    public static final int STATUS_MESSAGE_INDEX = 5;
    public static final int PARAMETERS_FOR_MESSAGE_INDEX = 6;
    public static final int DISPLAY_TEXT_FOR_PIPELINE = 7;
    public static final int DETAILED_DESCRIPTION = 8;
    public static final int QUERY_AVAIL_PIPELINE_MSG_LENGTH = DETAILED_DESCRIPTION + 1;
    public static final int QUERY_AVAIL_PIPELINE_MSG_LENGTH_OLD_VERSION = 7;
    /**
     * Field positions in a start-job reply, from the status at 0 to the message parameters at 3.
     */
    public static final int START_JOB_STATUS_INDEX = 0;
    public static final int START_JOB_MESSAGE_ID_INDEX = 1;
    public static final int START_JOB_JOB_ID_INDEX = 2;
    public static final int START_JOB_MESSAGE_PARAMETERS_INDEX = 3;
    public static final String RAW_WELLS_NUMBER = "RAW_WELLS_NUMBER";
    public static final String CONTROL_KEY_PASS = "CONTROL_KEY_PASS";
    public static final String SAMPLE_KEY_PASS = "SAMPLE_KEY_PASS";
    public static final String OUTPUT_DATA_PATH = "outputDataPath";

    /**
     * The name getMethodName returns, distinct from the constant's own name, e.g. StartMethod
     * gives launch.
     */
    private final String methodName;

    /**
     * Initializes the Messages enum instance with the specified method name.
     * @param methodName name of the command.
     */
    Messages(final String methodName) {
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }
}
