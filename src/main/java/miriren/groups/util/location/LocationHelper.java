/*
 * Obtains one device position and reports it to the caller's Handler, either as CONNECT_OK with
 * latitude and longitude in a Bundle or as CONNECT_FAILURE. startLocation registers GPS and
 * network listeners and schedules a CELL_LOCATION fallback on the internal handler. The first
 * listener fix is compared with the last known location, its coordinates are stored, both
 * listeners are removed and the fallback is cancelled. If the fallback fires, or both providers
 * count as disabled, a cell/Wi-Fi lookup runs under a 30-second failure timer. Listeners, the cell
 * callback and the timers all report through the internal handler and share the latitude,
 * longitude and currentLocation fields.
 */
package miriren.groups.util.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import miriren.groups.util.HLog;

import java.util.List;

public class LocationHelper {
	/**
	 * Equals 30,000 ms (1000 * 30), the time gap beyond which getBetterLocation picks a fix by age
	 * alone.
	 */
	private static final int TWO_MINUTES = 1000 * 30;
	// 100 表示定位失败
	public static final int CONNECT_FAILURE = 100;
	// 表示定位成功
	public static final int CONNECT_OK = 103;
	// 切换到小区基站定位
	public static final int CELL_LOCATION = 10001;

	/**
	 * Best fix so far; CONNECT_FAILURE stops locating and removes the listeners only while this is
	 * still null.
	 */
	private Location currentLocation;
	private Location lastKnowLocation;

	/**
	 * Set only in startLocation and never reset to false.
	 */
	private boolean isGPSDisable;
	private boolean isNetworkDisable;
	private LocationManager locationManager;
	private Handler msgHandler;
	private boolean isLocating;

	public static final String LATITUDE = "LATITUDE";
	public static final String LONGITUDE = "LONGITUDE";

	public boolean isLocating() {
		return isLocating;
	}

	/**
	 * Written by a listener or the cell callback just before CONNECT_OK is posted, then read when
	 * the result Bundle is built.
	 */
	private double latitude;
	private double longitude;
	private HLog log;
	public void setLocating(boolean isLocating) {
		this.isLocating = isLocating;
	}

	/**
	 * The handler field is initialised during construction with the no-argument Handler
	 * constructor, so it binds to the constructing thread's Looper.
	 */
	public LocationHelper(Context context, Handler handler) {
		mContext = context;
		msgHandler = handler;
		log = new HLog(this);
	}

	public void startLocation() {
		setLocating(true);
		locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager != null) {
			// 提供相应的Criteria以便locationManager选择
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(false);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setSpeedRequired(false);

			// With enabledOnly set to true this returns null when no enabled provider matches the
			// criteria.
			String provider = locationManager.getBestProvider(criteria, true);
			List<String> providerlist = locationManager.getAllProviders();

			// A provider counts as disabled only when it is both missing from the provider list
			// and not enabled, so GPS that is listed but switched off keeps isGPSDisable false.
			if (!providerlist.contains(LocationManager.GPS_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				isGPSDisable = true;
			}
			if (!providerlist.contains(LocationManager.NETWORK_PROVIDER)
					&& !locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				isNetworkDisable = true;
			}

			// 如果没有最佳Provider，则选择一个可用Provider
			if (provider == null) {
				// The network provider is preferred over GPS when the criteria match nothing.
				if (!isNetworkDisable) {
					provider = LocationManager.NETWORK_PROVIDER;
				} else if (!isGPSDisable) {
					provider = LocationManager.GPS_PROVIDER;
				}
			}
			// 上一次最近的记录
			if (provider != null) {
				lastKnowLocation = locationManager
						.getLastKnownLocation(provider);
			}

			// GPS updates need the fine-location permission; the network request below is made
			// without a permission check.
			if (!isGPSDisable && mContext.checkCallingOrSelfPermission(
					Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				gpsListener = new MyLocationListener();
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 10, 0, gpsListener);
			}
			if (!isNetworkDisable) {
				networkListener = new MyLocationListener();
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 10, 0,
						networkListener);
			}
		}

		// The fallback waits 60 s when a cached fix exists and 30 s when there is none.
		int delay = 60;
		if (lastKnowLocation == null) {
			delay = 30;
		}
		if (isGPSDisable && isNetworkDisable) {
			// 两个都没开，使用小区定位
			getLocationFromCell();
		} else {
			handler.sendEmptyMessageDelayed(CELL_LOCATION, delay * 1000);
		}
	}

	/**
	 * Age decides first; otherwise accuracy decides. For example, a fix 10 s newer whose accuracy
	 * is 50 against 30 gives accuracyDelta 20: less accurate but within 200, so it wins only if
	 * both fixes come from the same provider.
	 */
	protected Location getBetterLocation(Location newLocation,
			Location currentBestLocation) {
		if (currentBestLocation != null) {
			long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;
			if (isSignificantlyNewer) {
				return newLocation;
			} else if (isSignificantlyOlder) {
				return currentBestLocation;
			}

			// 判断精确度
			int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;
			// 判断是否是同一网络提供者服务
			boolean isFromSameProvider = isSameProvider(newLocation.getProvider(), currentBestLocation.getProvider());
			if (isMoreAccurate) {
				return newLocation;
			} else if (isNewer && !isLessAccurate) {
				return newLocation;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return newLocation;
			}
			return currentBestLocation;
		}
		return newLocation;
	}

	/**
	 * Two null providers count as the same provider.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	private MyLocationListener gpsListener;
	private MyLocationListener networkListener;
	private CellLocationManager cellLocationManager;
	private Context mContext;

	/**
	 * Removes both listeners but keeps the references, so calling it twice only repeats
	 * removeUpdates.
	 */
	private void cleanGPSListener() {
		if (locationManager != null) {
			if (gpsListener != null) {
				locationManager.removeUpdates(gpsListener);
			}
			if (networkListener != null) {
				locationManager.removeUpdates(networkListener);
			}
		}

	}

	/**
	 * Builds a new CellLocationManager on each call; the 30-second CONNECT_FAILURE timer is
	 * cancelled by the callback when a result arrives.
	 */
	private synchronized void getLocationFromCell() {
		CellInfoManager cellManager = new CellInfoManager(mContext);
		WifiInfoManager wifiManager = new WifiInfoManager(mContext);
		cellLocationManager = new CellLocationManager(mContext, cellManager,
				wifiManager) {
			@Override
			public void onLocationChanged() {
				LocationHelper.this.handler.removeMessages(CONNECT_FAILURE);
				this.stop();
				Location location = this.getLocation();
				LocationHelper.this.log.d(location.getLongitude()+":"+location.getLatitude());
				// Only strictly positive coordinates are accepted, so a result with latitude -33
				// or longitude -70 is reported as CONNECT_FAILURE.
				if (location.getLongitude() > 0 && location.getLatitude() > 0) {
					longitude = location.getLongitude();
					latitude = location.getLatitude();
					LocationHelper.this.handler.sendEmptyMessage(CONNECT_OK);
				} else {
					LocationHelper.this.handler.sendEmptyMessage(CONNECT_FAILURE);
				}
			}
		};
		cellLocationManager.start();
		handler.sendEmptyMessageDelayed(CONNECT_FAILURE, 30 * 1000);
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case CONNECT_FAILURE:
				// The listeners are kept while a GPS or network fix exists, but the caller is
				// still told of failure.
				if (currentLocation == null) {
					setLocating(false);
					cleanGPSListener();
				}
				if (cellLocationManager != null)
					cellLocationManager.stop();
				// Clearing the pending messages stops a later CELL_LOCATION or CONNECT_OK from
				// reporting after this failure.
				handler.removeMessages(CELL_LOCATION);
				handler.removeMessages(CONNECT_OK);
				msgHandler.sendEmptyMessage(CONNECT_FAILURE);
				break;
			case CONNECT_OK:
				handler.removeMessages(CELL_LOCATION);
				handler.removeMessages(CONNECT_FAILURE);
				// The caller reads the coordinates from the Bundle under the LATITUDE and
				// LONGITUDE keys.
				Message message = new Message();
				Bundle data = new Bundle();
				data.putDouble(LATITUDE, latitude);
				data.putDouble(LONGITUDE, longitude);
				message.setData(data);
				message.what = CONNECT_OK;
				msgHandler.sendMessage(message);
				break;
			case CELL_LOCATION:
				log.e("GPS定位失败，启动小区基站定位");
				cleanGPSListener();
				getLocationFromCell();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 监听位置变化
	 * 
	 */
	private class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			log.d("===========onLocationChanged=============="
					+ location.getProvider());
			// When a cached fix exists, each callback compares against that cached fix and not
			// against the previous callback's result.
			if (lastKnowLocation != null) {
				currentLocation = lastKnowLocation;
			}
			if (location != null) {
				currentLocation = getBetterLocation(location, currentLocation);

				longitude = currentLocation.getLongitude();
				latitude = currentLocation.getLatitude();
				// CONNECT_OK is queued before the listeners are removed and the fallback is
				// cancelled.
				handler.sendEmptyMessage(CONNECT_OK);
				if (locationManager != null) {
					cleanGPSListener();
					if (handler != null) {
						handler.removeMessages(CELL_LOCATION);
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
}
