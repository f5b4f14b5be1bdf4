/*
 * An AVUser subclass that carries a user's profile, counters, nested photo objects and account
 * fields between Android components inside a Parcel. The Parcel constructor reads each value in
 * the order writeToParcel writes it, and CREATOR routes Parcel reading to that constructor. Nested
 * WSPhotoBean values go through writeParcelable, so each carries the whole photo, including its
 * own nested Topic and owner User. The accessors declared here read and write only the local
 * fields; none of them consults the data map held by the AVUser base.
 */
package com.lorrodex.whysoul.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVUser;

/**
 * The only constructor takes a Parcel, so each User instance is created from one.
 */
public class User extends AVUser implements Parcelable {

	private String objectId;

	/**
	 * The photo's owner is itself a User, so the chain of nested objects must end somewhere:
	 * writeParcelable follows each reference, and a loop back to this User would recurse without
	 * stopping.
	 */
	private WSPhotoBean scoredPhotos;

	private int scoresSum;

	/**
	 * Flags are held as bytes so they pass through writeByte and readByte; sealed, emailVerified
	 * and mobilePhoneVerified follow the same pattern.
	 */
	private byte didAddInfo;

	private String email;

	private String sessionToken;

	private String imageFile;

	private String password;

	private byte sealed;

	private String phone;

	private String nickname;

	private int photosCount;

	private String city;

	private String username;

	private String birthday;

	private String channel;

	private int cumulativeScore;

	private byte emailVerified;

	private String userDetail;

	private WSPhotoBean photos;

	private String mobilePhoneNumber;

	private String avatar;

	private String gender;

	private String introduction;

	private String province;

	private String authData;

	private int scoresPhotosCount;

	private String district;

	private byte mobilePhoneVerified;

	private String createdAt;

	private String updatedAt;

	/**
	 * Reads the exact sequence that writeToParcel produces; inserting, removing or reordering a
	 * value on one side only shifts every later read onto the wrong data.
	 */
	public User(Parcel parcel) {
		objectId = parcel.readString();
		// WSPhotoBean's class loader lets its CREATOR be found; a null written on the other side
		// reads back as null.
		scoredPhotos = parcel.readParcelable(WSPhotoBean.class.getClassLoader());
		scoresSum = parcel.readInt();
		didAddInfo = parcel.readByte();
		email = parcel.readString();
		sessionToken = parcel.readString();
		imageFile = parcel.readString();
		password = parcel.readString();
		sealed = parcel.readByte();
		phone = parcel.readString();
		nickname = parcel.readString();
		photosCount = parcel.readInt();
		city = parcel.readString();
		username = parcel.readString();
		birthday = parcel.readString();
		channel = parcel.readString();
		cumulativeScore = parcel.readInt();
		emailVerified = parcel.readByte();
		userDetail = parcel.readString();
		photosCount = parcel.readInt();
		photos = parcel.readParcelable(WSPhotoBean.class.getClassLoader());
		mobilePhoneNumber = parcel.readString();
		avatar = parcel.readString();
		gender = parcel.readString();
		introduction = parcel.readString();
		province = parcel.readString();
		authData = parcel.readString();
		scoresPhotosCount = parcel.readInt();
		district = parcel.readString();
		mobilePhoneVerified = parcel.readByte();
		createdAt = parcel.readString();
		updatedAt = parcel.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(objectId);
		dest.writeParcelable(scoredPhotos, flags);
		dest.writeInt(scoresSum);
		dest.writeByte(didAddInfo);
		dest.writeString(email);
		dest.writeString(sessionToken);
		dest.writeString(imageFile);
		dest.writeString(password);
		dest.writeByte(sealed);
		dest.writeString(phone);
		dest.writeString(nickname);
		dest.writeInt(photosCount);
		dest.writeString(city);
		dest.writeString(username);
		dest.writeString(birthday);
		dest.writeString(channel);
		dest.writeInt(cumulativeScore);
		dest.writeByte(emailVerified);
		dest.writeString(userDetail);
		dest.writeInt(photosCount);
		dest.writeParcelable(photos, flags);
		dest.writeString(mobilePhoneNumber);
		dest.writeString(avatar);
		dest.writeString(gender);
		dest.writeString(introduction);
		dest.writeString(province);
		dest.writeString(authData);
		dest.writeInt(scoresPhotosCount);
		dest.writeString(district);
		dest.writeByte(mobilePhoneVerified);
		dest.writeString(createdAt);
		dest.writeString(updatedAt);
	}
	
	/**
	 * Android looks up this exact field name to rebuild User objects and arrays of them from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

		@Override
		public User createFromParcel(Parcel source) {
			return new User(source);
		}

		@Override
		public User[] newArray(int size) {
			return new User[size];
		}

	};

	/**
	 * Returns the nested photo object as stored, without copying it.
	 */
	public WSPhotoBean getScoredPhotos() {
		return scoredPhotos;
	}

	public void setScoredPhotos(WSPhotoBean scoredPhotos) {

		this.scoredPhotos = scoredPhotos;
	}

	public byte getDidAddInfo() {
		return didAddInfo;
	}

	public void setDidAddInfo(byte didAddInfo) {
		this.didAddInfo = didAddInfo;
	}

	/**
	 * Like the other getters here, this answers from the local field only, so a User filled from a
	 * Parcel or by setters reports that value even where the AVUser base holds another.
	 */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte getSealed() {
		return sealed;
	}

	public void setSealed(byte sealed) {
		this.sealed = sealed;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getCumulativeScore() {
		return cumulativeScore;
	}

	public void setCumulativeScore(int cumulativeScore) {
		this.cumulativeScore = cumulativeScore;
	}

	public byte getEmailVerified() {
		return emailVerified;
	}

	public void setEmailVerified(byte emailVerified) {
		this.emailVerified = emailVerified;
	}

	public String getUserDetail() {
		return userDetail;
	}

	public void setUserDetail(String userDetail) {
		this.userDetail = userDetail;
	}

	public WSPhotoBean getPhotos() {
		return photos;
	}

	public void setPhotos(WSPhotoBean photos) {
		this.photos = photos;
	}

	public String getMobilePhoneNumber() {
		return mobilePhoneNumber;
	}

	public void setMobilePhoneNumber(String mobilePhoneNumber) {
		this.mobilePhoneNumber = mobilePhoneNumber;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAuthData() {
		return authData;
	}

	public void setAuthData(String authData) {
		this.authData = authData;
	}

	public int getScoresPhotosCount() {
		return scoresPhotosCount;
	}

	public void setScoresPhotosCount(int scoresPhotosCount) {
		this.scoresPhotosCount = scoresPhotosCount;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public byte getMobilePhoneVerified() {
		return mobilePhoneVerified;
	}

	public void setMobilePhoneVerified(byte mobilePhoneVerified) {
		this.mobilePhoneVerified = mobilePhoneVerified;
	}

	/**
	 * createdAt and updatedAt have no setters, so only the Parcel constructor fills them;
	 * otherwise both getters return null.
	 */
	public String getcreatedAt() {
		return createdAt;
	}

	public String getupdatedAt() {
		return updatedAt;
	}

}
