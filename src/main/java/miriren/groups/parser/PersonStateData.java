/*
 * Plain data holder with three public string fields, extending BaseData.
 */
package miriren.groups.parser;

public class PersonStateData extends BaseData{

public String ni; 
public String mo;
public String sa;
	
}
