package miriren.groups.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import miriren.groups.GroupsAppliction;
import miriren.groups.db.GroupSContentProvider;
import miriren.groups.parser.ActivateStatisticsData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.LoginData;
import miriren.groups.parser.StatisticsData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.HDDialog;
import miriren.groups.util.HLog;
import miriren.groups.util.StatisticsUtil;

import java.util.Calendar;

public class StatisticsTask extends AsyncTask<Void, Void, Boolean> {
	private LoginData loginData;
	private XmlProtocol mXmlProtocol;
	private Activity c;

	private DataCreator dataCreator;
	private SharedPreferences sp;
	private HLog log = new HLog(this);
	private boolean flag;
	private byte[] bytes;
	private XMLRequestBodyers.UploadStatistics uploadStatistics;
	private HDDialog hd;

	public StatisticsTask(LoginData loginData, Activity c,
			DataCreator dataCreator, boolean flag) {
		this.c = c;
		this.loginData = loginData;
		this.flag = flag;
		this.dataCreator = dataCreator;
		sp = c.getSharedPreferences("config",
				android.content.Context.MODE_PRIVATE);
		uploadStatistics = new XMLRequestBodyers.UploadStatistics(c);

	}

	public void initData() {
		try {
			if (flag) {
				bytes = uploadStatistics.toActivateStatistics().getBytes();
			} else {
				bytes = uploadStatistics.toXml().getBytes();
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e("Statistics xml Error:" + e.getMessage());
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean isUpload = false;
		try {
			if (flag) {
				StatisticsUtil.initActivateStatistics(uploadStatistics);
			} else {
				isUpload = StatisticsUtil.initStatisticsParam(c,
						uploadStatistics, loginData.uid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e("Statistics init Error:" + e.getMessage());
		}
		return isUpload;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		initData();
		int type;
		if (flag) {
			type = 159;
			hd = new ActivateStatisticsDialog();
		} else if (result) {
			type = 158;
			hd = new StatisticsDialog();
		} else {
			return;
		}
		mXmlProtocol = new XmlProtocol(HandlerFactory.creator(type, c),
				loginData.getUrl_real(), bytes, hd, c);
		try {
			((GroupsAppliction) c.getApplication()).addTask(mXmlProtocol
					.asTask(), 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ActivateStatisticsDialog extends HDDialog {

		@Override
		public void hit() {
			try {
				ActivateStatisticsData activateStatisticsData = dataCreator
						.getActivateStatisticsData();
				if (activateStatisticsData.isOk()) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putBoolean("iscallback2", true);
					edit.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void error() {
		}
	}

	private class StatisticsDialog extends HDDialog {
		@Override
		public void hit() {
			try {
				StatisticsData statisticsData = dataCreator
						.getStatisticsData();
				if (statisticsData.isOk()) {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("iscallback", "true_"
							+ getTimeMills());
					edit.commit();
					// 更新数据库删除小于当日状态值..
					c.getContentResolver().delete(
							GroupSContentProvider.URI_FUNCTION_DATA,
							"time < ?",
							new String[] { String.valueOf(getTimeMills()) });
				}else{
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			try {
				StatisticsUtil.saveFunctionData(c.getContentResolver(),
						loginData.uid, "");
				log.d("upload success, delete data, init data");
			} catch (Exception e) {
			}
		}
		@Override
		public void error() {
		}
	}

	/**
	 * 当天时间戳（时、分、秒、毫秒清零）
	 * 
	 * @return
	 */
	public long getTimeMills() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0); // 小时为0
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

}
