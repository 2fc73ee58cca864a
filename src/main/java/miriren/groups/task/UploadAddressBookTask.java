package miriren.groups.task;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.ContactsPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.provider.ContactOprator;
import miriren.groups.util.Constants;
import miriren.groups.util.FileUtil;
import miriren.groups.util.Hutils;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.ZipUtil;

import java.io.IOException;
import java.util.ArrayList;

public class UploadAddressBookTask extends AsyncTask<Void, Integer, Integer> {
	private Application application;
	private HDialog uplDialog;
	private ProgressDialog progressDialog;
	/** the upload's request, once it is sent; the screens check it for a cancel */
	public XmlProtocol uplCol;
	private Hutils hutils;
	private FileUtil fileUtil;
	public boolean isShowToast;

	
	public UploadAddressBookTask(Application application, HDialog uplDialog,
			ProgressDialog progressDialog, XmlProtocol uplCol) {
		this(application,uplDialog,progressDialog,uplCol,true);
	}

	public UploadAddressBookTask(Application application, HDialog uplDialog,
			ProgressDialog progressDialog, XmlProtocol uplCol, boolean isShowToast){
		this.application = application;
		this.uplDialog = uplDialog;
		this.progressDialog = progressDialog;
		this.uplCol = uplCol;
		hutils = new Hutils(application);
		fileUtil = new FileUtil();
		this.isShowToast = isShowToast;
		((GroupsAppliction)application).isUploadAddBook = true;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		Integer integer = 0;
		ContactOprator co = new ContactOprator();
		ArrayList<ContactsPOJO> fs = co.getAllContactsForFriend(application);
		if (fs != null && fs.size() > 0) {
			publishProgress(0);
			try {
				XMLRequestBodyers.BaseXml base = new XMLRequestBodyers.BaseXml(application) {

					@Override
					public String toXml() {
						return getBaseXmlString();
					}
				};
				hutils.spliceXML(base.toXml(), fs);
				new ZipUtil().zip(Constants.BACKUP_ZIP_PATH,
						Constants.BACKUP_XML_PATH);
				integer = 1;
			} catch (Exception e) {
				e.printStackTrace();
				integer = -1;
			} finally {
				fileUtil.delFile(Constants.BACKUP_XML_PATH);
			}
		}
		return integer;
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		switch (result) {
		case 1:
			uploadAddressBook();
			break;
		case 0:
			((GroupsAppliction)application).isUploadAddBook = false;
			dismissProgress();
			if (isShowToast)
			Toast.makeText(application, R.string.address_book_empty, Toast.LENGTH_SHORT).show();
			break;

		case -1:
			((GroupsAppliction)application).isUploadAddBook = false;
			dismissProgress();
			if (isShowToast)
			Toast.makeText(application, R.string.backup_address_book_failure,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (progressDialog != null) {
			progressDialog.setMessage(application.getString(R.string.export_zip));
		}
		super.onProgressUpdate(values);
	}

	/**
	 * 往服务器上传通讯录
	 */
	private void uploadAddressBook() {
		try {
			if (progressDialog != null) {
				progressDialog.setMessage(application
						.getString(R.string.upload_contacts));
			}
			byte[] bytes = fileUtil.readFile(Constants.BACKUP_ZIP_PATH);
			HFormFile hFormFile = new HFormFile("backup.zip", bytes, "zip",
					"zip");
			XMLRequestBodyers.PostFileXML pFileXML = new XMLRequestBodyers.PostFileXML(
					application, new HFormFile[] { hFormFile });
			uplCol = new XmlProtocol(HandlerFactory.creator(
					1, application),
					"http://api.groups.example/api/real", pFileXML.toXmlBytes(), uplDialog,
					application);
			uplCol.upload(true);
			((GroupsAppliction) application).addTask(uplCol.asTask(), 1);
		} catch (IOException e) {
			e.printStackTrace();
			((GroupsAppliction)application).isUploadAddBook = false;
			if (isShowToast) {
				Toast.makeText(application, R.string.upload_address_book_failure,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	
	private void upl(String tels) {
		XMLRequestBodyers.UpL upLXML = new XMLRequestBodyers.UpL(application, tels);
		ReadySkip readySkip = new ReadySkip(uplDialog, upLXML, uplCol,
				(GroupsAppliction) application);
		uplCol = readySkip.upL();
	}
	
}
