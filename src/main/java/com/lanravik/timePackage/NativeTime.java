/*
 * Static time helpers that use Calendar in the device's default zone and locale. They return epoch
 * milliseconds for moments relative to now, such as the start or end of today, a week or ten days
 * back, or a day offset at a set clock time. They also format timestamps as strings and test
 * whether two ISO strings or two millisecond values fall on the same day. getWeekOfYear builds on
 * getStartOfDay, and the formatters share two static SimpleDateFormat fields.
 */
package com.lanravik.timePackage;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public class NativeTime {

    private static final String TAG = "Android Native Time";

    /**
     * XXX prints an ISO 8601 offset such as +05:30, or Z for UTC, after a space, e.g. ...T14:05:09
     * +05:30.
     */
    private static SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss XXX"); // includes timezone
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public static String getTimeStamp(){
        SimpleDateFormat timeStampFormat=new SimpleDateFormat("dd MMM yyyy, EEE, HH:mm:ss Z");
        Calendar calendar=Calendar.getInstance();
        return timeStampFormat.format(calendar.getTime());
    }
    public static Long getUnixTimeStamp(){
        return System.currentTimeMillis();
    }
    public static String getIsoTimeStamp(){
        // Truncating to seconds drops the fraction, so the result looks like ...T14:05:09+05:30
        // with no space before the offset. The value is also printed to standard output.
        String isoTime = ZonedDateTime.now()
                .truncatedTo(ChronoUnit.SECONDS)
                .format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
        System.out.println(isoTime);
        return isoTime;
    }

    public static Long getTimeStampUnformatted(){
        Calendar calendar=Calendar.getInstance();
        return calendar.getTimeInMillis();
    }



    public static Long getLastWeek(long time){
        // create a new calendar instance
        Calendar calendar = Calendar.getInstance();

        // set the time to the provided time
        calendar.setTimeInMillis(time);

        // subtract seven days in milliseconds from the current time
        // 7 days * 24 hours * 60 minutes * 60 seconds * 1000 milliseconds
        long sevenDaysBack = time - (7L * 24 * 60 * 60 * 1000);

        // set the time to the time seven days back
        calendar.setTimeInMillis(sevenDaysBack);

        return calendar.getTimeInMillis();
    }
     /**
      * Returns the given millis as they are, because no calendar field is changed after
      * setTimeInMillis.
      */
     public static Long setSunday(long time){
        // create a new calendar instance
         Calendar calendar = Calendar.getInstance();

        // set the time to the provided time
         calendar.setTimeInMillis(time);

        return calendar.getTimeInMillis();
    }
    public static Long getStartOfWeek(){
        Calendar calendar=Calendar.getInstance();
        // Calendar arithmetic keeps the current wall-clock time seven calendar days back, unlike
        // the fixed millisecond subtraction in getLastWeek.
        calendar.add(Calendar.DAY_OF_MONTH,-7);
        return calendar.getTimeInMillis();
    }

    public static Long getTenDaysBack(){
        // Midnight local time ten calendar days before today; the time fields are zeroed after the
        // day shift.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -10);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }


    /**
     * Starts from today's midnight and steps back one week, giving midnight seven days ago.
     */
    public static Long getWeekOfYear(){
        Calendar calendar=Calendar.getInstance();
        Long todayTime=getStartOfDay();
        calendar.setTime(new Date(todayTime));
        calendar.add(Calendar.WEEK_OF_YEAR,-1);
        return calendar.getTimeInMillis();
    }

    public static Long currentTime(){
       Calendar calendar= Calendar.getInstance();
        return calendar.getTimeInMillis();
    }

    /**
     * Midnight today; getEndOfDay gives 23:59:59.999 of the same day, so together they bound today
     * inclusively.
     */
    public static Long getStartOfDay(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        return calendar.getTimeInMillis();
    }
    public  static Long getEndOfDay(){
        Calendar calendar=Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND,999);
        return  calendar.getTimeInMillis();
    }

    /**
     * The day offset is applied before the clock fields are set, e.g. (1, 9, 0, 0, 0) gives
     * tomorrow at 09:00:00.000. Under the default lenient Calendar, values out of range such as hr
     * 25 roll over into the next day.
     */
    public static Long addDaySetTime(int day,int hr,int min,int sec,int mills){
        Calendar calendar=Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.HOUR_OF_DAY,hr);
        calendar.set(Calendar.MINUTE,min);
        calendar.set(Calendar.SECOND,sec);
        calendar.set(Calendar.MILLISECOND,mills);
        return calendar.getTimeInMillis();
    }



     /**Utility Functions **/
     public static String formatIso(Long timeStamp) {
        return isoFormat.format(new Date(timeStamp));
     }
     public static String formatDate(Long timeStamp) {
        return dateFormat.format(new Date(timeStamp));
     }
    /**
     * Compares only the first ten characters as yyyy-MM-dd, so each string's own local date is
     * used without normalizing offsets. Strings shorter than ten characters, or ones that don't
     * start with a valid date, throw.
     */
    public static boolean isSameDay(String date1, String date2) {
        LocalDate localDate1 = LocalDate.parse(date1.substring(0, 10));
        LocalDate localDate2 = LocalDate.parse(date2.substring(0, 10));
        return localDate1.equals(localDate2);
    }
    /**
     * Compares year, month and day of month in the default zone, so two instants a few minutes
     * apart on either side of local midnight give false.
     */
    public static boolean isSameDayMilliseconds(long millis1, long millis2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();
        calendar1.setTimeInMillis(millis1);
        calendar2.setTimeInMillis(millis2);
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
                calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
    }



}
