/*
 * Card fields matching CardData, without uid, nsg and nmg.
 */
package miriren.groups.parser;

public class CardData2 extends BaseData {
    
	public String w;
	public String mo;
	public String ns;
	public String au;
	public String rp;
	public String mn;
	public String ni;
	public String idn;
	/**
	 * Defaults to "0" until a value is assigned.
	 */
	public String sex="0";
	public String own;
	public String pca;
	public String cdt;
	public String ldt;
	public String zo;
	//有客户端控制
	public String us;
	/**分享状态0)不分享1)好友分享2)组分享*/
	public String sm;	
	public String contactName;//name is from contact
	public String ot;//未注册等说明
	
	
}
