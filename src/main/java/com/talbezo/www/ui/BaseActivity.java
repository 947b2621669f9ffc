/*
 * Hosts the third-party sign-in flow. onCreate reads a UserInfoInternalBean from the launching
 * intent's extras and builds a map from platform index to BasePlatform, loading each platform
 * class by name. In UI mode the screen is left to the subclass; in auto mode it starts the one
 * requested platform at once. Every platform reports back through onAuth, which records the
 * result, saves the token, tracks selected error codes and then either hands the result to
 * TalbeZoLogical or stops. onActivityResult forwards results to the platform keyed by loginType,
 * and onDestroy resets every platform and nulls all shared fields.
 */
package com.talbezo.www.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.PlatformBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.bean.UserInfoInternalBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.logical.TalbeZoLogical;
import com.talbezo.www.utils.AuthDataUtil;
import com.jalmenex.www.utils.LogUtil;
import com.talbezo.www.utils.SharedPreferencesHelper;
import com.talbezo.www.utils.ThirdTrackUtil;
import com.ftcomm.www.utils.DisplayUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base login screen. It builds the platform objects from the intent's UserInfoInternalBean and
 * routes each platform result back to TalbeZoLogical. It registers itself as the IAuthView in
 * onCreate and unregisters in onDestroy.
 */
public abstract class BaseActivity extends Activity implements IThirdPlatform.OnAuthListener, IAuthView
{
    protected UserInfoInternalBean userInfoInternalBean;//用户请求回来的bean
    protected AuthConstant.SdkType sdkType;//授权类型
    /**
     * Only platforms whose SDK classes load and whose initPlatform did not throw are put here, so
     * a lookup by some index may find nothing.
     */
    protected Map<Integer,IThirdPlatform> initPlatformMap;//初始化支持的平台map
    protected List<Integer> bindList;//已绑定的平台list
    protected ThirdAuthBean thirdAuthBean;//第三方返回的bean
    protected ErrorBean errorBean;
    /**
     * Holds a platform index as a decimal string, which onActivityResult parses back with
     * Integer.valueOf to find the map key.
     */
    protected String loginType;//当前登录方式

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Touches outside the window do not close it, in line with the disabled back key below.
        setFinishOnTouchOutside(false);
        DisplayUtil.setFullScreen(this);
        // Registers this screen for view callbacks from TalbeZoLogical; onDestroy clears it, and
        // so does a successful auto login in onAuth.
        TalbeZoLogical.getInstance().setIAuthView(this);

        // Must run first: it creates initPlatformMap and bindList, which the loop below and
        // updataBindData's appends rely on.
        readUserInfoInternalBean();
        updataBindData();
        //初始化view
        for (IThirdPlatform platform : initPlatformMap.values())
        {
            // Each platform in the map gets setContentView, in UI and auto mode alike.
            platform.setContentView();
        }

        //自动登录，不加载UI
        if (!userInfoInternalBean.isUI())
        {
            // Example: a requested platform index of 2 is stored as "2" and later turned back into
            // the key 2.
            loginType = userInfoInternalBean.getPlatform() + "";
            if (initPlatformMap.containsKey(userInfoInternalBean.getPlatform()))
            {
                initPlatformMap.get(userInfoInternalBean.getPlatform()).authPlatform();
            } else
            {
                // The requested platform is not in the map when its SDK is absent, its string
                // resources are missing or its init threw; the screen then closes without any
                // onAuth result being sent from here.
                finish();
            }
        }
    }

    /**
     * Receives every platform result, with either argument possibly null. The bean is put on
     * userInfoInternalBean before any check, so a failed attempt leaves a null ThirdAuthBean
     * there.
     */
    @Override
    public void onAuth(ThirdAuthBean thirdAuthBean, ErrorBean errorBean)
    {
        this.thirdAuthBean = thirdAuthBean;
        this.errorBean = errorBean;
        userInfoInternalBean.setThirdAuthBean(thirdAuthBean);
        if(thirdAuthBean!= null && !TextUtils.isEmpty(thirdAuthBean.getAcessToken()))
        {
            // Saved as Gson JSON only when a non-empty access token is present.
            // BasePlatform.onAuth has already saved bean.toString() for any non-null bean, and
            // this write comes after that one.
            AuthDataUtil.updateThirdAuthBean(new Gson().toJson(thirdAuthBean));
        }
        if(errorBean!= null)
        {
            // 6009 is the code BasePlatform puts on its shared exception bean, so any caught
            // platform exception is tracked here, whatever its type.
            if (errorBean.code == 6009)
            {
                ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_third_auth, null, null, errorBean);
            }

            // Only certain type and code pairs are tracked. For example, a FacebookError with 6002
            // is tracked, while the Facebook cancel code 6003 is not, and a GoogleError is tracked
            // on 6001 or 6002.
            if (errorBean.type.equals(AuthConstant.ErrorType.FacebookError.toString()))
            {
                if (errorBean.code == 6002)
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_third_auth, null, null, errorBean);
            } else if (errorBean.type.equals(AuthConstant.ErrorType.TwitterError.toString()))
            {
                if (errorBean.code == 6002) ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_third_auth, null, null, errorBean);
            } else if (errorBean.type.equals(AuthConstant.ErrorType.LineError.toString()))
            {
                if (errorBean.code == 6001) ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_third_auth, null, null, errorBean);
            } else if (errorBean.type.equals(AuthConstant.ErrorType.GoogleError.toString()))
            {
                if (errorBean.code == 6001 || errorBean.code == 6002)
                    ThirdTrackUtil.getInstance().track(AuthConstant.Track.sdk_auth_third_auth, null, null, errorBean);
            }
        }

        //UI模式下出错时不回调；自动登录出错时直接回调客户端
        if (userInfoInternalBean.isUI() && errorBean != null)
        {
            return;
        } else if (!userInfoInternalBean.isUI() && errorBean != null)
        {
            // In auto mode the error goes straight to the client; the view stays registered and
            // the activity is not finished here.
            TalbeZoLogical.getInstance().viewCallbckClient(AuthConstant.CallbakClient.auth, errorBean);
            return;
        }
        if (!userInfoInternalBean.isUI())
        {
            TalbeZoLogical.getInstance().setIAuthView(null);
        }
        // Reached only when errorBean is null, because both error branches above return, so
        // viewAuth always receives a null error.
        TalbeZoLogical.getInstance().viewAuth(userInfoInternalBean, errorBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // The platform under the parsed key handles the result itself; for example, GooglePlatform
        // acts only on request code 3004.
        initPlatformMap.get(Integer.valueOf(loginType)).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Paramter 获取数据，初始化map
     */
    private void readUserInfoInternalBean()
    {
        // New containers are made on every call, so later bind data and platform lookups never see
        // null collections.
        thirdAuthBean=new ThirdAuthBean();
        initPlatformMap = new HashMap<>();
        bindList = new ArrayList<>();
        // getExtras() is null when the intent carries no extras, and the cast needs a
        // UserInfoInternalBean stored under this key.
        userInfoInternalBean = (UserInfoInternalBean) getIntent().getExtras().getSerializable("bundle_UserInfoInternalBean");
        sdkType = userInfoInternalBean.getSdkType();
        if(userInfoInternalBean == null){
            return;
        }
        //自动登录发会调
        if (!userInfoInternalBean.isUI())
        {
            // In auto mode only the one requested platform is built, and the method returns
            // without reading shared preferences.
            AuthConstant.Platform platform = AuthConstant.Platform.getPlatform(userInfoInternalBean.getPlatform());
            try {
                // The class name is built from the enum's package and name plus the suffix
                // Platform, so each enum name has to match a BasePlatform subclass.
                BasePlatform basePlatform = (BasePlatform) Class.forName(platform.getPackageName() + "." + platform.getName() + "Platform").newInstance();//"com.talbezo.www.ui.FacebookPlatform"
                // isSdkValid loads the platform's SDK class names; if that fails, the platform
                // stays out of the map.
                if (!basePlatform.isSdkValid())
                {
                    LogUtil.e(platform.getName() + " not support!");
                    return;
                }
                // initPlatform runs before put, so a platform whose init throws is never added.
                basePlatform.initPlatform(this, this);
                this.initPlatformMap.put(platform.getIndex(), basePlatform);
            } catch (Resources.NotFoundException e)
            {
                // Thrown from a platform's initPlatform when one of its required string resources
                // is absent.
                LogUtil.e(platform.getName() + " 缺少string.xml的配置数据");
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            return;
        }

        SharedPreferencesHelper sp = new SharedPreferencesHelper(this);
        //登录UI默认显示全部支持的平台
        if(!sp.contain("SP_HTTP_PLATFORM") ) {
            for (AuthConstant.Platform platform : AuthConstant.Platform.values()) {
                if (platform.getIndex() != AuthConstant.Platform.Anonymously.getIndex()) {
                    try {
                        //默认初始化所有支持的平台
                        BasePlatform basePlatform = (BasePlatform) Class.forName(platform.getPackageName() + "." + platform.getName() + "Platform").newInstance();
                        if (!basePlatform.isSdkValid()) {
                            LogUtil.print(platform.getName() + " not support!（default）");
                            continue;
                        }
                        basePlatform.initPlatform(this, this);
                        this.initPlatformMap.put(platform.getIndex(), basePlatform);
                    } catch (Resources.NotFoundException e) {
                        LogUtil.e(platform.getName() + " 缺少string.xml的配置数据(default)");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else {
            try {
                // The stored value is PlatformBean JSON listing platform type codes; a parse
                // failure is caught below and leaves the map empty.
                String httpPlatformString = (String) sp.getSharedPreference("SP_HTTP_PLATFORM", "");
                PlatformBean httpPlatformBean = new Gson().fromJson(httpPlatformString, PlatformBean.class);
                if (httpPlatformBean != null && httpPlatformBean.getList() != null && httpPlatformBean.getList().size() > 0) {
                    for (Integer platformType : httpPlatformBean.getList()) {
                        // Type codes 0 and 9 are skipped and never instantiated.
                        if (platformType == 0 || platformType == 9)
                        {
                            continue;
                        }
                        String packageName = AuthConstant.Platform.getPackageName(platformType);
                        String platformName = AuthConstant.Platform.getName(platformType);
                        try {
                            BasePlatform httpBasePlatform = (BasePlatform) Class.forName(packageName + "." + platformName + "Platform").newInstance();
                            if (!httpBasePlatform.isSdkValid())
                            {
                                LogUtil.print(platformName + " not support!!!");
                                continue;
                            }
                            httpBasePlatform.initPlatform(BaseActivity.this, BaseActivity.this);
                            // Keyed directly by the server's type code rather than by an enum
                            // getIndex() call.
                            initPlatformMap.put(platformType, httpBasePlatform);
                            //根据API返回来的支持的平台列表去初始化SDK支持的平台
                        } catch (Resources.NotFoundException e) {
                            LogUtil.e(platformName + " 缺少string.xml的配置数据");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化已绑定平台列表数据
     */
    public void updataBindData()
    {
        // Called from onCreate on a fresh list, and again by AuthLoginActivity on each tap and bind
        // result. When linked accounts exist it appends one platform per account without clearing
        // first, so a platform can be listed more than once.
        if (AuthDataUtil.getUserInfoBean() != null&&AuthDataUtil.getUserInfoBean().getAccountRelated()!=null&&AuthDataUtil.getUserInfoBean().getAccountRelated().size() > 0)
        {
            for (UserInfoBean.AccountRelated accountRelated : AuthDataUtil.getUserInfoBean().getAccountRelated())
            {
                bindList.add(accountRelated.getPlatform());
            }
        } else
        {
            bindList.clear();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered first, so TalbeZoLogical no longer holds this destroyed screen.
        TalbeZoLogical.getInstance().setIAuthView(null);

        // reset drops each platform's SDK objects; the fields below are nulled afterwards, so none
        // of this class's methods can run after onDestroy.
        for (IThirdPlatform platform : this.initPlatformMap.values())
            platform.reset();
        userInfoInternalBean = null;
        sdkType = null;
        initPlatformMap = null;
        bindList = null;
        thirdAuthBean = null;
        errorBean = null;
        loginType = null;
    }

    /**
     * Returns the name of the first linked account's platform from the stored user info, or an
     * empty string when there is no linked account.
     */
    public String getFirstBindPlatformName()
    {
        return (AuthDataUtil.getUserInfoBean() != null&&AuthDataUtil.getUserInfoBean().getAccountRelated()!=null&&AuthDataUtil.getUserInfoBean().getAccountRelated().size() > 0) 
                ? AuthConstant.Platform.getName(AuthDataUtil.getUserInfoBean().getAccountRelated().get(0).getPlatform()) 
                : "";
    }

    /**
     * Back is ignored, so the screen ends only through finish calls.
     */
    @Override
    public void onBackPressed()
    {
        //屏蔽返回键
    }

    /**
     * Default no-op view callbacks; subclasses override the ones they need.
     */
    @Override
    public void onBindAgainView(){}

    @Override
    public void onViewAuthResult(boolean isSuccess, int ResultCode) {}

    @Override
    public void onViewBindResult(boolean isSuccess, int ResultCode) {}
}
