/*
 * Holds a user account that Gson fills from JSON, plus a login destination, mLoginGoTo, that
 * callers set separately. String constants list the account types, gender codes and teacher values
 * that the type checks compare against. The isDemoAccount and isExpiredAccount checks read
 * mLoginGoTo, so they depend on setLoginGoTo having been called first.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class UserDTO {
	
	public static final String PARENT_DEMO = "parent_demo";
	public static final String PARENT = "parent";
	public static final String CHILD = "child";
	public static final String TEACHER = "teacher";
	public static final String TIME_LIMITED = "time_limited";
	public static final String STUDENT = "student";
	/**
	 * LIBRARIAN and LIBRARY hold the same string, so either constant matches a library account.
	 */
	public static final String LIBRARIAN = "library";
	public static final String LIBRARY = "library";

	public static final String MALE = "M";
	public static final String FEMALE = "F";
	public static final String NEUTRAL = "N";

    public static final String TEACHER_WHITE = "TEACHER_WHITE";
    public static final String TEACHER_BLACK = "TEACHER_BLACK";
    public static final String TEACHER_LATIN = "TEACHER_LATIN";
    public static final String TEACHER_ASIAN = "TEACHER_ASIAN";
    public static final String TEACHER_RANDOM = "TEACHER_RANDOM";

	@SerializedName("type_of_account")
	public String type;

	@SerializedName("id")
	public String userId;

	@SerializedName("points")
	public int totalTickets;

	@SerializedName("firstname")
	public String firstName;

	@SerializedName("lastname")
	public String lastName;

	@SerializedName("age")
	public String age;

    @SerializedName("detailed_age")
    public String detailed_age;

	@SerializedName("birthdate")
	public long birthdate;

	@SerializedName("avatar")
	public String avatarUrl;

	@SerializedName("last_seen")
	public long lastSeenDate;

	@SerializedName("cookie")
	public CookieDTO cookie;

	/**
	 * Wrapper Booleans like this one stay null, not false, when their key is missing from the
	 * JSON.
	 */
	@SerializedName("requires_password")
	public Boolean requiresPassword;

	public String mLoginGoTo;

    @SerializedName("path_info")
    public LearningPathInfo learningPathInfo;

    @SerializedName("gender")
    public String gender;

    @SerializedName("girl_features")
    public Boolean hasGirlFeatures;

    @SerializedName("boy_features")
    public Boolean hasBoyFeatures;

    @SerializedName("teacher")
    public String teacher;

    public class LearningPathInfo {
        @SerializedName("path_id")
        public int pathId;

        @SerializedName("name")
        public String name;

        @SerializedName("level")
        public String level;
    }

	/**
	 * Returns true for teacher, parent and library types. Switching on a null type throws
	 * NullPointerException, whereas the equals-based checks below return false for null.
	 */
	public boolean isAuthorized() {
		switch(type) {
			case TEACHER:
			case PARENT:
			case LIBRARIAN:
				return true;
		}
		return false;
	}

	public void setLoginGoTo(final String loginGoTo) {
		mLoginGoTo = loginGoTo;
	}

	public boolean isAcademicAccount() {
		return  STUDENT.equals(type) ||
				TEACHER.equals(type);
	}

	public boolean isHomeAccount() {
		return 	PARENT.equals(type) ||
				CHILD.equals(type);
	}

	public boolean isLibraryAccount() {
		return LIBRARY.equals(type);
	}

	/**
	 * Both conditions must hold: the type must be parent_demo, and mLoginGoTo must equal the
	 * string form of one of the two location-limited parent destinations.
	 */
	public boolean isDemoAccount() {
		final boolean loginGoToDemo = LoginDTO.LoginGoTos.LOCATION_LIMITED_PARENT.toString().equals(mLoginGoTo) ||
                LoginDTO.LoginGoTos.LOCATION_LIMITED_PARENT_REGPATH.toString().equals(mLoginGoTo);
		return PARENT_DEMO.equals(type) && loginGoToDemo;
	}

	public boolean isTimeLimited() {
		return TIME_LIMITED.equals(type);
	}

    /**
     * Depends only on mLoginGoTo, not on the account type. It is true when the destination is out
     * of time, renew subscription or the unsubscribed assessment center.
     */
    public boolean isExpiredAccount() {
		return LoginDTO.LoginGoTos.LOCATION_OUT_OF_TIME.toString().equals(mLoginGoTo) ||
				LoginDTO.LoginGoTos.LOCATION_RENEW_SUBSCRIPTION.toString().equals(mLoginGoTo) ||
                LoginDTO.LoginGoTos.LOCATION_UNSUB_ASSESSMENT_CENTER.toString().equals(mLoginGoTo);
	}
}
