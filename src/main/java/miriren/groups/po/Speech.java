package miriren.groups.po;

/**
 * 语音，下载状态在BasePOJO中
 */
public class Speech extends BasePOJO {
	private static final long serialVersionUID = 1L;
	public String ns1;//语音文件名
	public String w2;
}
