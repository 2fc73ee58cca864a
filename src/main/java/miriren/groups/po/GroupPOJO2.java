package miriren.groups.po;

/**
 * 群组 POJO
 *
 */
public class GroupPOJO2 extends BasePOJO{
	
	/**
	 * Adds only an id and a time to the BasePOJO fields.
	 */
	public String group_id;//群组流水号
	
	public String to;//时间
	
}
