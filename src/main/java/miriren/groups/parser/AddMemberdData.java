package miriren.groups.parser;

/**添加成员数据
 * */
public class AddMemberdData extends BaseData {
}
