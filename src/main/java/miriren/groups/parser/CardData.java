/*
 * Contact card result filled by CardHandler, holding identity, phone, relationship and sharing
 * fields, all kept as raw or Base64-decoded strings.
 */
package miriren.groups.parser;

public class CardData extends BaseData {
    /**
     * CardHandler writes the mn value here too, so uid always equals mn after parsing.
     */
    public String uid;
    
	public String w;
	public String mo;
	public String ns;
	public String au; //true 好友 ,false 在通讯其中或者陌生人
	public String rp; 

	public String mn;
	public String ni;
	public String idn;
	/**
	 * Defaults to "0" and keeps that value when the response has no sex element.
	 */
	public String sex="0";
	public String own;
	public String pca;
	public String cdt;
	public String ldt;
	public String zo;
	
	/** "Y"绑定现在,"N"绑定过了	 */
	public String us;
	/**分享状态 */
	public String sm;//0)不分享1)好友分享2)组分享
	public String nsg;//群交换手机号
	public String nmg;//群交换昵称
	
	public String contactName;//name is from contact
	public String ot;//未注册等说明
	
	
	
	
}
