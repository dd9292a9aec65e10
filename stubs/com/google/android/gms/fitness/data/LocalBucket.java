// Stand-in for Play services Fitness's LocalBucket.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class LocalBucket {
    private final List<LocalDataSet> dataSets;

    public LocalBucket(List<LocalDataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<LocalDataSet> getDataSets() {
        return dataSets;
    }
}
