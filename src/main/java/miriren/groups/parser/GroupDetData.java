package miriren.groups.parser;

/**
 * Description: 获取群详情消息GD的解析结果
 */
public class GroupDetData extends BaseData {

	/**  群id */
	public String w;
	
	/**  群名称 */
	public String to;
	/**  群创建者 */
	public String cr;
	/**  群创建者昵称 */
	public String cnc;
	/**  群创建者星座 */
	public String zo;
	/**  群创建者在线 */
	public String on;
	/**  群描述 */
	public String de;
	/**  群公告 */
	public String announcement;
	/**  群图标 */
	public String  ns;
	/**  群备注(intro) */
	public String at;
	/**  群组标志码 */
	public String rp;
	/**  群创建者联系方式 */
	public String cm;
	/**  昵称-有意义的默认头像 */
	public String ni;
	/**  标签 */
	public String sy;
	/**  发群目的 */
	public String gn;
	/**  w 元素的 t 属性 */
	public String t;

	/**
	 * Lists every field, including t. Fields the reply lacked print as "null".
	 */
	@Override
	public String toString() {
		return "GroupDetData [w=" + w + ", to=" + to + ", cr=" + cr + ", ns="
				+ ns + ", at=" + at + ", rp=" + rp + ", cm=" + cm + ", ni="
				+ ni + ", sy=" + sy + ", gn=" + gn + ", cnc=" + cnc + ", zo="
				+ zo + ", on=" + on + ", de=" + de + ", announcement="
				+ announcement + ", t=" + t + "]";
	}
	
}
