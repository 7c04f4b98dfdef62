/*
 * Holds Observer objects and calls each, in the order added, with itself and the data.
 */
package airquality;

import java.util.ArrayList;

public class Observable {
	
	ArrayList<Observer> listeners = new ArrayList<>();
	
	public void addListener(Observer o){
		listeners.add(o);
	}
	
	public void notifyListeners(Object data){
		for(Observer o : listeners){
			o.onChanged(this, data);
		}
	}
}
