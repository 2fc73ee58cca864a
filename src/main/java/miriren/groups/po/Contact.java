/*
 * Phone contact that keeps a list of Question links without duplicates, joins their names for
 * display, and sorts by the fw string.
 */
package miriren.groups.po;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Contact implements Comparable<Contact>{
	public Bitmap header;
	public int id;
	public String name;
	public String tel;
	public String tel_2; 
	public String tel_1;
	public ArrayList<Question> questions=new ArrayList<Question>();
	public String pinyin;
	public String fw;
	public boolean addQuestion(Question q)
	{
		boolean isAdd=false;
		// Question does not override equals, so only the same instance counts as a duplicate.
		if(questions.contains(q))
		{
			isAdd=false;
		}
		else
		{
			questions.add(q);
			isAdd=true;
		}
		return isAdd;
	}
	public boolean isGMember;
	public String getSplitQ()
	{
		StringBuilder sb=new StringBuilder();
		if(questions!=null&&questions.size()>0)
		{
			for(Question qs:questions)
			{
				sb.append(qs.name).append(", ");
			}
			// Trims the trailing separator: for names A and B the builder holds "A, B, " and
			// becomes "A, B".
			sb.delete(sb.length()-2, sb.length());
			
		}
		return sb.toString();
	}
	/**
	 * Throws NullPointerException if either contact's fw is null.
	 */
	@Override
	public int compareTo(Contact another) {
		return fw.compareTo(another.fw);
	}
	public void removeQ(Question q) {
		questions.remove(q);
	}
}
