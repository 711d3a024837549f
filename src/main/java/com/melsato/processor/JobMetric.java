/*
 * Immutable record of one metric reading: when it was taken, which metric it belongs to and its
 * text value. toString gives key:value, so the key must be non-null for toString to work.
 */
package com.melsato.processor;

/**
 * Value object identifying a single job metric.
 */
public class JobMetric {
    private final String time;
    private final Object key;
    private final String value;

    public JobMetric(final String time, final Object key, final String value) {
        this.time = time;
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return key;
    }

    public String getTime() {
        return time;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return key.toString() + ':' + value;
    }
}
