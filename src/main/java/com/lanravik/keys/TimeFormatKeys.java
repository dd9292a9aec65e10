package com.lanravik.keys;

/*
 * This class is used to store the keys that are used to access Time Format properties from FireStore
 */
public final class TimeFormatKeys {
    private TimeFormatKeys() {}
    public static final String TIMESTAMP = "timestamp";
    /**
     * The same instant is stored as Unix time and as an ISO string; BackupPickupReceiver writes
     * these literals inline.
     */
    public static final String UNIX = "unix_time";
    public static final String ISO = "iso_time";

    public static final String APP_OPEN_TIMESTAMP = "open_timestamp";
}
