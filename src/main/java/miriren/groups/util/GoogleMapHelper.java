/*
 * Builds Google Static Maps request URLs for city and place pages. The public methods turn a city,
 * a place or coordinates into a comma-separated center string. They take the size from the
 * arguments or the screen and a zoom of 11, 15 or a given value. They then pass these to one of
 * two private builders, which append size, center, zoom, scale and an optional red marker to
 * BASE_MAP_URL. Both builders halve the pixel size on high-resolution screens and send scale=2
 * instead, but only the static builder also lowers the zoom.
 */
package miriren.groups.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.WindowManager;

import miriren.groups.po.City;
import miriren.groups.po.FoursquarePlace;

public class GoogleMapHelper {
	private Context context;
	private static final int MAP_SCALE_HIGH = 2;
	private WindowManager windowManager;
	/**
	 * Created with this instance and used to log each map center.
	 */
	private HLog log ;
	 public GoogleMapHelper(Activity activity){
		 this.context = activity;
		 this.windowManager = activity.getWindowManager();
		 this.log = new HLog(this);
	 }
	 
	    /**
	     * Every request starts from this base, which fixes a road map; the builders append
	     * parameters only to a copy.
	     */
	    private static final Uri BASE_MAP_URL = Uri.parse(
	            "http://maps.google.com/maps/api/staticmap?maptype=roadmap&sensor=true");

	    /**
	     * Returns a URL to request a map on a place's information page.
	     */
	    private static String getMapUrl(int width, int height, String center, int zoom,
	            boolean highRes, boolean addMarker) {
	        return getMapUrlBuilder(width, height, center, zoom, highRes, addMarker)
	                .build().toString();
	    }
	    
	    /**
	     * A width or height of zero or less falls back to the display size from ViewUtil. Sizes
	     * are divided by scale with integer division: for example, 721x300 at scale 2 gives
	     * size=360x150 and scale=2. The zoom is sent unchanged.
	     */
	    private String getMapUrl(int width, int height, String center, int zoom, boolean addMarker){
	    	log.d("center:"+center);
	    	if(width<=0){
	    		width = ViewUtil.getDisplayWidth(context);
	    	}
	    	if(height<=0){
	    		height = ViewUtil.getDisplayHeight(context);
	    	}
    		byte scale = ViewUtil.supportsHighRes(context) ? (byte) MAP_SCALE_HIGH : 1;
    		StringBuilder sizeText = new StringBuilder().append("Map size = ");
    		sizeText.append(width/scale).append("x");
    		Uri.Builder builder = BASE_MAP_URL.buildUpon();
    		
			// appendQueryParameter encodes each value, so commas and the marker's pipe are escaped
			// in the final URL.
			builder.appendQueryParameter("size", width/scale + "x" + height / scale);
            builder.appendQueryParameter("center", center);
            builder.appendQueryParameter("zoom", Integer.toString(zoom));
            builder.appendQueryParameter("scale", Integer.toString(scale));
            if (addMarker) {
                builder.appendQueryParameter("markers", "color:red|" + center);
            }
            return builder.build().toString();
	    }

	    public String getCityPageMapUrl(City city, int height){
	    	// Fills the screen width, with center "name,province,country", zoom 11 and no marker.
	    	int screen_width = this.windowManager.getDefaultDisplay().getWidth();
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(city.name).append(",");
	    	sb.append(city.province).append(",");
	    	sb.append(city.country);
	    	return getMapUrl(
	    			screen_width, 
	    			height,
	    			sb.toString(),
	    			11,
	    			false);
	    }
	    
	    
	    public String getPlacePageMapUrl(FoursquarePlace foursquareplace, int width, int height){
	    	StringBuilder sb = new StringBuilder();
	    	// The center is the place's w and j fields joined by a comma, shown at zoom 15 with a
	    	// marker.
	    	sb.append(foursquareplace.w).append(",");
	    	sb.append(foursquareplace.j);
	    	return getMapUrl(width, height, sb.toString(), 15, true);
	    	
	    }
	    
	    public String getPlacePageMapUrl(String w, String j, int width, int height) {
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(w).append(",");
	    	sb.append(j);
	    	return getMapUrl(width, height, sb.toString(), 15, true);
	    }
	    
	    public String getPlacePageMapUrl(FoursquarePlace foursquareplace, int height){
	    	int screen_width = this.windowManager.getDefaultDisplay().getWidth();
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(foursquareplace.w).append(",");
	    	sb.append(foursquareplace.j);
	    	return getMapUrl(
	    			screen_width, 
	    			height,
	    			sb.toString(),
	    			15,
	    			true);
	    }

		public String getPlacePageMapUrl(double[] latLng, String address) {
			int width = this.windowManager.getDefaultDisplay().getWidth();
			int height = this.windowManager.getDefaultDisplay().getHeight();
			StringBuilder sb = new StringBuilder();
	    	// The address follows the two coordinates as a third comma-separated part of both the
	    	// center and the marker.
	    	sb.append(latLng[0]).append(",");
	    	sb.append(latLng[1]).append(",");
	    	sb.append(address);
	    	return getMapUrl(
	    			width, 
	    			height,
	    			sb.toString(),
	    			15,
	    			true);
		}
    
		public String getPlacePageMapUrl(String[] latLng, String address) {
			int width = this.windowManager.getDefaultDisplay().getWidth();
			int height = this.windowManager.getDefaultDisplay().getHeight();
			StringBuilder sb = new StringBuilder();
	    	sb.append(latLng[0]).append(",");
	    	sb.append(latLng[1]).append(",");
	    	sb.append(address);
	    	return getMapUrl(
	    			width, 
	    			height,
	    			sb.toString(),
	    			15,
	    			true);
		}

		/**
		 * The only overload that uses the static builder, so here the zoom is adjusted for
		 * high-resolution screens.
		 */
		public String getPlacePageMapUrl(FoursquarePlace place, int width, int height,
				int mapTemplateZoom) {
			String center = new StringBuilder(String.valueOf(place.w)).append(",").append(place.j).toString();
			 boolean highRes = ViewUtil.supportsHighRes(context);
			return getMapUrl(width, height, center, mapTemplateZoom, highRes, true);
		}
		
	    /**
	     * Returns a map links for a place's information page.
	     */
	    private static Uri.Builder getMapUrlBuilder(int width, int height, String center,
	            int zoom, boolean highRes, boolean addMarker) {
	        // Example: zoom 15 and 721x301 on a high-resolution screen become zoom 14 and
	        // size=361x151, because Math.round rounds halves up. Zoom 0 would drop to -1 and is
	        // clamped back to 0.
	        int scale = highRes ? MAP_SCALE_HIGH : 1;
	        if (scale == MAP_SCALE_HIGH) {
	            // With scale 2 the zoom is lowered by one level.
	            zoom -= 1;
	        }
	        zoom = Math.max(zoom, 0);
	        width = Math.round(width / (float) scale);
	        height = Math.round(height / (float) scale);
	        Uri.Builder builder = BASE_MAP_URL.buildUpon();
	        builder.appendQueryParameter("size",
	                String.format("%dx%d", width, height));
	        builder.appendQueryParameter("center", center);
	        builder.appendQueryParameter("zoom", Integer.toString(zoom));
	        builder.appendQueryParameter("scale", Integer.toString(scale));
	        if (addMarker) {
	            builder.appendQueryParameter("markers", String.format("color:red|%s", center));
	        }
	        return builder;
	    }

}
