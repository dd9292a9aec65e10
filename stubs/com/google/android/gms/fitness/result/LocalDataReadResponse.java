// Stand-in for Play services Fitness's LocalDataReadResponse.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.LocalBucket;
import com.google.android.gms.fitness.data.LocalDataSet;

import java.util.List;

public final class LocalDataReadResponse {
    private final List<LocalDataSet> dataSets;
    private final List<LocalBucket> buckets;

    public LocalDataReadResponse(List<LocalDataSet> dataSets, List<LocalBucket> buckets) {
        this.dataSets = dataSets;
        this.buckets = buckets;
    }

    public List<LocalDataSet> getDataSets() {
        return dataSets;
    }

    public List<LocalBucket> getBuckets() {
        return buckets;
    }
}
