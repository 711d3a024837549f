package com.melsato.processor;

/**
 * Defines the parameters that make up the job status query result {@code Element}.
 */
public enum JobStatusParameters {
    ID,
    Status,
    EstimatedTime,
    CurrentStep,
    TotalSteps,
    StepName,
    PercentComplete,
    TypeKey,
    OutputDirectory,
    LastErrorId,
    LastErrorText,
    LastErrorParameters,
    MetricsCheckSum,
    WarningsCount
    ;
}
