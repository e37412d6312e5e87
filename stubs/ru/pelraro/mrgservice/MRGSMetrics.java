// Stand-in for the core SDK's MRGSMetrics (the core SDK can't be had here): logs the metric instead
// of sending it.
package ru.pelraro.mrgservice;

public class MRGSMetrics {
    public static void addMetric(int id, int value, int level, int type) {
        MRGSLog.d("metric " + id + " value " + value + " level " + level + " type " + type);
    }
}
