package com.ralmetec.pro.qualisp.ar_quality_service;

import airquality.AirQualityNotifier;
import airquality.CityList;
import airquality.IndexBroadcaster;
import airquality.LocationInfo;
import airquality.LocationTracker;
import airquality.Prefs;
import airquality.QualityFetchTask;
import airquality.ResultListener;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import com.ralmetec.pro.qualisp.R;

import java.util.ArrayList;
import java.util.List;

public class ArQualityUpdateService extends Service 
{
    private IBinder binder       = new ServiceBinder(); 
    
	private LocationCallback locationCallback;
	private LocationTracker locationClient;
	private boolean  locationRequested = false;	
	private QualityFetchTask queryTask = null;
	private Thread workerThread;
	private boolean running = true;
	private final java.util.concurrent.Executor executor = 
			java.util.concurrent.Executors.newSingleThreadExecutor();
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// Channel "1" is the one AirQualityNotifier posts to; Android 8 and later drop alerts without it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			NotificationChannel channel = new NotificationChannel("1", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
		}
		locationCallback = new LocationCallback() 
		{
            @Override
            public void onLocationResult(LocationResult locationResult) 
            {
                super.onLocationResult(locationResult);
                locationClient.stopLocationUpdates();
            	locationRequested = false;
            	updateFromLocation(locationResult.getLastLocation()) ;
            }
        };
		locationClient = new LocationTracker(getApplicationContext(), locationCallback) 
		{
    	    @Override
    	    public void onConnected(Bundle bundle) 
    	    {
    	    	super.onConnected(bundle);
    	        if(!locationRequested)
    	        {
    	        	locationRequested = true;
    	        	locationClient.startLocationUpdates();
    	        }
    	    }			
		};
        //Instantiating the QualityPoller class
        this.workerThread = new Thread(new QualityPoller());
        //Starting the thread, which runs QualityPoller
        this.workerThread.start();
	}	
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }
    
	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	@Override
	public void onDestroy()
	{
		//stop running
		running = false;
		locationClient.stopAndDisconnect();
		super.onDestroy();
	}
	
	/**
	 * Runs a single update on the background executor, based on the location mode
	 */
	public void requestUpdate()
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				if(running)
				{
					String mode = Prefs.getLocationMethod(ArQualityUpdateService.this);
					if(mode.equals("gps"))
					{
						if(!locationRequested && locationClient.isConnected())
						{
							locationRequested = true;
							locationClient.startLocationUpdates();
						}
						if(locationClient.getLastLocation() != null)
							updateFromLocation(locationClient.getLastLocation());
					}
					else if(mode.equals("manual"))
					{
						fetchQuality(Prefs.getLocationName(getApplicationContext()), true);
					}
				}
			}
		});
	}
	
    public class ServiceBinder extends Binder
    {
        public ArQualityUpdateService getService()
        {
        	// Return this instance so clients can call public methods
            return ArQualityUpdateService.this;            
        }
    }
	
    /**
     * Executes the calling of fetchQuality based on what the location mode is
     */
	class QualityPoller implements Runnable
	{
	    private final Handler handler =  new Handler();
	    
	    private QualityPoller() {}
	    
		public void run()
		{   
			if(!running) return;
	    	int delay = Prefs.getUpdatesTime(getApplicationContext()) * 60 * 1000;
	    	String mode = Prefs.getLocationMethod(ArQualityUpdateService.this);
	    	if(mode.equals("gps"))
	    	{
				if(!locationRequested && locationClient.isConnected())
	            {
	            	locationRequested = true;
	            	locationClient.startLocationUpdates();
	            }
	            if(locationClient.getLastLocation() != null)
	            	updateFromLocation(locationClient.getLastLocation()); 
	    	}
	    	else if(mode.equals("manual"))
	    	{
	    		String city = Prefs.getLocationName(getApplicationContext());
	    		fetchQuality(city, true);
	    	}
	        // The handler only times the next poll; the poll itself runs on a new worker thread too.
	        handler.postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	                workerThread = new Thread(QualityPoller.this);
	                workerThread.start();
	            }
	        }, delay);
		}
  	
	}
	
	/**
	 * Finds the city for the given location and fetches its quality index.
	 * @param location
	 */
	public void updateFromLocation(final Location location)
	{
		try
		{
			String cityName = locationClient.getCityName(getApplicationContext(), location);
			if(!cityName.equals("")) // make sure city name is valid
			{
				//search our city list to see if we can find this location
				// search by name
				List<LocationInfo> cities = CityList.findLocationsContaining(cityName, getApplicationContext());
				if(cities.size() == 1) // found 1 city with the same name, then we are practically sure that we found the location
				{
					fetchQuality(cityName, true);
				}
				else if(cities.size() > 1) // more then 1 location with the same name (not city), use location nearest to current city
				{
					float distance = location.distanceTo(cities.get(0).location);
					int n = 0;
					for(int i = 0; i < cities.size(); i++)
					{
						float newDistance = location.distanceTo(cities.get(i).location);
						if(newDistance < distance)
						{
							distance = newDistance;
							n = i;
						}
					}	
					String city = cities.get(n).detail;
					fetchQuality(city, true);
				}
				else if(cities.size() == 0)// we have no city with the current name, use the closest city by end points
				{
					List<LocationInfo> allCities = CityList.loadAllLocations(getApplicationContext());
					// search position
					float distance = location.distanceTo(allCities.get(0).location);
					int n = 0;
					for(int i = 0; i < allCities.size(); i++)
					{
						float newDistance = location.distanceTo(allCities.get(i).location);
						if(newDistance < distance)
						{
							distance = newDistance;
							n = i;
						}
					}	
					//found the closest one
					String city = allCities.get(n).detail;
					fetchQuality(city, false);
				}
			}
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
	}
	
	public synchronized void fetchQuality(String city, boolean strict)
	{
		try
		{
			final String cityFinal = city;
			String url = CityList.findAddressByName(cityFinal, getApplicationContext());
			if(queryTask != null && !queryTask.isCancelled())
			{
				queryTask.cancel(true);
				queryTask = null;
			} 
			final String urlFinal = url;
			final boolean strictMatch = strict;
			queryTask = new QualityFetchTask(getApplicationContext(), 
											new ResultListener(){
				
				@Override
				public void onResult(AsyncTask Job, Object Output) 			
				{
					try
					{
						List<String> results = (ArrayList<String>)Output;
						String index = results.get(0);
						String pollutant = results.get(1);
						String date = results.get(2);
						try
						{
							int nIndex = Integer.parseInt(index);
							if(nIndex == 0) // Zero index is an erroneous result
								throw new Exception();
							// Save the quality index for the given city to preferences
							Prefs.saveUpdateResult(
									getApplicationContext(), 
									cityFinal, index, 
									pollutant, 
									date);
							//check airquality index and notify if necesery
							if(nIndex >= 41)
								AirQualityNotifier.checkAirQuality(getApplicationContext(), urlFinal , nIndex);
							IndexBroadcaster.broadcastIndex(
									getApplicationContext(),
									cityFinal, 
									index, 
									pollutant, 
									date, 
									strictMatch);
						}
						catch(Exception E)
						{
							//invalid request
							IndexBroadcaster.broadcastIndex(
									getApplicationContext(),
									null, 
									null,
									null, 
									null, 
									true);
						}
					}
					catch(Exception E)
					{
						//invalid request
						IndexBroadcaster.broadcastIndex(
								getApplicationContext(),
								null, 
								null,
								null, 
								null, 
								true);
					}
				}});
			queryTask.execute(new String[] {url});
		}
		catch(Exception E)
		{
			E.printStackTrace();
		}
		
	}
	
}
