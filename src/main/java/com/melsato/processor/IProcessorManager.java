package com.melsato.processor;

import com.melsato.processor.connection.Context;

import java.io.File;

/**
 * Manager for processor box communications.
 */
public interface IProcessorManager {

    /**
     * Use this method to initialize the processor manager.
     * @param context specifies the connection manager that will handle all processor messages.
     */
    public void initialize(final Context context);

    /**
     * Returns {@link Job} created from a job info file. If the file corresponds to a job already created the existing instance is
     * returned else a new instance is created. The uniqueness of the job is inferred from the job info file path.
     * If parsing errors occur, a {@link com.melsato.processor.Job} with unknown properties is returned.
     *
     * @param jobInfoFile the {@link File} storing the job information.
     * @return a {@link Job} object with the job properties as reported in the job info store.
     */
    public Job getEnqueued(File jobInfoFile);

    /**
     * Requests job log from the job processor.
     */
    public void requestLog();

    /**
     * Takes a list of portal info file paths, and requests that the processor sends the file contents as a new job configuration
     * selection. This may not be a complete list of execution configurations and may need to be supplemented by a subsequent
     * call of {@link #requestConfigList(String, String, int, int)} to get the full list of analysis configurations.
     * @param paths list of file paths.
     * @param ptpCount number of results expected
     */
    public void requestConfigList(File[] paths, int ptpCount);

    /**
     * Requests a list of known analysis configurations.
     * @param runName specifies the run for which the configurations are requested.
     * @param methodName specifies the method (of processing) for which the configurations are requested.
     * @param ptpStart the start of the range of portal transfer files for which info should be returned.
     * @param ptpCount the number of portal transfer files for which info should be returned.
     */
    public void requestConfigList(String runName, String methodName, int ptpStart, int ptpCount);

    /**
     * Enqueues execution of the specified analysis configuration on the set of region files located at the given path.
     * @param regionDataDirectory specifies the directory containing the file(s) to be processed. If the directory name is not
     * 'regions' it will be appended to the path.
     * @param analysisConfig specifies the analysis configuration to be run against the data.
     * @param jobName the name of the job to run
     */
    public void enqueueJob(File regionDataDirectory, String analysisConfig, String jobName);

    /**
     * Requests that the processor box abort the job.
     * @param jobId specifies the identifier of the processing job to be aborted.
     */
    public void abortJob(String jobId);

    /**
     * Notifies the processor manager that the run at the given path is starting.
     * @param runDirectory the overall results directory for the run.
     */
    public void runStarting(File runDirectory);

    /**
     * Notifies the processor manager that the run is complete and it is OK to resume the processing of the data.
     * @param runDirectory the overall results directory for the run.
     */
    public void runComplete(File runDirectory);

    /**
     * Requests metrics from the processing box.
     * @param jobId specifies the id of the job for which metric information is to be return.
     */
    public void requestMetrics(String jobId);

    /**
     * Returns the processor manager model.
     * @return the {@link ProcessorModel} for the processor manager model.
     */
    public ProcessorModel getModel();
}
