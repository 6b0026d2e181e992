/*
 * Wraps MetricsCenter so callers can record an internal metric in one static call: addMetric
 * builds a MetricEvent from its four numbers and passes it to the center's addEvent.
 */
package ru.pelraro.mrgservice;

import ru.pelraro.mrgservice.metrics.MetricEvent;
import ru.pelraro.mrgservice.metrics.MetricsCenter;

/**
 * The service's internal metrics, collected and sent to its server.
 */
public final class MRGSMetrics {
    private MRGSMetrics() {
    }

    public static void addMetric(int metricId, int value, int level, int objectId) {
        MetricsCenter.getInstance().addEvent(MetricEvent.newEvent(metricId)
                .setValue(value)
                .setLevel(level)
                .setObjectId(objectId)
                .build());
    }
}
