/*
 * Collects written feedback and sends it to a web service. onCreate focuses the text field and
 * opens the keyboard shortly afterwards. It reports the text length against 140 while typing and
 * builds one Feedback body carrying the subscriber id. Submit checks the trimmed text, stores it
 * in the body, creates or resets one XmlProtocol, shows the loading dialog and queues the request
 * task. The response callback closes the dialog. If the request was not cancelled and the server
 * reports success, it clears the text and finishes; any other outcome shows a failure toast.
 */
package miriren.groups.act;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.FeedBackData;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.DialogUtils;
import miriren.groups.util.HDDialog;
import miriren.groups.util.MyKeyListener;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

public class AskACT extends BaseACT {

	public static final int DLG_LOADING = 0x01;

	/**
	 * Used only to post the delayed keyboard request.
	 */
	private Handler handler = new Handler();

	private TextView tv;

	private Button submit;

	private XmlProtocol sendXml;

	protected InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initTop();
		submit = (Button) findViewById(R.id.submit);
		// Declared final so the submit listener reuses this one body object. `imsi` is set once
		// here, and only `content` changes on each submit.
		final XMLRequestBodyers.Feedback feed = new XMLRequestBodyers.Feedback(this);

		feed.imsi = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();

		tv = ((TextView) findViewById(R.id.content));
		tv.requestFocus();

		// showSoftInput is posted to run 400 ms after requestFocus instead of being called
		// directly.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				imm.showSoftInput(tv, 0);
			}
		}, 400);

		tv.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The live count uses the untrimmed text, while submit checks the trimmed length.
				// For example, 142 typed characters including a leading and a trailing space count
				// as 142 here but pass the 140 limit on submit.
				Util.checkNum(AskACT.this, s.toString().length(), 140);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// The loading dialog is closed first in both callbacks, so it does not stay open whatever
		// the outcome.
		final HDialog dialog = new HDDialog() {

			@Override
			public void hit() {
				AskACT.this.myDismissDialog(DLG_LOADING);
				// A cancelled request skips the result entirely and shows no toast.
				if (!sendXml.isCancle()) {
					try {
						FeedBackData fbd = AskACT.this.dataCreator
								.getFeedBackData();
						if (fbd.ok) {
							// A duration of 0 is Toast.LENGTH_SHORT. The text is cleared and the
							// activity finishes only when the server reports success.
							Toast.makeText(AskACT.this, R.string.send_suc, 0)
									.show();
							tv.setText("");
							finish();
						} else {
							Toast.makeText(AskACT.this, R.string.send_failure,
									0).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void error() {
				AskACT.this.myDismissDialog(DLG_LOADING);
				Toast.makeText(AskACT.this, R.string.send_failure, 0).show();
			}
		};
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String ask = tv.getText().toString().trim();
				// Emptiness is tested on the trimmed text, so input made only of spaces is treated
				// as empty.
				if (Tools.isEmpty(ask)) {
					Toast.makeText(AskACT.this, R.string.input_valid_words,
							Toast.LENGTH_SHORT).show();
					;
				} else if (ask.length() > 140) {
					Toast.makeText(AskACT.this, R.string.feedback_null,
							Toast.LENGTH_SHORT).show();
				} else {

					feed.content = ask;
					// The first submit builds the protocol with `dialog` as its callback. Later
					// submits reset it with a new handler and the re-serialized body.
					if (sendXml == null) {
						sendXml = new XmlProtocol(HandlerFactory.creator(
								153, AskACT.this),
								"http://ws.service.example/wap/FeedbackService", feed.toXml().getBytes(),
								dialog, AskACT.this);
					} else {
						sendXml.reset(HandlerFactory.creator(
								153, AskACT.this),
								"http://ws.service.example/wap/FeedbackService", feed.toXml().getBytes());
					}
					// The loading dialog is shown before the task is queued, so it is already up
					// when a callback arrives to close it.
					AskACT.this.showDialog(DLG_LOADING);
					((GroupsAppliction) getApplication()).addTask(
							sendXml.asTask(), 1);

				}

			}

		});

	}

	private void initTop() {
		View view = findViewById(R.id.right_layout);
		view.setVisibility(View.GONE);
		// 标题
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.ask);
		// 返回
		view = findViewById(R.id.btn_left);
		view.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Back-key handling for the loading dialog. Cancel does nothing, and doKeyClick returns false,
	 * so the key event is not consumed.
	 */
	private DialogUtils.ProcessDialogCallBack processBack = new DialogUtils.ProcessDialogCallBack() {

		@Override
		public void doCancelClick(DialogInterface dialog, int resultCode) {

		}

		@Override
		public boolean doKeyClick(DialogInterface dialog, int keyCode,
				KeyEvent event, int resultCode) {
			new MyKeyListener(sendXml);
			return false;
		}

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DLG_LOADING:
			// The first time DLG_LOADING is shown, onCreateDialog builds it through dialogUtils
			// with the "sending" text and processBack.
			dialog = dialogUtils.showProcessDialog(getString(R.string.sending),
					processBack, 100, false, true);
			break;

		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.ask;
	}

	@Override
	protected void doResume() throws Exception {

	}

}
