/*
 * Contract for one third-party login platform. The host checks isSdkValid, calls initPlatform with
 * an Activity and an OnAuthListener, then calls authPlatform, forwards onActivityResult and
 * finally calls reset. Every result returns through OnAuthListener.onAuth with a ThirdAuthBean or
 * an ErrorBean.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.listeners.TalbeZoShareListener;

public interface IThirdPlatform {
    public boolean isSdkValid();
    public void initPlatform(Activity activity, OnAuthListener listener);
    public void authPlatform();
    public void setContentView();
    public void onActivityResult(int requestCode, int resultCode, Intent data);
    public void reset();
    public void logoutPlatform();
    public void share(String text, String url, TalbeZoShareListener listener);


    public interface OnAuthListener {
        void onAuth(ThirdAuthBean thirdAuthBean, ErrorBean errorBean);
    }
}
