/*
 * Empty class with no fields or methods.
 */
package airquality;

public class PlaceholderHolder {
}
