/*
 * Serializable record of three public string fields, with no behavior of its own.
 */
package miriren.groups.po;

import java.io.Serializable;

public class CPCover implements Serializable {
	private static final long serialVersionUID = 1L;
	public String cid;//信息id
	public String cnc;//信息标题
	public String cns;//信息描述
}
