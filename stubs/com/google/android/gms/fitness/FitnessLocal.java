// Stand-in for Play services Fitness local recording (not served by Maven Central).
package com.google.android.gms.fitness;

import android.content.Context;

public class FitnessLocal {
    public static LocalRecordingClient getLocalRecordingClient(Context context) {
        return new LocalRecordingClient(context);
    }
}
