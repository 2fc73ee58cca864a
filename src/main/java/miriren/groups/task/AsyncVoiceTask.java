package miriren.groups.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import miriren.groups.listener.ViewHolderInterface;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.Comment;
import miriren.groups.po.Speech;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;

import java.io.File;

public class AsyncVoiceTask extends AsyncTask<ViewHolderInterface, Void, Integer> implements Handler.Callback {
	BasePOJO pojo;
	Context context;
	int position;
	private HLog log;
	private ViewHolderInterface holder;
	Hutils utils;
	String fname;

	public AsyncVoiceTask(Context context, BasePOJO pojo, int position) {
		this.context = context;
		this.pojo = pojo;
		this.position = position;
		log = new HLog(this);
		if (utils == null) {
			utils = new Hutils(context);
		}
	}
	@Override
	protected Integer doInBackground(ViewHolderInterface... params) {
		holder = params[0];
		Object obj = null;
		int flength = 0;
		pojo.isDowning = true;
		try {
			obj = holder.getSTag();
			if (obj instanceof Comment) {
				log.d("Comment:"+obj);
				Comment c =(Comment)obj;
				fname = c.ns1;
				flength = utils.writeFile(utils.downVoice(context, c.ns1),
						c.ns1);
			} else if (obj instanceof Speech) {
				log.d("Speech:"+obj);
				Speech s = (Speech) obj;
				fname = s.ns1;
				flength = utils.writeFile(utils.downVoice(context, s.ns1),
						s.ns1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flength;
	}
	@Override
	protected void onPostExecute(Integer flength) {
		pojo.isDowning = false;
		if (flength>0) {
			holder.play(position);
		} else {
			holder.ref();
			new GroupUtil().delete("/sdcard/DCIM/Camera/.audio"+File.separator+fname+".amr");
		}
	}
	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}
}
