package com.talbezo.www.bean;

import com.talbezo.www.context.AuthConstant;

/**
 * One button of the login screen: the platform index as a string and whether it is bound.
 */
public class LoginTypeBean {
    private String type;
    private boolean isBind;
    private AuthConstant.SdkType sdkType;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isBind() {
        return isBind;
    }

    public void setBind(boolean bind) {
        isBind = bind;
    }

    public void setSdkType(AuthConstant.SdkType sdkType) {
        this.sdkType = sdkType;
    }
}
