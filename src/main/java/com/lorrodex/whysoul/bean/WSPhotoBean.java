/*
 * An AVObject subclass for a photo record that also carries topic-style fields and score and view
 * counters. It is Parcelable, so a whole photo, with its Topic and owner User nested, can travel
 * between Android components. The Parcel constructor reads every value in the order writeToParcel
 * writes it, and CREATOR routes Parcel reading to that constructor. Nested Topic and User values
 * go through writeParcelable, so their own Parcel code runs inside this one and must stay in step
 * with it. The accessors read and write only the local fields, never the data map of the AVObject
 * base.
 */
package com.lorrodex.whysoul.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;

public class WSPhotoBean extends AVObject implements Parcelable {
	/**
	 * Local id only; unlike Topic, getObjectId has no fallback, so it returns null until a Parcel
	 * or setObjectId fills it, even if the base object has an id.
	 */
	private String objectId;
	private int scoresSum;
	/**
	 * Stored as a byte so it passes through writeByte and readByte; isDeleted returns that byte,
	 * not a boolean.
	 */
	private byte deleted;
	private String imageFile;
	private int scoresCount;
	private int sharesCount;
	/**
	 * Topic and the owner User are written as full nested objects; an owner whose photos point
	 * back to this photo would make writeParcelable recurse without end, so the nesting must stop
	 * somewhere.
	 */
	private Topic topic;
	private String source;
	private String title;
	private String ownerAvatar;
	private int superOrder;
	private int commentsCount;
	private User owner;
	private String createdAt;
	private String updatedAt;
	private int certificateNumber;
	private int order;
	/**
	 * This is the only float field, so its readFloat and writeFloat calls must sit in matching
	 * slots.
	 */
	private float scoresAverage;
	private String name;
	private int photosCount;
	private String playbill;
	private int orderNO;
	private String slogan;
	private int active;
	private int viewdCount;
	private int viewedCount;
	private int highList;
	private int lowList;
	private int funScore;
	private int highScore;
	private int funList;
	private int lowScore;

	/**
	 * Android looks up this exact field name to rebuild objects and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<WSPhotoBean> CREATOR = new Parcelable.Creator<WSPhotoBean>() {

		@Override
		public WSPhotoBean createFromParcel(Parcel source) {
			WSPhotoBean photo = new WSPhotoBean(source);
			return photo;
		}

		@Override
		public WSPhotoBean[] newArray(int size) {
			return new WSPhotoBean[size];
		}

	};

	public WSPhotoBean(Parcel source) {
		// 读取顺序必须与 writeToParcel 的写入顺序一致
		objectId = source.readString();
		scoresSum = source.readInt();
		deleted = source.readByte();
		imageFile = source.readString();
		scoresCount = source.readInt();
		sharesCount = source.readInt();
		// Topic's class loader lets Topic.CREATOR be found; a null written by writeParcelable
		// reads back as null.
		topic = source.readParcelable(Topic.class.getClassLoader());
		// The this. prefix is required because the parameter source, the Parcel, shadows the field
		// of the same name; without it the name would mean the Parcel.
		this.source = source.readString();
		title = source.readString();
		ownerAvatar = source.readString();
		superOrder = source.readInt();
		commentsCount = source.readInt();
		// The same applies to User; the User constructor reads all of its own values, including
		// nested WSPhotoBean objects, before this constructor continues with createdAt.
		owner = source.readParcelable(User.class.getClassLoader());
		createdAt = source.readString();
		updatedAt = source.readString();
		certificateNumber = source.readInt();
		order = source.readInt();
		scoresAverage = source.readFloat();
		name = source.readString();
		photosCount = source.readInt();
		playbill = source.readString();
		orderNO = source.readInt();
		slogan = source.readString();
		active = source.readInt();
		viewdCount = source.readInt();
		viewedCount = source.readInt();
		highList = source.readInt();
		lowList = source.readInt();
		funScore = source.readInt();
		highScore = source.readInt();
		funList = source.readInt();
		lowScore = source.readInt();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int i) {
		out.writeString(objectId);
		out.writeInt(scoresSum);
		out.writeByte(deleted);
		out.writeString(imageFile);
		out.writeInt(scoresCount);
		out.writeInt(sharesCount);
		out.writeParcelable(topic, i);
		// Inside this method, source names the field, because the Parcel parameter is called out.
		out.writeString(source);
		out.writeString(title);
		out.writeString(ownerAvatar);
		out.writeInt(superOrder);
		out.writeInt(commentsCount);
		// i is forwarded so the nested objects are written under the same flags as this one.
		out.writeParcelable(owner, i);
		out.writeString(createdAt);
		out.writeString(updatedAt);
		out.writeInt(certificateNumber);
		out.writeInt(order);
		out.writeFloat(scoresAverage);
		out.writeString(name);
		out.writeInt(photosCount);
		out.writeString(playbill);
		out.writeInt(orderNO);
		out.writeString(slogan);
		out.writeInt(active);
		out.writeInt(viewdCount);
		out.writeInt(viewedCount);
		out.writeInt(highList);
		out.writeInt(lowList);
		out.writeInt(funScore);
		out.writeInt(highScore);
		out.writeInt(funList);
		out.writeInt(lowScore);
	}

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public int getScoresSum() {
		return scoresSum;
	}

	public void setScoresSum(int scoresSum) {
		this.scoresSum = scoresSum;
	}

	public byte isDeleted() {
		return deleted;
	}

	public void setDeleted(byte deleted) {
		this.deleted = deleted;
	}

	public String getImageFile() {
		return imageFile;
	}

	public void setImageFile(String imageFile) {
		this.imageFile = imageFile;
	}

	public int getScoresCount() {
		return scoresCount;
	}

	public void setScoresCount(int scoresCount) {
		this.scoresCount = scoresCount;
	}

	public int getSharesCount() {
		return sharesCount;
	}

	public void setSharesCount(int sharesCount) {
		this.sharesCount = sharesCount;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public void setOwnerAvatar(String ownerAvatar) {
		this.ownerAvatar = ownerAvatar;
	}

	public int getSuperOrder() {
		return superOrder;
	}

	public void setSuperOrder(int superOrder) {
		this.superOrder = superOrder;
	}

	public int getCommentsCount() {
		return commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public User getOwner() {
		return owner;
	}

	public void setOwner(User owner) {
		this.owner = owner;
	}

	/**
	 * The getter and the setter spell the name differently (getcreatedAt and setCreatedAt); both
	 * touch only the local string.
	 */
	public String getcreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getupdatedAt() {
		return updatedAt;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public int getCertificateNumber() {
		return certificateNumber;
	}

	public void setCertificateNumber(int certificateNumber) {
		this.certificateNumber = certificateNumber;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public float getScoresAverage() {
		return scoresAverage;
	}

	public void setScoresAverage(float scoresAverage) {
		this.scoresAverage = scoresAverage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getOrderNO() {
		return orderNO;
	}

	public void setOrderNO(int orderNO) {
		this.orderNO = orderNO;
	}

	public String getSlogan() {
		return slogan;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

	public int getActive() {
		return active;
	}

	public void setActive(int active) {
		this.active = active;
	}

	public int getViewdCount() {
		return viewdCount;
	}

	public void setViewdCount(int viewdCount) {
		this.viewdCount = viewdCount;
	}

	public int getViewedCount() {
		return viewedCount;
	}

	public void setViewedCount(int viewedCount) {
		this.viewedCount = viewedCount;
	}

	public int getHighList() {
		return highList;
	}

	public void setHighList(int highList) {
		this.highList = highList;
	}

	public int getLowList() {
		return lowList;
	}

	public void setLowList(int lowList) {
		this.lowList = lowList;
	}

	public int getFunScore() {
		return funScore;
	}

	public void setFunScore(int funScore) {
		this.funScore = funScore;
	}

	public int getHighScore() {
		return highScore;
	}

	public void setHighScore(int highScore) {
		this.highScore = highScore;
	}

	public int getFunList() {
		return funList;
	}

	public void setFunList(int funList) {
		this.funList = funList;
	}

	public int getLowScore() {
		return lowScore;
	}

	public void setLowScore(int lowScore) {
		this.lowScore = lowScore;
	}

}
