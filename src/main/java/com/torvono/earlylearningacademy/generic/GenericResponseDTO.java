package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Representing a JSON response coming from the server, created using gson (@link Gson#fromJson).
 * <p/>
 * Many fields are auto-populated by gson upon successful return of this object.
 *
 * @see com.google.gson.Gson
 */
public class GenericResponseDTO extends JSONObject {

    /**
     * A nested payload carrying its own token, a content hash, and an error mapped from the
     * "error" key.
     */
    public class Payload {
        @SerializedName("token")
        public String token;

        @SerializedName("content_hash")
        public String contentHash;

        @SerializedName("error")
        public GenericFailureDTO failure;
    }

    @SerializedName("token")
    public String token;

    /**
     * The value is a boxed Boolean, so it stays null when the response omits "success".
     */
    @SerializedName("success")
    public Boolean success;

    @SerializedName("payload")
    public Payload payload;
}
