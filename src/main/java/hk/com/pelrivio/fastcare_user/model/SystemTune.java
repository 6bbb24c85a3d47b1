package hk.com.pelrivio.fastcare_user.model;

/**
 * App-wide switches. NoEndTime "Y" hides the booking end-time and duration rows and limits the
 * calendar to 7 months (PageBook2).
 */
public class SystemTune {
    public static String NoEndTime = "N";
}
