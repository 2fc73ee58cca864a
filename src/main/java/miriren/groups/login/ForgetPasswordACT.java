/*
 * Lets a user ask for a password-recovery code by phone number or by email address. The mode comes
 * from the "getPwd_type" intent extra, and doResume uses it to switch the hint texts. The header
 * confirm button checks the input, shows loading and calls getCode. getCode builds an XML body,
 * then either creates the single XmlProtocol col or resets it, and queues it on the application.
 * LoginDialog gets the callbacks: on hit it reads the parsed result from dataCreator and, on
 * success, opens VerifyACT. Both callbacks do nothing once col is cancelled.
 */
package miriren.groups.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import miriren.groups.GroupsAppliction;
import miriren.groups.R;
import miriren.groups.interfaces.HDialog;
import miriren.groups.parser.BaseData;
import miriren.groups.parser.DataCreator;
import miriren.groups.parser.HandlerFactory;
import miriren.groups.parser.XMLRequestBodyers;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;
import miriren.groups.util.Util;

public class ForgetPasswordACT extends BaseACT {
	 
	 /**
	 * 获取密码的方式，短信还是邮箱
	 */
	public String pwdType = null;
	/**
	 * 手机号码
	 */
	private EditText phone;
	/**
	 * 提示
	 */
	private TextView phone_type_content;
	
	
	
	
	 /** 获取验证码任务*/
    XmlProtocol col;
    String url;
    /**
     * Shared with LoginDialog.hit, which reads the parsed response from it instead of receiving it
     * as a parameter.
     */
    DataCreator dataCreator;
 
	
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        dataCreator = Hutils.getDataCreator(this);
			setUpViews();
			// The same endpoint serves both the SMS and the email code request; only the XML body
			// differs.
			url = "http://api.groups.example/circle/real/user";
			setUpFocusView(phone);
		}
	/**
	 * 根据找回方式设置输入提示
	 */
	@Override
	protected void doResume() {
		try {
			pwdType  = getIntent().getStringExtra("getPwd_type");
			if(!Tools.isNull(pwdType)){
				// Any value other than "1", including a missing extra, keeps the phone hints from
				// the layout.
				if (Tools.stringEquals("1", pwdType)) {
					phone.setHint(R.string.hint_Foremail);
					phone_type_content.setText(R.string.forget_emailGet);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.e(e.getMessage());
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.forget_pwd;
	}

	@Override
	protected void SetUpHeaderViews() {
		center_txt.setText(getText(R.string.forget_pwd2));
		findViewById(R.id.btn_left).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		btn_right_2.setBackgroundResource(R.drawable.confirm_bg);
		center_txt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		btn_right_2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Taps are ignored while a request is running, since a single col instance carries
				// every request.
				if(Util.taskIsRuuning(col)) return;
				String phone_number = phone.getText().toString().trim();
				 if(Tools.stringEquals(pwdType, "0")){
					 if(phone_number == null || "".equals(phone_number))
						{
						    Toast.makeText(ForgetPasswordACT.this, getString(R.string.content_no_null), 1).show();
							return;
						}
						// Both checks must pass, so an 11-digit number is also run through
						// Util.checkPhone.
						if(!Util.checkPhone(phone_number)||phone_number.length()!=11)
						{
						   Toast.makeText(ForgetPasswordACT.this, getString(R.string.phone_format_error), 1).show();;
						   return;
						}
					}else{
						if(Tools.isEmpty(phone_number)){
							Toast.makeText(ForgetPasswordACT.this, getString(R.string.input_email_info), 1).show();
							return;
						}else{
							// The email check only asks for an "@", so "a@b" is accepted.
							if(!phone_number.contains("@")){
								Toast.makeText(ForgetPasswordACT.this, getString(R.string.input_email_info_false), 1).show();
								return;
							}
						}
					}
				// The loading shown here is removed in LoginDialog.hit or error, and only if col
				// was not cancelled.
				showLoading();
				getCode();
			}
		});
	}

	@Override
	protected void setUpViews() {
		phone_type_content = (TextView) findViewById(R.id.phone_type_content);
		phone = (EditText) findViewById(R.id.phone);
		phone.addTextChangedListener(new TextWatcher() {		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit with the current length and a limit of 11, in email mode as
				// well.
				Util.checkNum(ForgetPasswordACT.this, s.toString().length(), 11);		
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	 private void getCode(){
	    	String phone_number = phone.getText().toString();
			XMLRequestBodyers.LoginXml lxml = new XMLRequestBodyers.LoginXml(ForgetPasswordACT.this);
	    	lxml.tel = phone_number;
			// A fresh LoginDialog is made on each call, but only the constructor of col takes it;
			// the reset calls below pass no dialog.
			loginHd = new LoginDialog();
	    	if(Tools.stringEquals("1", pwdType)){
				 // The first request builds col and later ones reset it with a new handler and
				 // body, so the object is reused rather than replaced.
				 if (col == null) {
					 col = new XmlProtocol(HandlerFactory.creator(3,this), url,
							 lxml.toSendMailCodeXml().getBytes(),
								loginHd, this);
						} else {
							col.reset(HandlerFactory.creator(3,this), url,
								lxml.toSendMailCodeXml().getBytes());
						}
		    }else{
		    	 if (col == null) {
		        col = new XmlProtocol(HandlerFactory.creator(3,
		                this), url, lxml.toSendCodeXml().getBytes(), 
		                loginHd, this);
		    	 } else {
	                    col.reset(HandlerFactory.creator(3,
		                        this), url, lxml.toSendCodeXml().getBytes());
	                }
	        }
	        // The task is queued with argument 1, and any exception thrown here is only printed.
	        try {
	            ((GroupsAppliction)getApplication()).addTask(col.asTask(),1);
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	    }
	 LoginDialog loginHd;
	    class LoginDialog implements HDialog{
			@Override
			public void show() {			
			}
			
			@Override
			public void setPercent(int percent) {			
			}
	        @Override
	        public void hit() {
	            
	            // A cancelled col makes the callback a no-op, so a late response cannot change
	            // this screen.
	            if (!col.isCancle())
	            {
	            removeLoading();
	            try {
	                BaseData data = dataCreator.getRegDataInstance();
	                if(data.isOk()){
	                	Intent intent = new Intent();
	                	// The raw field text goes out as "number" in both modes, so in email mode
	                	// it holds the address.
	                	intent.putExtra("number", phone.getText().toString());
						intent.setClass(ForgetPasswordACT.this, VerifyACT.class);
						startActivity(intent);
						finish();
	                }
	                else {
	                    // On failure the text in srsh_s4 is shown as the message.
	                    Toast.makeText(ForgetPasswordACT.this, data.srsh_s4,
	                            Toast.LENGTH_LONG).show();
	                }

	            }
	            catch (Exception e) {
	                e.printStackTrace();
	            }
	            }
	        }
	        
	        @Override
			public void error() {
	            if (!col.isCancle())
	            {
	                removeLoading();
		            Toast.makeText(ForgetPasswordACT.this, getText(R.string.net_error), 1).show();  
	            }
			}
	    }
}
