package com.valvalio.ayplus.social;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvalio.ayplus.AYPLUS;
import com.valvalio.ayplus.Logger2;

/**
 * Person of AYPLUS SDK
 */
public final class AYPLUSPerson implements Parcelable {

	private final static String TAG = AYPLUSPerson.class.getName();

	/**
	 * Shared instance created once by getInstance.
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
	 * Guest defaults with no uuid, so uid also stays null here.
	 */
	AYPLUSPerson() {
		Logger2.logDebug(TAG, "new perosn " + this);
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
	 * A new guest's uid starts equal to its uuid.
	 */
	AYPLUSPerson(final String uuid) {
		Logger2.logDebug(TAG, "new perosn " + this + ", " + uuid);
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
	 * Reads 15 strings in exactly the order writeToParcel writes them; adding, removing or
	 * reordering a field on one side only shifts every later field.
	 */
	private AYPLUSPerson(Parcel source) {

		oid = source.readString();
		uuid = source.readString();
		
		snsId = source.readString();
		// writeToParcel always writes an enum name here. An unknown name throws
		// IllegalArgumentException and falls back to GUEST.
		try {
			snsType = AYPLUSSocialType.valueOf(source.readString());
		} catch (IllegalArgumentException e) {
			Logger2.logWarning(TAG, "person write to parcel sns type exception!");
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
			// An unknown gender name falls back to UNKNOWN, as the sns type does above.
			gender = AYPLUSSocialGender.valueOf(source.readString());
		} catch (IllegalArgumentException e) {
			Logger2.logWarning(TAG, "person write to parcel gender exception!");
			e.printStackTrace();
			gender = AYPLUSSocialGender.UNKNOWN;
		}
		thumbnailUrl = source.readString();
		
		birthday = source.readString();
		email = source.readString();
		locale = source.readString();
	}

	/**
	 * Only the first call's uuid is used. Later calls return the existing instance whatever
	 * argument they pass.
	 */
	static synchronized AYPLUSPerson getInstance(String _uuid) {
		if (instance == null) {
			synchronized (AYPLUSPerson.class) {
				if (instance == null) {
					instance = new AYPLUSPerson(_uuid);
				}
			}
		}
		return instance;
	}

	/**
	 * The trailing append uses this object's toString, so logs can tell instances apart.
	 */
	final String toDebugString() {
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
		Logger2.logDebug(TAG, "set person gender " + gender);
		this.gender = gender;
	}
	
	final void setSnsType(AYPLUSSocialType type) {
		Logger2.logDebug(TAG, "set person sns type " + type);
		snsType = type;
	}
	
	final void setOid(String _oid){
		Logger2.logDebug(TAG, "set oid "+_oid);
		oid = _oid;
	}
	
	final void setSnsId(String _snsid){
		Logger2.logDebug(TAG, "set snsid "+_snsid);
		snsId = _snsid;
	}
	
	final void setUid(String uid) {
		Logger2.logDebug(TAG, "set person uid " + uid);
		this.uid = uid;
	}
	
	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	@Override
	public final int describeContents() {
		return 0;
	}
	
	final void setFirstName(String firstName){
		Logger2.logDebug(TAG, "set person first name " + firstName);
		this.firstName = firstName;
	}
	
	final void setLastName(String lastName){
		Logger2.logDebug(TAG, "set person last name " + lastName);
		this.lastName = lastName;
	}
	
	final void setName(String name){
		Logger2.logDebug(TAG, "set person name " + name);
		this.name = name;
	}
	
	/**
	 * Get person's birthday
	 * 
	 * @return birthday
	 */
	public final String getBirthday(){
		Logger2.logDebug(TAG, "get person birthday " + birthday);
		return birthday;
	}
	
	/**
	 * Get person's email address
	 * 
	 * @return person's email address or null
	 */
	public final String getEmail(){
		Logger2.logDebug(TAG, "get person email " + email);
		return email;
	}
	
	/**
	 * Get person's first name
	 * 
	 * @return person's first name
	 */
	public final String getFirstName(){
		Logger2.logDebug(TAG, "get person first name " + firstName);
		return firstName;
	}
	
	public final AYPLUSSocialGender getGender() {
		Logger2.logDebug(TAG, "get person gender " + gender);
		return gender;
	}
	
	/**
	 * Builds "key=value;" pairs and leaves a null field's value empty. With oid "7" and the rest
	 * null it gives "oid=7;uuid=;snsid=;snstype=;appid=" followed by the app id, with no trailing
	 * semicolon.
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
			// The sns type is sent as its int value, not its enum name.
			builder.append(snsType.getIntValue());
		}
		builder.append(";");
		
		builder.append("appid=");
		builder.append(AYPLUSSocial.getAppIdNative(AYPLUS.getInstance()));
		
		String r = builder.toString();
		Logger2.logDebug(TAG, "get id group " + r);
		return r;
	}
	
	/**
	 * Get person's last name
	 * 
	 * @return person's last name or null
	 */
	public final String getLastName(){
		Logger2.logDebug(TAG, "get person last name " + lastName);
		return lastName;
	}
	
	/**
	 * Get person's locale and country
	 * 
	 * @return person's locale and country or null
	 */
	public final String getLocale() {
		Logger2.logDebug(TAG, "get person locale " + locale);
		return locale;
	}
	
	/**
	 * Get person's full name
	 * 
	 * @return person's full name
	 */
	public final String getName(){
		Logger2.logDebug(TAG, "get person name " + name);
		return name;
	}
	
	/**
	 * Get person's nickname
	 * 
	 * @return person's nickname or null
	 */
	public final String getNickName(){
		Logger2.logDebug(TAG, "get person nick name " + nickName);
		return nickName;
	}
	
	final String getOid(){
		Logger2.logDebug(TAG, "get oid "+oid);
		return oid;
	}
	
	final String getSnsId(){
		Logger2.logDebug(TAG, "get snsid "+snsId);
		return snsId;
	}
	
	public final AYPLUSSocialType getSnsType() {
		Logger2.logDebug(TAG, "get person sns type " + snsType);
		return snsType;
	}
	
	/**
	 * Get person's head portrait(thumbnail) url.
	 * 
	 * @return person's thumbnail url or null
	 */
	public final String getThumbnailUrl() {
		Logger2.logDebug(TAG, "get person thumbnail url " + thumbnailUrl);
		return thumbnailUrl;
	}
	
    public final String getUid() {
		Logger2.logDebug(TAG, "get person uid " + uid);
		return uid;
	}
    
	/**
	 * Get person's user name
	 * 
	 * @return person's user name or null
	 */
	public final String getUserName() {
		Logger2.logDebug(TAG, "get person user name " + userName);
		return userName;
	}
	
	final String getUuid(){
		Logger2.logDebug(TAG, "get uuid "+uuid);
		return uuid;
	}
	
	final void setNickName(String nickName){
		Logger2.logDebug(TAG, "set person nick name " + nickName);
		this.nickName = nickName;
	}
	
	final void setUserName(String name) {
		Logger2.logDebug(TAG, "set person user name " + name);
		this.userName = name;
	}

	/**
	 * Test this person is a guest?
	 * 
	 * @return whether this person is a guest.
	 */
	public final boolean isGuest(){
		// Guest status depends only on snsType, not on whether uid or snsId are set.
		return snsType == AYPLUSSocialType.GUEST;
	}
	
	final void setThumbnailUrl(String url) {
		Logger2.logDebug(TAG, "set person head url " + url);
		this.thumbnailUrl = url;
	}
	
	final void setBirthday(String birthday) {
		Logger2.logDebug(TAG, "set person birthday " + birthday);
		this.birthday = birthday;
	}
	
	final void setEmail(String email) {
		Logger2.logDebug(TAG, "set person email " + email);
		this.email = email;
	}

	final void setLocale(String locale) {
		Logger2.logDebug(TAG, "set person locale " + locale);
		this.locale = locale;
	}
	
	/**
	 * Returns to the guest state of the uuid constructor but keeps the existing uuid and takes the
	 * given oid.
	 */
	final void resetToGuest(String _oid){
		Logger2.logDebug(TAG, "reset person to guest " + _oid);
		
		oid = _oid;
		
		snsId = null;
		snsType = AYPLUSSocialType.GUEST;
		
		// Drops any login uid and falls back to the device uuid, which can be null if the
		// no-argument constructor was used.
		uid = uuid;
		
		firstName = "Guest";
		lastName = null;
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
	 * Write order must stay in step with the Parcel constructor.
	 */
	public final void writeToParcel(Parcel dest, int flags) {

		dest.writeString(oid);
		dest.writeString(uuid);
		
		dest.writeString(snsId);
		// A null enum is written as GUEST's name so the reader always receives a valid name.
		dest.writeString(snsType == null ? AYPLUSSocialType.GUEST.name() : snsType.name());
		
		dest.writeString(uid);
		
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(name);
		
		dest.writeString(userName);
		dest.writeString(nickName);
		
		// A null gender is written as UNKNOWN's name for the same reason.
		dest.writeString(gender == null ? AYPLUSSocialGender.UNKNOWN.name() : gender.name());
		dest.writeString(thumbnailUrl);
		
		dest.writeString(birthday);
		dest.writeString(email);
		dest.writeString(locale);
	}

	public static final Parcelable.Creator<AYPLUSPerson> CREATOR = new Parcelable.Creator<AYPLUSPerson>() {

		public final AYPLUSPerson createFromParcel(Parcel source) {
			AYPLUSPerson person;
			person = new AYPLUSPerson(source);
			return person;
		}

		public final AYPLUSPerson[] newArray(int size) {
			return new AYPLUSPerson[size];
		}
	};
}
