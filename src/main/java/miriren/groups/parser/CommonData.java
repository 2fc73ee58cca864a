/*
 * Holds a users list of UserStateModel entries, empty at creation, behind a protected constructor.
 */
package miriren.groups.parser;

import miriren.groups.po.UserStateModel;

import java.util.ArrayList;

public class CommonData extends BaseData{
	private static final long serialVersionUID = 1L;
	public ArrayList<UserStateModel> users =new ArrayList<UserStateModel>() ;	
	protected CommonData(){
		
	}
}
