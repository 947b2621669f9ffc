/*
 * An activity that receives auth results as an OnAuthListener, hands each one to the BaseActivity
 * handler, then finishes itself, whether the result is a success or an error.
 */
package com.talbezo.www.ui;

import android.os.Bundle;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.ThirdAuthBean;

public class AuthActivity extends BaseActivity implements IThirdPlatform.OnAuthListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAuth(ThirdAuthBean authBean, ErrorBean errorBean) {
        super.onAuth(authBean, errorBean);
        finish();
    }
}
