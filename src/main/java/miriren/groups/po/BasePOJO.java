package miriren.groups.po;

import java.io.Serializable;

/**
 * Base for the playable list items. Subclasses inherit Serializable, so any field they add must
 * also be serializable.
 */
public class BasePOJO implements Serializable {
	private static final long serialVersionUID = 1L;
	//****************基础属性***************

	public String name;//语音名称
	public String icon;//歌手头像
	public String info;//描述
	public String time;//时长
	public boolean isPlaying;//是否正在播放
	public boolean isDowning;//是否正在下载
	//***************end*****************
}
