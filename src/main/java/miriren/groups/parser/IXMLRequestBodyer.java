package miriren.groups.parser;

/**
 * 串装的方式各有不同
 * 所所以弄这么个来实现
 * 它将实现不同的串装方
 * 式实现需要的请求体 
 */
public interface IXMLRequestBodyer {
	/**
	 * Each implementation builds its own request body as an XML string.
	 */
	public String toXml();
}
