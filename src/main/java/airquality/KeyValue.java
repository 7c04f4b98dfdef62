/*
 * Mutable pair of public string fields, key and value, stored as given.
 */
package airquality;

public class KeyValue {
    public KeyValue(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
    
    public String key;
    public String value;
}
