// Stand-in for Play services Fitness's LocalDataReadRequest.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.LocalDataType;

import java.util.concurrent.TimeUnit;

public final class LocalDataReadRequest {
    private final boolean aggregate;
    private final long startMillis;
    private final long endMillis;
    private final long bucketMillis;

    private LocalDataReadRequest(Builder builder) {
        aggregate = builder.aggregate;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
    }

    public boolean isAggregate() {
        return aggregate;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private boolean aggregate;
        private long startMillis;
        private long endMillis;
        private long bucketMillis;

        /**
         * The data type is dropped here and in aggregate, where Play services keeps it in the
         * request.
         */
        public Builder read(LocalDataType dataType) {
            aggregate = false;
            return this;
        }

        public Builder aggregate(LocalDataType dataType) {
            aggregate = true;
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        public LocalDataReadRequest build() {
            return new LocalDataReadRequest(this);
        }
    }
}
