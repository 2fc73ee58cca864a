/*
 * Keeps one slot per kind of parsed server result or cached local data, so the screens and parsers
 * of the app share a single current object for each request type. Most slots work as a pair. newX
 * drops any earlier object, installs a fresh empty one and returns it for the caller to fill. getX
 * hands back that same object and throws NullPointerException while the slot is empty, so newX or
 * a setter must run first. A few getters instead rebuild an empty slot from the local content
 * provider through DBUtil, using the stored Context: those for login, group list, trends, and the
 * main data of one group. clearAll resets most slots in one step, and the reloading getters then
 * read fresh values from local storage on their next call.
 */
package miriren.groups.parser;

import android.content.Context;

import miriren.groups.po.Contact;
import miriren.groups.po.FlagPOJO;
import miriren.groups.po.Question;
import miriren.groups.util.DBUtil;

import java.util.ArrayList;

/*
 * 解析数据并保存
 */
public class DataCreator {

	/**
	 * Read only by getTrendsDataInstance, getLoginDataInstance, getGroupListData and
	 * getGroupMainData2, which need its ContentResolver to reload data. A null context throws
	 * inside their try blocks and is reported as their own "is null" exception.
	 */
	private Context ctt;
    /**
     * Reset to false by clearAll; nothing else in this class reads or writes it, so callers own
     * its meaning.
     */
    public boolean isFirstReg=false;	    //是否是首次注册 
	/**
	 * Every data slot starts out null, so each throwing getter fails until the matching newX or
	 * setter has run on this instance.
	 */
	public DataCreator(Context ctt){
		this.ctt = ctt;
	}
	/**
	 * Generic result slots: several unrelated operations (registration, notices, invitations,
	 * joining groups) each keep a separate BaseData, so one result never overwrites another.
	 */
	protected BaseData baseData = null;
	protected BaseData regData = null;
	protected BaseData delOneNoticeData = null;	//删除一条通知
	protected BaseData emyaoqingData = null;	//手机通讯录邀请
	protected BaseData addOneGroupData = null;  //申请入组
	private BaseData addPraiseData = null;		//点赞
	private BaseData yaoQingWeiboFriend = null;	//邀请微博好友
	private BaseData addMoreGroupData = null;	//加入多个群组
	protected BaseData directAddOneGroupData = null; //直接加入群组
    protected BaseData agreeComeGroup = null; //分验证同意入圈操作
    /**
     * Returns null when unset, unlike getAgreeComeGroup, which throws; callers must check for null
     * themselves.
     */
    public BaseData getRejectComeGroup() {
		return rejectComeGroup;
	}
	public void setRejectComeGroup(BaseData rejectComeGroup) {
		this.rejectComeGroup = rejectComeGroup;
	}
	protected BaseData rejectComeGroup = null; //分验证拒绝入圈操作
    protected BaseData newGroupDiscussData = null; //深入讨论
    /**
     * Declared to throw Exception, but the only throw is the unchecked NullPointerException raised
     * while the slot is empty.
     */
    public BaseData getAgreeComeGroup() throws Exception {
		if(agreeComeGroup==null){
			throw new NullPointerException("agreeComeGroup is null");
		}
		return agreeComeGroup;
	}
	public void setAgreeComeGroup(BaseData agreeComeGroup) {
		this.agreeComeGroup = agreeComeGroup;
	}
	public BaseData getNewGroupDiscussData() throws Exception {
		if(newGroupDiscussData==null){
			throw new NullPointerException("newGroupDiscussData is null");
		}
		return newGroupDiscussData;
	}
	public void setNewGroupDiscussData(BaseData newGroupDiscussData) {
		this.newGroupDiscussData = newGroupDiscussData;
	}
	/**
	 * Same type as findFriendData but a separate slot: newFindFriendData and clearFindFriendData
	 * leave it alone, and clearAll does not reset it.
	 */
	protected FindFriendData initSearchUserData = null;
    private ProdectsCommendData prodectsCommendData = null;
	protected BaseData groupAuthData = null;
	protected AddOtherGroupData addOtherGroupData = null;
	protected LoginData loginData =  null;
	protected VmmsgData vmmsgData =  null;
	protected UpdData updData = null;
	protected GroupListData groupListData = null;
	/**
	 * groupListData2 to groupListData4 are independent slots of the same type. Only groupListData
	 * has the local-storage fallback in its getter; the numbered ones throw when empty.
	 */
	protected GroupListData groupListData2 = null;
	protected GroupListData groupListData3 = null;
	protected GroupListData groupListData4 = null;
	protected GroupMainData groupMainData = null;
	protected SearchGroupData mSearchGroupData = null;
	protected MyHomeGroupMainData mMyHomeGroupMainData = null;
	protected BaseData endHearRequestData = null;
	
	protected ActivityData activityData = null;
	protected CommonData commonData = null;
	protected ThemeData themeData = null;
	protected CommentData commentData = null;
	protected DelCommentData delcommentData = null;
	protected VoteData voteData = null;
	protected VoteResData voteresData = null;
	protected CheckingResponseData checkingResponseData = null;
	protected CheckingSucceedData checkingSucceedData = null;
	protected ChangePasswordData changePasswordData =  null;
	protected ChangeNameData changeNameData =  null;
	protected RegInfoData regInfoData =  null;
	protected CardData cardData =  null;
	/**
	 * Separate CardData slot from cardData, with its own newgoGroupAuthData and getgoGroupAuthData
	 * pair, so loading one never replaces the other.
	 */
	protected CardData goGroupAuthData =  null;
	protected CardData2 cardData2 =  null;
	protected ChangeSexData changeSexData =  null;
	protected ChangeIDNData changeIDNData =  null;
	protected GroupEXAData groupEXAData = null;
	protected MoreData moreData =  null;
	protected GroupMemberData groupMemberData =  null;
	protected DelMemberdData delMemberdData =  null;
	protected GroupPushInfoData groupPushInfoData =  null;
	protected BaseData disGroup = null;  //解散圈
	protected BaseData modGroup = null; 
	protected FeedBackData feedbackData = null;
	protected IconBaseData iconBaseData=null;		
	protected AddMemberdData addMemberdData=null;
	 protected CtrUplContactsData ctrUplContactsData=null;
	protected GroupDiscussData groupDiscussData = null;
	protected KGNewData kGNewData = null;
	protected GroupContactsData mGroupContactsData = null;
	protected ChangeGroupAuthorityData changeGroupAuthorityData = null;
	/**
	 * Created on demand by getFlagPOJO, so unlike most slots it is never reported as missing;
	 * clearFlagPOJO only forces a fresh object on the next get.
	 */
	protected FlagPOJO flagPOJO = null;
	protected BaseData delGroupMainItem = null;
	/**
	 * Same type as trendsData and notifyData, but its getter throws when empty rather than
	 * reloading from local storage.
	 */
	protected TrendsData myTrendsData=null;  //查看其他人的trendsdata.
	
	protected TrendsData notifyData=null; //通知
	protected MyOrJoinGroupData myOrJoinGroupData=null; //加入的群组
	protected MyOrJoinGroupData myOrBuildGroupData=null;//创建的群组
	
	/**
	 * Filled only through newIsOk; clearAll leaves it untouched.
	 */
	protected BaseData isOK=null;
	protected FindFriendData findFriendData=null;
	
	protected GroupContactsData searchUserData=null;
	/**
	 * Both lists are stored as the very objects passed to their setters, and their getters return
	 * null until a setter runs.
	 */
	protected ArrayList<Contact> contacts=null;
	protected ArrayList<Question> questions=null;
	
	protected WeiboData weiboData=null;
	protected WeiboListData weibolistData=null;
	protected CancelWeiboData cancelWeiboData=null;
	
	protected SetUserOnOffData setuseronoff=null;
	protected SetGroupOnOffData setgrouponoff=null;
	
	protected RecommendAppData recommendAppData = null;
	protected TrendsData trendsData = null;
	protected DiscussData discussData = null;
	protected HeartRequestData heartRequestData = null;
	private MyInfoData myInfoData = null;
	private GroupMainData newGroupData = null;
	private GroupSummaryData groupSummaryData = null;
	private GroupListData mShareGroupListData = null;
	protected GroupDetData groupDetData = null;
	private BaseData exitGroupData = null;
	private SpeechData speechData = null;
	private SecretData secretData = null;
	private MFoursquarePlaceData lismapData;
	protected ActivateStatisticsData activateStatisticsData;
	protected StatisticsData statisticsData;


	/**秘密说类型*/
	private String[]azArr, qustionArr;
	
	public BaseData getAddOneGroupData() throws Exception {
		if(addOneGroupData==null){
			throw new NullPointerException("addOneGroupData  is null");
		}
		return addOneGroupData;
	}
	public void setAddOneGroupData(BaseData addAddOneGroupData) {
		this.addOneGroupData = addAddOneGroupData;
	}
	public BaseData getDelOneNoticeData() throws Exception {
		if(delOneNoticeData==null){
			throw new NullPointerException("delOneNoticeData  is null");
		}
		return delOneNoticeData;
	}
	public void setDelOneNoticeData(BaseData delOneNoticeData) {
		this.delOneNoticeData = delOneNoticeData;
	}
	public BaseData getDirectAddOneGroupData() throws Exception {
		if(directAddOneGroupData==null){
			throw new NullPointerException("directAddOneGroupData  is null");
		}
		return directAddOneGroupData;
	}
	public void setDirectAddOneGroupData(BaseData directAddOneGroupData) {
		this.directAddOneGroupData = directAddOneGroupData;
	}
	public BaseData getGroupAuthData() {
		return groupAuthData;
	}
	public void setGroupAuthData(BaseData groupAuthData) {
		this.groupAuthData = groupAuthData;
	}
	
	/**
	 * Replaces any earlier object rather than reusing it, so fields left over from a previous
	 * response cannot leak into the new one. Callers that still hold the old object keep seeing
	 * the old values.
	 */
	public BaseData newIsOk()
	{
		isOK=null;
		isOK = new BaseData();
		return isOK;
	}
	
	public BaseData getIsOk() throws Exception
	{
		if(isOK==null)
		{
			throw new NullPointerException("myOrJoinGroupData data is null");
		}
		return isOK;
	}
	
	/**
	 * Weibo slots follow the new/get pair: new creates, get throws until then. clearAll resets
	 * none of the three weibo slots.
	 */
	public WeiboData newWeiboData() {
		weiboData=null;
		weiboData = new WeiboData();
		return weiboData;
	}
	
	public WeiboData getWeiboData() throws Exception {
		if(weiboData==null){
			throw new NullPointerException("weiboData is null");
		}
		return weiboData;
	}
	
	public WeiboListData newWeiboListData() {
		weibolistData=null;
		weibolistData = new WeiboListData();
		return weibolistData;
	}
	
	public WeiboListData getWeiboListData() throws Exception {
		if(weibolistData==null){
			throw new NullPointerException("weibolistData is null");
		}
		return weibolistData;
	}
	
	public CancelWeiboData newCancelWeiboData() {
		cancelWeiboData=null;
		cancelWeiboData = new CancelWeiboData();
		return cancelWeiboData;
	}
	
	public CancelWeiboData getCancelWeiboData() throws Exception {
		if(cancelWeiboData==null){
			throw new NullPointerException("cancelWeiboData is null");
		}
		return cancelWeiboData;
	}
	
	/**
	 * Same type as mGroupContactsData but a separate slot, reset by clearAll and never touched by
	 * clearGroupContactsData.
	 */
	public GroupContactsData newSearchUserData()
	{
		searchUserData=null;
		searchUserData = new GroupContactsData();
		return searchUserData;
	}
	
	public GroupContactsData getSearchUserData() throws Exception
	{
		if(searchUserData==null)
		{
			throw new NullPointerException("searchUserData is null");
		}
		return searchUserData;
	}

	public FindFriendData newFindFriendData()
	{
		findFriendData=null;
		findFriendData = new FindFriendData();
		return findFriendData;
	}
	
	public FindFriendData getFindFriendData() throws Exception
	{
		if(findFriendData==null)
		{
			throw new NullPointerException("findFriendData data is null");
		}
		return findFriendData;
	}
	
	/**
	 * Empties the slot so the next getFindFriendData throws until newFindFriendData runs again.
	 */
	public void clearFindFriendData(){
		findFriendData = null;
	}
	
	public FindFriendData newInitSearchUserData()
	{
		initSearchUserData=null;
		initSearchUserData = new FindFriendData();
		return initSearchUserData;
	}
	
	public FindFriendData getInitSearchUserData() throws Exception
	{
		if(initSearchUserData==null)
		{
			throw new NullPointerException("initSearchUserData is null");
		}
		return initSearchUserData;
	}

	public ProdectsCommendData newProdectsCommendData()
	{
		prodectsCommendData=null;
		prodectsCommendData = new ProdectsCommendData();
		return prodectsCommendData;
	}

    public void clearProdectsCommendData(){
        prodectsCommendData = null;
    }
	
	/**
	 * Has no throws clause, yet still throws the unchecked NullPointerException when empty or
	 * after clearProdectsCommendData.
	 */
	public ProdectsCommendData getProdectsCommendData()
	{
		if(prodectsCommendData==null)
		{
			throw new NullPointerException("prodectsCommendData data is null");
		}
		return prodectsCommendData;
    }
	
	
	/**
	 * The join and build slots share the MyOrJoinGroupData type but are separate objects, created
	 * by their own new methods.
	 */
	public MyOrJoinGroupData newMyOrJoinGroupData()
	{
		myOrJoinGroupData=null;
		myOrJoinGroupData = new MyOrJoinGroupData();
		return myOrJoinGroupData;
	}
	
	public MyOrJoinGroupData newMyOrBuildGroupData()
	{		myOrBuildGroupData=null;
		myOrBuildGroupData = new MyOrJoinGroupData();
		return myOrBuildGroupData;
	}

	/**
	 * Resets both the joined and the built group slots at once; clearAll resets neither.
	 */
	public void clearMyOrJoinGroupData(){
		myOrJoinGroupData = null;
		myOrBuildGroupData = null;
	}
	
	public MyOrJoinGroupData getMyOrBuildGroupData() throws Exception
	{
		if(myOrBuildGroupData==null)
		{
			throw new NullPointerException("myOrBuildGroupData data is null");
		}
		return myOrBuildGroupData;
	}
	
	public MyOrJoinGroupData getMyOrJoinGroupData() throws Exception
	{
		if(myOrJoinGroupData==null)
		{
			throw new NullPointerException("myOrJoinGroupData data is null");
		}
		return myOrJoinGroupData;
	}
	
	public TrendsData newMyTrendsData()
	{
		myTrendsData=null;
		myTrendsData = new TrendsData();
		return myTrendsData;
	}
	
	public TrendsData getMyTrendsData() throws Exception
	{
		if(myTrendsData==null)
		{
			throw new NullPointerException("myTrendsData is null");
		}
		return myTrendsData;
	}
	
	public TrendsData newMyNotifyData()
	{
		notifyData=null;
		notifyData = new TrendsData();
		return notifyData;
	}
	
	public TrendsData getMyNotifyData() throws Exception
	{
		if(notifyData==null)
		{
			throw new NullPointerException("notifyData is null");
		}
		return notifyData;
	}

	protected TrendsData priLetterData;
	/**
	 * getPriLetterData has no null check, so it returns null until this method has run.
	 */
	public TrendsData newPriLetterData(){
		priLetterData = null;
		priLetterData = new TrendsData();
		return priLetterData;
	}
	public TrendsData getPriLetterData(){
		return priLetterData;
	}
	
	
	public BaseData newDelGroupMainItem()
	{
		delGroupMainItem=null;
		delGroupMainItem = new BaseData();
		return delGroupMainItem;
	}
	
	public BaseData getDelGroupMainItem() throws Exception
	{
		if(delGroupMainItem==null)
		{
			throw new NullPointerException("DelGroupMainItem data is null");
		}
		return delGroupMainItem;
	}
	
	public void clearFlagPOJO(){
		flagPOJO = null;
	}
	
	/**
	 * Lazy creation: the first call after construction or after clearFlagPOJO makes a new
	 * FlagPOJO, and later calls return that same instance.
	 */
	public FlagPOJO getFlagPOJO(){
		if(flagPOJO == null){
			flagPOJO = new FlagPOJO();
		}
		return flagPOJO;
	}
	
	//启动或关闭圈、用户跟踪
	public SetUserOnOffData newSetUserOnOffData()
	{
		setuseronoff=null;
		setuseronoff = new SetUserOnOffData();
		return setuseronoff;
	}
	
	public SetUserOnOffData getSetUserOnOffData() throws Exception
	{
		if(setuseronoff==null)
		{
			throw new NullPointerException("setuseronoff is null");
		}
		return setuseronoff;
	}
	
	
	public SetGroupOnOffData newSetGroupOnOffData()
	{
		setgrouponoff=null;
		setgrouponoff = new SetGroupOnOffData();
		return setgrouponoff;
	}
	
	public SetGroupOnOffData getSetGroupOnOffData() throws Exception
	{
		if(setgrouponoff==null)
		{
			throw new NullPointerException("setgrouponoff is null");
		}
		return setgrouponoff;
	}
	
	//圈添加成员
	public AddMemberdData newAddMemberdData()
	{
		addMemberdData=null;
		addMemberdData = new AddMemberdData();
		return addMemberdData;
	}
	
	public AddMemberdData getAddMemberdData() throws Exception
	{
		if(addMemberdData==null)
		{
			throw new NullPointerException("addMemberdData data is null");
		}
		return addMemberdData;
	}
	
	public CtrUplContactsData newCtrUplContactsData()
	{
		ctrUplContactsData=null;
		ctrUplContactsData = new CtrUplContactsData();
		return ctrUplContactsData;
	}
	
	public CtrUplContactsData getCtrUplContactsData() throws Exception
	{
		if(ctrUplContactsData==null)
		{
			throw new NullPointerException("ctrUplContactsData is null");
		}
		return ctrUplContactsData;
	}
	
	//讨论
	public GroupDiscussData newGroupDiscussData()
	{
		groupDiscussData=null;
		groupDiscussData = new GroupDiscussData();
		return groupDiscussData;
	}
	
	public void clearGroupDiscussData(){
		groupDiscussData = null;
	}
	
	public GroupDiscussData getGroupDiscussData() throws Exception
	{
		if(groupDiscussData==null)
		{
			throw new NullPointerException("groupDiscussData data is null");
		}
		return groupDiscussData;
	}
	
	//一件查询
	public KGNewData newKGNewData()
	{
		kGNewData=null;
		kGNewData = new KGNewData();
		return kGNewData;
	}
	
	public KGNewData getKGNewData() throws Exception
	{
		if(kGNewData==null)
		{
			throw new NullPointerException("kGNewData data is null");
		}
		return kGNewData;
	}
	
	public GroupContactsData newGroupContactsData()
	{
		mGroupContactsData=null;
		mGroupContactsData = new GroupContactsData();
		return mGroupContactsData;
	}
	
	public GroupContactsData getGroupContactsData() throws Exception
	{
		if(mGroupContactsData==null)
		{
			throw new NullPointerException("mGroupContactsData data is null");
		}
		return mGroupContactsData;
	}
	
	public void clearGroupContactsData(){
		mGroupContactsData = null;
	}
	
	public ChangeGroupAuthorityData newChangeGroupAuthorityData()
	{
		changeGroupAuthorityData=null;
		changeGroupAuthorityData = new ChangeGroupAuthorityData();
		return changeGroupAuthorityData;
	}
	
	public ChangeGroupAuthorityData getChangeGroupAuthorityData() throws Exception
	{
		if(changeGroupAuthorityData==null)
		{
			throw new NullPointerException("changeGroupAuthorityData data is null");
		}
		return changeGroupAuthorityData;
	}
	
	public IconBaseData newIconBaseData()
	{
		iconBaseData=null;
		iconBaseData = new IconBaseData();
		return iconBaseData;
	}
	
	public IconBaseData getIconBaseData() throws Exception
	{
		if(iconBaseData==null)
		{
			throw new NullPointerException("iconBaseData data is null");
		}
		return iconBaseData;
	}
	
	//群推送
	public GroupPushInfoData newGroupPushInfoData()
	{
		groupPushInfoData=null;
		groupPushInfoData = new GroupPushInfoData();
		return groupPushInfoData;
	}
	
	public GroupPushInfoData getGroupPushInfoData() throws Exception
	{
		if(groupPushInfoData==null)
		{
			throw new NullPointerException("groupPushInfoData data is null");
		}
		return groupPushInfoData;
	}
	
	//圈删除成员
	public DelMemberdData newDelMemberdData()
	{
		delMemberdData=null;
		delMemberdData = new DelMemberdData();
		return delMemberdData;
	}
	
	public DelMemberdData getDelMemberdData() throws Exception
	{
		if(delMemberdData==null)
		{
			throw new NullPointerException("groupMemberData data is null");
		}
		return delMemberdData;
	}
	
	/* 圈人员列表 */
	public GroupMemberData newGroupMemberData()
	{
		groupMemberData=null;
		groupMemberData = new GroupMemberData();
		return groupMemberData;
	}
	
	public GroupMemberData getGroupMemberData() throws Exception
	{
		if(groupMemberData==null)
		{
			throw new NullPointerException("groupMemberData data is null");
		}
		return groupMemberData;
	}
	public MoreData newMoreData()
	{
		moreData=null;
		moreData = new MoreData();
		return moreData;
	}
	
	public MoreData getMoreData() throws Exception
	{
		if(moreData==null)
		{
			throw new NullPointerException("groupEXAData data is null");
		}
		return moreData;
	}
	
	public GroupEXAData newGroupEXAData()
	{
		groupEXAData=null;
		groupEXAData = new GroupEXAData();
		return groupEXAData;
	}
	
	public GroupEXAData getGroupEXAData() throws Exception
	{
		if(groupEXAData==null)
		{
			throw new NullPointerException("groupEXAData data is null");
		}
		return groupEXAData;
	}
	
	/**
	 * Protected, as are the other newXInstance methods, so only code in this package or a subclass
	 * can install a fresh slot; outside callers can only read it.
	 */
	protected UpdData newUpdDataInstance(){
		updData = null;
		updData = new UpdData();
		return updData;
	}
	public UpdData getUpdDataInstance() throws Exception{
		if(updData == null){
			throw new NullPointerException("upd data is null");
		}
		return updData;
	}
	
	protected TrendsData newTrendsDataInstance(){
		trendsData = null;
		trendsData = new TrendsData();
		return trendsData;
	}
	
	/**
	 * When the slot is empty, a new TrendsData is cached first and then handed to
	 * DBUtil.getTrendsDataFromLocal, whose return value is ignored; the call must therefore fill
	 * the passed object in place. If the load throws NullPointerException, the slot goes back to
	 * null so the next call retries, and a new exception with a fixed message is thrown. Once the
	 * slot holds an object, DBUtil is not called again until newTrendsDataInstance or clearAll
	 * replaces or empties it.
	 */
	public TrendsData getTrendsDataInstance() throws Exception{
		if(trendsData == null){
			trendsData = new TrendsData();
			try{
				DBUtil.getTrendsDataFromLocal(ctt.getContentResolver(), trendsData ,0);
			}catch(NullPointerException e){
				e.printStackTrace();
				trendsData = null;
				throw new NullPointerException("trends data is null");
			}
		}
		return trendsData;
	}

	
	protected DiscussData newDiscussDataInstance(){
		discussData = null;
		discussData = new DiscussData();
		return discussData;
	}
	public DiscussData getDiscussDataInstance() throws Exception{
		if(discussData == null){
			throw new NullPointerException("discuss data is null");
		}
		return discussData;
	}
	
	
	protected HeartRequestData newHeartRequestDataInstance(){
		heartRequestData = null;
		heartRequestData = new HeartRequestData();
		return heartRequestData;
	}
	public HeartRequestData getHeartRequestDataInstance() throws Exception{
		if(heartRequestData == null){
			throw new NullPointerException("heartRequest data is null");
		}
		return heartRequestData;
	}
	
	/**
	 * The null check only resets the slot before a fresh BaseData is assigned anyway, so the
	 * outcome is a new object whether or not one existed.
	 */
	protected  BaseData newRegDataInstance(){
		if(regData != null){
			regData = null;
		}
		regData = new BaseData();
		return regData;
	}
	public BaseData getRegDataInstance() throws Exception{
		if(regData == null){
			throw new NullPointerException("reg data is null");
		}
		return regData;
	}
	

	protected  BaseData newBaseDataInstance(){
		if(baseData != null){
			baseData = null;
		}
		baseData = new BaseData();
		return baseData;
	}
	public BaseData getBaseDataInstance() throws Exception{
		if(baseData == null){
			throw new NullPointerException("baseData is null");
		}
		return baseData;
	}
	protected AddOtherGroupData newAddOtherGroupData() {
		if(addOtherGroupData != null){
			addOtherGroupData = null;
		}
		addOtherGroupData = new AddOtherGroupData();
		return addOtherGroupData;
	}
	/**
	 * Returns the AddOtherGroupData object typed as BaseData; callers need a cast to reach fields
	 * that only the subtype has.
	 */
	public BaseData getAddOtherGroupData() throws Exception{
		if(addOtherGroupData == null){
			throw new NullPointerException("addOtherGroupData is null");
		}
		return addOtherGroupData;
	}

	public ChangeNameData newChangeNameData()
	{
		changeNameData=null;
		changeNameData = new ChangeNameData();
		return changeNameData;
	}
	
	public ChangeNameData getChangeNameData() throws Exception
	{
		if(changeNameData==null)
		{
			throw new NullPointerException("changeNameData tData is null");
		}
		return changeNameData;
	}
	public RegInfoData newRegInfoData()
	{
		regInfoData=null;
		regInfoData = new RegInfoData();
		return regInfoData;
	}
	
	public RegInfoData getRegInfoData() throws Exception
	{
		if(regInfoData==null)
		{
			throw new NullPointerException("RegInfoData tData is null");
		}
		return regInfoData;
	}
	
	public CardData newgoGroupAuthData()
	{
		goGroupAuthData=null;
		goGroupAuthData = new CardData();
		return goGroupAuthData;
	}
	
	public CardData getgoGroupAuthData() throws Exception
	{
		if(goGroupAuthData==null)
		{
			throw new NullPointerException("goGroupAuthData tData is null");
		}
		return goGroupAuthData;
	}
	
	
	public CardData newcardData()
	{
		cardData=null;
		cardData = new CardData();
		return cardData;
	}
	
	public CardData getcardData() throws Exception
	{
		if(cardData==null)
		{
			throw new NullPointerException("cardData tData is null");
		}
		return cardData;
	}
	public CardData2 newcardData2()
	{
		cardData2=null;
		cardData2 = new CardData2();
		return cardData2;
	}
	
	public CardData2 getcardData2() throws Exception
	{
		if(cardData2==null)
		{
			throw new NullPointerException("cardData2 tData is null");
		}
		return cardData2;
	}

	public ChangeSexData newChangeSexData()
	{
		changeSexData=null;
		changeSexData = new ChangeSexData();
		return changeSexData;
	}
	
	public ChangeSexData getChangeSexData() throws Exception
	{
		if(changeSexData==null)
		{
			throw new NullPointerException("changeSexData tData is null");
		}
		return changeSexData;
	}
	
	
	public ChangeIDNData newChangeIDNData()
	{
		changeIDNData=null;
		changeIDNData = new ChangeIDNData();
		return changeIDNData;
	}
	
	public ChangeIDNData getChangeIDNData() throws Exception
	{
		if(changeIDNData==null)
		{
			throw new NullPointerException("changeIDNData tData is null");
		}
		return changeIDNData;
	}
	
	public VmmsgData newVmmsgData()
	{
		vmmsgData=null;
		vmmsgData = new VmmsgData();
		return vmmsgData;
	}
	
	public VmmsgData getVmmsgData() throws Exception
	{
		if(vmmsgData==null)
		{
			throw new NullPointerException("VmmsgData is null");
		}
		return vmmsgData;
	}
	
	public ChangePasswordData newChangePasswordData()
	{
		changePasswordData=null;
		changePasswordData = new ChangePasswordData();
		return changePasswordData;
	}
	
	public ChangePasswordData getChangePasswordData() throws Exception
	{
		if(changePasswordData==null)
		{
			throw new NullPointerException("getCheckingSucceedData tData is null");
		}
		return changePasswordData;
	}
	
	public CheckingSucceedData newCheckingSucceedData()
	{
		checkingSucceedData=null;
		checkingSucceedData = new CheckingSucceedData();
		return checkingSucceedData;
	}
	
	public CheckingSucceedData getCheckingSucceedData() throws Exception
	{
		if(checkingSucceedData==null)
		{
			throw new NullPointerException("getCheckingSucceedData tData is null");
		}
		return checkingSucceedData;
	}

	
	public CheckingResponseData newCheckingResponseData()
	{
		checkingResponseData=null;
		checkingResponseData = new CheckingResponseData();
		return checkingResponseData;
	}
	
	public CheckingResponseData getCheckingResponseData() throws Exception
	{
		if(checkingResponseData==null)
		{
			throw new NullPointerException("getCheckingResponseData tData is null");
		}
		return checkingResponseData;
	}
	
	
	
	protected CommentData newCommentDataInstance() {
		commentData = null;
		commentData = new CommentData();
		return commentData; 
	}
	protected DelCommentData newDelCommentDataInstance(){
		delcommentData = null;
		delcommentData = new DelCommentData();
		return delcommentData; 
	}
	
	public CommentData getCommentDataInstance() throws Exception {
		if(commentData == null){
			throw new NullPointerException("commen tData is null");
		}
		return commentData;
	}
	public DelCommentData getDelCommentDataInstance() throws Exception{
		if(delcommentData == null){
			throw new NullPointerException("DelCommentData is null");
		}
		return delcommentData;
	}
	
	
	protected VoteData newVoteDataInstance() {
		voteData = null;
		voteData = new VoteData();
		return voteData; 
	}
	/**
	 * After this call, getVoteDataInstance throws until newVoteDataInstance runs again.
	 */
	public void clearVoteDataInstance(){
		voteData = null;
	}
	public VoteData getVoteDataInstance() throws Exception {
		if(voteData == null){
			throw new NullPointerException("vote Data is null");
		}
		return voteData; 
	}
	
	
	protected VoteResData newVoteResDataInstance(){
		voteresData = null;
		voteresData = new VoteResData();
		return voteresData;
	}
	/**
	 * Declares no checked exception, but still throws NullPointerException while voteresData is
	 * empty.
	 */
	public VoteResData getVoteResDataInstance(){
		if(voteresData==null){
			throw new NullPointerException("voteresData is null");
		}
		return voteresData;
	}
	
	protected LoginData newLoginDataInstance() {
		loginData = null;
		loginData = new LoginData();
		return loginData;
	}
	
	/**
	 * Despite its name, this clears only groupListData and leaves loginData as it is, so the next
	 * getGroupListData reloads the list from local storage.
	 */
	public void setLoginNull(){
		groupListData = null;
	}
	
	/**
	 * Stores the caller's object directly. Passing null empties the slot, so the next
	 * getLoginDataInstance reloads from local storage.
	 */
	public void setLogin(LoginData ld){
		loginData = ld;
	}
	
	/**
	 * Unlike the trends getter, this one keeps whatever DBUtil.getLoginDataFromLocal returns. If
	 * that call returns null, this method returns null without throwing, and the next call tries
	 * the local load again. A NullPointerException from the load resets the slot and is replaced
	 * by one with a fixed message.
	 */
	public LoginData getLoginDataInstance() throws Exception {
		if(loginData == null){
			loginData = new LoginData();
			try{
				loginData = DBUtil.getLoginDataFromLocal(ctt.getContentResolver(),loginData);
			}catch(NullPointerException e){
				e.printStackTrace();
				loginData = null;
				throw new NullPointerException("login data is null");
			}
		}
		return loginData;
	}
	
	/**
	 * Same slot as getLoginDataInstance but with no local fallback: it throws at once when
	 * loginData is empty, for example right after clearAll.
	 */
	public LoginData getLoginDataInstance2() throws Exception {
		if(loginData == null){
			throw new NullPointerException("login data is null");
		}
		return loginData;
	}
	
	
	public GroupListData newGroupListData() {
		groupListData = null;
		groupListData = new GroupListData();
		return groupListData;
	}
	/**
	 * Cached list or local reload: on an empty slot it builds a GroupListData, lets DBUtil return
	 * the filled result, and caches that. A NullPointerException during the load empties the slot
	 * again, so a later call retries.
	 */
	public GroupListData getGroupListData() throws Exception {
		if(groupListData == null){
			groupListData = new GroupListData();
			try{
				groupListData = DBUtil.getGroupListDataFromLocal(ctt.getContentResolver(),groupListData);
			}catch(NullPointerException e){
				groupListData = null;
				e.printStackTrace();
				throw new NullPointerException("getGroupListData data is null");
			}
		}
		return groupListData;
	}	
	
	/**
	 * Accepts null, which makes the next getGroupListData fall back to local storage.
	 */
	public void setGroupListData(GroupListData groupListData) {
		this.groupListData = null;
		this.groupListData = groupListData;
	}
	
	public GroupListData newGroupListData2() {
		groupListData2 = null;
		groupListData2 = new GroupListData();
		return groupListData2;
	}
	public GroupListData getGroupListData2() throws Exception {
		if(groupListData2 == null){
			throw new NullPointerException("getGroupListData2 data is null");
		}
		return groupListData2;
	}
	
	public GroupListData newGroupListData3() {
		groupListData3 = null;
		groupListData3 = new GroupListData();
		return groupListData3;
	}
	public GroupListData getGroupListData3() throws Exception {
		if(groupListData3 == null){
			throw new NullPointerException("getGroupListData3 data is null");
		}
		return groupListData3;
	}
	
	public GroupListData newGroupListData4() {
		groupListData4 = null;
		groupListData4 = new GroupListData();
		return groupListData4;
	}
	public GroupListData getGroupListData4() throws Exception {
		if(groupListData4 == null){
			throw new NullPointerException("getGroupListData4 data is null");
		}
		return groupListData4;
	}
	
	
	
	
	public GroupMainData newGroupMainData() {
		groupMainData = null;
		groupMainData = new GroupMainData();
		return groupMainData;
	}
	
	/**
	 * Has no null reset of its own and no null check in the getter; getGroupSummaryData returns
	 * null until this or setGroupSummaryData runs, and clearAll leaves the slot alone.
	 */
	public GroupSummaryData newGroupSummaryData() {
		groupSummaryData = new GroupSummaryData();  
		return groupSummaryData;
	}
	
	public GroupSummaryData getGroupSummaryData() {
		return groupSummaryData;
	}
	

    public void setGroupSummaryData(GroupSummaryData groupSummaryData){
        this.groupSummaryData = null;
    	this.groupSummaryData = groupSummaryData;
    }
	
	
	public void clearGroupMain(){
		groupMainData = null;
	}
	
	/**
	 * Installs an already built object; getGroupMainData and getGroupMainData2 both then return
	 * it.
	 */
	public void setGroupMain(GroupMainData mainData){
		groupMainData = null;
		groupMainData = mainData;
	}
	
	public GroupMainData getGroupMainData() throws Exception{
		if(groupMainData == null){
			throw new NullPointerException("getGroupMainData data is null");
		}
		return groupMainData;
	}
	/**
	 * gId is used only when the slot is empty, to tell DBUtil which group to load. If the slot
	 * already holds a group, that object is returned whatever gId is passed. For example, after
	 * group A is loaded, a call with group B still returns A until clearGroupMain, setGroupMain or
	 * clearAll changes the slot.
	 */
	public GroupMainData getGroupMainData2(String gId) throws Exception{
		if(groupMainData == null){
			groupMainData = new GroupMainData();
			groupMainData.group_id = gId;
			try{
				groupMainData = DBUtil.getGroupMainDataFromLocal(ctt.getContentResolver(),groupMainData);
			}catch(NullPointerException e){
				e.printStackTrace();
				groupMainData = null;
				throw new NullPointerException("getGroupMainData data is null");
			}
		}
		return groupMainData;
	}
	
	public SearchGroupData newSearchGroupData(){
		mSearchGroupData = null;
		mSearchGroupData = new SearchGroupData();
		return mSearchGroupData;
	}
	
	/**
	 * Returns null until newSearchGroupData or setSearchGroupData has run, or after clearAll.
	 */
	public SearchGroupData getSearchGroupData(){
		return mSearchGroupData;
	}
    
	public void setSearchGroupData(SearchGroupData searchGroupData){
		mSearchGroupData = searchGroupData;
    }
	
	/**
	 * Replaces the share slot on every call, and getShareGroupData returns null before the first
	 * one; clearAll does not reset it.
	 */
	public GroupListData newShareGroupData(){
		mShareGroupListData = new GroupListData();
		return mShareGroupListData;
	}
	
    public GroupListData getShareGroupData(){
    	return mShareGroupListData;
    }
	
	
	
	public MyHomeGroupMainData newMyHomeGroupMainData() {
		mMyHomeGroupMainData = null;
		mMyHomeGroupMainData = new MyHomeGroupMainData();
		return mMyHomeGroupMainData;
	}
	
	public MyHomeGroupMainData getMyHomeGroupMainData() throws Exception{
		if(mMyHomeGroupMainData == null){
			throw new NullPointerException("getMyHomeGroupMainData data is null");
		}
		return mMyHomeGroupMainData;
	}
	
	/**
	 * Empties the slot, so getMyHomeGroupMainData throws until newMyHomeGroupMainData runs again.
	 */
	public void cleanmyhomegroupmaindata() {
		mMyHomeGroupMainData = null;
	}
	
	protected ThemeData newThemeDataInstance(){
		themeData = null;
		themeData = new ThemeData();
		return themeData;
	}
	public ThemeData getThemeDataInstance() throws Exception{
		if(themeData == null){
			throw new NullPointerException("theme Data is null");
		}
		return themeData;
	}
	protected ActivityData newActivityDataInstance(){
		activityData = null;
		activityData = new ActivityData();
		return activityData;
	}
	public ActivityData getActivityDataInstance() throws Exception{
		if(activityData == null){
			throw new NullPointerException("activity data is null");
		}
		return activityData;
	}
	protected CommonData newCommonDataInstance(){
		commonData = null;
		commonData = new CommonData();
		return commonData;
	}
	public CommonData getCommonDataInstance() throws Exception{
		if(commonData == null){
			throw new NullPointerException("common Data is null");
		}
		return commonData;
	}
	public GroupMainData newNewGroupData() {
		newGroupData = null;
		newGroupData = new GroupMainData();
		return newGroupData;
	}
	/**
	 * Declares Exception but has no null check, so it returns null until newNewGroupData runs or
	 * after clearAll.
	 */
	public GroupMainData getNewGroupData() throws Exception {
		return newGroupData;
	}
	
	public MyInfoData newMyInfoData(){
		myInfoData = null;
		myInfoData = new MyInfoData();
		return myInfoData;
	}
	public MyInfoData getMyInfoData() throws Exception{
		if(myInfoData == null){
			throw new NullPointerException("MyInfoData data is null");
		}
		return myInfoData;
	}
	
	public void cleanmyinfoData() {
		myInfoData = null;
	}
	
	public  BaseData newDisGroupData(){
		disGroup = null;
		disGroup = new BaseData();
		return disGroup;
	}
	
	public BaseData getDisGroupData() throws Exception{
		if(disGroup == null){
			throw new NullPointerException("disgroup is null");
		}
		return disGroup;
	}
	
	public  BaseData newModGroupData(){
		modGroup = null;
		modGroup = new BaseData();
		return modGroup;
	}
	
	public BaseData getModGroupData() throws Exception{
		if(modGroup == null){
			throw new NullPointerException("getModGroupData is null");
		}
		return modGroup;
	}
	
	public  FeedBackData newFeedBackData(){
		feedbackData = null;
		feedbackData = new FeedBackData();
		return feedbackData;
	}
	public FeedBackData getFeedBackData() throws Exception{
		if(feedbackData == null){
			throw new NullPointerException("getModGroupData is null");
		}
		return feedbackData;
	}

	public  RecommendAppData newRecommendAppData(){
		recommendAppData = null;
		recommendAppData = new RecommendAppData();
		return recommendAppData;
	}
	public RecommendAppData getRecommendAppData() throws Exception{
		if(recommendAppData == null){
			throw new NullPointerException("getRecommendAppData is null");
		}
		return recommendAppData;
	}
	
	/**
	 * The statistics and activation statistics slots throw while empty and are not reset by
	 * clearAll, so their contents outlive that call.
	 */
	public  StatisticsData newStatisticsData(){
		statisticsData = null;
		statisticsData = new StatisticsData();
		return statisticsData;
	}
  
	    
	public StatisticsData getStatisticsData() throws Exception{
		if(statisticsData == null){
			throw new NullPointerException("getStatisticsData is null");
		}
		return statisticsData;
	}
	
	public  ActivateStatisticsData newActivateStatisticsData(){
		activateStatisticsData = null;
		activateStatisticsData = new ActivateStatisticsData();
		return activateStatisticsData;
	}
  
	    
	public ActivateStatisticsData getActivateStatisticsData() throws Exception{
		if(activateStatisticsData == null){
			throw new NullPointerException("getactivateStatisticsData is null");
		}
		return activateStatisticsData;
	}
	    
    /**
     * Empties most slots at once. Because loginData, groupListData, trendsData and groupMainData
     * become null, their reloading getters read local storage again on the next call. Slots not
     * listed here keep their values, among them baseData, regData, updData, isOK, flagPOJO,
     * contacts, questions, the weibo slots, the statistics slots, lismapData and heartbeatNumData.
     */
    public void clearAll (){
        isFirstReg=false;	    //是否是首次注册
        mGroupContactsData = null;
        groupDiscussData = null;
        goGroupAuthData = null;
        changeGroupAuthorityData = null;
        searchUserData =  null;
        findFriendData=null;
        addOneGroupData = null;
        groupAuthData = null;
        mSearchGroupData = null;
        notifyData = null;
        mMyHomeGroupMainData = null;
        secretData = null;
        
        cardData2 = null;
        addOtherGroupData = null;
        cardData = null;
        changeIDNData = null;
        changeSexData = null;
        regInfoData = null;
        vmmsgData = null;
        groupListData = null;
        groupListData2 = null;
        groupListData3 = null;
        groupListData4 = null;
        groupMainData = null;
        loginData =  null;
        activityData = null;
        themeData = null;
        commentData = null;
        voteData = null;
        checkingResponseData = null;
        checkingSucceedData = null;
        changePasswordData =  null;
        changeNameData =  null;

        groupEXAData = null;
        moreData =  null;
        groupMemberData =  null;
        delMemberdData =  null;
        groupPushInfoData =  null;
        disGroup = null;  //解散圈
        modGroup = null; 
        feedbackData = null;
        myInfoData = null;
        newGroupData = null;
        trendsData = null;
        discussData = null;
        groupDetData = null;
        endHearRequestData = null;
        exitGroupData = null;
        heartRequestData = null;
        myTrendsData = null;
        speechData = null;
    }
    
	public GroupDetData newGroupDetData(){
		groupDetData = null;
		groupDetData = new GroupDetData();
		return groupDetData;
	}
	public GroupDetData getGroupDetData() throws Exception{
		if(groupDetData == null){
			throw new NullPointerException("groupDetData is null");
		}
		return groupDetData;
	}
    
	/**
	 * Replaces the slot on each call even without the explicit null reset used elsewhere; clearAll
	 * empties it, after which getEndHearRequestData throws.
	 */
	public BaseData newEndHearRequestData(){
		endHearRequestData = new BaseData();
		return endHearRequestData;
	}
	public BaseData getEndHearRequestData() throws Exception{
		if(endHearRequestData == null){
			throw new NullPointerException("endHearRequestData is null");
		}
		return endHearRequestData;
	}
	
	
	public BaseData newExitGroupData(){
		exitGroupData = new BaseData();
		return exitGroupData;
	}
	public BaseData getExitGroupData() throws Exception{
		if(exitGroupData == null){
			throw new NullPointerException("exitdata is null");
		}
		return exitGroupData;
	}
	
	
	protected SpeechData newSpeechDataInstance() {
		speechData = null;
		speechData = new SpeechData();
		return speechData;
	}
	public SpeechData getSpeechData() throws Exception {
		if(speechData == null){
			throw new NullPointerException("speechData is null");
		}
		return speechData;
	}
	
	
	
	protected SecretData newSecretDataInstance() {
		secretData = null;
		secretData = new SecretData();
		return secretData;
	}
	public SecretData getSecretData() throws Exception {
		if(secretData == null){
			throw new NullPointerException("secretData is null");
		}
		return secretData;
	}
	
	
	
	/**
	 * Returns the stored list itself, so changes made through it are visible to every other
	 * caller.
	 */
	public ArrayList<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(ArrayList<Contact> acontacts) {
		contacts = acontacts;
	}
	
	public ArrayList<Question> getQuestions() {
		return questions;
}

	public void setQuestion( ArrayList<Question> aquestions) {
		questions = aquestions;
	}
	public String[] getQuestionArr(){
		return qustionArr;
	}
	public String[] getAZArr(){
		return azArr;
	}
	
	/**
	 * Stores both arrays by reference, without copying, so later writes by the caller to either
	 * array show through getQuestionArr and getAZArr.
	 */
	public void setQAZARR(String[] qustionArr, String[] azArr){
		this.qustionArr = qustionArr;
		this.azArr = azArr;
	}

	/**
	 * Unlike getAddPraiseData, this getter has no null check and returns null when no object has
	 * been set.
	 */
	public BaseData getAddMoreGroupData() {
		return addMoreGroupData;
	}
	public void setAddMoreGroupData(BaseData addMoreGroupData) {
		this.addMoreGroupData = addMoreGroupData;
	}
	
	
	/**
	 * Throws the unchecked NullPointerException until setAddPraiseData stores an object; passing
	 * null to the setter brings that back.
	 */
	public BaseData getAddPraiseData() {
		if(addPraiseData ==  null){
			throw new NullPointerException("addPraiseData is null");
		}
		return addPraiseData;
	}
	public void setAddPraiseData(BaseData addPraiseData) {
		this.addPraiseData = addPraiseData;
	}
	
	
	private HeartbeatNumData heartbeatNumData;
	/**
	 * Returns null until newHeartbeatNumData runs; no method in this class empties the slot again.
	 */
	public HeartbeatNumData getHeartbeatNumData(){
		return heartbeatNumData;
	}
	public HeartbeatNumData newHeartbeatNumData(){
		heartbeatNumData = new HeartbeatNumData();
		return heartbeatNumData;
	}
	/**
	 * Both invitation getters throw until their setters store an object, and clearAll resets
	 * neither slot.
	 */
	public BaseData getYaoQingWeiboFriend() {
		if(yaoQingWeiboFriend==null){
			throw new NullPointerException("yaoQingWeiboFriend is null");
		}
		return yaoQingWeiboFriend;
	}
	public void setYaoQingWeiboFriend(BaseData yaoQingWeiboFriend) {
		this.yaoQingWeiboFriend = yaoQingWeiboFriend;
	}
	public BaseData getEmyaoqingData() {
		if(emyaoqingData==null){
			throw new NullPointerException("emyaoqingData is null");
		}
		return emyaoqingData;
	}
	public void setEmyaoqingData(BaseData emyaoqingData) {
		this.emyaoqingData = emyaoqingData;
	}
	/**
	 * Map place slot: newLisMap installs a fresh object, clearListMap empties it, and getListMap
	 * returns null rather than throwing while it is empty.
	 */
	public MFoursquarePlaceData newLisMap() {
		lismapData = null;
		lismapData = new MFoursquarePlaceData();
		return lismapData;
	}
	
	public void clearListMap(){
		if(lismapData != null){
			lismapData = null;
		}
	}
	
	public MFoursquarePlaceData getListMap() {
		return lismapData;
	}

}
