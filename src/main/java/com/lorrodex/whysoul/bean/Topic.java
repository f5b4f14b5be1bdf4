/*
 * An AVObject record of cloud class Topic that can also travel between Android components inside a
 * Parcel. The Parcel constructor and writeToParcel handle the same fields in the same sequence,
 * with the cover photo nested as its own Parcelable, and CREATOR routes Parcel reading to that
 * constructor. The getters and setters touch only the local fields, except getObjectId, which
 * falls back to the id held by the AVObject base when no local id was set.
 */
package com.lorrodex.whysoul.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("Topic")
public class Topic extends AVObject implements Parcelable {
	/**
	 * Local id, filled by the Parcel or by setObjectId; while it is null, getObjectId returns the
	 * base object's id instead.
	 */
	private String objectId;
	private String slogan;
	private String name;
	private int hot;
	private int photosCount;
	private String playbill;
	private int active;
	private String playbill2;
	private Photo coverPhto;
	private int commentsCount;
	private int orderNO;
	private String CreatedAt;
	private String UpdatedAt;
	
	
	
	/**
	 * Android finds this field by the exact name CREATOR when it rebuilds Topic objects or arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Topic> CREATOR = new Creator<Topic>() {

		public Topic createFromParcel(Parcel source) {
			return new Topic(source);
		}

		public Topic[] newArray(int size) {

			return new Topic[size];
		}

	};

	/**
	 * A field added here must also be written in writeToParcel at the same position, or every
	 * later read picks up another field's bytes.
	 */
	public Topic(Parcel source) {
		// 读取顺序必须与 writeToParcel 的写入顺序一致
		objectId = source.readString();

		slogan = source.readString();
		name = source.readString();
		hot = source.readInt();
		photosCount = source.readInt();
		playbill = source.readString();
		active = source.readInt();
		playbill2 = source.readString();
		// Photo's class loader lets the nested object's CREATOR be found; a null written by
		// writeParcelable reads back as null.
		coverPhto = source.readParcelable(Photo.class.getClassLoader());
		commentsCount = source.readInt();
		orderNO = source.readInt();
		CreatedAt = source.readString();
		UpdatedAt = source.readString();
	}

	public Topic() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int arg1) {
		out.writeString(objectId);
		out.writeString(slogan);
		out.writeString(name);
		out.writeInt(hot);
		out.writeInt(photosCount);
		out.writeString(playbill);
		out.writeInt(active);
		out.writeString(playbill2);
		// The flags are passed on so the nested cover photo is written under the same rules as
		// this object.
		out.writeParcelable(coverPhto, arg1);
		out.writeInt(commentsCount);
		out.writeInt(orderNO);
		out.writeString(CreatedAt);
		out.writeString(UpdatedAt);
	}

	public String getObjectId() {
		return objectId != null ? objectId : super.getObjectId();
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public void setPhotosCount(int photosCount) {
		this.photosCount = photosCount;
	}

	public String getPlaybill() {
		return playbill;
	}

	public void setPlaybill(String playbill) {
		this.playbill = playbill;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public String getPlaybill2() {
		return playbill2;
	}

	public void setPlaybill2(String playbill2) {
		this.playbill2 = playbill2;
	}

	public Photo getCoverPhto() {
		return coverPhto;
	}

	public void setCoverPhto(Photo coverPhto) {
		this.coverPhto = coverPhto;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public int getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(int orderNO) {
		this.orderNO = orderNO;
	}

	/**
	 * Returns only the string set here or read from a Parcel; nothing in this class derives it
	 * from the server record.
	 */
	public String getcreatedAt() {
		return CreatedAt;
	}

	public void setcreatedAt(String createdAt) {
		this.CreatedAt = createdAt;
	}
	public String getupdatedAt() {
		return UpdatedAt;
	}
	public void setupdatedAt(String updatedAt) {
		this.UpdatedAt = updatedAt;
	}

}
