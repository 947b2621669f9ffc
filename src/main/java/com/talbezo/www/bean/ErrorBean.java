/*
 * Holds an error's type, numeric code and message as public fields. They are filled one by one or
 * copied from an AuthConstant.AuthError, and the object prints itself as Gson JSON. The
 * no-argument constructor keeps the defaults of 0 and empty strings.
 */
package com.talbezo.www.bean;

import com.talbezo.www.context.AuthConstant;
import com.google.gson.Gson;

import java.io.Serializable;

/**
 * error bean
 */

public class ErrorBean implements Serializable {
    /**
     * code
     */
    public int code = 0;
    /**
     * message
     */
    public String message = "";

    /**
     * type
     */
    public String type = "";

    public ErrorBean() {

    }

    public ErrorBean(AuthConstant.AuthError authError) {
        this.code = authError.getCode();
        this.message = authError.getMsg();
        this.type = authError.getType();
    }

    public ErrorBean(String type, int code, String message) {
        this.code = code;
        this.message = message;
        this.type = type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
