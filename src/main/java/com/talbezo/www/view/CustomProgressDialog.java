/*
 * Shows a full-screen loading indicator that back press and outside touch cannot dismiss, so the
 * caller must call dismiss. Each show restarts a fresh animation, loaded from resources, on the
 * image view bound in onCreate.
 */
package com.talbezo.www.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talbezo.www.R;
import com.ftcomm.www.utils.DisplayUtil;

public class CustomProgressDialog extends Dialog {

    private ImageView mImageView;

    public CustomProgressDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        initView();
        DisplayUtil.setDialogFullScreen(this);
    }

    private void initView() {
        mImageView = findViewById(R.id.loading_img);
    }

    private void refreshView() {
        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.load_animation);
        mImageView.startAnimation(operatingAnim);
    }

    @Override
    public void show() {
        // super.show comes first since on first use it runs onCreate, which binds mImageView.
        super.show();
        refreshView();
    }

}
