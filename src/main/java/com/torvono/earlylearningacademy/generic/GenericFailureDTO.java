package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

/**
 * The "error" object of a failed API response, created using gson. The code is one of the
 * APIController ERROR_* values.
 */
public class GenericFailureDTO {

    @SerializedName("code")
    public long code;

    @SerializedName("message")
    public String message;

    @Override
    public String toString() {
        return "GenericFailureDTO{code=" + code + ", message=" + message + "}";
    }
}
