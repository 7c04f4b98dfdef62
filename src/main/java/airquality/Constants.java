/*
 * Holds a limit of 100 and the prefix that Decryptor splits into words.
 */
package airquality;

public class Constants{
    public static int LIMIT = (int) Math.pow(10,2);
    public static String STATE_PREFIX = "ar state ";
}
