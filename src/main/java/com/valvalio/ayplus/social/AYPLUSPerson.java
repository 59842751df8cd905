/*
 * Holds the current player's profile: identifiers, social account type, names, gender and contact
 * details, starting from guest defaults. Other SDK code fills it in through the package-private
 * setters, while the public getters expose it, and every setter and most getters log the value. A
 * single shared instance comes from getInstance, and resetToGuest returns it to the same guest
 * defaults the uuid constructor sets. As a Parcelable, writeToParcel and the Parcel constructor
 * move the same fifteen strings in the same order. getIdGroup packs the identifiers plus an app id
 * into one semicolon-separated string.
 */
package com.valvalio.ayplus.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.AYPLUSLog;

/**
 * Person of AYPLUS SDK
 */
public final class AYPLUSPerson implements Parcelable {

	/**
	 * The fully qualified class name serves as the log tag for every message below.
	 */
	private final static String TAG = AYPLUSPerson.class.getName();

	/**
	 * Built lazily by getInstance; the shown code never replaces it afterwards, only mutates it.
	 */
	private static AYPLUSPerson instance = null;
	
	private String oid;
	// 获得玩家生成的默认id
	private String uuid;
	// 个人的snsid
	private String snsId;
	// 个人的sns类型
	private AYPLUSSocialType snsType;
	// 登录后的uid
	private String uid;
	// 玩家姓
	private String firstName;
	// 玩家名
	private String lastName;
	// 玩家显示的名称
	private String name;
	// 玩家的用户名
	private String userName;
	// 玩家的昵称
	private String nickName;
	private AYPLUSSocialGender gender;
	private String thumbnailUrl;
	private String birthday;
	private String email;
	// 用户区域环境，语言和国家
	private String locale;
	
	
	/**
	 * Builds a guest with no identifiers at all: uuid and uid stay null, unlike the uuid
	 * constructor.
	 */
	AYPLUSPerson() {
		AYPLUSLog.logDebug(TAG, "new perosn " + this);
		oid = null;
		uuid = null;
		
		snsId = null;
		snsType = AYPLUSSocialType.GUEST;
		
		uid = null;
		
		this.firstName = "Guest";
		this.lastName = null;
		name = this.firstName;
		
		userName = null;
		nickName = null;
		
		gender = AYPLUSSocialGender.UNKNOWN;
		thumbnailUrl = null;
		
		birthday = null;
		email = null;
		
		locale = null;
	}

	/**
	 * Guest defaults with uid starting out equal to uuid, the same state resetToGuest restores
	 * apart from oid.
	 */
	AYPLUSPerson(final String uuid) {
		AYPLUSLog.logDebug(TAG, "new perosn " + this + ", " + uuid);
		oid = null;
		this.uuid = uuid;
		
		snsId = null;
		snsType = AYPLUSSocialType.GUEST;
		
		uid = uuid;
		
		this.firstName = "Guest";
		this.lastName = null;
		name = this.firstName;
		
		userName = null;
		nickName = null;
		
		gender = AYPLUSSocialGender.UNKNOWN;
		thumbnailUrl = null;
		
		birthday = null;
		email = null;
		
		locale = null;
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
	 * a field in one method but not the other shifts every later value.
	 */
	private AYPLUSPerson(Parcel source) {

		oid = source.readString();
		uuid = source.readString();
		
		snsId = source.readString();
		try {
			// Enums travel by name(). A name this build does not recognise falls back to GUEST
			// instead of failing the whole read.
			snsType = AYPLUSSocialType.valueOf(source.readString());
		} catch (IllegalArgumentException e) {
			AYPLUSLog.logWarning(TAG, "person write to parcel sns type exception!");
			e.printStackTrace();
			snsType = AYPLUSSocialType.GUEST;
		}
		
		uid = source.readString();
		
		firstName = source.readString();
		lastName = source.readString();
		name = source.readString();
		
		userName = source.readString();
		nickName = source.readString();
		
		try {
			// Same fallback as for snsType, here to UNKNOWN.
			gender = AYPLUSSocialGender.valueOf(source.readString());
		} catch (IllegalArgumentException e) {
			AYPLUSLog.logWarning(TAG, "person write to parcel gender exception!");
			e.printStackTrace();
			gender = AYPLUSSocialGender.UNKNOWN;
		}
		thumbnailUrl = source.readString();
		
		birthday = source.readString();
		email = source.readString();
		locale = source.readString();
	}

	/**
	 * Only the first call's uuid is used; later calls return the existing object whatever uuid
	 * they pass.
	 */
	static synchronized AYPLUSPerson getInstance(String uuid) {
		if (instance == null) {
			synchronized (AYPLUSPerson.class) {
				if (instance == null) {
					instance = new AYPLUSPerson(uuid);
				}
			}
		}
		return instance;
	}

	final String toDebugString() {
		// Produces a multi-line dump of every field, ending with the default Object string so
		// separate instances can be told apart in logs.
		StringBuilder builder = new StringBuilder();
		
		builder.append("\n oid=").append(oid);
		builder.append("\n uid=").append(uuid);
		
		builder.append("\n snsid=").append(snsId);
		builder.append("\n snstype=").append(snsType);

		builder.append("\n uid=").append(uid);
		builder.append("\n firstname=").append(firstName);
		builder.append("\n lastname=").append(lastName);
		builder.append("\n name=").append(name);
		
		builder.append("\n username=").append(userName);
		builder.append("\n nickname=").append(nickName);
		
		builder.append("\n gender=").append(gender);
		builder.append("\n thumbnail=").append(thumbnailUrl);
		
		builder.append("\n birthday=").append(birthday);
		builder.append("\n email=").append(email);
		
		builder.append("\n locale=").append(locale);

		builder.append("\n ").append(this);
		
		return builder.toString();
	}

	final void setGender(AYPLUSSocialGender gender) {
		AYPLUSLog.logDebug(TAG, "set person gender " + gender);
		this.gender = gender;
	}
	
	final void setSnsType(AYPLUSSocialType type) {
		AYPLUSLog.logDebug(TAG, "set person sns type " + type);
		snsType = type;
	}
	
	final void setOid(String oid){
		AYPLUSLog.logDebug(TAG, "set oid "+oid);
		this.oid = oid;
	}
	
	final void setSnsId(String snsId){
		AYPLUSLog.logDebug(TAG, "set snsid "+snsId);
		this.snsId = snsId;
	}
	
	final void setUid(String uid) {
		AYPLUSLog.logDebug(TAG, "set person uid " + uid);
		this.uid = uid;
	}
	
	@Override
	public final int describeContents() {
		return 0;
	}
	
	final void setFirstName(String firstName){
		AYPLUSLog.logDebug(TAG, "set person first name " + firstName);
		this.firstName = firstName;
	}
	
	final void setLastName(String lastName){
		AYPLUSLog.logDebug(TAG, "set person last name " + lastName);
		this.lastName = lastName;
	}
	
	final void setName(String name){
		AYPLUSLog.logDebug(TAG, "set person name " + name);
		this.name = name;
	}
	
	/**
	 * Get person's birthday
	 * 
	 * @return birthday
	 */
	public final String getBirthday(){
		AYPLUSLog.logDebug(TAG, "get person birthday " + birthday);
		return birthday;
	}
	
	/**
	 * Get person's email address
	 * 
	 * @return person's email address or null
	 */
	public final String getEmail(){
		AYPLUSLog.logDebug(TAG, "get person email " + email);
		return email;
	}
	
	/**
	 * Get person's first name
	 * 
	 * @return person's first name
	 */
	public final String getFirstName(){
		AYPLUSLog.logDebug(TAG, "get person first name " + firstName);
		return firstName;
	}
	
	public final AYPLUSSocialGender getGender() {
		AYPLUSLog.logDebug(TAG, "get person gender " + gender);
		return gender;
	}
	
	/**
	 * Empty values keep their key, so the layout is fixed. With only oid "a" set and snsType null,
	 * the output begins "oid=a;uuid=;snsid=;snstype=;appid=". snsType is written as its int value,
	 * not its name, and appid has no trailing semicolon.
	 */
	final String getIdGroup(){
		StringBuilder builder = new StringBuilder();

		builder.append("oid=");
		if (oid != null) {
			builder.append(oid);
		}
		builder.append(";");
		
		builder.append("uuid=");
		if (uuid != null) {
			builder.append(uuid);
		}
		builder.append(";");
		
		builder.append("snsid=");
		if (snsId != null) {
			builder.append(snsId);
		}
		builder.append(";");

		builder.append("snstype=");
		if (snsType != null) {
			builder.append(snsType.getIntValue());
		}
		builder.append(";");
		
		builder.append("appid=");
		builder.append(AYPLUSSocial.getAppIdNative(AYPLUS.getInstance()));
		
		String r = builder.toString();
		AYPLUSLog.logDebug(TAG, "get id group " + r);
		return r;
	}
	
	/**
	 * Get person's last name
	 * 
	 * @return person's last name or null
	 */
	public final String getLastName(){
		AYPLUSLog.logDebug(TAG, "get person last name " + lastName);
		return lastName;
	}
	
	/**
	 * Get person's locale and country
	 * 
	 * @return person's locale and country or null
	 */
	public final String getLocale() {
		AYPLUSLog.logDebug(TAG, "get person locale " + locale);
		return locale;
	}
	
	/**
	 * Get person's full name
	 * 
	 * @return person's full name
	 */
	public final String getName(){
		AYPLUSLog.logDebug(TAG, "get person name " + name);
		return name;
	}
	
	/**
	 * Get person's nickname
	 * 
	 * @return person's nickname or null
	 */
	public final String getNickName(){
		AYPLUSLog.logDebug(TAG, "get person nick name " + nickName);
		return nickName;
	}
	
	final String getOid(){
		AYPLUSLog.logDebug(TAG, "get oid "+oid);
		return oid;
	}
	
	final String getSnsId(){
		AYPLUSLog.logDebug(TAG, "get snsid "+snsId);
		return snsId;
	}
	
	public final AYPLUSSocialType getSnsType() {
		AYPLUSLog.logDebug(TAG, "get person sns type " + snsType);
		return snsType;
	}
	
	/**
	 * Get person's head portrait(thumbnail) url.
	 * 
	 * @return person's thumbnail url or null
	 */
	public final String getThumbnailUrl() {
		AYPLUSLog.logDebug(TAG, "get person thumbnail url " + thumbnailUrl);
		return thumbnailUrl;
	}
	
    public final String getUid() {
		AYPLUSLog.logDebug(TAG, "get person uid " + uid);
		return uid;
	}
    
	/**
	 * Get person's user name
	 * 
	 * @return person's user name or null
	 */
	public final String getUserName() {
		AYPLUSLog.logDebug(TAG, "get person user name " + userName);
		return userName;
	}
	
	final String getUuid(){
		AYPLUSLog.logDebug(TAG, "get uuid "+uuid);
		return uuid;
	}
	
	final void setNickName(String nickName){
		AYPLUSLog.logDebug(TAG, "set person nick name " + nickName);
		this.nickName = nickName;
	}
	
	final void setUserName(String name) {
		AYPLUSLog.logDebug(TAG, "set person user name " + name);
		this.userName = name;
	}

	/**
	 * Test this person is a guest?
	 * 
	 * @return whether this person is a guest.
	 */
	public final boolean isGuest(){
		// Only the social type decides guest status; a set uid or names do not matter.
		return snsType == AYPLUSSocialType.GUEST;
	}
	
	final void setThumbnailUrl(String url) {
		AYPLUSLog.logDebug(TAG, "set person head url " + url);
		this.thumbnailUrl = url;
	}
	
	final void setBirthday(String birthday) {
		AYPLUSLog.logDebug(TAG, "set person birthday " + birthday);
		this.birthday = birthday;
	}
	
	final void setEmail(String email) {
		AYPLUSLog.logDebug(TAG, "set person email " + email);
		this.email = email;
	}

	final void setLocale(String locale) {
		AYPLUSLog.logDebug(TAG, "set person locale " + locale);
		this.locale = locale;
	}
	
	/**
	 * Keeps uuid, replaces oid with the argument, and sets uid back to uuid. Every profile field
	 * returns to its guest default.
	 */
	final void resetToGuest(String oid){
		AYPLUSLog.logDebug(TAG, "reset person to guest " + oid);
		
		this.oid = oid;
		
		snsId = null;
		snsType = AYPLUSSocialType.GUEST;
		
		uid = uuid;
		
		firstName = "Guest";
		lastName = null;
		// name is copied from firstName, so both read "Guest".
		name = this.firstName;
		
		userName = null;
		nickName = null;
		
		gender = AYPLUSSocialGender.UNKNOWN;
		thumbnailUrl = null;
		
		birthday = null;
		email = null;
		
		locale = null;
	}
	
	public final void writeToParcel(Parcel dest, int flags) {

		dest.writeString(oid);
		dest.writeString(uuid);
		
		dest.writeString(snsId);
		// A null enum is written as its default name, so the reader's valueOf receives a non-null
		// string for parcels produced here.
		dest.writeString(snsType == null ? AYPLUSSocialType.GUEST.name() : snsType.name());
		
		dest.writeString(uid);
		
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(name);
		
		dest.writeString(userName);
		dest.writeString(nickName);
		
		// Written between nickName and thumbnailUrl; the reader depends on that position.
		dest.writeString(gender == null ? AYPLUSSocialGender.UNKNOWN.name() : gender.name());
		dest.writeString(thumbnailUrl);
		
		dest.writeString(birthday);
		dest.writeString(email);
		dest.writeString(locale);
	}

	/**
	 * Android calls this creator to rebuild instances on the receiving side, going through the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<AYPLUSPerson> CREATOR = new Parcelable.Creator<AYPLUSPerson>() {

		public final AYPLUSPerson createFromParcel(Parcel source) {
			return new AYPLUSPerson(source);
		}

		// Returns an array of nulls for the framework to fill.
		public final AYPLUSPerson[] newArray(int size) {
			return new AYPLUSPerson[size];
		}
	};
}
