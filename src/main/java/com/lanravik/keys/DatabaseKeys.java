package com.lanravik.keys;

/*
This class is used to store the keys that are used to access Firestore places
 */
public final class DatabaseKeys {

    public static final String USERS = "users";
    /**
     * Slash-separated values name nested paths, not single collection names, so every segment must
     * stay in order.
     */
    public static final String DETECTED_ACTIVITIES = "intake/fit_worker/detected_activities";

    public static final String ACTIVITY_TRANSITIONS = "intake/fit_worker/activity_transitions";
    public static final String SLEEP_SEGMENTS = "intake/fit_worker/sleep_segments";

    public static final String SLEEP_CLASSIFICATIONS = "intake/fit_worker/sleep_classifications";
    /**
     * Holder of constants only; the private constructor blocks instantiation.
     */
    private DatabaseKeys() {}
    public static final String CODE_VERSION = "event/code_version";

    public static final String APP_OPEN_HISTORY = "event/app_open/history";
}
