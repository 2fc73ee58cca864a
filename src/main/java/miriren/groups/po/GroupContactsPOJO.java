/*
 * Parcelable group contact carrying profile, microblog and selection fields. Equality is by _id.
 * Only nine string fields (uid, _id, tel, name, ni, bni, adf, ns, wbimg) go through the parcel,
 * written and read in one fixed order. The two selection flags are private with getter and setter
 * pairs; every other field is public.
 */
package miriren.groups.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 获取好友列表和联系人实体
 *
 */
public class GroupContactsPOJO implements Parcelable{
	public String _id;
	public String tel;
	public String name;
	public String ni;
	public String uid;//蓝豆ID
	public String wbid; //sina微博id
	public String wbnc; //sina微博id
	public String wbimg; //sina微博头像
	public String w; //邮箱
	public String bni;//微行动背景图片
	public String adf;//是否加好友	"1:是,0:否"
	public String ns;//征友类型
	public String nsip;//征友IP
	public String em;//自定义邮箱
	public String us;//蓝豆用户名	
	public String k1;//心情
	public String mn;//签名
	/**
	 * This flag is not parcelled, so a copy rebuilt from a parcel starts unchecked.
	 */
	private boolean checked = false;//是否选中
	private boolean ischeckedbottom = false;//是否选中
	/**
	 * Defaults to 5 and is not parcelled, so parcelled copies also come back as 5.
	 */
	public int lable=5;//显示状态
	public Class<?> targetClass;
	public int st;//蓝豆加入状态（未申请 申请中）
	@Override
	public String toString() {
		return "GroupContactsPOJO [ni=" + ni + ", uid=" + uid + ", mn=" + mn
				+ ", adf=" + adf + ", ns=" + ns + ", name=" + name + ", k1="
				+ k1 + ", us=" + us + ", em=" + em + ", bni=" + bni
				+ ", checked=" + checked + ", ischeckedbottom="
				+ ischeckedbottom + ", lable=" + lable + ", targetClass="
				+ targetClass + ", st=" + st + ", _id=" + _id + ", tel=" + tel
				+ ", wbid="
				+ wbid + ", wbnc=" + wbnc + ", wbimg=" + wbimg + ", w=" + w
				+ ", nsip=" + nsip + "]";
	}
	/**
	 * Compares _id only; a null _id here, or an argument that is not a GroupContactsPOJO, throws.
	 */
	@Override
	public boolean equals(Object o) {
		return _id.equals(((GroupContactsPOJO)o)._id);
	}
	@Override
	public int describeContents() {
	    return 0;
	}
	/**
	 * The order here must match createFromParcel exactly. wbid, wbnc, w, nsip, em, us, k1, mn,
	 * lable, targetClass, st and both flags are not written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(uid);
	    dest.writeString(_id);
	    dest.writeString(tel);
	    dest.writeString(name);
	    dest.writeString(ni);
	    dest.writeString(bni);
	    dest.writeString(adf);
	    dest.writeString(ns);
	    dest.writeString(wbimg);
	}
	public static final Parcelable.Creator<GroupContactsPOJO> CREATOR = new Parcelable.Creator<GroupContactsPOJO>() {
	    @Override
	    public GroupContactsPOJO createFromParcel(Parcel source) {
	        // Always builds a plain GroupContactsPOJO, whatever subclass wrote the parcel.
	        GroupContactsPOJO pojo = new GroupContactsPOJO();
	        pojo.uid=source.readString();
	        pojo._id=source.readString();
	        pojo.tel=source.readString();
	        pojo.name=source.readString();
	        pojo.ni=source.readString();
	        pojo.bni=source.readString();
	        pojo.adf=source.readString();
	        pojo.ns=source.readString();
	        pojo.wbimg=source.readString();
	        return pojo;
	    }

	    @Override
	    public GroupContactsPOJO[] newArray(int size) {
	        return new GroupContactsPOJO[size];
	    }
	};
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public boolean isIscheckedbottom() {
		return ischeckedbottom;
	}
	public void setIscheckedbottom(boolean ischeckedbottom) {
		this.ischeckedbottom = ischeckedbottom;
	}
}
