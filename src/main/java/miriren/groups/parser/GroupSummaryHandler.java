/*
 * Builds group summary data from a stream of SAX events. startDocument picks either fresh data or,
 * after append(), existing data, and binds qmList to its groups_list. characters then routes each
 * tag's text by the current tag name. Tags before the first v element fill the summary and cover
 * fields. From the first v on, each v opens a new GroupMainPOJO that collects item fields and is
 * added to the list when v closes. Some values are Base64-decoded as they arrive and others when
 * their element ends. Selected raw tag texts are gathered in sb and logged with the data at
 * document end.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.CPCover;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 解析网络返回的数据 设置data的属性
 */
public class GroupSummaryHandler extends BaseHandler {
	private CPCover cover;
	private String tagName = null;
	private ArrayList<GroupMainPOJO> qmList;
	private GroupMainPOJO pojo;
	/**
	 * Set false by the first v start tag and never set back to true within this handler.
	 */
	private boolean flag = true;// 在第一个v标签之前为概况数据
	
	private GroupSummaryData groupMainData;
	/**
	 * Read by startDocument, so append() must be called before parsing begins; once set it stays
	 * true.
	 */
	private boolean isAppend = false;
	
	/**
	 * Gathers the summary's to text and each item's id text as tag-wrapped fragments, used only
	 * for the log written in endDocument.
	 */
	private StringBuilder sb = new StringBuilder();
	
	public GroupSummaryHandler(Context context) {
		super(context);
	}
	
	public ArrayList<GroupMainPOJO> getList() {
		return qmList;
	}

	public void append() {
		isAppend = true;
	}
	@Override
	public void characters(char[] Wchars, int start, int length)
			throws SAXException {
		super.characters(Wchars, start, length);
		String data = new String(Wchars,start,length);
		// Text before any start tag has no target and is dropped; after that, tagName keeps the
		// last start tag seen.
		if(tagName == null)return;
		if(flag) {
			// Summary phase: values go into groupMainData or cover; to and cnc are Base64-decoded
			// here, and the rest are stored raw.
			if("k1".equals(tagName))groupMainData.group_k1 = data;
			else if("l1".equals(tagName))groupMainData.group_l1 = data;
			else if("w".equals(tagName))groupMainData.group_id = data;
			else if("to".equals(tagName)) {sb.append("<"+tagName+">"+data+"</"+tagName+">");groupMainData.group_name = Base64Coder.decodeString(data);}
			else if("at".equals(tagName))groupMainData.group_at = data;
			else if("zo".equals(tagName))groupMainData.group_zo = data;
			else if(tagName.equals("rp"))groupMainData.group_rp = data;
			else if(tagName.equals("sy"))groupMainData.group_sy = data;
			else if(tagName.equals("gn"))groupMainData.group_gn = data;
			else if(Tools.stringEquals(tagName, "cid"))cover.cid = data;
			else if(Tools.stringEquals(tagName, "cnc"))cover.cnc = Base64Coder.decodeString(data);
			else if(Tools.stringEquals(tagName, "cns"))cover.cns = data;
			else if(Tools.stringEquals(tagName, "gzd"))groupMainData.gzd = data;
		}else {
		  // Item phase: text is stored only once a v item exists; a non-numeric value for i, uid,
		  // in, pp, zo or at makes Integer.valueOf throw NumberFormatException out of this
		  // callback.
		  if(pojo != null) {
			// For vl, everything from the first dot on is cut: "12.5" gives "12", while ".5" keeps
			// its dot because that dot sits at index 0, which fails the a>0 test.
			if(tagName.equals("i")) pojo.i = Integer.valueOf(data);
			else if(tagName.equals("id")) {pojo.id = data;sb.append("<"+tagName+">"+data+"</"+tagName+">");}
			else if(tagName.equals("w")) pojo.w = data;
			else if(tagName.equals("gn")) pojo.gn = Base64Coder.decodeString(data);
			else if(tagName.equals("pn")) {pojo.pn = data;pojo.comment_num= data;}
			else if(tagName.equals("uid")) pojo.uid = Integer.valueOf(data);
			else if(tagName.equals("to")) pojo.to = Base64Coder.decodeString(data);
			else if(tagName.equals("se")) pojo.se = data;
			else if(tagName.equals("in")) pojo.in = Integer.valueOf(data);
			else if(tagName.equals("pp")) pojo.pp = Integer.valueOf(data);
			else if(tagName.equals("as")) pojo.as = Base64Coder.decodeString(data);
			else if(tagName.equals("zo")) pojo.zo = Integer.valueOf(data);
			else if(tagName.equals("ti")) pojo.ti = data;
			else if(tagName.equals("vl")) {int a = data.indexOf("."); pojo.vl = a>0?data.substring(0,a):data;}// 去掉小数部分
			else if(tagName.equals("ct")) pojo.ct = data;
			else if(tagName.equals("un")) pojo.un = data;
			else if(tagName.equals("ev")) pojo.ev = data;
			else if(tagName.equals("nm")) pojo.nm = data;
			else if(tagName.equals("at")) pojo.at = Integer.valueOf(data);
			else if(tagName.equals("cm")) pojo.cm = data;
			else if(tagName.equals("ni")) {pojo.ni = Base64Coder.decodeString(data);
			// The single decoded ni value is stored in both ni and sponsor.
			pojo.sponsor = pojo.ni;}//活动发起人
			else if(tagName.equals("mo")) pojo.mo = data;
			else if(tagName.equals("z")) {pojo.group_info = data;}//群组简介/投票主题
			else if(tagName.equals("as")) {pojo.activity_place = data;}//活动地点
			else if(tagName.equals("ma")) {pojo.vote_max = data;}//投票最大此时
			else if(tagName.equals("mi")) {pojo.vote_min = data;}//投票最小次数
			else if(tagName.equals("rc")) {pojo.comment_num = data;}//投票参与次数
			else if(tagName.equals("cm")) {pojo.tel = data;}//联系电话
			else if(tagName.equals("ns")) {pojo.ns = data;pojo.img = data;}
			else if(tagName.equals("ns2")) {pojo.ns2 = data;}
			else if(tagName.equals("rf")) {pojo.rf = data;}//贴子发布者
			else if(tagName.equals("cd")) {pojo.cd = data;}//creat time
			else if(tagName.equals("fo")) {pojo.fo = data;}//分享
			else if(Tools.stringEquals(tagName, "ts")) {pojo.ts = data;}//群组精华贴的主题
			else if("sf".equals(tagName))pojo.sf = data;
			else if("cg".equals(tagName))pojo.cg = data;
			else if("jg".equals(tagName))pojo.jg = data;
			else if(Tools.stringEquals(tagName, "prn"))pojo.prn = data;//举报数
			else if(Tools.stringEquals(tagName, "est"))pojo.est = data;//后台标签爱好
			else if(Tools.stringEquals(tagName, "gmt"))pojo.gmt = data;
			else if(Tools.stringEquals(tagName, "gns"))pojo.gns = data;//后台标签群组
			else if(Tools.stringEquals(tagName, "uns")){pojo.uns = data;pojo.ns2 = data;}//用户头像
			else if(tagName.equals("azn"))groupMainData.heartbeatNumData.azn = data;
			else if(tagName.equals("agn"))groupMainData.heartbeatNumData.agn = data;
			else if(tagName.equals("lmn"))groupMainData.heartbeatNumData.lmn = data;
			else if(tagName.equals("pln"))groupMainData.heartbeatNumData.pln = data;
		  }
		}
	}
	
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Closing v adds the finished item to qmList, which is the same list object as
		// groupMainData.groups_list.
		if(localName.equals("v")) {
			qmList.add(pojo);
		}else if(localName.equals("as")) {//活动地点
			pojo.activity_place = Base64Coder.decodeString(pojo.activity_place);
			
		}else if(localName.equals("ma")) {//投票最大此时
			pojo.vote_max = Base64Coder.decodeString(pojo.vote_max);
		}else if(localName.equals("mi")) {//投票最小次数
			pojo.vote_min = Base64Coder.decodeString(pojo.vote_min);
		}else if(localName.equals("z")) {//群组简介/投票主题
			pojo.group_info = Base64Coder.decodeString(pojo.group_info);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		 // Without append(), each parse starts from new data; with it, parsing continues the data
		 // returned by dataCreator, and falls back to new data if that lookup throws.
		 if(!isAppend)groupMainData = dataCreator.newGroupSummaryData();
		 else 
			 try {
				 groupMainData = dataCreator.getGroupSummaryData();
			 }catch (Exception e) {
				 groupMainData = dataCreator.newGroupSummaryData();
				 e.printStackTrace();
			 }
	
		 // qmList must be bound here, before any v ends, because endElement adds items to it.
		 qmList = groupMainData.groups_list;
		setData(groupMainData);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		// Each v start replaces pojo, so the fields written after it belong to this item; its
		// color attribute is kept as z_color.
		if(localName.equals("v")) {
			flag = false;
			pojo = new GroupMainPOJO();
			pojo.z_color = attributes.getValue("color");
		}
		// Coordinates are stored only when j is non-empty and parses as a double. For example,
		// j="abc" throws inside the try, so la_lo, jing and wei stay unchanged. The w attribute is
		// stored without any check.
		if("jw".equals(localName)) {
			if(Tools.isEmpty(attributes.getValue("j")))return;
			try {
				Double.parseDouble(attributes.getValue("j"));
				pojo.la_lo = true;
				pojo.jing = attributes.getValue("j");
				pojo.wei = attributes.getValue("w");
			}catch (Exception e) {/*ignore*/}
		}
		if(Tools.stringEquals(localName, "uns"))pojo.unsip = attributes.getValue("ip");
		// In the summary phase a w tag also carries a t attribute, which is stored on
		// groupMainData.
		if(flag && Tools.stringEquals("w", localName))groupMainData.t = attributes.getValue("t");
	}
	
	
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		log.d(groupMainData+"");
		log.d(sb.toString());
	}
}
