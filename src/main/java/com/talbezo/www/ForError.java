/*
 * Enumerates error codes, each pairing a numeric code with a fixed message, and renders one as a
 * JSON string. Each constant is a single shared instance, so setCode and setPlatformMessage change
 * it for every caller that later reads that constant. A platform message set by one failure stays
 * attached until it is replaced. setPlatformMessage returns the constant itself, so a caller can
 * attach details and pass the error on in one expression.
 */
package com.talbezo.www;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public enum ForError {
     init_appid(8001,"appid is eroor"),
    init_appSecret(8002,"appSecret is eroor"),
    init_http(9001,"htpp is error"),
    NO_FILL(1003,"No ad return."),
    PLATFORM_INTERNAL_ERROR(1004,"Platform internal error."),
    INVALID_PLEAMENTID(1005, "Invalid placement id."),
    NO_AD_VALID(1006, "No ads available.Please load the ad first."),
    ALL_PLATFORM_AD_FAIL_ERROR(1007, "All platform ads failed to load."),
    NO_AD_RETURN(1008,"No ad return."),
    PLATFORM_AD_TYPE_UNKOWN(1009,"Platform Ad type is unkown."),
    PLATFORM_TIMEOUT_ERROR(1010,"Platform connect timed out."),
    NOT_THE_SPECIFIED_TIME(1011,"Not at the specified time.Please try again later"),
    AD_IS_ALREADY_SHOWING(1012,"The ad is already displaying."),
    AD_IS_SHOWING(1013,"The ad is showing.Please close the ad first"),
    PLATFORM_IS_NOT_ENABLE(1014,"The platform is not enable."),
    PLATFORM_UNKOWN(1015,"The platform is unkown."),
    GET_PLATFORM_AD_ERROR(1016,"Get platform ad error. The platform ad is null."),
    PLATFORM_IS_DISPLAYING(1017,"The platform ad is displaying."),
    PLATFORM_AD_INVALIDATED(1018,"Platform ad is invalidated."),
    UNKOWN_ERROR(-1000,"Unkown error.")
    ;
    private int code;
    private String message;
    /**
     * Null until it is set, or until getPlatformMessage first reads it.
     */
    private JSONObject platformMessage;

    ForError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Creates and stores an empty object on the first call, so callers can add keys without a null
     * check, and later calls return that same object.
     */
    public JSONObject getPlatformMessage() {
        if (platformMessage == null){
            platformMessage = new JSONObject();
        }
        return platformMessage;
    }

    public ForError setPlatformMessage(JSONObject platformMessage) {
        this.platformMessage = platformMessage;
        return this;
    }

    @Override
    public String toString() {
        // With a null platformMessage, put drops the key, so for NO_FILL the output holds only
        // code 1003 and its message.
        try {
            return new JSONObject()
                    .put("code",code)
                    .put("message",message)
                    .put("platformMessage",platformMessage)
                    .toString();
        } catch (JSONException e) {
            // Gson writes an enum as its constant name, such as "NO_FILL", so this fallback
            // carries neither the code nor the message.
            e.printStackTrace();
            return new Gson().toJson(this);
        }
    }
}
