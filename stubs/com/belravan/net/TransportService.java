/* Stand-in for the pen SDK's TransportService: metrics posted to the desktop are only logged here. */
package com.belravan.net;

public final class TransportService {
    private TransportService() { }

    public static void postMetric(String metric) {
        System.err.println("metric: " + metric.replace('\n', ' '));
    }
}
