/*
 * Callback interface that Observable calls with itself and the event data.
 */
package airquality;

public interface Observer {
	public void onChanged(Observable o, Object data);
}
