/*
 * Stores and clears cached data for the group screens as files under the app's private data
 * directory. The save methods serialize parsed data objects with Java object streams to a path
 * built from a prefix, the user id and sometimes a start offset. The matching get methods read the
 * same path back and hand the object to a DataCreator. The delete methods remove fixed cache
 * files, and useObjCache chooses between an object cache and an XML cache read through
 * XmlProtocol. The save and get methods print and swallow their exceptions, so callers learn of a
 * failure only through missing data.
 */
package miriren.groups;

import miriren.groups.parser.DataCreator;
import miriren.groups.parser.GroupListData;
import miriren.groups.parser.GroupMainHandler;
import miriren.groups.parser.GroupSummaryData;
import miriren.groups.parser.SearchGroupData;
import miriren.groups.parser.XmlProtocol;
import miriren.groups.po.GroupMainPOJO;
import miriren.groups.po.SearchGroupPOJO;
import miriren.groups.util.HLog;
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

import org.xml.sax.helpers.DefaultHandler;

public class CacheHelper  {
	
	
	/**
	 * Root cache directory, and the only directory the save methods create when it is missing.
	 */
	public static final String cache_path = "/data/data/miriren.groups/cache/";
	public static final String cache_groupmain = "/data/data/miriren.groups/cache/groupmain/";
	
	public static final String cache_groupmain_member = 
		"/data/data/miriren.groups/cache/groupmain/member/";
	
	public static final String cache_more_obj = 
		"/data/data/miriren.groups/cache/groupmain/more";
	
	/**
	 * The prefix is completed as uid + "_" + start + ".obj", so each user and offset gets its own
	 * file, e.g. recommend_42_0.obj.
	 */
	public static final String cache_recommend_obj =
		"/data/data/miriren.groups/cache/groupmain/recommend_";
	
	// 群组列表缓存
	public static final String cache_groupList_obj =
		"/data/data/miriren.groups/cache/grouplist_";
	
	/**
	 * Fixed file removed by delCache_GroupList. It is distinct from the per-user
	 * grouplist_<uid>.obj files, which that method does not touch.
	 */
	public static final String cache_groupList = 
		"/data/data/miriren.groups/cache/grouplist.cache";
	
	// 创建群组时候的好友列表的缓存路径
	public static final String cache_contacts = 
		"/data/data/miriren.groups/cache/new_group_contacts";
	
	
	// 我的群组缓存
	public static final String cache_my_groups = 
		"/data/data/miriren.groups/cache/groupmain/mygroups";
	
	// trends缓存
	public static final String cache_trends = 
		"/data/data/miriren.groups/cache/trends.cache";
	
	/**
	 * Completed as uid + ".obj" by both the summary save and the summary get.
	 */
	public static final String cache_groupsummary_obj = 
		"/data/data/miriren.groups/cache/groupsummary_";
	
	// 通知缓存
	public static final String cache_notifies = 
		"/data/data/miriren.groups/cache/notify";

	// 私信列表缓存
	public static final String cache_priletters = 
		"/data/data/miriren.groups/cache/priletter";

	private static HLog log = new HLog(CacheHelper.class.getSimpleName());
	
	public CacheHelper(){		
	}
	
	// 清楚单个群组详情缓存
	public static void delCache_GroupMian(String gid){
		// The group id is appended directly to the groupmain directory path, so gid names a file
		// inside it, the same path hasGroupMianCache checks.
		File file = new File(cache_groupmain + gid);
		
		if(file.exists()){
			file.delete();
		}				
	}
	
	// 清楚群组列表缓存
	public static void delCache_GroupList(){
		File file = new File(cache_groupList);
		
		if(file.exists()){
			file.delete();
		}				
	}
	
	// 清楚Trends缓存
	public static void delCache_Trends(){
		File file = new File(cache_trends);
		
		if(file.exists()){
			file.delete();
		}				
	}
	
	// 清楚通知缓存
	public static void delCache_Notice(){
		File file = new File(cache_notifies);
		
		if(file.exists()){
			file.delete();
		}				
	}
	
	// 清楚所有群组详情缓存
	public static void delCache_groupMain_all(){
		File file = new File(cache_groupmain);
		
		// listFiles returns null when the directory is missing or cannot be listed, hence the null
		// check. Only the entries directly inside it are deleted.
		File[] flist = file.listFiles();
		
		if(flist!=null){
			for(File f: flist){
				f.delete();
			}
		}								
	}
	
	// 清楚所有缓存
	public static void delCache_all(){
		// Covers the group detail directory, the fixed group list file, trends and notifications.
		// The per-user .obj files written below are not removed here.
		delCache_groupMain_all();
		delCache_GroupList();
		delCache_Trends();
		delCache_Notice();
	}
	
	
	public static boolean hasCache(String path){
		File file = new File(path);
		
		// Checks existence only, so an empty file still counts as a cache.
		return file.exists();		
	}
	
	public static boolean hasGroupMianCache(String gid){
		return hasCache(cache_groupmain + gid);				
	}
	
	public static boolean useCache(DefaultHandler handle,String path){
		XmlProtocol cacheProtocol = new XmlProtocol(handle,null,
				null,null,null);
		
		// The path is set before useCache so that the parse reads that file, and the result is
		// what XmlProtocol reports.
		cacheProtocol.setCache(path);
		
		return cacheProtocol.useCache();
	}
	
	// 直接使用Obj对象的缓存
	public static boolean useObjCache(DefaultHandler handle,String path){
		// The .obj suffix is added here, so callers pass the path without it.
		String totalPath = path + ".obj";
		File objFile = new File(totalPath);
		
		// Only a GroupMainHandler can load the serialized object directly. A missing or
		// zero-length file, or any other handler, falls through to the XML route with the same
		// .obj path.
		if(objFile.exists()
				&& objFile.length()>0
				&& handle instanceof GroupMainHandler){	
			((GroupMainHandler)handle).getGroupMainFromCache(totalPath);									
			
			return true;
		}
		
		return useCache(handle,totalPath);
	}
	
	// 保存群主信息Object
	public static void saveGroupSummaryDataObjCache(GroupSummaryData groupSummaryData,String uid){
		ObjectOutputStream oos = null;
		
		try{
			ArrayList<GroupMainPOJO> groups = groupSummaryData.groups_list;
			
			// Keeps only the first 10 groups before writing, e.g. 25 groups become the first 10.
			// The trim edits the caller's object in place, so its groups_list shrinks as well.
			if(groups!=null && groups.size()>10){
				ArrayList<GroupMainPOJO> temlist = new ArrayList<GroupMainPOJO>();
				
				for(int i=0;i<10;i++){
					temlist.add(groups.get(i));
				}
								
				groupSummaryData.groups_list.clear();
				
				groupSummaryData.groups_list.addAll(temlist);
			}
			
			String totalPath = cache_groupsummary_obj + uid + ".obj";
	
			File cacheDir = new File(CacheHelper.cache_path);
	
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
					
			// FileOutputStream creates or overwrites the file, so each save replaces the previous
			// snapshot for that uid.
			oos = new ObjectOutputStream(new FileOutputStream(totalPath));
			oos.writeObject(groupSummaryData);
			
			// Closing here flushes the data on success. The finally block closes the stream again
			// to cover the path where an exception was thrown.
			oos.close();			
		}catch(FileNotFoundException fe){			
			fe.printStackTrace();						
		}catch(Exception e){			
			e.printStackTrace();			
		}finally{
			try{
				Tools.closeStream(oos);
			}catch(IOException ioe){
				ioe.printStackTrace();
			}			
		}	
	}
	
	// 保存群组列表信息Object
	public static void saveGroupsListDataObjCache(GroupListData mGlData,String uid){
		ObjectOutputStream oos = null;
		
		try{
			String totalPath = cache_groupList_obj + uid + ".obj";
	
			File cacheDir = new File(cache_path);
	
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}		
			
			oos = new ObjectOutputStream(new FileOutputStream(totalPath));
			oos.writeObject(mGlData);
			
			oos.close();			
		}catch(FileNotFoundException fe){
			fe.printStackTrace();						
		}catch(Exception e){			
			e.printStackTrace();			
		}finally{
			try {
				Tools.closeStream(oos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	
	// 保存推荐群列表缓存
	public static void saveRecommndDataObjCache(SearchGroupData mSGData,String uid,int start){
		ObjectOutputStream oos = null;
		
		try{
			// start is part of the file name, so each offset is cached separately. A later read
			// finds the file only if it passes the same uid and start.
			String totalPath = cache_recommend_obj + uid + "_" + start + ".obj";
	
			File cacheDir = new File(cache_path);
	
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
								
			ArrayList<SearchGroupPOJO> mPojoList = mSGData.list;
			
			// Caps the list at 50 entries, again by editing mSGData.list in place.
			if(mPojoList!=null && mPojoList.size()>50){
				ArrayList<SearchGroupPOJO> temlist = new ArrayList<SearchGroupPOJO>();
				
				for(int i=0;i<50;i++){
					temlist.add(mPojoList.get(i));
				}
								
				mSGData.list.clear();
				
				mSGData.list.addAll(temlist);
			}
			
			oos = new ObjectOutputStream(new FileOutputStream(totalPath));
			oos.writeObject(mSGData);
			
			oos.close();			
		}catch(FileNotFoundException fe){							
			fe.printStackTrace();						
		}catch(Exception e){			
			e.printStackTrace();			
		}finally{
			try {
				Tools.closeStream(oos);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	// 得到推荐群缓存
	public static void getRecommndFromCache(DataCreator dc,String uid,int start){
		ObjectInputStream ois = null;
		
		try{
			// Cleared first, so any read failure leaves the DataCreator with null instead of
			// earlier recommend data.
			dc.setSearchGroupData(null);
			
			String totalPath = cache_recommend_obj + uid + "_" + start + ".obj";
			
			ois = new ObjectInputStream(new FileInputStream(
					totalPath));
			
			// The cast throws ClassCastException if the file holds another type, and none of the
			// catch clauses here handles it.
			SearchGroupData mGLData = (SearchGroupData)ois.readObject();
			
			dc.setSearchGroupData(mGLData);			
		}catch(StreamCorruptedException sce){			
			sce.printStackTrace();			
		}catch(FileNotFoundException fe){						
			fe.printStackTrace();						
		}catch(IOException ioe){
			ioe.printStackTrace();						
		}catch(ClassNotFoundException ce){
			ce.printStackTrace();						
		}finally{
			try {
				Tools.closeStream(ois);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 得到群组主页缓存
	public static void getGroupSummaryFromCache(DataCreator dc,String uid){
		ObjectInputStream ois = null;
		
		try{
			String totalPath = cache_groupsummary_obj + uid + ".obj";
			
			ois = new ObjectInputStream(new FileInputStream(
					totalPath));
			
			// Unlike getRecommndFromCache, the target is not reset first, so a failed read leaves
			// any summary set earlier in place.
			GroupSummaryData mGLData = (GroupSummaryData)ois.readObject();
			
			dc.setGroupSummaryData(mGLData);			
		}catch(StreamCorruptedException sce){			
			sce.printStackTrace();			
		}catch(FileNotFoundException fe){						
			fe.printStackTrace();						
		}catch(IOException ioe){
			ioe.printStackTrace();						
		}catch(ClassNotFoundException ce){
			ce.printStackTrace();						
		}finally{
			try {
				Tools.closeStream(ois);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 得到群组列表缓存
	public static void getGroupListFromCache(DataCreator dc,String uid){
		ObjectInputStream ois = null;
		
		try{
			String totalPath = cache_groupList_obj + uid + ".obj";
			
			// A missing file ends in FileNotFoundException, which is printed, and dc keeps its
			// earlier group list.
			ois = new ObjectInputStream(new FileInputStream(
					totalPath));
			
			GroupListData mGLData = (GroupListData)ois.readObject();
			
			dc.setGroupListData(mGLData);			
		}catch(StreamCorruptedException sce){			
			sce.printStackTrace();			
		}catch(FileNotFoundException fe){						
			fe.printStackTrace();						
		}catch(IOException ioe){
			ioe.printStackTrace();						
		}catch(ClassNotFoundException ce){
			ce.printStackTrace();						
		}finally{
			try {
				Tools.closeStream(ois);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
}
