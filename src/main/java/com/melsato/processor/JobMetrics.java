/*
 * Collects job metrics grouped by key, keeping each key's readings in arrival order, and announces
 * every add on its own EventHub so that a Job can relay it.
 */
package com.melsato.processor;

import com.melsato.observer.AdditionEvent;
import com.melsato.observer.EventHub;
import com.melsato.observer.EventHubAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Specifies a set of metrics for a given job.
 *
 */
public class JobMetrics {
    private final Map<Object, List<JobMetric>> metricsMap;

    private final EventHub<JobMetrics> eventHub;

    public JobMetrics() {
        metricsMap = new HashMap<Object, List<JobMetric>>(20);
        eventHub = new EventHubAdapter<JobMetrics>();
    }

    public EventHub<JobMetrics> getEventHub() {
        return eventHub;
    }

    public void add(final JobMetric metric) {
        // The first reading for a key creates that key's list. The addition event carries the
        // reading's index within that list, e.g. the third reading for a key reports 2.
        List<JobMetric> metricList = metricsMap.get(metric.getKey());
        if (null == metricList) {
            metricList = new ArrayList<JobMetric>(100);
            metricsMap.put(metric.getKey(), metricList);
        }
        metricList.add(metric);        
        eventHub.fireAddition(new AdditionEvent<JobMetrics>(this, this, metric, Job.Property.Metrics, metricList.size() - 1));
    }

    public JobMetric getLast(final Object metricKey) {
        // Returns null for a key that was never added, and otherwise the newest reading.
        final List<JobMetric> metricList = getHistory(metricKey);
        return null == metricList ? null : metricList.get(metricList.size() - 1);
    }

    public List<JobMetric> getHistory(final Object metricKey) {
        // Returns the stored list itself, or null for an unknown key.
        return metricsMap.get(metricKey);
    }

    public Set<Object> getKeys() {
        return metricsMap.keySet();
    }
}
