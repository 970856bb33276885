// Stand-in for the Baidu location SDK's LocationClient, which is not served here. start() and
// requestLocation() hand the registered listeners, on the main thread, one BDLocation made from
// the app's settings: the string resources location_latitude, location_longitude,
// location_city and location_address (res/values/location.xml), read through the Context.
package com.baidu.location;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public synchronized void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public synchronized void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public synchronized LocationClientOption getLocOption() {
		return option;
	}

	/** Starts the client and delivers one fix. */
	public void start() {
		synchronized (this) {
			if (started) {
				return;
			}
			started = true;
		}
		deliver();
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized boolean isStarted() {
		return started;
	}

	/** Asks for another fix: 0 when it will be delivered, 1 when the client is not started. */
	public int requestLocation() {
		if (!isStarted()) {
			return 1;
		}
		deliver();
		return 0;
	}

	private void deliver() {
		final BDLocation location = readLocation();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				List<BDLocationListener> targets;
				synchronized (LocationClient.this) {
					// A client stopped before the fix arrives hands out nothing.
					if (!started) {
						return;
					}
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readLocation() {
		LocationClientOption opt = getLocOption();
		BDLocation location = new BDLocation();
		String latitude = setting("location_latitude");
		String longitude = setting("location_longitude");
		try {
			location.setLatitude(Double.parseDouble(latitude));
			location.setLongitude(Double.parseDouble(longitude));
		} catch (NumberFormatException | NullPointerException e) {
			// No usable position in the settings: the fix fails.
			return location;
		}
		location.setLocType(BDLocation.TypeNetWorkLocation);
		if (opt.isNeedAddress()) {
			location.setAddress(setting("location_city"), setting("location_address"));
		}
		return location;
	}

	private String setting(String name) {
		Resources res = context.getResources();
		int id = res.getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? null : res.getString(id);
	}
}
