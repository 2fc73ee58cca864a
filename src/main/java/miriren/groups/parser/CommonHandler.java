/*
 * Parses a user-status reply into a fresh CommonData per document, tracking open element names on
 * a stack. A v element becomes a UserStateModel added to users at its end tag, and each v1 inside
 * it becomes a UserStatePOJO added to that model's userstatus list. Text of mo and sm fills the
 * current UserStatePOJO, gcs goes to commonData, and mc and mc2 are gathered on the model and
 * Base64-decoded when they close.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.UserStateModel;
import miriren.groups.po.UserStatePOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.List;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommonHandler extends BaseHandler {
	UserStatePOJO userStatePojo;
	UserStateModel model; 
	
	List<UserStatePOJO> userstatus;
	Stack<String> tagStack;
	
	CommonData commonData;
	public List<UserStateModel> users;
		
	private String tag = null;
	public CommonHandler(Context context){
		super(context);
	}
	public CommonData getCommonData() {
		return commonData;
	}
	
	@Override
	public void startDocument() throws SAXException {
		tagStack = new Stack<String>();
		
		commonData = dataCreator.newCommonDataInstance();
		
		users = commonData.users;
		
		setData(commonData);
		super.startDocument();
	}

	@Override
	public void endDocument() throws SAXException {
		tagStack = null;
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		tag = tagStack.pop();
		if(tag != null){
			if(tag.equals("v1")){
				userstatus.add(userStatePojo);
			}else if( tag.equals("v")){
				users.add(model);
			}else if(tag.equals("mc")){
				// mc text is joined across chunks in characters and decoded only here, once the
				// whole value is in.
				model.mc = Base64Coder.decodeString(model.mc);
			}else if(tag.equals("mc2")){
				model.mc2 = Base64Coder.decodeString(model.mc2);
			}
		}

	
		super.endElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagStack.push(localName);
		if(localName.equals("v")){
			this.model = new UserStateModel();
			// Alias the new model's list so v1 entries closing inside this v are added to it.
			userstatus = this.model.userstatus;
		}else if( localName.equals("v1")){
			this.userStatePojo = new UserStatePOJO();
		}
		super.startElement(uri, localName, qName, attributes);
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// Pop to learn the current element, then push it back so endElement sees the same name.
		tag = tagStack.pop();
		String data = new String(ch, start, length);
 
		if(tag!=null){
			if(tag.equals("mc")){
				model.mc +=data;
			}else if(tag.equals("mc2")){
				model.mc2 +=data;
			}else if(tag.equals("mo")){
				userStatePojo.mo = data;
			}else if(tag.equals("sm")){
				// Each sm chunk must be a decimal integer, or Integer.valueOf throws
				// NumberFormatException.
				userStatePojo.sm = Integer.valueOf(data);
			}else if(tag.equals("v") ){
				
			}else if(tag.equals("v1") ){
				
			}else if(Tools.stringEquals(tag, "gcs") ){
				commonData.gcs = data;
			}
		}
		tagStack.push(tag);
		super.characters(ch, start, length);
	}

	
}
