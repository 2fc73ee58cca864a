/*
 * Fetches a location off the UI thread and passes it to the activity that started the task.
 * Hutils.initLa_Lo runs first on the UI thread, then getLatitudeOrLongitude runs in the
 * background. The execute parameters are ignored, and the constructor's activity is used instead.
 */
package miriren.groups.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import miriren.groups.act.ComposePlaceACT;
import miriren.groups.act.GroupMainACT;
import miriren.groups.comment.ActivityDetailACT;
import miriren.groups.comment.DiscussACT;
import miriren.groups.comment.DiscussACT2;
import miriren.groups.comment.TopicACT;
import miriren.groups.util.Hutils;

public class AsyncLocationTask extends AsyncTask<Activity, Void, double[]> {
	private Activity activity;
	
	public AsyncLocationTask(Activity activity){
		this.activity = activity;
	}

	@Override
	protected double[] doInBackground(Activity... params) {
		double[] location = Hutils.getLatitudeOrLongitude(activity);
		return location;
	}

	@Override
	protected void onPostExecute(double[] result) {
		// The first matching type gets setLocation, and activities of any other type get nothing.
		if(activity instanceof GroupMainACT){
			((GroupMainACT) activity).setLocation(result);
		}else if(activity instanceof DiscussACT){
			((DiscussACT) activity).setLocation(result);;
		}else if(activity instanceof DiscussACT2){
			((DiscussACT2) activity).setLocation(result);;
		}else if(activity instanceof TopicACT){
			((TopicACT) activity).setLocation(result);
		}else if(activity instanceof ComposePlaceACT){
			Intent intent=new Intent();
			// ComposePlaceACT is told by broadcast. A two-element result goes out with extras w
			// and j, and anything else goes out as LOCATION_ERROR.
			if(result!=null&&result.length==2){
				intent.setAction("LOCATION_BETTER");
				intent.putExtra("w", result[0]);
				intent.putExtra("j", result[1]);
			}else{
				intent.setAction("LOCATION_ERROR");
			}
			activity.sendBroadcast(intent);
		}else if(activity instanceof ActivityDetailACT){
			((ActivityDetailACT) activity).setLocation(result);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Hutils.initLa_Lo(activity);
	}
}
