/*
 * Parses a group's main-page XML into a GroupMainData and serializes the result to a per-group
 * cache file when the document ends. A flag splits the parse into two phases. While it is true,
 * text fills group-level fields and the CPCover objects opened at each "cov" element. The first
 * "v" element sets it to false, and after that text fills the current GroupMainPOJO and the
 * heartbeat counts. The "as", "ma", "mi", "ni" and "z" values are stored raw by characters and
 * Base64-decoded when their element closes. getGroupMainFromCache reads such a file back into
 * dataCreator.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.CPCover;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.util.Base64Coder;
import miriren.groups.util.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GroupMainHandler extends BaseHandler {
	private List<GroupMainPOJO> qmList;
	private GroupMainData groupMainData;
	private String tagName = null;
	private GroupMainPOJO pojo;
	/**
	 * True for group-level fields and set to false at the first "v". Nothing in this class sets it
	 * back to true.
	 */
	private boolean flag = true;
	private CPCover cover;
	/**
	 * Set by append(); startDocument uses it to decide whether to keep adding to the existing
	 * GroupMainData.
	 */
	private boolean isAppend = false;

	public GroupMainHandler(Context context) {
		super(context);
	}

	/**
	 * Returns the same list as groupMainData.groups_list, so it is null until startDocument has
	 * run.
	 */
	public List<GroupMainPOJO> getList() {
		return qmList;
	}
	
	public void append(){
		isAppend = true;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		String temp = new String(ch, start, length);
		if (tagName != null) {
			if (flag == true) {
				if ("k1".equals(tagName)) {
						 groupMainData.group_k1 = temp;
				}else if ("l1".equals(tagName)) {
						groupMainData.group_l1 = temp;
				}else if ("w".equals(tagName)) {
						groupMainData.group_id = temp;
				}else if ("to".equals(tagName)) {
						groupMainData.group_name = Base64Coder.decodeString(temp);
				}else if ("at".equals(tagName)) {
						groupMainData.group_at = temp;
				}else if ("zo".equals(tagName)) {
						groupMainData.group_zo = temp;
				}else if (tagName.equals("rp")) {
						groupMainData.group_rp = temp;
				}else if (tagName.equals("sy")) {
					groupMainData.group_sy = temp;
				}else if(tagName.equals("gn")){
					groupMainData.group_gn = temp;
				}else if(tagName.equals("gni")){
					groupMainData.gni = Base64Coder.decodeString(temp);
				}else if (Tools.stringEquals(tagName, "cid")){
					cover.cid = temp;
				}else if (Tools.stringEquals(tagName, "cnc")){
					cover.cnc = Base64Coder.decodeString(temp);
				}else if (Tools.stringEquals(tagName, "cns")){
					cover.cns = temp;
				}else if (Tools.stringEquals(tagName, "gzd")){
					groupMainData.gzd = temp;
				}
			} else {
				if (pojo != null) {
					if (tagName.equals("i")) {
						// Parsed without the empty-text guard used for "in" and "pp", so this text
						// must be numeric.
						pojo.i = Integer.valueOf(temp);
					} else if (tagName.equals("id")) {
						pojo.id = temp;
					} else if (tagName.equals("ni")) {
						pojo.sponsor = temp;
					} else if (tagName.equals("to")) {
						pojo.name = Base64Coder.decodeString(temp);
						// The decoded name is stored in both name and to.
						pojo.to = pojo.name;
					} else if (tagName.equals("mo")) {
						pojo.mo = temp;
					} else if (tagName.equals("z")) {
						pojo.group_info = temp;
					} else if (tagName.equals("ti")) {
					
						pojo.ti = temp;
						pojo.time = temp;
					} else if (tagName.equals("se")) {
						pojo.se = temp;
						pojo.overTime = temp;
					} else if (tagName.equals("in")) {
						// "in" and "pp" each keep an int (0 when the text is empty) and the raw
						// string.
						pojo.in = Tools.isEmpty(temp) ? 0 : Integer.valueOf(temp);
						pojo.invite_num = temp;
					} else if (tagName.equals("pp")) {
						pojo.pp = Tools.isEmpty(temp) ? 0 : Integer.valueOf(temp);
						pojo.num = temp;
					} else if (tagName.equals("as")) {
						// as holds the decoded text here, while activity_place keeps the raw text
						// until endElement decodes it.
						pojo.as = Base64Coder.decodeString(temp);
						pojo.activity_place = temp;
					} else if (tagName.equals("ma")) {
						pojo.vote_max = temp;
					} else if (tagName.equals("mi")) {
						pojo.vote_min = temp;
					} else if (tagName.equals("rc")) {
						pojo.comment_num = temp;
					} else if (tagName.equals("at")) {
						pojo.local = temp;
					} else if (tagName.equals("cm")) {
						pojo.tel = temp;
					} else if(tagName.equals("ns")){
						
						pojo.ns = temp;
						pojo.img = temp;
						
					}else if(tagName.equals("ns2")||Tools.stringEquals(tagName,"uns")){
						pojo.ns2 = temp;
					}else if(tagName.equals("w")){
						pojo.w = temp;
					}else if(tagName.equals("rf")){
						pojo.rf = temp;
					}else if(tagName.equals("cd")){
						pojo.cd = temp;
					}else if(tagName.equals("fo")){
						pojo.fo = temp;
					
					}else if(tagName.equals("vl")){
						// Cuts the text at the first dot, so "12.5" becomes "12". With no dot, or
						// a dot at position 0, the text is kept unchanged.
						int index = temp.indexOf(".");
						pojo.vl = index > 0 ? temp.substring(0,index):temp;
					}else if(tagName.equals("uid")){
						pojo.uid = Integer.valueOf(temp);
					}else if(Tools.stringEquals(tagName, "ts")){
						pojo.ts = temp;
					}else if(Tools.stringEquals(tagName, "prn")){
						pojo.prn = temp;
					}else if(Tools.stringEquals(tagName, "est")){
						pojo.est = temp;
					}else if (tagName.equals("azn")) {
						// The heartbeat counts belong to groupMainData but are only captured in
						// the entry phase, and only while an entry exists.
						groupMainData.heartbeatNumData.azn = temp;
					}else if (tagName.equals("agn")) {
						groupMainData.heartbeatNumData.agn = temp;
					}else if (tagName.equals("lmn")) {
						groupMainData.heartbeatNumData.lmn = temp;
					}else if (tagName.equals("pln")) {
						groupMainData.heartbeatNumData.pln = temp;
					}
				}
			}

		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		super.endElement(uri, localName, qName);
		// A closing "v" appends the current entry. The other branches decode values that
		// characters stored raw.
		if (localName.equals("v")) {
			qmList.add(pojo);
		} else if (localName.equals("as")) {
			pojo.activity_place = Base64Coder.decodeString(pojo.activity_place);
		} else if (localName.equals("ma")) {
			pojo.vote_max = Base64Coder.decodeString(pojo.vote_max);

		} else if (localName.equals("mi")) {
			pojo.vote_min = Base64Coder.decodeString(pojo.vote_min);

		} else if (localName.equals("ni")) {
			pojo.sponsor = Base64Coder.decodeString(pojo.sponsor);
		} else if (localName.equals("to")) {
			if (flag == false) {
				// The try means a failed decode prints a stack trace instead of ending the parse.
				try {
					pojo.name = Base64Coder.decodeString(pojo.name);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (localName.equals("z")) {
			pojo.group_info = Base64Coder.decodeString(pojo.group_info);
		}else if(Tools.stringEquals("cov", localName)){
			// Covers are collected only in the group phase, which is the only phase that creates
			// them.
			if(flag){
				groupMainData.covers.add(cover);	
			}
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		// Without append, a new GroupMainData is used. With append, the existing one is used,
		// falling back to a new one on any exception.
		if(!isAppend){
			groupMainData = dataCreator.newGroupMainData();
		}else{
			try {
				groupMainData = dataCreator.getGroupMainData();
			} catch (Exception e) {
				groupMainData = dataCreator.newGroupMainData();
				e.printStackTrace();
			}
		}
		// covers is replaced for every document, even in append mode, so earlier covers are
		// dropped while groups_list keeps its entries.
		groupMainData.covers = new ArrayList<CPCover>();
		// qmList is the same list as groups_list, so getList and the stored data share the
		// entries.
		qmList = groupMainData.groups_list;
		setData(groupMainData);

	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		tagName = localName;
		if (tagName.equals("v")) {
			flag = false;
			pojo = new GroupMainPOJO();
			// The entry's color comes from the "color" attribute of its "v" element.
			pojo.z_color = attributes.getValue("color");
		}
		if ("jw".equals(tagName)) {
			if (!Tools.isEmpty(attributes.getValue("j"))) {
				
				try {
					// Parsed only to check that "j" is numeric. Any exception, including one from
					// a missing entry, is ignored, and la_lo, jing and wei are then left unset.
					Double.parseDouble(attributes.getValue("j"));
					
					pojo.la_lo = true;
					pojo.jing = attributes.getValue("j");
					pojo.wei = attributes.getValue("w");
				} catch (Exception e) {
				}
			}
		}
		if(flag){
			if(Tools.stringEquals("cov", localName)){
				cover = new CPCover();
			}else if(Tools.stringEquals("w", localName)){
				groupMainData.t = attributes.getValue("t");
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// The cache is written after every document and is named after group_id.
		saveGroupMainDataObjCache(groupMainData);
	}
	
	public  void saveGroupMainDataObjCache(GroupMainData groupMainData) {
		ObjectOutputStream out = null;
		try {

			File cacheDir = new File("/data/data/miriren.groups/cache/groupmain/");
			// The file name is group_id plus ".obj", so a null group_id gives "null.obj".
			File cacheFile = new File(cacheDir, groupMainData.group_id + ".obj");
			String cacheDirPath = cacheDir.getCanonicalPath() + File.separator;
			// Keeps the file inside the cache directory. For example, a group_id of "../x"
			// resolves to cache/x.obj, which lacks the groupmain prefix, so nothing is written.
			if (!cacheFile.getCanonicalPath().startsWith(cacheDirPath)) {
				return;
			}
			// The directory is not created here. If it is missing, the FileNotFoundException is
			// caught and printed, and nothing is saved.
			FileOutputStream fileOut = new FileOutputStream(cacheFile);
			out = new ObjectOutputStream(fileOut);
			out.writeObject(groupMainData);
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Deserializes a GroupMainData from the given path and passes it to dataCreator.setGroupMain.
	 * Any read or class-loading failure is printed, and setGroupMain is not called.
	 */
	public  void getGroupMainFromCache(String filename) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(filename));
			GroupMainData groupMainData = (GroupMainData) in.readObject();
			dataCreator.setGroupMain(groupMainData);
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
