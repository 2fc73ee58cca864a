package miriren.groups.po;

import java.io.Serializable;

/**
 * 一条推送通知，随Intent的NOTIFICATION_DATA传递
 */
public class PushData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String message;
	private String client;//2 打开消息页的对应标签
	public String type;//1 讨论组消息，其他 通知
	public String num;//条数
	public String agntype;//1 刷新群组列表

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getClient() {
		return client;
	}
	public void setClient(String client) {
		this.client = client;
	}
}
