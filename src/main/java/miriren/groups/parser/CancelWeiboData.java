package miriren.groups.parser;

/** 取消绑定微博
 * */
public class CancelWeiboData extends BaseData {
}
