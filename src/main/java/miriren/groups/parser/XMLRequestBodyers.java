/*
 * Builds the XML request bodies the client sends to its server, plus a multipart/form-data encoder
 * for requests that carry files. Nearly every nested class extends BaseXml, whose constructor
 * copies phone, email and uid from the stored login data and whose getBaseXmlString emits the
 * shared <srqh> header; each toXml or named to...Xml method wraps that header and a <k> command
 * element inside a <c> root. Callers construct a builder, set its public fields, then call one of
 * its to... methods, and values are joined by plain string concatenation, with names and free text
 * passed through Base64Coder.encodeString. File-carrying builders put their XML under the form
 * field "xmlref" and hand it, with HFormFile parts, to toPostForm.
 */
package miriren.groups.parser;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.Build;

import miriren.groups.db.GroupSContentProvider;
import miriren.groups.po.BasePOJO;
import miriren.groups.po.Contact;
import miriren.groups.po.ContactsPOJO;
import miriren.groups.po.GroupContactsPOJO;
import miriren.groups.po.HFormFile;
import miriren.groups.po.Question;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.HChanger;
import miriren.groups.util.HLog;
import miriren.groups.util.Hutils;
import miriren.groups.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static helpers, the shared log and the nested builders; it keeps no instance state of
 * its own.
 */
public class XMLRequestBodyers {
	
	/**
	 * Shared logger tagged "request"; printLog, toPostForm and several builders write through it,
	 * so every body built by a builder that calls printLog appears in this log.
	 */
	public static HLog log = new HLog("request");
	
	/**
	 * Reads telephonyNumber from the stored login data; any exception along the way is printed and
	 * turns into an empty string, so Feedback.toXml gets "" instead of a failure. A login record
	 * whose number is null still returns null, since only exceptions are caught.
	 */
	public static String getLoginDataPhone(Context context){//某些情况下 ：   未注册，找不到电话号码
		String phone = "";
		try{
			 phone = Hutils.getDataCreator(context).getLoginDataInstance().telephonyNumber;
		}catch(Exception e){
			e.printStackTrace();
			phone = "";
		}
		return phone;
	}

	/**
	 * Loads the whole file at sPath into memory through read and wraps it as an HFormFile with the
	 * file's own name, its bytes and two fixed strings. Any failure, such as a missing file, is
	 * printed and yields null, which PostAACXML and NewYuXin place directly into their one-element
	 * files arrays.
	 */
	public static HFormFile getHFormFile(String sPath) {
		HFormFile imgFile = null;
		try {
			String postIconPath = sPath;
			File file = new File(postIconPath);
			byte[] fc = read(file);
			imgFile = new HFormFile(file.getName(), fc, "aio", "image/jpg");
		} catch (Exception e) {
			e.printStackTrace();
			imgFile = null;
		}
		return imgFile;
	}

	/**
	 * Encodes form fields and files as one multipart/form-data body in memory. Each map entry
	 * becomes a part with a Content-Disposition naming the key, a blank line, the value and CRLF;
	 * each file becomes a part with name, filename and Content-Type headers, then its raw bytes
	 * and CRLF; the body ends with the closing delimiter. Text goes through getBytes with the
	 * platform default charset. Any exception, including a null files array or a null element
	 * inside it, comes out as a RuntimeException.
	 */
	public static byte[] toPostForm(Map<String, String> params, HFormFile[] files) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The sender's Content-Type header must name this same boundary, because multipart
			// parsers split the body on "--" plus this value.
			final String BOUNDARY = "--------------et567z";
			StringBuilder sb = new StringBuilder();
			// Map iteration order decides the order of the text parts; with a HashMap it is not
			// insertion order, which matters only when more than one field is sent.
			for (Map.Entry<String, String> entry : params.entrySet()) {//发送表单数据
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}
			// All text fields are written before any file part, so a server reading the body in
			// order sees "xmlref" first.
			bos.write(sb.toString().getBytes());// 既有表单项也有文件
			// Every file part starts with its own delimiter line, exactly as each text field did
			// above.
			StringBuilder split = new StringBuilder(); // 注意：每发送一个文件，都有一个boundary
			for (HFormFile file : files) {// 发送文件数据
				// Clearing the reused builder keeps each part's headers from carrying the previous
				// file's headers.
				split.setLength(0);
				split.append("--");
				split.append(BOUNDARY);
				split.append("\r\n");
				split
						.append("Content-Disposition: form-data;name=\""
								+ file.getFormname() + "\";filename=\""
								+ file.getFilename() + "\"\r\n");
				split.append("Content-Type: " + file.getContentType()
						+ "\r\n\r\n");// 写入文件类型 如"image/jpeg"
				bos.write(split.toString().getBytes());
				// File bytes are copied unmodified, with no transfer encoding, straight after the
				// blank line that ends the part headers.
				bos.write(file.getData(), 0, file.getData().length);
				// The CRLF after the data is required: the next delimiter must begin on a new line
				// for the parser to find it.
				bos.write("\r\n".getBytes());
				// Logs only the part headers and the byte count, not the file contents.
				log.i("xmlbody = "+split.toString());
				log.i("file.len:"+file.getData().length);
			}
			// The final delimiter adds "--" after the boundary, which tells the parser no more
			// parts follow. For one field and one file the body is therefore: delimiter, field
			// headers, value, delimiter, file headers, bytes, closing delimiter.
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 发送结束标志
			bos.write(end_data);
			byte[] data = bos.toByteArray();
			// Closing a ByteArrayOutputStream has no effect on the array already returned by
			// toByteArray.
			bos.close();
			return data;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Copies a file into memory in chunks of up to 1024 bytes until read returns -1, then returns
	 * the joined bytes. A 2500-byte file takes three reads of 1024, 1024 and 452 bytes. Exceptions
	 * propagate; getHFormFile is the caller that catches them.
	 */
	public static byte[] read(File file) throws Exception {
		log.i("input file  = "+file.toString());
		FileInputStream inStream = new FileInputStream(file);
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;//字节数
		while ((len = inStream.read(buffer)) != -1) {//每次读取1KB数据
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	/**
	 * Writes a finished body to the request log; the builders call it just before returning.
	 */
	private static void printLog(StringBuffer sbf){
		log.i(sbf.toString());
	}

	/**
	 * Common base of the request builders. Its fields are public and mutable, and several
	 * subclasses overwrite tel, em or key from constructor arguments. The base toXmlBytes returns
	 * null; PostImgBase is the subclass that overrides it to produce a multipart body.
	 */
	public abstract static class BaseXml implements IXMLRequestBodyer{
		
		public Context context;
		/**
		 * Phone number sent as <e1> in every header; subclasses that assign this field change the
		 * header, while subclasses that declare their own tel field do not.
		 */
		public String tel = "";
		/**
		 * Not read by getBaseXmlString; only builders that print an em value of their own use an
		 * email.
		 */
		public String em = "";//email
		/**
		 * Printed unchanged as <y1> in every header.
		 */
		public String y1 = "002";
		/**
		 * Null by default; builders that print it as their command element emit the text "null"
		 * unless the caller or the subclass constructor sets it.
		 */
		public String key;
		/**
		 * User id for the <ui> header element, normalised to "" when the login data has none.
		 */
		public String ui = "";
		/**
		 * Fills tel, em and ui from the stored login data. If reading it throws, the stack trace
		 * is printed and the fields keep their "" defaults, so construction still succeeds.
		 */
		public BaseXml(Context context){
			this.context = context;
			try {
				LoginData ld = Hutils.getDataCreator(context)
						.getLoginDataInstance();
				tel = ld.telephonyNumber;
				em = ld.em;
				// Unlike tel and em, which are copied as they are and may end up null, ui is
				// forced to "" when Tools.isEmpty reports the uid as empty.
				ui = Tools.isEmpty(ld.uid) ? "" : ld.uid;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		/**
		 * Builds the <srqh> header from current field values at call time, so changes to tel or ui
		 * after construction are reflected. With tel "123" and ui "" the result is
		 * <srqh><c1>version</c1><r2>5</r2><c2>model</c2><e1>123</e1><ui></ui><y1>002</y1></srqh>.
		 */
		public String getBaseXmlString(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<srqh>");
			sbf.append("<c1>").append(Hutils.getVersion(context))
					.append("</c1>");
			sbf.append("<r2>").append(5).append("</r2>");
			sbf.append("<c2>").append(Build.MODEL)
					.append("</c2>");
			sbf.append("<e1>");
			sbf.append(tel);
			sbf.append("</e1>");
			sbf.append("<ui>" + ui + "</ui>");
			sbf.append("<y1>" + y1 + "</y1>");
			sbf.append("</srqh>");
			return sbf.toString();
		}
		
		/**
		 * Base multipart hook; returns null unless overridden.
		 */
		public byte[] toXmlBytes() {
			return null;
		}
	}
	// ----------------------------XML生成类，可根据具体业务进行扩展--------------------
	/**
	 * 登陆接口数据
	 */
	public static class LoginXml extends BaseXml{

		/**
		 * Base64-encoded into <p1> by toXml and into <np> by the two verify builders.
		 */
		public String pwd;
		/**
		 * Declares its own em that hides BaseXml.em, so toXml prints this field, which stays null
		 * until set, not the login email.
		 */
		public String em;
		/**
		 * Sent as <no> by toVerifyXml and toEmailVerifyXml; set through setAuth_code or directly.
		 */
		public String auth_code;
		/**
		 * Filled once during construction by initGroup_Statistics.
		 */
		public String group_statistics;

		/**
		 * The content-provider query runs in the constructor, so building any LoginXml reads the
		 * statistics table.
		 */
		public LoginXml(Context context) {
			super(context);
			initGroup_Statistics();
		}
		/**
		 * Joins every row of the table behind URI_G_S into one '|'-separated string, skipping
		 * column 0 of each row. Two rows (1,"x","y") and (2,"z","w") give "x|y|z|w". A null column
		 * value is appended as "null" because StringBuilder prints null that way. The cursor is
		 * closed after the string is stored.
		 */
		public void initGroup_Statistics(){
			Cursor cursor = context.getContentResolver().query(GroupSContentProvider.URI_G_S, null, null, null, null);
			StringBuilder statistics = new StringBuilder();
        	while (cursor.moveToNext()) {
				String[] columnName =cursor.getColumnNames();
				// Starting at index 1 leaves the first column of each row out of the result.
				for(int i=1;i<columnName.length;i++){
					statistics.append(cursor.getString(i)).append("|");
				}
			}
        	// drop the trailing separator
        	if (statistics.length() > 0) {
        		// Without the length guard an empty table would call replace with a start index of
        		// -1 and throw.
        		statistics.replace(statistics.length()-1, statistics.length(),"");
        	}
        	group_statistics = statistics.toString();
        	cursor.close();
		}
		public void setAuth_code(String auth_code) {
			this.auth_code = auth_code;
		}
		/**
		 * Login body: header, the logon command, the Base64 password in <p1> and this class's em
		 * field. It is not passed to printLog.
		 */
		@Override
		public String toXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>logon</k>");
			sbf.append("<p1>");
			sbf.append(Base64Coder.encodeString(pwd));
			sbf.append("</p1>");
			sbf.append("<em>" + em + "</em>");
			sbf.append("</c>");
			return sbf.toString();
		}

		/**
		 * The verification-code request puts tel into <mo>, so the number sent is whatever tel
		 * holds at call time.
		 */
		public String toSendCodeXml(){//返回验证码
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>");
			sbf.append("sendcode");
			sbf.append("</k>");
			sbf.append("<mo>");
			sbf.append(tel);
			sbf.append("</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Fills the <em> element from tel, not from either em field, so tel must hold the address
		 * to send to when this is called.
		 */
		public String toSendMailCodeXml(){//返回验证码
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>");
			sbf.append("sendemail");
			sbf.append("</k>");
			sbf.append("<em>");
			sbf.append(tel);
			sbf.append("</em>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Submits auth_code in <no>, the Base64 new password in <np> and tel in <mo> under the
		 * forpass command; it is not logged.
		 */
		public String toVerifyXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>");
			sbf.append("forpass");
			sbf.append("</k>");
			sbf.append("<no>");
			sbf.append(auth_code);
			sbf.append("</no>");
			sbf.append("<np>");
			sbf.append(Base64Coder.encodeString(pwd));
			sbf.append("</np>");
			sbf.append("<mo>");
			sbf.append(tel);
			sbf.append("</mo>");
			sbf.append("</c>");
			return sbf.toString();
		}
		/**
		 * Same body as toVerifyXml under forpassemail, except tel is sent in an <em> element
		 * instead of <mo>.
		 */
		public String toEmailVerifyXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>");
			sbf.append("forpassemail");
			sbf.append("</k>");
			sbf.append("<no>");
			sbf.append(auth_code);
			sbf.append("</no>");
			sbf.append("<np>");
			sbf.append(Base64Coder.encodeString(pwd));
			sbf.append("</np>");
			sbf.append("<em>");
			sbf.append(tel);
			sbf.append("</em>");
			sbf.append("</c>");
			return sbf.toString();
		}
		/**
		 * Sends only the header and the vmmsg command.
		 */
		public String toVmmsgXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>");
			sbf.append("vmmsg");
			sbf.append("</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}

	/**
	 * The constructor overrides both key and tel, so the command element and the header <e1> come
	 * from the caller, not from the login data.
	 */
	public static class TrendsXml extends BaseXml{
		/**
		 * Printed as <k1>.
		 */
		public String start;
		/**
		 * Base64-decoded before it is printed as <g1>.
		 */
		public String over;
		public String startid = "0";
		/**
		 * Printed as <uid>; stays "" unless set after construction.
		 */
		public String uid = "";
		public TrendsXml(Context context, String start, String over, String startid, String key,String tel) {
			super(context);
			this.start = start;
			this.over = over;
			this.startid= startid;
			this.key=key;
			this.tel=tel;
		}

		/**
		 * Builds the body with key as the command. over must hold Base64 text because it is
		 * decoded here, while start is printed unchanged; with start "0" the element reads
		 * <k1>0</k1>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<k1>" + start + "</k1>");
			sbf.append("<g1>" + Base64Coder.decodeString(over) + "</g1>");
			sbf.append("<uid>" + uid + "</uid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/*******************修改聊吧设置*****************************************/
	public static class ChangeGroupPushXML extends BaseXml{
		
		/**
		 * Printed as <w>.
		 */
		public String id;
		/**
		 * Receives the constructor's gsit argument and is printed as <f>.
		 */
		public String state;

		public ChangeGroupPushXML(Context context,String id,String gsit) {
			super(context);
			this.id = id;
			this.state = gsit;
		}

		/**
		 * Sends the grps command with the id in <w> and the state text in <f>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>grps</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<f>" + state + "</f>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class ChangeGroupAuthorityXML extends BaseXml{
		
		/**
		 * Printed as <w>.
		 */
		public String id;
		/**
		 * An int, so it is printed in decimal, e.g. 1 becomes <f>1</f>.
		 */
		public int state;

		public ChangeGroupAuthorityXML(Context context,String id,int state) {
			super(context);
			this.id = id;
			this.state = state;
		}

		/**
		 * Same layout as the grps body but with the grpsys command and an integer state.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>grpsys</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<f>" + state + "</f>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/**********************修改密码XML*******************************************/
	public static class ChangePasswordXML extends BaseXml{
		
		/**
		 * Base64-encoded into <op>.
		 */
		public String oldPassword;
		/**
		 * Base64-encoded into <np>.
		 */
		public String newPassword;

		public ChangePasswordXML(Context context,String oldPassword,String newPassword) {
			super(context);
			this.oldPassword = oldPassword;
			this.newPassword = newPassword;
		}

		/**
		 * Sends both passwords Base64-encoded under the modify command; the body is not logged.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>modify</k>");
			sbf.append("<op>" + Base64Coder.encodeString(oldPassword) + "</op>");
			sbf.append("<np>" + Base64Coder.encodeString(newPassword) + "</np>");
			sbf.append("</c>");
			return sbf.toString();
		}
		
	}
	
	/**
	 * Asks for a token with a header-only ctok body.
	 */
	public static class GetPushTokXML extends BaseXml{

		public GetPushTokXML(Context ct) {
			super(ct);
		}
		/**
		 * Logs through log.d directly rather than printLog; the body has no fields besides the
		 * header.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>ctok</k>");
			sbf.append("</c>");
			log.d(sbf.toString());
			return sbf.toString();
		}
	}
	
	public static class PushBindXML extends BaseXml{
		
		/**
		 * Null until the caller sets it; toXml passes it to Base64Coder.encodeString as it stands.
		 */
		public String bindName = null;
		public String bindPass = null;
		public PushBindXML(Context ct) {
			super(ct);
		}

		/**
		 * Sends the tok command with both bind values Base64-encoded and a fixed <tp> of 5.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>tok</k>");
			sbf.append("<tok>").append(Base64Coder.encodeString(bindName)).append("</tok>");
			sbf.append("<tks>").append(Base64Coder.encodeString(bindPass)).append("</tks>");
			sbf.append("<tp>").append(5).append("</tp>");
			sbf.append("</c>");
			return sbf.toString();
		}
	}
	
	/**
	 * Header-only body for the rps command.
	 */
	public static class ChangePushXML extends BaseXml{
		public ChangePushXML(Context ct) {
			super(ct);
		}
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>rps</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	/**
	 * Sends the end command with the id given at construction as <w>.
	 */
	public static class EndHeartRequestXml extends BaseXml{
		public String id;
		public EndHeartRequestXml(Context ct,String id) {
			super(ct);
			this.id = id;
		}
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>end</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	/**
	 * Header-only body for the hearnum command.
	 */
	public static class HeartbeatMsgXml extends BaseXml{
		public HeartbeatMsgXml(Context ct) {
			super(ct);
		}
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>hearnum</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class HeartRequestXml extends BaseXml{
		/**
		 * Defaults to "", so an unset value yields an empty <w></w>.
		 */
		public String w = "";
		public HeartRequestXml(Context ct) {
			super(ct);
		}
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>heb</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * Builds its own header from the c1 and c2 fields instead of calling getBaseXmlString, so tel,
	 * ui and y1 are not sent.
	 */
	public static class RmdAppXml extends BaseXml{
		/**
		 * The three ints default to 0 and are printed as <x1>, <k1> and <g1>.
		 */
		public int x1;
		public int k1;
		public int g1;
		public String c1;
		public String c2;

		public RmdAppXml(Context context) {
			super(context);
		}

		/**
		 * Body for the rmd command with a hand-built <srqh> of c1, r2=5, c2 and pi=1; null c1 or
		 * c2 print as "null". It has no XML declaration.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append("<srqh>");
			sbf.append("<c1>")
					.append(c1)
					.append("</c1>");
			sbf.append("<r2>").append(5).append(
					"</r2>");
			sbf.append("<c2>").append(c2).append("</c2>");
			sbf.append("<pi>").append(1).append("</pi>");
			sbf.append("</srqh>");
			sbf.append("<k>").append("rmd").append("</k>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		
	}
	
	/**
	 * Sends a fixed header, with a literal version string and Build.MODEL, instead of the
	 * login-based one.
	 */
	public static class Products_CommendXML extends BaseXml{
		public Products_CommendXML(Context context) {
			super(context);
		}

		/**
		 * Only the device model varies in this body; everything else is literal.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			// fixed request header instead of getBaseXmlString()
			sbf.append("<srqh>");
			sbf.append("<c1>");
			sbf.append("V1.0.1");
			sbf.append("</c1>");
			sbf.append("<r2>");
			sbf.append("5");
			sbf.append("</r2>");
			sbf.append("<c2>");
			sbf.append(Build.MODEL);
			sbf.append("</c2>");
			sbf.append("<pi>");
			sbf.append("1");
			sbf.append("</pi>");
			sbf.append("</srqh>");
			sbf.append("<k>");
			sbf.append("rmd");
			sbf.append("</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * Sends the exa command with a fixed <num> of 10.
	 */
	public static class NewGroupEXAXML extends BaseXml{

		public NewGroupEXAXML(Context context) {
			super(context);
		}
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>exa</k>");
			sbf.append("<num>10</num>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class NewSocialAttributeGroupsXML extends BaseXml{
		/**
		 * Not set by the constructor; toXml overwrites it with each question's list in turn, so
		 * afterwards it holds the last question's contacts.
		 */
		public ArrayList<Contact> contacts;
		public ArrayList<Question> questions;

		public NewSocialAttributeGroupsXML(Context context, ArrayList<Question> questions) {
			super(context);
			this.questions = questions;
		}

		/**
		 * Writes one <v> per question, holding the Base64 name in <to>, the id, and one <v1> per
		 * contact with the Base64 name and the raw number. One question with two contacts yields
		 * one <v> wrapping two <v1>; an empty list yields none. <k1> and <g1> are fixed at 0 and
		 * 500.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gimp</k>");
			sbf.append("<k1>0</k1>");
			sbf.append("<g1>500</g1>");
			for(Question que : questions){
				sbf.append("<v>");
				sbf.append("<to>" + Base64Coder.encodeString(que.name) + "</to>");
				sbf.append("<id>" + que.id + "</id>");
				contacts = que.contacts;
				for(Contact contact : contacts){
					sbf.append("<v1>");
					sbf.append("<na>" + Base64Coder.encodeString(contact.name) + "</na>");
					sbf.append("<mo>" + contact.tel + "</mo>");
					sbf.append("</v1>");
				}
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * Reuses LstMapXML's j, w and ctp fields and passes them to the super constructor in the order
	 * ctp, j, w.
	 */
	public static class AddPlaceXML extends LstMapXML {
		private String placeName;

		public AddPlaceXML(Context ct, String placeName, String ctp, double j, double w ) {
			super(ct,ctp,j,w);
			this.placeName = placeName;
		}

		/**
		 * Sends addmap with the coordinates as attributes of <cloc> and the Base64 place name as
		 * its text. Doubles print through Java's default conversion, so 116.4 prints as "116.4"
		 * and 0 as "0.0".
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>addmap</k>");
			sbf.append("<cloc j=\""+j+"\" w=\"" + w + "\">" + Base64Coder.encodeString(placeName) + "</cloc>");
			sbf.append("<ctp>"+ctp+"</ctp>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/**
	 *	搜索地图
	 */
	public static class SerPlaceXML extends LstMapXML{
		private String keyword;

		/**
		 * The search text arrives as ser and is Base64-encoded later into <vk>.
		 */
		public SerPlaceXML(Context ct, String ser,String ctp,double j,double w) {
			super(ct,ctp,j,w);
			this.keyword = ser;
		}
		
		/**
		 * Sends sermap with the keyword, ctp and the inherited x1; <k1> and <g1> are fixed at 0
		 * and 20.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>sermap</k>");
			// A coordinate exactly equal to 0 becomes an empty attribute, any other prints as a
			// number: j=0, w=39.9 gives j="" w="39.9".
			sbf.append("<cloc j=\""+(j==0?"":j)+"\" w=\""+(w==0?"":w)+"\"></cloc>");
			sbf.append("<ctp>"+ctp+"</ctp>");
			sbf.append("<vk>"+Base64Coder.encodeString(keyword)+"</vk>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>0</k1>");
			sbf.append("<g1>20</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
		
	/**
	 * 根据坐标值获取对应的地址
	 *
	 */
	public static class LstMapXML extends BaseXml{
		/**
		 * Protected so the map subclasses can print it as <ctp>.
		 */
		protected String ctp;
		/**
		 * Printed as <x1> by toXml and by SerPlaceXML; defaults to "".
		 */
		public String x1="";
		public String k1="";
		public String g1="";
		/**
		 * The constructor takes j before w, so callers must pass the two coordinates in that
		 * order.
		 */
		public double w;
		public double j;
		
		public LstMapXML(Context ct,String ctp,double j,double w) {
			super(ct);
			this.w = w;
			this.j = j;
			this.ctp = ctp;
		}
		
		/**
		 * Sends lstmap with j and w as attributes, an empty b attribute, ctp and x1; <k1> and <g1>
		 * are the literals 0 and 20.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>lstmap</k>");
			sbf.append("<cloc j=\""+j+"\" w=\"" + w + "\" b=\"\"></cloc>");
			sbf.append("<ctp>"+ctp+"</ctp>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>0</k1>");
			sbf.append("<g1>20</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class CheckingRequestXML extends BaseXml{
		
		/**
		 * Stores the id in the inherited tel, so it appears both in the header <e1> and in <mo>.
		 */
		public CheckingRequestXML(Context ctx,String id){
			super(ctx);
			this.tel=id;
		}

		/**
		 * Sends sendauth with tel in <mo>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>sendauth</k>");
			sbf.append("<mo>" + this.tel + "</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class SendCheckingXML extends BaseXml{
		
		public String checkingNum;
		
		/**
		 * Assigning the id to tel changes the header <e1> for this request.
		 */
		public SendCheckingXML(Context ctx,String id,String checkNum){
			super(ctx);
			this.tel=id;
			this.checkingNum = checkNum;
		}

		/**
		 * Sends the auth command with the code in <no>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>auth</k>");
			sbf.append("<no>" + this.checkingNum + "</no>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/**
	 * 修改个人签名段
	 */
	public static class ChangeIntroductionXML extends BaseXml{
		
		public String introduction;

		/**
		 * The id replaces the inherited tel, so the header carries it.
		 */
		public ChangeIntroductionXML(Context ctx,String id,String introduction) {
			super(ctx);
			this.introduction = introduction;
			this.tel = id;
		}

		/**
		 * Sends uplidn with the introduction Base64-encoded in <idn>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>uplidn</k>");
			sbf.append("<idn>" + Base64Coder.encodeString(this.introduction) + "</idn>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
  
	/**
	 * 修改个人名字段
	 */
	public static class ChangeNameXML extends BaseXml{
		
		/**
		 * Declares its own tel that hides BaseXml.tel; the constructor writes the id here, so the
		 * header <e1> still carries the login phone.
		 */
		public String tel;
		public String name;
		public ChangeNameXML(Context ctx,String id,String name) {
			super(ctx);
			this.name = name;
			this.tel = id;
		}
		/**
		 * Sends modname with the Base64 name in <ni>; the id is not printed anywhere.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>modname</k>");
			sbf.append("<ni>" + Base64Coder.encodeString(this.name) + "</ni>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * 修改性别字段
	 */
	public static class ChangeSexXML extends BaseXml{
		
		public String sex;
		/**
		 * The id becomes the inherited tel and so the header <e1>.
		 */
		public ChangeSexXML(Context ctx,String id,String sex) {
			super(ctx);
			this.sex = sex;
			this.tel = id;
		}
	
		/**
		 * Sends uplsex with the sex value printed as given, without encoding.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>uplsex</k>");
			sbf.append("<sex>" + this.sex + "</sex>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	} 
	
	/*******************聊吧邀请XML*******************************************/
	public static class GroupAddMemberXML extends BaseXml{
		public String id;
		public String uid;
		/**
		 * Each entry must be a ContactsPOJO or a GroupContactsPOJO; anything else reaches the cast
		 * in the else branch and throws ClassCastException.
		 */
		public List<Object> list;
		public GroupAddMemberXML(Context context,String id,List<Object> list) {
			super(context);
			this.id = id;
			this.list = list;
		}
		/**
		 * Sends gadd with the id in <w> and one <v> per list entry.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gadd</k>");
			sbf.append("<w>" + id + "</w>");
			
			for(Object obj:list){
				sbf.append("<v>");
				if (obj instanceof ContactsPOJO) { // a phone contact (HCheckContactsACT): name and number
					sbf.append("<na>" + Base64Coder.encodeString(((ContactsPOJO)obj).name) + "</na>");
					sbf.append("<mo>" + ((ContactsPOJO)obj).tel + "</mo>");
				} else {
					// Any non-ContactsPOJO entry is sent by name and uid instead of name and
					// number.
					sbf.append("<na>" + Base64Coder.encodeString(((GroupContactsPOJO)obj).name) + "</na>");
					sbf.append("<uid>" + ((GroupContactsPOJO)obj).uid + "</uid>");
				}
				sbf.append("</v>");
			}
			
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}

	
	/*********************聊吧创建XMl*******************************************************************/
	public static class GetNewGroupXML extends BaseXml{
		public String groupName;
		/**
		 * Every element is cast to ContactsPOJO in toXml, so the list may only hold that type.
		 */
		public ArrayList<Object> list;
		/**
		 * The phone argument becomes tel and therefore the header <e1>.
		 */
		public GetNewGroupXML(Context context,String phone ,ArrayList<Object> list,String name){
			super(context);
			this.tel = phone;
			this.list = list;
			groupName = name;
		}
		
		/**
		 * Sends the new command with the Base64 group name in <to> and one <v> of Base64 name and
		 * raw number per contact.
		 */
		@Override
		public String toXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>new</k>");
			sbf.append("<to>" + Base64Coder.encodeString(groupName) + "</to>");
			for(Object obj : list){
				sbf.append("<v>");
				sbf.append("<na>" + Base64Coder.encodeString(((ContactsPOJO)obj).name) + "</na>");
				sbf.append("<mo>" + ((ContactsPOJO)obj).tel+ "</mo>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	//***************聊吧创建XMl**************************
	public static class KGNewXML extends BaseXml{
		public String gname;
		/**
		 * Parallel arrays: names[i] belongs to tels[i].
		 */
		public String[] tels,names;

		public KGNewXML(Context context, String gname,String[] tels,String[] names){
			super(context);
			this.gname=gname;
			this.tels=tels;
			this.names=names;
		}
		
		/**
		 * Loops over tels.length, so names must be at least as long or indexing throws
		 * ArrayIndexOutOfBoundsException. tels {"1","2"} with names {"A","B"} yields two <v>
		 * entries.
		 */
		@Override
		public String toXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>new</k>");
			sbf.append("<to>" + Base64Coder.encodeString(gname) + "</to>");
			int count=tels.length;
			for(int i=0;i<count;i++){
				sbf.append("<v>");
				sbf.append("<na>" + Base64Coder.encodeString(names[i]) + "</na>");
				sbf.append("<mo>" + tels[i]+ "</mo>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	/**
	 * 创建讨论组，创建者自己成为第一个成员 
	 *
	 */
	public static class NewGroupDiscussXML extends PostIcon{
		/**
		 * Base64-encoded into <to>.
		 */
		public String to;
		public String[] tels,names;
		/**
		 * Coordinates as strings; they are sent only when both are non-empty.
		 */
		public String j,w;
		
		/**
		 * Extends PostIcon, so toXMLByte sends this XML together with the given files.
		 */
		public NewGroupDiscussXML(Context context,HFormFile[] files,String gname,String[] tels,String[] names,String j , String w){
			super(context,files);
			this.to=gname;
			this.tels=tels;
			this.names=names;
			this.j = j;
			this.w = w;
		}
		
		/**
		 * Sends newgroup, an optional <jw> location, the Base64 name and one <v> per tels/names
		 * pair; names must be at least as long as tels.
		 */
		@Override
		public String toXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>newgroup</k>");
			// Tools.isEmpty must report both values as non-empty for the <jw> element to be
			// written.
			if(!Tools.isEmpty(j) && !Tools.isEmpty(w))
				sbf.append("<jw j=\"" + j +"\" w=\"" + w + "\"></jw>");
			sbf.append("<to>" + Base64Coder.encodeString(to) + "</to>");
			int count=tels.length;
			for(int i=0;i<count;i++){
				sbf.append("<v>");
				sbf.append("<na>" + Base64Coder.encodeString(names[i]) + "</na>");
				sbf.append("<mo>" + tels[i]+ "</mo>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	//***************************修改聊吧信息xml*****************************************/
	public static class ModGroup extends BaseXml{
		
		public String w="";
		public String to = "";
		/**
		 * The command for toXml; defaults to gmod and can be replaced before the call.
		 */
		public String k = "gmod";
		public String desc="";
		public String cmt="";
		
		public ModGroup(Context context) {
			super(context);
		}
		/**
		 * Sends the command in k with w and the Base64 name from to.
		 */
		@Override
		public String toXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + k + "</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("<to>" + Base64Coder.encodeString(to) + "</to>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends gmoddesc with w and the Base64 desc in <dec>.
		 */
		public String toDetXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gmoddesc</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("<dec>" + Base64Coder.encodeString(desc) + "</dec>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends gmodcmt with w and the Base64 cmt value.
		 */
		public String toCmtXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gmodcmt</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("<cmt>" + Base64Coder.encodeString(cmt) + "</cmt>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/********************解散聊吧XML*************************************************/
	public static class DisGroup extends BaseXml{
		
		/**
		 * Defaults to "", giving an empty <w></w> if unset.
		 */
		public String w = "";
		public DisGroup(Context context){
			super(context);
		}
		
		/**
		 * Sends gdis with w.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdis</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/*****************删除成员XML********************************************/
	public static class DelMemberXML extends BaseXml{
		
		public String id;
		public String uid;
		/**
		 * Both ids are printed raw: id as <w>, uid as <uid>.
		 */
		public DelMemberXML(Context context,String id,String uid){
			
			super(context);
			this.id = id;
			this.uid = uid;
			
		}
		/**
		 * Sends gdel with the id and the uid.
		 */
		@Override	
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdel</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<uid>" + uid + "</uid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/**************************退出聊吧XML*********************************************/
	public static class ExitGroupXml extends BaseXml{
		
		public String w = "";
		public ExitGroupXml(Context context){
			super(context);
		}
		
		/**
		 * Sends gexi with w.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gexi</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class GroupDet extends BaseXml{
		
		public String w = "";
		public GroupDet(Context context){
			super(context);
		}	
		
		/**
		 * Sends gdet with w.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdet</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
		
	/********************修改用户信息XML************************************/
	public static class RegPerfectPicXml extends PostIcon{
		/**
		 * ni and idn are Base64-encoded; the other string fields are printed raw.
		 */
		public String ni;
		public String idn;
		public String sex;
		public String us;
		public String adf;
		public int au;
		public String rp;
		public String swh;
		public String mo;
		/**
		 * Extends PostIcon, so toXMLByte sends this setup XML with the given files.
		 */
		public RegPerfectPicXml(Context context,HFormFile[] files) {
			super(context,files);
		}
		/**
		 * Each optional element is written only when its field is non-null and non-empty, always
		 * in the order ni, idn, sex, us, adf, rp, swh, mo. With only ni="A" and sex="1" set, the
		 * body holds <k>setup</k>, then <ni> with the Base64 name, then <sex>1</sex>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("");
			sbf.append("<k>setup</k>");
			if(ni != null && !"".equals(ni))
				sbf.append("<ni>" + Base64Coder.encodeString(ni) + "</ni>");
			if(idn != null && !"".equals(idn))
				sbf.append("<idn>" + Base64Coder.encodeString(idn) + "</idn>");
			if(sex != null && !"".equals(sex))
				sbf.append("<sex>" + sex + "</sex>");
			if(us != null && !"".equals(us))
				sbf.append("<us>" + us + "</us>");
			if(adf != null && !"".equals(adf))
				sbf.append("<adf>" + adf + "</adf>");
			if(rp != null && !"".equals(rp))
				sbf.append("<rp>" + rp + "</rp>");
			if(swh != null && !"".equals(swh))
				sbf.append("<swh>" + swh + "</swh>");
			if(mo != null && !"".equals(mo))
				sbf.append("<mo>" + mo + "</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}


	public static class UpL extends BaseXml{
		/**
		 * The argument is stored in tel, so it appears both in the header and in <n>.
		 */
		public UpL(Context context,String tels){
			super(context);
			tel=tels;
		}
		
		/**
		 * Sends backup with tel in <n>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>backup</k>");
			sbf.append("<n>" + tel + "</n>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/******************加载用户头像XML*************************************************/
	public static class DownMyIconXML extends BaseXml{
		/**
		 * Keeps the login phone as tel.
		 */
		public DownMyIconXML(Context context){
			super(context);
		}
		/**
		 * Replaces tel, and thus the header <e1> and <mo>, with the given number.
		 */
		public DownMyIconXML(Context context,String tel){
			super(context);
			this.tel=tel;
		}
		
		/**
		 * Sends mys with tel in <mo> and fixed 100 by 100 in <w1> and <h1>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>mys</k>");
			sbf.append("<mo>" + tel + "</mo>");
			sbf.append("<w1>100</w1>");
			sbf.append("<h1>100</h1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}	
	}
	
	public static class DownSmallIconXML extends BaseXml{
		/**
		 * mo and w are optional; w1 and h1 are always printed, so unset values appear as "null".
		 */
		public String mo,w, w1, h1;
		public DownSmallIconXML(Context context){
			super(context);
		}
		public DownSmallIconXML(Context context,String tel){
			super(context);
			this.tel=tel;
		}

		/**
		 * Uses key as the command, which no constructor sets, so key must be assigned first. <w>
		 * and <mo> appear only when non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + key + "</k>");
			if(w != null && !"".equals(w))
				sbf.append("<w>" + w + "</w>");
			if(mo != null && !"".equals(mo))
				sbf.append("<mo>" + mo + "</mo>");
			sbf.append("<w1>"+w1+"</w1>");
			sbf.append("<h1>"+h1+"</h1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}	
	}
	/********************加载聊吧图标XML***********************************/
	public static class DownGroupIconXML extends DownMyIconXML{
		public String groupId;
		/**
		 * Calls the one-argument parent constructor, so tel stays the login phone.
		 */
		public DownGroupIconXML(Context context,String groupId){
			super(context);
			this.groupId=groupId;
		}
		
		/**
		 * Sends gro with the group id, tel and a fixed size of 70 by 70.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gro</k>");
			sbf.append("<w>" + groupId + "</w>");
			sbf.append("<mo>" + tel + "</mo>");
			sbf.append("<w1>70</w1>");
			sbf.append("<h1>70</h1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}	
	}
	
	/*******************加载联系人XML*******************************************/
	public static class ALLContactsXML extends BaseXml{
		/**
		 * Copied from the constructor's tel but not printed by toXml.
		 */
		public String mo;
		public String uid;
		public int k1=0;
		public int g1 = 10; 
		public String x1="1000";
		
		/**
		 * The tel argument replaces the inherited tel, so it goes into the header.
		 */
		public ALLContactsXML(Context context,String tel, String uid)
		{
			super(context);
			this.tel = tel;
			this.mo = tel;
			this.uid = uid;
		}
		
		/**
		 * Sends gf with uid, k1, g1 and x1, whose defaults print as 0, 10 and 1000.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gf</k>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/*******************加载群成员XML********************************************/
	public static class GroupMemberXML extends BaseXml{
		
		public String id;
		/**
		 * The three ints default to 0 and are printed as given.
		 */
		public int x1;
		public int k1;
		public int g1;
		public GroupMemberXML(Context context,String id){
			super(context);
			this.id= id;
		}
		
		/**
		 * Sends gmem with the member list id and x1, k1, g1.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gmem</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	
	
	/**
	 * 获得聊吧列表xml
	 */
	public static class GroupListXML extends BaseXml{
		
		/**
		 * Printed as <t1> by toXml only.
		 */
		public int t1 = 0;

		/**
		 * Used only by toShareGroupList.
		 */
		public String w = "";
		
		public String x1 = "";
		public int k1 = 0;
		public int g1 = 10;
		/**
		 * tel becomes the header <e1>.
		 */
		public GroupListXML(Context context,String tel){
			super(context);
			this.tel = tel;
		}
		
		/**
		 * Sends gkglst with x1, k1, g1 and t1; with defaults the values are "", 0, 10 and 0.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gkglst</k>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<t1>").append(t1).append("</t1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends gsgs with w, x1, k1 and g1; t1 is not included in this body.
		 */
		public String toShareGroupList(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gsgs</k>");
			sbf.append("<w>").append(w).append("</w>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class GroupListXML2 extends BaseXml{
		
		public String x1 = "0";
		public int k1 = 0;
		public int g1 = 10;
		public String gd = "";
		/**
		 * Not set by the constructor, so <uid> reads "null" until assigned.
		 */
		public String uid;
		/**
		 * Presets key to gqwlst; callers may replace it before toXml.
		 */
		public GroupListXML2(Context context,String tel){
			super(context);
			this.tel = tel;
			key = "gqwlst";
		}
		
		/**
		 * Sends key with uid, k1, g1, x1 and, when non-empty, <gd>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			if(!Tools.isEmpty(gd))
				sbf.append("<gd>").append(gd).append("</gd>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	
	}
	
	public static class SearchGroupXML extends BaseXml{
		
		public String to;
		public String py;
		public String k1 = "0";
		public int g1 = 10;
		public String x1 = "0";
		/**
		 * Printed inside the <t1> element, not a <ti> element.
		 */
		public int ti = 0;
		public String tl = "";
		/**
		 * Sets em, which the header does not use, and presets key to gserall.
		 */
		public SearchGroupXML(Context context,String email) {
			super(context);
			em = email;
			key = "gserall";
		}

		/**
		 * <to> is added Base64-encoded only when to is non-empty, and <py> raw only when py is
		 * non-empty; the other elements are always written.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>"+key+"</k>").append("<k1>").append(k1).append("</k1>").append("<t1>").append(ti).append("</t1>");
			if(to != null && to.length() > 0)
				sbf.append("<to>").append(Base64Coder.encodeString(to)).append("</to>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			if(py!= null && !"".equals(py))
				sbf.append("<py>").append(py).append("</py>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Header-only body for the gydtjg command.
		 */
		public String toGuidXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gydtjg</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}	
	}
	
	public static class SearchUserXML extends BaseXml{
		
		public String to;
		public String k1 = "0";
		public int g1 = 10;
		public String x1 = "0";
		public int t1 = 0; //类型
		/**
		 * tel becomes the header phone and key is preset to gseruser.
		 */
		public SearchUserXML(Context context,String tel) {
			super(context);
			this.tel = tel;
			key = "gseruser";
		}

		/**
		 * Same pattern as the group search: optional Base64 <to>, fixed <g1> and <t1>, and <x1>
		 * only when non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>"+key+"</k>").append("<k1>").append(k1).append("</k1>");
			if(to != null && to.length() > 0)
				sbf.append("<to>").append(Base64Coder.encodeString(to)).append("</to>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<t1>").append(t1).append("</t1>");
			if(x1 != null && !x1.equals(""))
				sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	
	/**
	 *	聊吧主界面显示的内容
	 */
	public static class GroupMainXML extends BaseXml{

		public String id;
		public String start;
		public String over;
		/**
		 * Hides BaseXml.tel, so the constructor's tel argument lands here and the header keeps the
		 * login phone.
		 */
		public String tel;
		public String x1 = "0";
		
		public GroupMainXML(Context context, String id, String start, String over, String tel, String x1){
			super(context);
			this.id = id;
			this.start = start;
			this.over = over;
			this.tel = tel;
			this.x1 = x1;
		}
		
		/**
		 * Sends ghom with id in <w>, start in <k1>, over in <g1> and x1.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>ghom</k>");
			sbf.append("<w>"+id+"</w>");
			sbf.append("<k1>"+start+"</k1>");
			sbf.append("<g1>"+over+"</g1>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class GroupMainDelItem extends BaseXml{
		public String i;
		public String w;
		public String t_id;
		public String groupId;
		/**
		 * Set only by the four-argument constructor; otherwise <tp> prints "null".
		 */
		public String tp;

		public GroupMainDelItem(Context context, String t_id, String groupId){
			super(context);
			this.t_id = t_id;
			this.groupId = groupId;
		}

		public GroupMainDelItem(Context context, String t_id, String groupId, String tp){
			super(context);
			this.t_id = t_id;
			this.groupId = groupId;
			this.tp = tp;
		}

		/**
		 * Sends gdelself with t_id, groupId and tp.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdelself</k>");
			sbf.append("<id>" + t_id + "</id>");
			sbf.append("<gid>" + groupId + "</gid>");
			sbf.append("<tp>" + tp + "</tp>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		public String toTopXml() {
			return toDoXml("topevent");
		}

		/**
		 * Sends gdelevent with gid before id, the reverse of toXml's order.
		 */
		public String toDelEventXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdelevent</k>");
			sbf.append("<gid>" + groupId + "</gid>");
			sbf.append("<id>" + t_id + "</id>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		public String toTopCancelDiscXml() {
			return toDoXml("canceltop");
		}

		/**
		 * The parameter hides the key field, so the command printed is the argument; the body
		 * carries t_id and i.
		 */
		public String toDoXml(String key) {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<id>" + t_id + "</id>");
			sbf.append("<i>" + i + "</i>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends gdelpl with only w besides the header.
		 */
		public String toDelDiscXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gdelpl</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * 卡信
	 *
	 */
	public static class SecretMessXml extends BaseXml{
		public String ct;
		public String mo;
		public int k1,g1;
		public String x1 = "0";
		/**
		 * Its toXml returns "", so callers use the named builders; none of them adds an XML
		 * declaration.
		 */
		public SecretMessXml(Context c){
			super(c);
		}
		@Override
		public String toXml() {
			return "";
		}
		/**
		 * Sends new with mo and ct printed raw.
		 */
		public String toSendSecretXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>"); 
			sbf.append(getBaseXmlString());
			sbf.append("<k>new</k>").append("<mo>").append(mo).append("</mo>").append("<ct>").append(ct).append("</ct>");
			sbf.append("</c>"); 
			printLog(sbf);
			return sbf.toString();
		}
		 
		/**
		 * Sends del with mo, x1, k1 and g1; k1 and g1 default to 0.
		 */
		public String toDelXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>del</k>");
			sbf.append("<mo>").append(mo).append("</mo>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends delall, closing the root in the same append.
		 */
		public String toDelallXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>delall</k></c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends vpo with g1.
		 */
		public String toVpoSecretXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>"); 
			sbf.append(getBaseXmlString());
			sbf.append("<k>vpo</k>").append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Header-only body for the lst command.
		 */
		public String toSecretHomeXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>lst</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends det with mo.
		 */
		public String toSecretDetXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>det</k>");
			sbf.append("<mo>").append(mo).append("</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class UpLoadContactsXml extends BaseXml {
		public String us = "";
		public UpLoadContactsXml(Context context) {
			super(context);
		}
		/**
		 * Sends uplsys with us, which defaults to "".
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>uplsys</k>");
			sbf.append("<us>" + us + "</us>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	
	/**
	 * 反馈信息
	 */
	public static class Feedback {
		/**
		 * content is passed through HChanger.ConvertJiaMi before it is sent; imsi is printed raw.
		 */
		public String imsi="", content = "";
		Context context;
		public Feedback(Context context){
			this.context = context;
		}
		/**
		 * Uses its own <b> root and fields instead of BaseXml: login phone, imsi, app version,
		 * model, the Hutils.getQuDao value in <uid> and the converted content, plus fixed <p>, <o>
		 * and <t> values.
		 */
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<b>");
			sbf.append("<p>100007</p>");
			sbf.append("<m>"+getLoginDataPhone(context)+"</m>");
			sbf.append("<im>" + imsi + "</im>");
			sbf.append("<v>"+Hutils.getVersion(context)+"</v>");
			sbf.append("<o>5</o>");
			sbf.append("<ua>"+Build.MODEL+"</ua>");
			sbf.append("<uid>"+ Hutils.getQuDao(context) +"</uid>");
			sbf.append("<t>1</t>");
			HChanger hc = new HChanger();
			sbf.append("<c>"+hc.ConvertJiaMi(content,"")+"</c>");
			sbf.append("</b>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	 
	public static class BulkAddMemberXML extends BaseXml{
		public String id;
		public String na;
		public String mo;
		public String uid;
		public String did;
		/**
		 * Replaces every comma in the id list with '#', so "12,34,56" becomes "12#34#56"; a null
		 * g_Id throws NullPointerException. key is preset to gbulkadd.
		 */
		public BulkAddMemberXML(Context context,String g_Id,String did,String name,String mo){
			super(context);
			this.did=did;
			this.id=g_Id.replaceAll(",", "#");
			this.na=name;
			this.mo=mo;
			key="gbulkadd";
		}
		
		/**
		 * <did> is written only when did is non-empty, and the <v> with Base64 name and raw mo
		 * only when na is non-empty; uid is printed even when unset, as "null".
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + key + "</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<uid>" + uid + "</uid>");
			if(!Tools.isEmpty(did))
				sbf.append("<did>" + did + "</did>");
			if(!Tools.isEmpty(na)){
				sbf.append("<v>");
				sbf.append("<na>" + Base64Coder.encodeString(na) + "</na>");
				sbf.append("<mo>" + mo + "</mo>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class AddOtherGroupXml extends BaseXml{
		public String ly;
		public String mo,uid;
		public String id;
		/**
		 * Only ly is taken here; uid and id are set afterwards.
		 */
		public AddOtherGroupXml(Context context, String ly) {
			super(context);
			this.ly = ly;
		}

		/**
		 * Sends reqgroup with the Base64 ly text, uid, and id only when id is non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("");
			sbf.append("<k>reqgroup</k>");
			sbf.append("<ly>"+Base64Coder.encodeString(ly)+"</ly>");
			sbf.append("<uid>" + uid + "</uid>");
			if(id != null &&!id.equals(""))
				sbf.append("<id>" + id + "</id>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class AddMoreGroupXml extends BaseXml{
		public ArrayList<String> addgroup;
		public String mo;
	 public AddMoreGroupXml(Context context,ArrayList<String> addgroup) {
			super(context);
			this.addgroup = addgroup;
		}
		
		/**
		 * Joins the group ids into one <w>, skipping empty ones, with '#' after each kept id that
		 * is not at the last index. ["1","","3"] gives "1#3", while ["1","2",""] gives "1#2#"
		 * because the separator after "2" is written before the empty last entry is seen.
		 */
		@Override
		public String toXml() {			
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("");
			sbf.append("<k>gbulkadd</k>");
			sbf.append("<w>");
			for(int i=0;i<addgroup.size();i++)
			{
				if(!Tools.isEmpty(addgroup.get(i))){
					sbf.append(addgroup.get(i));
					if(i!=addgroup.size()-1)
						sbf.append("#");
				}
			}
			sbf.append("</w>");
			sbf.append("</c>"); 
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class DirectAddGroupXml extends BaseXml{
		public String uid;
		public String w;
		/**
		 * Each entry contributes its name and its info value, which is printed as <uid>.
		 */
		public ArrayList<BasePOJO> contacts;

		public DirectAddGroupXml(Context context, String w, ArrayList<BasePOJO> contacts) {
			super(context);
			this.w = w;
			this.contacts = contacts;
		}

		/**
		 * All contacts go into a single <v> as repeated <na>/<uid> pairs, so two contacts give
		 * <v><na>..</na><uid>..</uid><na>..</na><uid>..</uid></v>. The <v> is omitted when the
		 * list is null or empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gjrq</k>");
			sbf.append("<w>" + w + "</w>");
			if(contacts != null && contacts.size() > 0){
				sbf.append("<v>");
				int size = contacts.size();
				for(int i = 0; i < size; i++){
					BasePOJO basePOJO = contacts.get(i);
					sbf.append("<na>" + Base64Coder.encodeString(basePOJO.name) + "</na>");
					sbf.append("<uid>" + basePOJO.info + "</uid>");
				}
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class UploadStatistics extends BaseXml{
			
		/**
		 * Counters default to 0, so unset ones are sent as 0.
		 */
		public int t1,t2,t3,t4,t5,t6,t7,t8,t9,t10,t11,t12,t13,t14,t15,t16;
		public int t17;
		public int t18;
		public int t19;
		public int t20;
		public int t21;
		public int t22;
		public int t23;
		public int t24;
		public int t25;
		public String imsi;
		public String osver;
		public String imei;
		public UploadStatistics(Context context) {
			super(context);
		}
		/**
		 * Sends tj with t1 through t24 in order and no XML declaration.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("tj").append("</k>");
			sbf.append("<t1>").append(t1).append("</t1>");
			sbf.append("<t2>").append(t2).append("</t2>");
			sbf.append("<t3>").append(t3).append("</t3>");
			sbf.append("<t4>").append(t4).append("</t4>");
			sbf.append("<t5>").append(t5).append("</t5>");
			sbf.append("<t6>").append(t6).append("</t6>");
			sbf.append("<t7>").append(t7).append("</t7>");
			sbf.append("<t8>").append(t8).append("</t8>");
			sbf.append("<t9>").append(t9).append("</t9>");
			sbf.append("<t10>").append(t10).append("</t10>");
			sbf.append("<t11>").append(t11).append("</t11>");
			sbf.append("<t12>").append(t12).append("</t12>");
			sbf.append("<t13>").append(t13).append("</t13>");
			sbf.append("<t14>").append(t14).append("</t14>");
			sbf.append("<t15>").append(t15).append("</t15>");
			sbf.append("<t16>").append(t16).append("</t16>");
			sbf.append("<t17>").append(t17).append("</t17>");
			sbf.append("<t18>").append(t18).append("</t18>");
			sbf.append("<t19>").append(t19).append("</t19>");
			sbf.append("<t20>").append(t20).append("</t20>");
			sbf.append("<t21>").append(t21).append("</t21>");
			sbf.append("<t22>").append(t22).append("</t22>");
			sbf.append("<t23>").append(t23).append("</t23>");
			sbf.append("<t24>").append(t24).append("</t24>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * 激活
		 * @return
		 */
		public String toActivateStatistics(){
			// Builds the jh activation body from a fixed pcode, the channel, an empty <ide>, the
			// IMSI and IMEI read through Hutils, and the OS release; the imsi, imei and osver
			// fields are not read.
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("jh").append("</k>");
			String pcode = "";
			pcode="100013";
			sbf.append("<pcode>").append(pcode).append("</pcode>");
			sbf.append("<qcode>").append(Hutils.getChannel(context)).append("</qcode>");
			sbf.append("<ide>").append("").append("</ide>");
			sbf.append("<imsi>").append(Hutils.getIMSI(context)).append("</imsi>");
			sbf.append("<imei>").append(Hutils.getIMEI(context)).append("</imei>");
			sbf.append("<osver>").append(android.os.Build.VERSION.RELEASE).append("</osver>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	
	/**
	 * 获取版本更新信息
	 *
	 */
	public static class UpdXml extends BaseXml {
		public String  tel;
		public UpdXml(Context context) {
			super(context);
		}

		/**
		 * Header-only body for the checkupd command.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>checkupd</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class DiscussXml extends BaseXml{
		public String id;
		public String content;
		public String tel;
		public String groupId;
		/**
		 * Only tp has an initialiser, 1; k1, g1 and x1 start at 0.
		 */
		public int k1,g1,x1,tp = 1;
		public String did;
		public DiscussXml(Context context, String groupId){
			super(context);
			this.groupId=groupId;
		}
		
		/**
		 * Sends tdet; <gid> carries groupId only when tp is 3, so tp=3 with groupId "9" gives
		 * <gid>9</gid> and tp=1 gives <gid></gid>.
		 */
		public String toDetDiscussXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>tdet</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<tp>" + tp + "</tp>");
			sbf.append("<gid>" + ((tp == 3) ? groupId : "") + "</gid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Like toDetDiscussXml under tvpo, adding k1 and g1.
		 */
		public String toViewDiscussXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>tvpo</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<tp>" + tp + "</tp>");
			sbf.append("<gid>" + ((tp == 3) ? groupId : "") + "</gid>");
			sbf.append("<k1>" + k1 + "</k1>");
			sbf.append("<g1>" + g1 + "</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends new with id and the content printed raw in <to>, not Base64-encoded.
		 */
		public String toNewDiscussXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>new</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("<to>" + content + "</to>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends thr with id in <w>.
		 */
		public String toDiscussPicXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>thr</k>");
			sbf.append("<w>" + id + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Returns an empty string; callers use the named builders.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			return sbf.toString();
		}
		
	}
	
	public static class SetGroupOnOffXML extends BaseXml{
		
		public String gId;
		public String on;
		
		public SetGroupOnOffXML(Context ctx, String gid, String on){
			super(ctx);
			this.gId = gid;
			this.on = on;
		}

		/**
		 * Sends grpswh with the group id and the on value in <f>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>grpswh</k>");
			sbf.append("<w>" + gId + "</w>");
			sbf.append("<f>"+on+"</f>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
public static class SetUserOnOffXML extends BaseXml{
	public String state;
	
	public SetUserOnOffXML(Context ctx,String str){
		super(ctx);
		this.state = str;
	}

	/**
	 * Sends swh with the state in <rp>.
	 */
	@Override
	public String toXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
		sbf.append("<c>");
		sbf.append(getBaseXmlString());
		sbf.append("<k>swh</k>");
		sbf.append("<rp>"+state+"</rp>");
		sbf.append("</c>");
		printLog(sbf);
		return sbf.toString();
	}
	
}
    
public static class DownIconXML extends BaseXml{
	/**
	 * Sets every value toXml prints; the other constructor leaves them null.
	 */
	public DownIconXML(Context context, String key, String w, String w1, String h1) {
		super(context);
		this.key=key;
		this.w = w;
		this.w1 = w1;
		this.h1 = h1;
	}
	/**
	 * Field initialisation order does not depend on being declared after the constructor.
	 */
	public String w,w1,h1,n;
	/**
	 * Leaves key, w, w1 and h1 null, so they must be set before toXml.
	 */
	public DownIconXML(Context context){
		super(context);
		
	}
	
	/**
	 * Sends key with w, w1 and h1; unset values print as "null".
	 */
	@Override
	public String toXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
		sbf.append("<c>");
		sbf.append(getBaseXmlString());
		sbf.append("<k>" + key + "</k>");
		sbf.append("<w>"+w+"</w>");
		sbf.append("<w1>"+w1+"</w1>");
		sbf.append("<h1>"+h1+"</h1>");
		sbf.append("</c>");
		printLog(sbf);
		return sbf.toString();
	}
	/**
	 * Sends grocov with n, w1 and h1.
	 */
	public String toCoverXml(){
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
		sbf.append("<c>");
		sbf.append(getBaseXmlString());
		sbf.append("<k>grocov</k>");
		sbf.append("<n>"+n+"</n>");
		sbf.append("<w1>"+w1+"</w1>");
		sbf.append("<h1>"+h1+"</h1>");
		sbf.append("</c>");
		printLog(sbf);
		return sbf.toString();
	}
}
	
public static class DownDiscussIcon extends DownMyIconXML{
	/**
	 * Uses the login phone from the parent constructor; only the id is stored.
	 */
	public DownDiscussIcon(Context context,String id) {
		super(context);
		this.id=id;
	}
	/**
	 * Sends thr with the id and the int sizes, which default to 200 by 200.
	 */
	@Override
	public String toXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
		sbf.append("<c>");
		sbf.append(getBaseXmlString());
		sbf.append("<k>thr</k>");
		sbf.append("<w>"+id+"</w>");
		sbf.append("<w1>"+w+"</w1>");
		sbf.append("<h1>"+h+"</h1>");
		sbf.append("</c>");
		printLog(sbf);
		return sbf.toString();
	}
	public String id;
	public int w = 200, h = 200;
}
public static class DownVoteIcon extends DownMyIconXML{
	/**
	 * Same construction as DownDiscussIcon.
	 */
	public DownVoteIcon(Context context,String id) {
		super(context);
		this.id=id;
	}
	/**
	 * Sends vote with the id and sizes that default to 200 by 200.
	 */
	@Override
	public String toXml() {
		StringBuffer sbf = new StringBuffer();
		sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
		sbf.append("<c>");
		sbf.append(getBaseXmlString());
		sbf.append("<k>vote</k>");
		sbf.append("<w>"+id+"</w>");
		sbf.append("<w1>"+w+"</w1>");
		sbf.append("<h1>"+h+"</h1>");
		sbf.append("</c>");
		printLog(sbf);
		return sbf.toString();
	}
	public String id;
	public int w = 200, h = 200;
}

//****************Base Class 头像及图片生成***********************************//
	public static abstract class PostImgBase extends BaseXml {
		/**
		 * Private, so subclasses can supply files only through the constructor.
		 */
		private HFormFile[] files;

		public PostImgBase(Context context, HFormFile[] files) {
			super(context);
			this.files = files;
		}
		
		/**
		 * Calls the subclass's toXml, stores the result as the single "xmlref" field and encodes
		 * it with the files through toPostForm.
		 */
		@Override
		public byte[] toXmlBytes() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("xmlref", toXml());
			return toPostForm(params, files);
		}
		
	}
	
	public static class PostFileXML extends PostImgBase{
		public PostFileXML(Context context, HFormFile[] files){
			super(context, files);
		}
		
		/**
		 * Sends backup as the XML part of a file upload; it is not logged.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>backup</k>");
			sbf.append("</c>");
			return sbf.toString();
		}	
	}
	
	public static class GroupZipXml extends PostIcon{
		public GroupZipXml(Context context, HFormFile[] files){
			super(context, files);
		}

		/**
		 * Sends gimp as the XML part; toXMLByte from PostIcon adds the files.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("");
			sbf.append("<k>gimp</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class RegXml extends PostIcon {
		public String ni;
		public String p1;
		public String sex = "0";
		public String bi = "";
		public String em;

		/**
		 * The files are stored for toXMLByte; toXml alone never reads them.
		 */
		public RegXml(Context context, HFormFile[] files) {
			super(context, files);
		}
		/**
		 * Passes null files, so calling toXMLByte on this instance reaches toPostForm with a null
		 * array and ends in a RuntimeException; toXml works as normal.
		 */
		public RegXml(Context context) {
			this(context,null);
		}
		
		/**
		 * Sends reg with the Base64 nickname and password, the Hutils IMEI, IMSI and getQuDao
		 * values, sex, bi and this class's em field; it is not logged and has no XML declaration.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>reg</k>");
			sbf.append("<ni>");
			sbf.append(Base64Coder.encodeString(ni));
			sbf.append("</ni>");
			sbf.append("<p1>");
			sbf.append(Base64Coder.encodeString(p1));
			sbf.append("</p1>");
			sbf.append("<a1>");
			sbf.append(Hutils.getIMEI(context));
			sbf.append("</a1>");
			sbf.append("<s1>");
			sbf.append(Hutils.getIMSI(context));
			sbf.append("</s1>");
			sbf.append("<q1>");
			sbf.append(Hutils.getQuDao(context));
			sbf.append("</q1>");
			sbf.append("<sex>");
			sbf.append(sex);
			sbf.append("</sex>");
			sbf.append("<bi>");
			sbf.append(bi);
			sbf.append("</bi>");
			sbf.append("<em>");
			sbf.append(em);
			sbf.append("</em>");
			sbf.append("</c>");
			return sbf.toString();
		}
	}

	public static class PostIcon extends BaseXml{
		/**
		 * Public, so subclasses and callers can read or replace the files before toXMLByte.
		 */
		public HFormFile[] files;
		public PostIcon(Context context, HFormFile[] files){
			super(context);
			this.files = files;
		}
		/**
		 * Returns null here, so a subclass that does not override toXml sends "null" as the xmlref
		 * value.
		 */
		@Override
		public String toXml() {
			return null;
		}	
		/**
		 * Same encoding as PostImgBase.toXmlBytes under a different method name: toXml goes into
		 * "xmlref" and the files follow.
		 */
		public byte[] toXMLByte(){
			Map<String, String> params = new HashMap<String, String>();
			params.put("xmlref", toXml());
			return toPostForm(params, files);
		}
	}
	
	public static class PostAACXML extends BaseXml {
		public String groupId;
		public HFormFile[] files;
		public String uid;
		public String pid;
		public String _id;
		public String type;
		public int k1,g1;
		public String x1 = "";
		public String v1;
		public String comment;
		/**
		 * Reads the file at sPath immediately; if that fails the array holds one null element and
		 * a later toXMLByte throws a RuntimeException.
		 */
		public PostAACXML(Context context,String sPath,String id) {
			super(context);
			this.groupId = id;
			files = new HFormFile[] { getHFormFile(sPath) };
		}
		public void setComment(String comm){
			this.comment=comm;
		}
		
		/**
		 * Uses key as the command; _id goes into <w>, type into <tp> and v1 into <vl>, with the
		 * comment Base64-encoded in <z>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(_id).append("</w>");
			sbf.append("<tp>").append(type).append("</tp>");
			sbf.append("<gid>").append(groupId).append("</gid>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<z>").append(Base64Coder.encodeString(comment)).append("</z>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<vl>").append(v1).append("</vl>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Same encoding as PostIcon.toXMLByte, but over this class's own files array.
		 */
		public byte[] toXMLByte(){
			Map<String, String> params = new HashMap<String, String>();
			params.put("xmlref", toXml());
			return toPostForm(params, files);
		}
		
	}
	
	public static class CommentPicXml extends PostIcon{
		public String groupId;
		public String mo;
		public String uid;
		public String pid;
		public String _id;
		public String type;
		public int k1;
		public int g1;
		public String x1 = "";
		public String vl = "";
		public String comment;
		
		/**
		 * Extends PostIcon, so toXMLByte sends this comment with its picture files.
		 */
		public CommentPicXml(Context context,HFormFile[] files) {
			super(context,files);
		}
		
		/**
		 * Same elements as PostAACXML in a different order, with vl instead of v1.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(_id).append("</w>");
			sbf.append("<tp>").append(type).append("</tp>");
			sbf.append("<gid>").append(groupId).append("</gid>");
			sbf.append("<z>").append(Base64Coder.encodeString(comment)).append("</z>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<vl>").append(vl).append("</vl>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class CommentXml extends BaseXml{
		public String _id;
		public String comment;
		public String did;
		public int g1;
		public String gid;
		public int k1;
		public String mo;
		public String pid;
		public int tp;
		public String uid;
		public String x1 = "";
		public String vl = "";
		public String groupId;

		public CommentXml(Context context, String groupId){
			super(context);
			this.groupId = groupId;
		}

		/**
		 * Returns an empty string; the named builders carry the content.
		 */
		@Override
		public String toXml() {
			return "";
		}

		/**
		 * The <gid> element is written only when tp is 3 and comes from the gid field, while the
		 * logged value is groupId.
		 */
		public String togetCommentsXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(_id).append("</w>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<tp>").append(tp).append("</tp>");
			if(tp == 3)
				sbf.append("<gid>").append(gid).append("</gid>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("</c>");
			log.i("togetCommentsXml ---------->  , groupId= " + groupId);
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * When tp is 3, <gid> comes from groupId here, not from gid as in togetCommentsXml, so the
		 * two builders read different fields for the same element.
		 */
		public String toSendCommentXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(key).append("</k>");
			sbf.append("<w>").append(_id).append("</w>");
			sbf.append("<tp>").append(tp).append("</tp>");
			if(tp == 3)
				sbf.append("<gid>").append(groupId).append("</gid>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("<z>").append(Base64Coder.encodeString(comment)).append("</z>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<vl>").append(vl).append("</vl>");
			sbf.append("</c>");
			printLog(sbf);
			log.d(sbf.toString());
			return sbf.toString();
		}

		/**
		 * Sends udelpl with _id only and no XML declaration.
		 */
		public String toDeleteCommentXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("udelpl").append("</k>");
			sbf.append("<w>").append(_id).append("</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	/**
	 * 取消微博绑定
	 */
	public static class CancelWeiboXml extends BaseXml{

		public String id;
		
		/**
		 * The tel argument becomes the header phone.
		 */
		public CancelWeiboXml(Context context, String tel, String id) {
			super(context);
			this.tel=tel;
			this.id=id;
		}

		/**
		 * Sends wbbd with the id in <wb>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>wbbd</k>").append("<wb>"+id+"</wb>");
			sbf.append("</c>"); 
			printLog(sbf);
			return sbf.toString();
		}
	
	}
	
	public static class CardXml extends BaseXml{
		public String mo,w;
		public String uid;
		public CardXml(Context context) {
			super(context);
		}

		/**
		 * key must be set by the caller; <mo> and <w> appear only when Tools.isNull reports them
		 * as not null.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("").append("<k>"+key+"</k>");
			sbf.append("<uid>" + uid + "</uid>");
			if (!Tools.isNull(mo))
				sbf.append("<mo>" + mo + "</mo>");
			if (!Tools.isNull(w))
				sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class GroupXML extends BaseXml{
		public int k1 = 0;
		public int g1 = 10;
		public String x1 = "0";
		public int us;
		/**
		 * Stores the email in em, which the header does not print.
		 */
		public GroupXML(Context context, String email){
			super(context);
			this.em = email; 
		}

		/**
		 * Falls back to the glst command when key is empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append((Tools.isEmpty(key) ? "glst" : key)).append("</k>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<us>").append(us).append("</us>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class MyTrendsXml extends BaseXml{
		public String start;
		public String over;
		public String startid="";
		public MyTrendsXml(Context context, String start, String over, String startid){
			super(context);
			this.start=start;
			this.over=over;
			this.startid=startid;
		}

		/**
		 * Sends mydm with start in <k1>, over in <g1> and startid in <x1>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>mydm</k>").append("<k1>"+start+"</k1>")
				.append("<g1>"+over+"</g1>").append("<x1>"+startid+"</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class My extends BaseXml{
		public String uid;

		/**
		 * key is given here and printed as the command.
		 */
		public My(Context context, String key, String uid){
			super(context);
			this.key = key;
			this.uid = uid;
		}

		/**
		 * <uid> is added only when uid is non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>" + key + "</k>");
			if(!Tools.isEmpty(uid))
				sbf.append("<uid>" + uid + "</uid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class PraiseXml extends BaseXml{

		public String w,tp;

		public PraiseXml(Context context){
			super(context);
		}

		/**
		 * Sends pnew with w and tp.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>pnew</k>");
			sbf.append("<w>"+w+"</w>");
			sbf.append("<tp>"+tp+"</tp>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends pdel with w only.
		 */
		public String toPdelXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>pdel</k>");
			sbf.append("<w>"+w+"</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	
	}
	
	public static class AddPraiseXml extends BaseXml{
		public String w;
		public String tp;

		/**
		 * Unlike PraiseXml, both values are required at construction.
		 */
		public AddPraiseXml(Context context, String w, String tp){
			super(context);
			this.w = w;
			this.tp = tp;
		}

		/**
		 * Builds the same pnew body as PraiseXml.toXml.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>pnew</k>");
			sbf.append("<w>").append(w).append("</w>").append("<tp>").append(tp).append("</tp>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class TrendsACCDECXml extends BaseXml{
		
		public String w,did,s;
		
		/**
		 * Argument order is id, did, state; they are printed as <w>, <did> and <s>.
		 */
		public TrendsACCDECXml(Context context,String id,String did, String state){
			super(context);
			this.w=id;
			this.s=state;
			this.did = did;
		}

		/**
		 * Sends accordec with w, did and s.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>accordec</k>");
			sbf.append("<w>"+w+"</w>");
			sbf.append("<did>" + did + "</did>");
			sbf.append("<s>"+s+"</s>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}

	public static class AgreeComeGroupXml extends BaseXml{
		
		public String w,did,na,uid;
		public String mo;
		/**
		 * Hides BaseXml.key, so toXml prints this field, which no constructor sets; it must be
		 * assigned or the command reads "null".
		 */
		public String key;
		
		public AgreeComeGroupXml(Context context,String id,String did, 
								 String name, String uid){
			super(context);
			this.w = id;
			this.did = did;
			this.na = name;
			this.uid = uid;
		}

		/**
		 * Sends the command in this class's key with w, did and one <v> holding the Base64 name
		 * and the uid.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>"+key+"</k>");
			sbf.append("<w>"+w+"</w>");
			sbf.append("<did>"+did+"</did>");
			sbf.append("<v>");
			sbf.append("<na>" + Base64Coder.encodeString(na) + "</na>");
			sbf.append("<uid>" + uid + "</uid>");
			sbf.append("</v>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class RejectComeGroupXML extends BaseXml{
		
		public String id;
		public String did;
		public String mo;
		
		/**
		 * The mo argument is stored but not printed; <mo> is filled from tel.
		 */
		public RejectComeGroupXML(Context ctx,String id,String mo,String did){
			super(ctx);
			this.id = id;
			this.mo = mo;
			this.did = did;
		}

		/**
		 * Sends decjrg with id, the header phone in <mo> and did.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>decjrg</k>");
			sbf.append("<w>"+id+"</w>");
			sbf.append("<mo>"+tel+"</mo>");
			sbf.append("<did>"+did+"</did>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class DelOneTrendsXml extends BaseXml{
		
		public String did,mo;

		public DelOneTrendsXml(Context context){
			super(context);
		}

		/**
		 * Sends delonedym with did, plus mo only when non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("");
			sbf.append("<k>delonedym</k>");
			sbf.append("<did>"+ did +"</did>");
			if(mo != null && !"".equals(mo))
				sbf.append("<mo>" + mo + "</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}

	
	/**
	 * 删除动态
	 */
	public static class DelTrendsXml extends BaseXml{
		
		/**
		 * tel hides BaseXml.tel and is not printed.
		 */
		public String mw,tel;
		
		public DelTrendsXml(Context context, String mw){
			super(context);
			this.mw = mw;
		}

		/**
		 * Uses the inherited key as the command, so it must be set; mw is printed raw.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>"+key+"</k>");
			sbf.append("<mw>" + mw + "</mw>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	/**
	* 修改用户头像请求
	*/
	public static class PostMyIcon extends PostIcon {
		public PostMyIcon(Context context, HFormFile[] files) {
			super(context, files);

		}

		/**
		 * Sends amy; the picture itself travels in the file parts added by toXMLByte.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>amy</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

	}

	/**
	 * 聊吧图标请求
	 */

	public static class PostGroupIcon extends PostMyIcon {
		public String groupId;

		/**
		 * Keeps PostMyIcon's file handling and changes only the XML part.
		 */
		public PostGroupIcon(Context context, String groupId, HFormFile[] files) {
			super(context, files);
			this.groupId = groupId;
		}

		/**
		 * Sends gagr with the group id in <w>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gagr</k>");
			sbf.append("<w>" + groupId + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class GetNewGroup4OneXML extends PostIcon{
		public String groupName,did;
		public ArrayList<GroupContactsPOJO> contactsPOJOs;
		
		/**
		 * The contact list is stored by reference, so changes made before toXml are included.
		 */
		public GetNewGroup4OneXML(Context c, String n,ArrayList<GroupContactsPOJO> list, HFormFile[] files) {
			super(c, files);
			this.groupName=n;
			this.contactsPOJOs=list;
		}

		/**
		 * Sends gnew with the Base64 group name, an optional did and one <v> of Base64 name and
		 * uid per contact; a null or empty list adds no <v>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gnew</k>");
			sbf.append("<to>" + Base64Coder.encodeString(groupName) + "</to>");
			if(!Tools.isEmpty(did))
				sbf.append("<did>" + did + "</did>");
			if(contactsPOJOs != null && contactsPOJOs.size() > 0){
				int len = contactsPOJOs.size();
				for(int i = 0; i < len; i++){
					GroupContactsPOJO pojo = contactsPOJOs.get(i);
					sbf.append("<v>");
					sbf.append("<na>" + Base64Coder.encodeString(pojo.name) + "</na>");
					sbf.append("<uid>" + pojo.uid + "</uid>");
					sbf.append("</v>");
				}
			}
			
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class InitSearchUserXML extends BaseXml{
		public String k1="0";
		public int g1=50;
		public String x1="0";
		public InitSearchUserXML(Context context,String tel){
			super(context);
			this.tel=tel;
		}

		/**
		 * Sends gf with tel in <mo>, k1, g1 (default 50) and x1 only when non-empty.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>gf</k>");
			sbf.append("<mo>").append(tel).append("</mo>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			if(x1 != null && !x1.equals(""))
				sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class FindFriendXML extends BaseXml{
		public String mo;
		public int py;
		public int x1;
		public int k1 = 0;
		public int g1 = 10;
		public String f = "0";
		public String uid;
		public boolean isWb_friend;

		public FindFriendXML(Context context, String uid, boolean isWb_friend){
			super(context);
			this.uid = uid;
			this.isWb_friend = isWb_friend;
		}

		/**
		 * The command is wbff when isWb_friend is true and ff otherwise; <x1> is omitted while x1
		 * is 0.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			if(isWb_friend)
				sbf.append("<k>wbff</k>");
			else
				sbf.append("<k>ff</k>");
			sbf.append("<uid>").append(uid).append("</uid>").append("<f>").append(f).append("</f>");
			if(x1 != 0)
				sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<py>").append(py).append("</py>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class EmailSend extends BaseXml{
		public String email;
		public String Nc;
		public String mo;
		public EmailSend(Context context) {
			super(context);
		}
		/**
		 * Nc, email and mo are Base64-decoded before they are printed, so callers must pass
		 * encoded values.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>invitation</k>");
			sbf.append("<ni>"+Base64Coder.decodeString(Nc)+"</ni>");
			sbf.append("<em>"+Base64Coder.decodeString(email)+"</em>");
			sbf.append("<mo>"+Base64Coder.decodeString(mo)+"</mo>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class WeiboListXml extends BaseXml{

		public WeiboListXml(Context context){
			super(context);
		}
		
		/**
		 * Header-only body for the wblt command.
		 */
		@Override
		public String toXml() {
			
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>wblt</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	
	public static class WeiboXml extends BaseXml{
		
		public String id;
		
		public WeiboXml(Context context, String id){
			super(context);
			this.id= id;
		}

		/**
		 * Sends reqwboa with the id in <wb>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString()).append("<k>reqwboa</k>");
			sbf.append("<wb>"+id+"</wb>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	public static class YaoqingWeiboFriendXML extends BaseXml{
		
		/**
		 * Supplies the command, not the inherited key; null prints as "null".
		 */
		public String k;
		public String uid;
		public String wbtp="1";
		public String wbni;
		public String wbid;
		
		public YaoqingWeiboFriendXML(Context context) {
			super(context);
		}

		/**
		 * Sends k with wbtp (default "1"), wbid, wbni and uid, printed raw.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append(k).append("</k>");
			sbf.append("<wbtp>").append(wbtp).append("</wbtp>");
				sbf.append("<wbid>").append(wbid).append("</wbid>").
				append("<wbni>").append(wbni).append("</wbni>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
	}
	public static class testWeibXml extends BaseXml{
		public testWeibXml(Context ct) {
			super(ct);
		}

		/**
		 * Sends wbreg with two fixed literal values and logs it through log.i.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>wbreg</k>");
			sbf.append("<wid>").append("YOUR_WEIBO_ID").append("</wid>");
			sbf.append("<wpd>").append("YOUR_WEIBO_PASSWORD").append("</wpd>");
			sbf.append("</c>");
			log.i(sbf.toString());
			return sbf.toString();
		}
	}

	public static class VotePicXml extends PostIcon {
		public String circleID;
		public String theme;
		public String time;
		public String mx;
		public List<String> optionNames;
		public List<Integer> optionIndexs;
		public String voteID;
		public List<String> voteIDs;
		public int gq = 0;

		public VotePicXml(Context context, HFormFile[] files) {
			super(context, files);
		}

		/**
		 * Sends vnew with circleID, gq, the Base64 theme, time and mx. Options are written only
		 * when optionNames is non-empty and the same size as optionIndexs, so names ["A","B"] with
		 * indexes [1,2] give two <v> entries while sizes 2 and 1 give none. Both lists must be
		 * non-null.
		 */
		@Override
		public String toXml() {

			StringBuffer sbf = new StringBuffer();

			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vnew").append("</k>");
			sbf.append("<w>").append(circleID).append("</w>");
			sbf.append("<gq>").append(gq).append("</gq>");
			sbf.append("<to>").append(Base64Coder.encodeString(theme)).append(
					"</to>");
			sbf.append("<se>").append(time).append("</se>");
			sbf.append("<mx>").append(mx).append("</mx>");
			int len = optionNames.size();
			int len2 = optionIndexs.size();
			if (len > 0 && len2 == len) {
				for (int i = 0; i < len; i++) {
					sbf.append("<v>");
					sbf.append("<na>");
					sbf.append(Base64Coder.encodeString(optionNames.get(i)));
					sbf.append("</na>");
					sbf.append("<no>");
					sbf.append(optionIndexs.get(i));
					sbf.append("</no>");
					sbf.append("</v>");
				}
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}

	public static class VoteXml extends BaseXml {
		public String theme;
		public String time;
		public String mx;
		public List<String> optionNames;
		public List<Integer> optionIndexs;
		public String groupId;
		public String voteID;
		public int k1, g1;
		public String gq = "0";
		public String x1;
		public String trendsID;
		public String uid,pid,vl,z;
		public List<String> voteIDs;
		/**
		 * Sets x1 to "0" and the comment fields to "" so the comment builders never print "null"
		 * for them.
		 */
		public VoteXml(Context context, String gid) {
			super(context);
			groupId = gid;
			x1 = "0";
			uid = "";
			pid = "";
			vl = "";
			z = "";
		}

		/**
		 * Returns an empty string; callers use the named builders.
		 */
		@Override
		public String toXml() {
			return "";
		}

		/**
		 * Same body as VotePicXml.toXml, but <w> comes from groupId and gq is a string.
		 */
		public String toSendVoteXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vnew").append("</k>");
			sbf.append("<w>").append(groupId).append("</w>");
			sbf.append("<gq>").append(gq).append("</gq>");
			sbf.append("<to>").append(Base64Coder.encodeString(theme)).append(
					"</to>");
			sbf.append("<se>").append(time).append("</se>");
			sbf.append("<mx>").append(mx).append("</mx>");
			int len = optionNames.size();
			int len2 = optionIndexs.size();
			if (len > 0 && len2 == len) {
				for (int i = 0; i < len; i++) {
					sbf.append("<v>");
					sbf.append("<na>").append(
							Base64Coder.encodeString(optionNames.get(i))).append(
							"</na>");
					sbf.append("<no>").append(optionIndexs.get(i)).append("</no>");
					sbf.append("</v>");
				}
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends vupd with voteID and the group id in <id>, plus options under the same equal-size
		 * rule.
		 */
		public String toUpdateVoteXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vupd").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("<id>").append(groupId).append("</id>");
			int len = optionNames.size();
			int len2 = optionIndexs.size();
			if (len > 0 && len2 == len) {
				for (int i = 0; i < len; i++) {
					sbf.append("<v>");
					sbf.append("<na>").append(
							Base64Coder.encodeString(optionNames.get(i)))
							.append("</na>");
					sbf.append("<no>").append(optionIndexs.get(i)).append("</no>");
					sbf.append("</v>");
				}
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Each selected id is nested as <v><w>id</w></v>; voteIDs must be non-null, and an empty
		 * list sends only voteID.
		 */
		public String toVoteXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vpvt").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			int len = voteIDs.size();
			for (int i = 0; i < len; i++) {
				sbf.append("<v>");
				sbf.append("<w>").append(voteIDs.get(i)).append("</w>");
				sbf.append("</v>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends vcan with voteID.
		 */
		public String toCancelVoteXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vcan").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends vvpo with voteID, k1, g1 and x1, and is the one builder here with an XML
		 * declaration.
		 */
		public String toVoteCommentXml() {
			StringBuffer sbf = new StringBuffer();
			
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vvpo").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends vnpo; z is printed raw, unlike the Base64 comments sent by other builders.
		 */
		public String toSendVoteCommentXml() {
			StringBuffer sbf = new StringBuffer();
			
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vnpo").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("<vl>").append(vl).append("</vl>");
			sbf.append("<z>").append(z).append("</z>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends vedt with voteID only.
		 */
		public String toAddOptionXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vedt").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * <did> is added only when trendsID is non-empty; the constructor sets it to "".
		 */
		public String toVoteDetXml() {
			StringBuffer sbf = new StringBuffer();
			
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vdet").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			if (trendsID != null && trendsID.length() > 0) {
				sbf.append("<did>").append(trendsID).append("</did>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends vres with voteID, k1 and g1.
		 */
		public String toVoteResXml() {
			StringBuffer sbf = new StringBuffer();
			
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("vres").append("</k>");
			sbf.append("<w>").append(voteID).append("</w>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	public static class ActivityXml extends BaseXml {
		public String circelID;
		public int gq;
		public String s_theme;
		public String s_time;//活动时间
		public String s_address;//活动地址
		public String s_detail;//活动详情
		/**
		 * Two-element array read as [w, j]: index 1 goes into the j attribute and index 0 into w.
		 */
		public double[] la_lo;
		public String x1;
		public int g1, k1;
		public String trendsID, uid, actID, pid;
		public String comment, vl,placeName;
		public String groupId;
		/**
		 * Sets defaults so unset values print as "", "0" or 0 instead of "null".
		 */
		public ActivityXml(Context context, String gid) {
			super(context);
			gq = 0;
			trendsID = "";
			x1 = "0";
			placeName = "";
			groupId = gid;
		}

		/**
		 * Sends dnew. The <jw> element is written only when la_lo has exactly two values, e.g.
		 * {39.9, 116.4} gives <jw j='116.4' w='39.9'> followed by the raw placeName. Theme,
		 * address and detail are Base64-encoded.
		 */
		public String toStartACTXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dnew").append("</k>");
			sbf.append("<w>").append(circelID).append("</w>");
			sbf.append("<gq>").append(gq).append("</gq>");
			sbf.append("<to>").append(Base64Coder.encodeString(s_theme)).append("</to>");//活动主题
			sbf.append("<se>").append(s_time).append("</se>");//活动时间
			if (la_lo != null && la_lo.length == 2)
				sbf.append("<jw j='" + la_lo[1] + "' w='" + la_lo[0] + "'>").append(placeName).append("</jw>");
			sbf.append("<as>").append(Base64Coder.encodeString(s_address)).append("</as>");
			sbf.append("<de>").append(Base64Coder.encodeString(s_detail)).append("</de>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Like toStartACTXml under dupd, with actID as <w> and circelID as <id> and no <gq>.
		 */
		public String toUpdateACTXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dupd").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<id>").append(circelID).append("</id>");
			sbf.append("<to>").append(Base64Coder.encodeString(s_theme)).append("</to>");//活动主题
			sbf.append("<se>").append(s_time).append("</se>");//活动时间
			if (la_lo != null && la_lo.length == 2)
				sbf.append("<jw j='" + la_lo[1] + "' w='" + la_lo[0] + "'>").append(placeName).append("</jw>");
			sbf.append("<as>").append(Base64Coder.encodeString(s_address)).append("</as>");
			sbf.append("<de>").append(Base64Coder.encodeString(s_detail)).append("</de>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Header-only body for the dexa command.
		 */
		public String toACTThemeXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dexa").append("</k>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Falls back to the ddet command when key is empty.
		 */
		public String toDetailXml() {
			StringBuffer sbf = new StringBuffer();
			
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append((Tools.isEmpty(key) ? "ddet" : key)).append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends dedi with actID only.
		 */
		public String toEditXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dedi").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends dcan with actID, x1, k1 and g1.
		 */
		public String tocancelACTXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dcan").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Same fields as the cancel body under ddec.
		 */
		public String toRejectACTXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("ddec").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends dacc with actID only.
		 */
		public String toJoinACTXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dacc").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends dvpo with actID, x1, k1 and g1.
		 */
		public String togetCommentsXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dvpo").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends dnpo with actID, uid, pid, vl, the Base64 comment, x1, k1 and g1.
		 */
		public String toSendCommentXml() {
			StringBuffer sbf = new StringBuffer();

			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>").append("dnpo").append("</k>");
			sbf.append("<w>").append(actID).append("</w>");
			sbf.append("<uid>").append(uid).append("</uid>");
			sbf.append("<pid>").append(pid).append("</pid>");
			sbf.append("<vl>").append(vl).append("</vl>");
			sbf.append("<z>").append(Base64Coder.encodeString(comment)).append("</z>");
			sbf.append("<x1>").append(x1).append("</x1>");
			sbf.append("<k1>").append(k1).append("</k1>");
			sbf.append("<g1>").append(g1).append("</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Returns null; callers use the named builders.
		 */
		@Override
		public String toXml() {
			return null;
		}
	}
	
	public static class UploadPlaceJWXML extends BaseXml{
		public double w;
		public double j;
		private String tp;
		/**
		 * tp is private and set only here; toXml prints "null" if it was never set.
		 */
		public void setTp(String tp){
			this.tp=tp;
		}
		/**
		 * Reads the location through Hutils; when none is available both coordinates stay 0.0.
		 */
		public UploadPlaceJWXML(Context ct) {
			super(ct);
			Hutils hutils=new Hutils(ct);
			Location l=hutils.getLocation(ct);
			if(l!=null){
				// Latitude goes into w and longitude into j, matching the attribute order in
				// toXml.
				w = l.getLatitude();
				j = l.getLongitude();
			}
		}

		/**
		 * Sends uplcloc with j and w as <cloc> attributes and tp, logged through log.i.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>uplcloc</k>");
			sbf.append("<cloc j=\""+ j + "\" w=\""+ w  + "\"></cloc>");
			sbf.append("<tp>" + tp + "</tp>");
			sbf.append("</c>");
			log.i(sbf.toString());
			return sbf.toString();
		}
	}
	public static class GetGroupInfoXML extends BaseXml{
		public String start,over,gd;
		public String x1="0";
		public String uid;
		public GetGroupInfoXML(Context context,String start,String over,String gd) {
			super(context);
			this.start=start;
			this.over=over;
			this.gd=gd;
		}

		/**
		 * Sends gmqd with x1, start in <k1>, over in <g1>, gd and uid; uid prints "null" unless
		 * set.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>gmqd</k>");
			sbf.append("<x1>" + x1 + "</x1>");
			sbf.append("<k1>" + start+ "</k1>");
			sbf.append("<g1>" + over + "</g1>");
			sbf.append("<gd>" + gd + "</gd>");
			sbf.append("<uid>" + uid + "</uid>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	/**
	 * Extends PostIcon, so toXMLByte sends the tnew XML with the attached pictures.
	 */
	public static class DiscussPicXml extends PostIcon {
		public String id;
		public String content;
		public String did;
		public String g_id;
		public ArrayList<String> weiboList;
		public int gq = 0;
		public String[] la_lo;
		public String placeName = "";

		public DiscussPicXml(Context context, HFormFile[] files) {
			super(context, files);
		}

		/**
		 * Sends det with id and, when non-empty, did.
		 */
		public String toDetDiscussXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>det</k>");
			sbf.append("<w>" + id + "</w>");
			if (did != null && !"".equals(did))
				sbf.append("<did>" + did + "</did>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Sends tnew. id must be non-null since its commas are replaced with '#'; the Base64 <to>,
		 * the <jw> location and the <wbs> list are each added only when present, and la_lo follows
		 * the [w, j] order.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>tnew</k>");
			sbf.append("<gq>" + gq + "</gq>");
			sbf.append("<w>" + id.replace(",", "#") + "</w>");
			if (content != null && !content.equals(""))
				sbf.append("<to>" + Base64Coder.encodeString(content) + "</to>");
			if (la_lo != null && la_lo.length == 2)
				sbf.append("<jw j='" + la_lo[1] + "' w='" + la_lo[0] + "'>").append(placeName).append("</jw>");
			if (weiboList != null && weiboList.size() > 0) {
				sbf.append("<wbs>");
				for (String weibo_id : weiboList) {
					sbf.append("<wb>" + weibo_id + "</wb>");
				}
				sbf.append("</wbs>");
			}
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	public static class YUXINDeta extends BaseXml{
		
		public String yuxinID,trendsID,groupID,dataID,pid,z,vl;
		public String uid;
		public String start;
		public String num;

		/**
		 * Presets start "0" and num "10", the defaults printed as <k1> and <g1>; the other strings
		 * default to "".
		 */
		public YUXINDeta(Context context, String yuxinID, String groupID) {
			super(context);
			this.yuxinID = yuxinID;
			this.trendsID = "";
			this.groupID = groupID;
			this.dataID = "";
			this.start = "0";
			this.num = "10";
			this.uid = "";
			this.pid = "";
			this.vl = "";
			this.z = "";
		}
		/**
		 * Sends ydet with the id in <w>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>ydet</k>");
			sbf.append("<w>" + yuxinID + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends yvpo with the id, dataID as <x1>, start and num.
		 */
		public String toVpoXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>yvpo</k>");
			sbf.append("<w>" + yuxinID + "</w>");
			sbf.append("<x1>" + dataID + "</x1>");
			sbf.append("<k1>" + start + "</k1>");
			sbf.append("<g1>" + num + "</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		
		/**
		 * Sends tvpo with the id, uid, pid, raw z, vl and the same paging values as toVpoXml.
		 */
		public String toTnpoXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>tvpo</k>");
			sbf.append("<w>" + yuxinID + "</w>");
			sbf.append("<uid>" + uid + "</uid>");
			sbf.append("<pid>" + pid + "</pid>");
			sbf.append("<z>" + z + "</z>");
			sbf.append("<vl>" + vl + "</vl>");
			sbf.append("<x1>" + dataID + "</x1>");
			sbf.append("<k1>" + start + "</k1>");
			sbf.append("<g1>" + num + "</g1>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
	
	public static class NewYuXin extends BaseXml{
		public int gq;
		public String groupId;
		public int time;
		public HFormFile[] files;

		/**
		 * Reads the file at path immediately; a failed read leaves a null element that makes
		 * toXMLByte throw a RuntimeException.
		 */
		public NewYuXin(Context context, String path, String groupId, int time){
			super(context);
			this.groupId = groupId;
			this.time = time;
			files = new HFormFile[] { getHFormFile(path) };
		}

		/**
		 * Sends ynew with gq, the group id and the int time as <vl>.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>ynew</k>");
			sbf.append("<gq>" + gq + "</gq>");
			sbf.append("<w>" + groupId + "</w>");
			sbf.append("<vl>" + time + "</vl>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}

		/**
		 * Same encoding as PostIcon.toXMLByte, over this class's own files.
		 */
		public byte[] toXMLByte(){
			Map<String, String> params = new HashMap<String, String>();
			params.put("xmlref", toXml());
			return toPostForm(params, files);
		}
	}
	
	public static class DownAudioXML extends BaseXml{
		/**
		 * Sets both values toXml prints; the other constructor leaves them null.
		 */
		public DownAudioXML(Context context, String w, String key){
			super(context);
			this.w = w;
			this.key= key;
		}
		public DownAudioXML(Context context){
			super(context);
		}
		public String w;
		/**
		 * Sends key with w, both printed raw.
		 */
		@Override
		public String toXml() {
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>"+ key+"</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
		/**
		 * Sends the fixed voice command with w, ignoring key.
		 */
		public String toSpeechXml(){
			StringBuffer sbf = new StringBuffer();
			sbf.append("<?xml version=\"1.0\"  encoding=\"utf-8\"?>");
			sbf.append("<c>");
			sbf.append(getBaseXmlString());
			sbf.append("<k>voice</k>");
			sbf.append("<w>" + w + "</w>");
			sbf.append("</c>");
			printLog(sbf);
			return sbf.toString();
		}
	}
}
