package com.welvimex.www.logical;

import android.app.Activity;
import android.content.Intent;

/** Gets the host's activity results (WELVIMEX.onActivityResult). */
public interface IActivityCallbackListener {
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
