/*
 * Result holder with one field for a voice-message address.
 */
package miriren.groups.parser;

public class VmmsgData extends BaseData{
	public String vm;/*4	<vm>语音消息地址</vm>*/
}
