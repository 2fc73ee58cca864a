package miriren.groups.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Toast;

import miriren.groups.R;

public class MyLocation
{
	public static final String	LOCATION_BETTER	= "LOCATION_BETTER";

	public static final String	LOCATION_ERROR	= "LOCATION_ERROR";

	// Instance fields
	public LocationManager		locationManager;						/* 位置管理器 */

	private Context				context;

	private HLog				log;

	private static final int	TWO_MINUTES		= 60 * 1000;

	private Criteria			criteria		= null;

	// 当前最好的定位
	public Location				currentLocation	= null;

	/** 收到新定位后发送广播，并停止监听 */
	LocationListener			listener		= new LocationListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			log.d("onLocationChanged ====================== location:" + location + ", currentLocation:"
					+ currentLocation);
			log.d("Got New Location of provider:" + location.getProvider()
					+ "onLocationChanged \u51c6\u5907\u53d1\u9001\u5b9a\u4f4d\u5e7f\u64ad");
			Intent intent = new Intent();
			// currentLocation survives between initLocation calls, so only the very first fix is
			// broadcast without a comparison.
			if (currentLocation != null)
			{
				if (isBetterLocation(location, currentLocation))
				{
					log.d("It's a better location");
					currentLocation = location;
					intent.setAction(LOCATION_BETTER);
					// Receivers read latitude from extra 'w' and longitude from 'j'.
					// LOCATION_ERROR carries no coordinates.
					intent.putExtra("w", currentLocation.getLatitude());
					intent.putExtra("j", currentLocation.getLongitude());
				}
				else
				{
					log.e("Not very good!");
					intent.setAction(LOCATION_ERROR);
				}
			}
			else
			{
				log.d("else It's first location");
				currentLocation = location;
				intent.setAction(LOCATION_BETTER);
				intent.putExtra("w", currentLocation.getLatitude());
				intent.putExtra("j", currentLocation.getLongitude());
			}
			log.d("sendBroadcast ---------------");
			context.sendBroadcast(intent);
			// One listener serves both the network and GPS requests, so this stops both. Each
			// initLocation therefore yields a single broadcast.
			locationManager.removeUpdates(this);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{
		}

		@Override
		public void onProviderDisabled(String provider)
		{
		}

		@Override
		public void onProviderEnabled(String provider)
		{
		}
	};

	public MyLocation(Context context)
	{
		this.context = context;
		log = new HLog(this);
	}

	/** 判断当前的Location是否是一个更好的定位 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation)
	{
		boolean result = false;
		if (currentBestLocation == null)
		{
			// A new location is always better than no location
			result = true;
		}
		else
		{
			// Check whether the new location fix is newer or older
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			// Times are in milliseconds. A fix outside the window in either direction is judged by
			// age alone; inside the window, accuracy decides.
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;

			if (isSignificantlyNewer)
			{
				result = true;
			}
			else if (isSignificantlyOlder)
			{
				result = false;
			}
			else
			{
				// Check whether the new location fix is more or less accurate
				int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
				boolean isLessAccurate = accuracyDelta > 0;
				boolean isMoreAccurate = accuracyDelta < 0;
				boolean isSignificantlyLessAccurate = accuracyDelta > 200;
				// Check if the old and new location are from the same provider
				boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation
						.getProvider());
				// Determine location quality using a combination of timeliness and accuracy

				if (isMoreAccurate)
				{
					result = true;
				}
				else if (isNewer && !isLessAccurate)
				{
					result = true;
				}
				else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider)
				{
					// A newer fix that is at most 200 m less accurate is accepted only when it
					// comes from the same provider.
					result = true;
				}
			}
		}
		return result;
	}

	/** Checks whether two providers are the same */
	private boolean isSameProvider(String provider1, String provider2)
	{
		if (provider1 == null)
		{
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * 初始化定位模块
	 * 
	 * @return
	 */
	public boolean initLocation()
	{

		// 检查权限是否够用
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{

			// Reached only when neither fine nor coarse location permission is granted.
			Toast.makeText(context, R.string.gps_no_permission, Toast.LENGTH_LONG).show();
			return false;
		}

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Criteria usedCriteria = criteria;
		if (usedCriteria == null)
		{
			usedCriteria = new Criteria();
		}
		// Only enabled providers are considered, so null means none is on. The chosen provider
		// only gates this step and appears in the log; updates come from network and, when fine
		// permission is granted, GPS.
		String provider = locationManager.getBestProvider(usedCriteria, true);
		if (provider == null)
		{
			Toast.makeText(context, R.string.gps_init_failure, Toast.LENGTH_LONG).show();
			return false;
		}
		// Callbacks run on the main thread. Zero time and distance let the first fix arrive as
		// soon as possible.
		Looper looper = Looper.getMainLooper();
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, listener, looper);
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, listener, looper);
		}
		log.d("tag last know location provider = " + provider
				+ " \u521d\u59cb\u5316\u5b9a\u4f4d\u6a21\u5757\u5b8c\u6210");
		return true;
	}

	public void disableLocation()
	{
	}
}
