package com.talbezo.www.http.response;

import com.google.gson.annotations.SerializedName;

/**
 * Auth response (/sdk/auth): the account's betta id. Also the stored form of the conflict auth.
 */
public class ResponseAuth {
    @SerializedName(value = "betta_id", alternate = "bettaId")
    private String betta_id;

    public String getBettaId() {
        return betta_id;
    }
}
