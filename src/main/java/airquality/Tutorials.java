package airquality;

/**
 * Field positions of a city record in the city table, and the tutorial's steps in order.
 */
public class Tutorials {
    /**
     * These positions index a city record's fields and must keep the table's column order.
     */
    public static final int NAME_INDEX = 0;
    public static final int ADDRESS_INDEX = 1;
    public static final int LATITUDE_INDEX = 2;
    public static final int LONGITUDE_INDEX = 3;

    /**
     * FINISHED ends the sequence; no step follows it.
     */
    public enum Step { LOCATION_FAB, AR_QUALITY_INDEX, AR_QUALITY_CLASSIFICATION, NAVIGATOR, MENU, FINISHED }
}
