/*
 * Gson target for the login response, plus two enums and a helper that turns the popup string into
 * a LoginMessage. Fields stay null when their JSON keys are absent.
 */
package com.torvono.earlylearningacademy.login;

import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LoginDTO {
	
    @SerializedName("accounts")
    public List<UserDTO> users;
    
    @SerializedName("cookie")
    public CookieDTO cookie;
    
    @SerializedName("classroom_students")
    public Map<String, List<String>> classroomStudents;
    
    @SerializedName("classroom_info")
    public Map<String, String> classroomInfo;
    
    @SerializedName("id")
    public String currentUserId;

    @SerializedName("master_id")
    public String masterAccountUserId;

    @SerializedName("master_account_type_string")
    public String masterAccountTypeString;
    
    /**
     * Raw popup text; pass it to getMessageType to get a LoginMessage.
     */
    @SerializedName("popup")
    public String message;

    /**
     * Kept as the raw go_to string; nothing in this class converts it into a LoginGoTos value.
     */
    @SerializedName("go_to")
    public String navigateTo;

    @SerializedName("subscription_info")
    public SubscriptionInfoDTO subscriptionInfo;

    @SerializedName("rotations")
    public Map<String, RotationInfoDTO> rotations;

    public enum LoginGoTos {
        LOCATION_CLASS_LOGIN,
        LOCATION_TEACHER_REGPATH,
        LOCATION_TEACHER_HOME,
        LOCATION_PARENT_HOME,
        LOCATION_STUDENT_HOME,
        LOCATION_PARENT_REGPATH,
        LOCATION_LIBRARY_REGPATH,
        LOCATION_LIMITED_PARENT,
        LOCATION_LIMITED_PARENT_REGPATH,
        LOCATION_RENEW_SUBSCRIPTION,
        LOCATION_DISABLED,
        LOCATION_LIBRARY_HOME,
        LOCATION_TIMEOUT,
        LOCATION_OUT_OF_TIME,
        LOCATION_QUEST_1_LANDING,
        LOCATION_EFL_PARENT_REGPATH,
        LOCATION_TIME_LIMITED_HOME,
        LOCATION_UNHANDLED,
        LOCATION_ASSESSMENT_CENTER,
        LOCATION_UNSUB_ASSESSMENT_CENTER
    }

    /**
     * MESSAGE_EMPTY is also the default result of getMessageType.
     */
    public enum  LoginMessage {
        MESSAGE_EMPTY,
        MESSAGE_POPUP_FEEDBACK,
        MESSAGE_POPUP_RATE,
        MESSAGE_QUEST
    }

    /**
     * Falls back to MESSAGE_EMPTY when Utils.isEmpty reports the input empty or when valueOf
     * rejects it. valueOf matches constant names exactly, so "MESSAGE_QUEST" yields MESSAGE_QUEST,
     * while "message_quest" throws, is caught, and yields MESSAGE_EMPTY.
     */
    public static LoginMessage getMessageType(String msgStr) {
        LoginMessage msg = LoginMessage.MESSAGE_EMPTY;
        if (!Utils.isEmpty(msgStr)) {
            try {
                msg = LoginMessage.valueOf(msgStr);
            } catch (IllegalArgumentException ex) {
                // Unknown message types fall back to MESSAGE_EMPTY
            }
        }

        return msg;
    }
}
