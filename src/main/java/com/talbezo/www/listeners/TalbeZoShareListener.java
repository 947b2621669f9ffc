/*
 * Callbacks for a share action on an AuthConstant.Platform: start, result, cancel, and an error
 * that also passes an ErrorBean.
 */
package com.talbezo.www.listeners;

import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.context.AuthConstant;

/**
 * fta share callback
 */
public interface TalbeZoShareListener {

    void onStart(AuthConstant.Platform platform);

    void onError(AuthConstant.Platform platform, ErrorBean code);

    void onResult(AuthConstant.Platform platform);

    void onCancel(AuthConstant.Platform platform);

}
