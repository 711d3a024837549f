/*
 * Fetches text over HTTP GET and post-processes metrics XML. getHTTP opens the connection, picks
 * the charset from the Content-Type header through charsetOf, reads the whole body with the
 * private get, and turns any I/O failure into a ConnectionException. cleanMetrics strips Other
 * elements through clean, and isMetricsComplete checks that the latest Metrics block carries every
 * indicator element.
 */
package com.melsato.processor.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.Charset;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Getter {

    private static final Log LOG = LogFactory.getLog(Getter.class);
    private static final int READ_BLOCK_CAPACITY = 4096;
    /**
     * Each of these element openings must appear after the last <Metrics for isMetricsComplete to
     * return true.
     */
    private static final String[] INDICATORS = {
            "<MaxWellCount",
            "<RawWellCount",
            "<SampleKeyPassWellCount",
            "<ControlKeyPassWellCount",
            "<ControlKeys",
            "<SampleKeys"
    };
    private static final String OTHER_METRIC_ELEMENT = "Other";

    public static String getHTTP(URL url) throws ConnectionException {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        String result = "";

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // A read that stalls for more than 10 seconds raises an IOException, which is reported
            // as a ConnectionException.
            connection.setReadTimeout(10 * 1000);
            connection.connect();
            inputStream = connection.getInputStream();

            result = get(inputStream, charsetOf(connection.getContentType()));

            LOG.debug("Read " + result.length() + " characters from " + url.toExternalForm() + " in " +
                        (System.currentTimeMillis() - start) + " milliseconds");
        } catch (MalformedURLException e) {
            throw new ConnectionException("Failed HTTP Get from: " + url.toString(), e);
        } catch (ProtocolException e) {
            throw new ConnectionException("Failed HTTP Get from: " + url.toString(), e);
        } catch (IOException e) {
            throw new ConnectionException("Failed HTTP Get from: " + url.toString(), e);
        } finally {
            // Runs on success and failure alike; a failure to close the stream is only logged, so
            // it does not replace the result or the original exception.
            if (connection != null) {
                connection.disconnect();
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }

        return result;
    }

    public static String get(InputStream inputStream) throws IOException {
        return get(inputStream, Charset.defaultCharset());
    }

    /**
     * Example: for text/xml; charset="UTF-8" the second parameter splits into charset and "UTF-8",
     * and the quotes are removed before lookup. An illegal or unsupported name is logged and the
     * search continues; with no header or no charset parameter the platform default is used.
     */
    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    try {
                        return Charset.forName(pair[1].trim().replace("\"", ""));
                    } catch (IllegalArgumentException e) {
                        LOG.warn(e.getMessage(), e);
                    }
                }
            }
        }
        return Charset.defaultCharset();
    }

    private static String get(InputStream inputStream, Charset charset) throws IOException {
        // Starts with room for ten read blocks, 40960 chars, to limit regrowth on typical bodies.
        StringBuilder sb = new StringBuilder(READ_BLOCK_CAPACITY * 10);
        Reader reader = new InputStreamReader(inputStream, charset);
        char[] buffer = new char[READ_BLOCK_CAPACITY];
        int count;

        // The whole stream is decoded as one with the given charset.
        while ((count = reader.read(buffer)) != -1) {
            sb.append(buffer, 0, count);
        }

        return sb.toString();
    }

    public static String cleanMetrics(String xml) {
        return clean(xml, OTHER_METRIC_ELEMENT);
    }

    public static String clean(String xml, String elementName) {
        // Matches only elements whose body contains no '<', that is leaf elements; for <a><Other
        // x=1>v</Other></a> the result is <a></a>.
        String regex = '<' + elementName + "[^>]*>[^<]*</" + elementName + '>';

        return xml.replaceAll(regex, "");
    }

    /**
     * With no <Metrics present the index is -1, so each indicator just has to occur somewhere;
     * otherwise an indicator that is missing, or found only before the last <Metrics, gives false.
     */
    public static boolean isMetricsComplete(String currentMetrics) {
        int lastMetricsIndex = currentMetrics.lastIndexOf("<Metrics");

        for (String indicator: INDICATORS) {
            if (currentMetrics.lastIndexOf(indicator) <= lastMetricsIndex) {
                return false;
            }
        }

        return true;
    }
}
