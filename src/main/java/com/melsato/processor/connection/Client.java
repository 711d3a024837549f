/*
 * Contract for talking to the processor server: generic remote calls, per-job metrics and log
 * text, version and availability checks, with availability changes published through the client's
 * event hub.
 */
package com.melsato.processor.connection;

import com.melsato.observer.EventHub;

public interface Client {
    void initialize();

    EventHub<Client> getEventHub();
    
    Object sendMessage(String methodName, Object... args) throws ConnectionException;

    String getMetrics(String jobId) throws ConnectionException;

    String getLog(String jobId) throws ConnectionException;

    boolean checkAvailability() throws ConnectionException;

    boolean isServerAvailable();

    void setServerAvailable(boolean serverAvailable);

    String getVersion() throws ConnectionException;

    String getMetricsByLocation(String location) throws ConnectionException;
}
