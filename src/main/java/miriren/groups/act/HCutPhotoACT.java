/*
 * Shows a square crop of a stored photo and, when OK is tapped, uploads it as a JPEG through
 * ReadySkip, with IconDialog handling the reply. On success, the new name from the server is
 * written to loginData and to the cached my-info data or group list, and the crop is saved on disk
 * under that name. The screen then answers 13. A missing or undecodable photo ends the screen at
 * once with a failure toast.
 */
package miriren.groups.act;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.parser.IconBaseData;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.util.GroupUtil;
import miriren.groups.util.HDDialog;
import miriren.groups.util.ImgProccess;
import miriren.groups.util.ReadySkip;
import miriren.groups.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * 裁剪头像: the picture icon_path/PotoName cut to a square, uploaded as my avatar (origin "my") or
 * as the icon of group groupId (origin "gourp_operate"). Answers 13 once the server holds it.
 */
public class HCutPhotoACT extends BaseACT {
	private String iconPath;
	private String potoName;
	private String origin;
	private String groupId;
	private Bitmap bitmap;
	private XmlProtocol iconCol;

	@Override
	protected int getLayoutID() {
		return R.layout.cut_photo;
	}

	@Override
	protected void doResume() throws Exception {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent it = getIntent();
		iconPath = it.getStringExtra("icon_path");
		potoName = it.getStringExtra("PotoName");
		origin = it.getStringExtra("origin");
		groupId = it.getStringExtra("groupId");
		// decodeFile returns null when the file is missing or cannot be decoded, which is the case
		// handled just below.
		Bitmap photo = BitmapFactory.decodeFile(iconPath + "/" + potoName);
		if (photo == null) {
			showToast(R.string.operation_failed);
			finish();
			return;
		}
		// bitmap holds the cropped picture; it is the one shown, uploaded and later written to
		// disk.
		bitmap = new ImgProccess().imageCrop(photo);
		((ImageView) findViewById(R.id.photo)).setImageBitmap(bitmap);
		findViewById(R.id.ok_btn).setOnClickListener(clickListener);
		findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ok_btn:
				upload();
				break;
			case R.id.cancel_btn:
				finish();
				break;
			}
		}
	};

	private void upload() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Encodes at quality 100, so the upload is the full-quality JPEG of the crop.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		HFormFile[] files = new HFormFile[] { new HFormFile(potoName, os.toByteArray(), "pho", "image/jpg") };
		XMLRequestBodyers.PostMyIcon body;
		// Any origin other than "my", including a missing one, uploads a group icon for groupId.
		if ("my".equals(origin)) {
			body = new XMLRequestBodyers.PostMyIcon(this, files);
		} else {
			// PostGroupIcon can go into this variable because it is a kind of PostMyIcon, so
			// postIcon() sends either one.
			body = new XMLRequestBodyers.PostGroupIcon(this, groupId, files);
		}
		progressDialog = dialogUtils.showProgress(R.string.uploading);
		// iconCol is the handle for this upload, which IconDialog checks before using the reply.
		iconCol = new ReadySkip(new IconDialog(), body, iconCol, (GroupsAppliction) getApplication()).postIcon();
	}

	/** On success the picture is kept as icon_path/<new name>.jpg, where the callers' setIcon reads it. */
	class IconDialog extends HDDialog {
		@Override
		public void hit() {
			// The progress dialog is dismissed before the cancel check, so it closes in either
			// case.
			dismissProgress();
			if (iconCol.isCancle())
				return;
			IconBaseData data;
			try {
				data = dataCreator.getIconBaseData();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (!data.isOk()) {
				// A rejected upload only shows the server's message and leaves the screen open so
				// the user can try again.
				showToast(data.srsh_s4);
				return;
			}
			String ns = data.icon_name;
			// The file is written before the cached data is updated, so screens that read the new
			// name find the file already there.
			GroupUtil.writeBitmap(bitmap, new File(iconPath, ns + ".jpg"));
			try {
				if ("my".equals(origin)) {
					loginData.ns = ns;
					dataCreator.getMyInfoData().icon_ns = ns;
				} else {
					// Every cached group with a matching id gets the new name, not only the first
					// one.
					for (GroupPOJO pojo : dataCreator.getGroupListData().list) {
						if (Tools.stringEquals(pojo.group_id, groupId))
							pojo.ns = ns;
					}
				}
			} catch (Exception e) {
				// A failure to update the cached data is only logged; the screen still answers 13.
				e.printStackTrace();
			}
			setResult(13);
			finish();
		}

		@Override
		public void error() {
			dismissProgress();
			// A network error keeps the screen and the crop, so OK can be tapped again.
			showToast(R.string.net_error);
		}
	}
}
