/*
 * Shared base for each third-party login adapter. It checks that an SDK is present by loading
 * class names, keeps the host Activity and the listener given to initPlatform, and passes every
 * result through onAuth, which saves the token and forwards it to the listener. The subclasses
 * shown here call super first in each override and then do their SDK work. They report caught
 * exceptions through errorBeanException, whose message and code 6009 are set in initPlatform.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.listeners.TalbeZoShareListener;
import com.talbezo.www.utils.AuthDataUtil;
import com.jalmenex.www.utils.LogUtil;

import java.util.List;

public abstract class BasePlatform implements IThirdPlatform, IThirdPlatform.OnAuthListener{
    protected Activity activity;
    private OnAuthListener listener;
    /**
     * One bean is shared by all failures of this instance, and only its type is changed for each
     * report. reset sets it to null, so it is usable only between initPlatform and reset.
     */
    ErrorBean errorBeanException = new ErrorBean();

    protected abstract List<String> getPlatformClass();

    @Override
    public boolean isSdkValid() {

        // Any listed class that fails to load makes the result false; an empty list yields true.
        try {
            for (String className : getPlatformClass()) {
                Class.forName(className);
            }
            LogUtil.print("【"+getClass().getSimpleName()+"】<isSdkValid> true");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public  void initPlatform(Activity activity, OnAuthListener listener)
    {
        LogUtil.print("【"+getClass().getSimpleName()+"】<initPlatform> ");
        this.activity = activity;
        this.listener = listener;
        errorBeanException.message="Exception";
        errorBeanException.code=6009;
    }

    @Override
    public  void authPlatform()
    {
        LogUtil.print("【"+getClass().getSimpleName()+"】<authPlatform> ");
    }
    @Override
    public void setContentView() {
        LogUtil.print("【"+getClass().getSimpleName()+"】<setContentView> ");
    }
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LogUtil.print("【"+getClass().getSimpleName()+"】<onActivityResult> "+requestCode);
    }


    @Override
    public void onAuth(ThirdAuthBean bean, ErrorBean errorBean) {
        LogUtil.print("【"+getClass().getSimpleName()+"】<onAuth> ");
        if (bean!=null)
        {
            // Saves bean.toString() for any non-null bean before the listener sees it.
            AuthDataUtil.updateThirdAuthBean(bean.toString());
        }
        // Exceptions thrown by the listener are caught here and never reach the SDK callback that
        // called onAuth.
        try {
            if (listener!=null)
            {
                listener.onAuth(bean,errorBean);
            }else {
                LogUtil.print("【"+getClass().getSimpleName()+"】<onAuth> : OnAuthListener is null");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void reset() {
        LogUtil.print("【"+getClass().getSimpleName()+"】<reset> ");
        errorBeanException=null;
    }
    public int getStringId(Context context, String name)
    {
        // Returns 0 when no string resource has that name; getString(0) then throws
        // Resources.NotFoundException, which BaseActivity catches.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    @Override
    public void logoutPlatform()
    {
        LogUtil.print("【"+getClass().getSimpleName()+"】<logoutPlatform> ");
    }

    @Override
    public void share(String text, String url, TalbeZoShareListener listener)
    {
        LogUtil.print("【"+getClass().getSimpleName()+"】<share> ");

    }
}
