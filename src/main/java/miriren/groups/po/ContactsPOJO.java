/*
 * Parcelable contact entry that can be passed between Android components and sorted by pinyin.
 * Equality is by _id, and only _id, name and tel are written to the parcel.
 */
package miriren.groups.po;

import android.os.Parcel;
import android.os.Parcelable;

import miriren.groups.util.Tools;

/**
 * 获取好友列表和联系人实体
 *
 */
public class ContactsPOJO implements Parcelable,Comparable<ContactsPOJO>{
	public byte[] mPhoto;
	public ContactsPOJO() {
	    super();
	}
	
	public String _id;
	public String name="";
	public String tel="";
	public String email="";
	public String pinyin;
	public long photoId;
	
	/**
	 * A null _id on this object, or an argument of another type, throws.
	 */
	@Override
	public boolean equals(Object o) {
		return _id.equals(((ContactsPOJO)o)._id);
	}
	
	@Override
	public int describeContents() {
	    return 0;
	}
	
	/**
	 * Writes _id, name and tel in that order and drops email, pinyin, photoId and mPhoto, so a
	 * copy read back has email "", pinyin null, photoId 0 and no photo.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(_id);
	    dest.writeString(name);
	    dest.writeString(tel);
	}
	public static final Parcelable.Creator<ContactsPOJO> CREATOR = new Parcelable.Creator<ContactsPOJO>() {
	    @Override
	    public ContactsPOJO createFromParcel(Parcel source) {
	        // Reads in the same order writeToParcel wrote; changing one order without the other
	        // puts values in the wrong fields.
	        ContactsPOJO pojo = new ContactsPOJO();
	        pojo._id=source.readString();
	        pojo.name = source.readString();
	        pojo.tel = source.readString();
	        return pojo;
	    }

	    @Override
	    public ContactsPOJO[] newArray(int size) {
	        return new ContactsPOJO[size];
	    }
	};

	
	/**
	 * Compares case-insensitively, using "" wherever Tools.isEmpty reports pinyin empty, so those
	 * entries sort first; "Li" against "zhang" compares "li" with "zhang" and returns a negative
	 * value. Any exception is printed and the result is 0, so the pair counts as equal.
	 */
	@Override
	public int compareTo(ContactsPOJO another) {
		int t=0;
		try {
			String sp1=Tools.isEmpty(pinyin)?"":pinyin;
			String sp2=Tools.isEmpty(another.pinyin)?"":another.pinyin;
			t=sp1.toLowerCase().compareTo(sp2.toLowerCase());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
}
