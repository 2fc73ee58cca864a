/*
 * Serializable question holding a list of Contact entries; addContact rejects the same instance,
 * or another contact with an equal tel, and returns a status code.
 */
package miriren.groups.po;

import miriren.groups.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;

public class Question implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public int qSelect;
	public int qnone;
	public int id=-1;
	public ArrayList<Contact> contacts=new ArrayList<Contact>();
	// 0：已添加，1：同号码联系人已存在，2：该联系人已存在
	public int addContact(Contact c)
	{
		int qc=2;
		// Contact keeps identity equals, so only the same object gives 2; a different object with
		// the same tel gives 1, for example two contacts that both have tel "123".
		if(!contacts.contains(c))
		{
			boolean isAdd=false;
			for(Contact ct:contacts)
			{
			if(Tools.stringEquals(ct.tel, c.tel))
			{
				qc=1;
				isAdd=true;
				break;
			}
			}
			if(!isAdd)
			{
			contacts.add(c);
			qc=0;
			}
		}
		else
		{
			qc=2;
		}
		return qc;
	}
	public int getContactSize()
	{
		return contacts!=null&&contacts.size()>0?contacts.size():0;
	}
	public void removeC(Contact c) {
		contacts.remove(c);
		
	}
}
