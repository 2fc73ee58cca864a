package miriren.groups.po;

/**
 * 秘密花园POJO
 *
 */
public class SecretPOJO extends BasePOJO {
	/**
	 * Adds these fields to the ones inherited from BasePOJO. All of them start null.
	 */
	private static final long serialVersionUID = 1L;
	public String ni;//内容信息
	public String z;//头像
	public String ns;//网络类型
	public String mo;//用户名
	public String ti;//时间
	public String w;//背景照片
	public String un;//用户名
}
