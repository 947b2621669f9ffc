/*
 * Runs the third-party login and account-binding screen: it shows one button per platform key in
 * the inherited initPlatformMap and drives sign-in, binding, unbinding, force-bind, force-login
 * and logout through the TalbeZoLogical singleton. initData builds mList from the current user's
 * related accounts, then switchLayout and initView inflate the portrait or landscape layout and
 * wire the shared ButtonAdapter. A tap in onItemClick either starts a platform's authPlatform or
 * opens the unbind dialog. Result callbacks such as onViewAuthResult, onViewBindResult,
 * onBindAgainView and onAuth close the progress dialog, update the bind flags in mList and refresh
 * the views on the main thread.
 */
package com.talbezo.www.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DimenRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talbezo.www.R;
import com.talbezo.www.adapter.ButtonAdapter;
import com.talbezo.www.bean.ConflictUserInfoBean;
import com.talbezo.www.bean.ErrorBean;
import com.talbezo.www.bean.LoginTypeBean;
import com.talbezo.www.bean.ThirdAuthBean;
import com.talbezo.www.bean.UserInfoBean;
import com.talbezo.www.context.AuthConstant;
import com.talbezo.www.logical.TalbeZoLogical;
import com.talbezo.www.utils.AuthDataUtil;
import com.jalmenex.www.utils.LogUtil;
import com.talbezo.www.view.CommonDialog;
import com.talbezo.www.view.CustomProgressDialog;
import com.talbezo.www.view.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方登录界面
 */

public class AuthLoginActivity extends BaseActivity implements View.OnClickListener, ButtonAdapter.OnItemButtonClickListener, IThirdPlatform.OnAuthListener {


    /**
     * True only when the user info has at least one related account. It decides which tip layout
     * is shown and whether the logout row is visible.
     */
    private boolean mIsLogin;
    private ImageView mBtnClosed;
    private TextView mBtnPrivacy, mBtnLoginOut;
    /**
     * One entry per key of initPlatformMap, shared with mAdapter; entries are mutated in place, so
     * any change needs notifyDataSetChanged to appear.
     */
    private List<LoginTypeBean> mList;
    private RecyclerView mRecyclerView;
    private ButtonAdapter mAdapter;
    private TextView text_titlemsg, mTextName, tip_login_layout_title, tip_no_login_layout;
    private View tip_login_layout, login_btn_layout, viewLogoutDiv;
    private CustomProgressDialog dialogProgress;
    /**
     * firstDialog holds whichever of the logout, unbind or account-select dialogs was built last;
     * againDialog holds the force-bind or force-login confirmation shown on top of it.
     */
    private CommonDialog firstDialog, againDialog, dialogSelect;
    private String mUserName, mPrivacyUrl;

    /**
     * Time of the last accepted item tap, in milliseconds since the epoch.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before switchLayout because initView reads mIsLogin, mUserName and
        // mList to decide what to show.
        initData();
        switchLayout(getResources().getConfiguration().orientation);
        // Called after switchLayout, so the views that the result handlers below touch are already
        // bound.
        TalbeZoLogical.getInstance().setIAuthView(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // bindList gets the platform of each related account; onItemClick later checks it to
        // choose between authorising and unbinding.
        bindList = new ArrayList<>();
        mList = new ArrayList<>();
        if (userInfoInternalBean.getUserInfoBean() != null && userInfoInternalBean.getUserInfoBean().getAccountRelated() != null && userInfoInternalBean.getUserInfoBean().getAccountRelated().size() > 0) {
            mIsLogin = true;
            mUserName = userInfoInternalBean.getUserInfoBean().getName();
            for (UserInfoBean.AccountRelated accountRelated : userInfoInternalBean.getUserInfoBean().getAccountRelated()) {
                bindList.add(accountRelated.getPlatform());
            }
        }
        if (mIsLogin) {
            // Example: initPlatformMap keys {1, 3} with bindList [3] gives entries "1" unbound and
            // "3" bound, in the map's key order.
            for (Integer platform : initPlatformMap.keySet()) {
                LoginTypeBean loginType = new LoginTypeBean();
                loginType.setType(platform + "");
                loginType.setBind(bindList.contains(platform));
                loginType.setSdkType(sdkType);
                mList.add(loginType);
            }
        } else {
            // Without a logged-in user, every platform is listed as unbound.
            for (Integer platform : initPlatformMap.keySet()) {
                LoginTypeBean loginType = new LoginTypeBean();
                loginType.setType(platform + "");
                loginType.setBind(false);
                loginType.setSdkType(sdkType);
                mList.add(loginType);
            }
        }
    }

    /**
     * 根据屏幕方向切换不同UI
     *
     * @param orientation
     */
    public void switchLayout(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // setContentView replaces the whole view tree, so initView has to look up every view
            // again after this.
            setContentView(R.layout.login_style_one);
        } else {
            setContentView(R.layout.login_style_one_land);
        }
        // Stretches the window to fill the screen after each new content view.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        initView(orientation);
    }

    /**
     * 初始化view控件
     *
     * @param orientation
     */
    public void initView(int orientation) {
        mTextName = findViewById(R.id.text_name);
        mBtnClosed = findViewById(R.id.btn_closed);
        mBtnPrivacy = findViewById(R.id.btn_privacy);
        mBtnLoginOut = findViewById(R.id.btn_login_out);
        mRecyclerView = findViewById(R.id.btn_recyclerView);
        tip_login_layout = findViewById(R.id.tip_login_layout);
        tip_no_login_layout = findViewById(R.id.tip_no_login_layout);
        login_btn_layout = findViewById(R.id.login_btn_layout);
        viewLogoutDiv = findViewById(R.id.login_btn_layout_div);
        text_titlemsg = findViewById(R.id.text_titlemsg);
        tip_login_layout_title = findViewById(R.id.tip_login_layout_title);


        // The login branch sets only the views it needs and hides nothing; the fresh layout
        // supplies the default visibility of the rest.
        if (mIsLogin) {
            tip_login_layout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mUserName)) {
                mTextName.setText(mUserName);
                mTextName.setVisibility(View.VISIBLE);
            }
            login_btn_layout.setVisibility(View.VISIBLE);
            viewLogoutDiv.setVisibility(View.VISIBLE);
            // The auth entrance shows only the welcome title. Other entrances show the settings
            // title plus a logout tip built from the first bound platform's name, left empty when
            // there is no name.
            if (AuthConstant.Entrance.auth.toString().equals(userInfoInternalBean.getEntrance().toString())) {
                tip_login_layout_title.setText(R.string.login_text_welcome);
            } else {
                tip_login_layout_title.setText(R.string.login_text_settings);
                String nameType = getFirstBindPlatformName();
                String logoutText = TextUtils.isEmpty(nameType) ? "" : String.format(getResources().getString(R.string.text_logout_tip), getFirstBindPlatformName());
                text_titlemsg.setText(logoutText);
            }
        } else {
            tip_no_login_layout.setVisibility(View.VISIBLE);
            viewLogoutDiv.setVisibility(View.GONE);
        }
        // The adapter is created once and reused across layout switches, so bind flags set on
        // mList survive rotation.
        if (mAdapter == null) {
            mAdapter = new ButtonAdapter(this, mList);
        }
        mRecyclerView.setAdapter(mAdapter);
        mBtnClosed.setOnClickListener(this);
        mBtnLoginOut.setOnClickListener(this);
        mBtnPrivacy.setOnClickListener(this);
        mAdapter.setOnItemClickListener(this);
        // Portrait uses a one-column vertical list. Landscape uses a two-column grid with side
        // offsets between items.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            mRecyclerView.setLayoutManager(manager);
        } else {
            GridLayoutManager manager = new GridLayoutManager(this, 2);
            mRecyclerView.setLayoutManager(manager);
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(this, R.dimen.grid_item_offset);
            mRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_closed) {
            // The activity finishes first, then TalbeZoLogical is told the view was closed.
            finish();
            TalbeZoLogical.getInstance().viewClosed();
        } else if (view.getId() == R.id.btn_privacy) {
            // Opens the fixed AuthConstant.url_privacy in whatever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(AuthConstant.url_privacy);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (view.getId() == R.id.btn_login_out) {
            showLogoutDialog();
        }
    }

    /**
     * 点击事件
     *
     * @param view
     * @param itemBean
     */
    @Override
    public void onItemClick(View view, LoginTypeBean itemBean) {
        // Taps closer than 1000 ms to the last accepted tap are dropped. lastClickTime starts at 0, so
        // the first tap always passes, and it moves only on accepted taps. Example: a tap accepted
        // at t=5000 means a tap at 5800 is ignored (800 < 1000) and a tap at 6000 is accepted.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            LogUtil.print("<onItemClick> time is short");
            return;
        }
        lastClickTime = System.currentTimeMillis();

        // Runs before bindList is read below.
        updataBindData();
        // thirdAuthBean is reused or created, and its platform is set to the tapped item's type.
        // showSelectDialog and onAuth later read that platform.
        if (thirdAuthBean != null) {
            thirdAuthBean.setPlatform(Integer.valueOf(itemBean.getType()));
        } else {
            thirdAuthBean = new ThirdAuthBean();
            thirdAuthBean.setPlatform(Integer.valueOf(itemBean.getType()));
        }
        if (TextUtils.isEmpty(itemBean.getType()))
            return;
        // Remembered so onViewBindResult can find the item whose bind flag must change.
        loginType = itemBean.getType();
        // With no bound accounts every tap starts authorisation. Otherwise a bound item asks to
        // unbind and an unbound item authorises.
        if (bindList.size() == 0) {
            LogUtil.print("<onItemClick> bind");
            initPlatformMap.get(Integer.valueOf(itemBean.getType())).authPlatform();
        } else {
            if (itemBean.isBind()) {
                showUnbindDialog(Integer.valueOf(itemBean.getType()));
            } else {
                initPlatformMap.get(Integer.valueOf(itemBean.getType())).authPlatform();
            }
        }

    }

    /**
     * 显示进度框
     */
    public void showMyProgress() {
        // No dialog is shown while the activity is finishing, since showing a window for a
        // finishing activity can fail.
        if (isFinishing()) {
            return;
        }
        // The progress dialog is created lazily on first use and reused afterwards.
        if (dialogProgress == null) {
            dialogProgress = new CustomProgressDialog(AuthLoginActivity.this);
        }
        if (!dialogProgress.isShowing()) {
            dialogProgress.show();
        }
    }

    /**
     * 消失进度框
     */
    public void dissMyProgress() {
        if (dialogProgress != null && dialogProgress.isShowing() && !isFinishing()) {
            dialogProgress.dismiss();
        }
    }

    /**
     * 消失对话框
     */
    public void dissFirstDialog() {
        if (firstDialog != null && firstDialog.isShowing() && !isFinishing()) {
            firstDialog.dismiss();
        }
    }

    /**
     * 消失询问是否强制绑定或登录的对话框
     */
    public void dissAgainDialog() {
        if (againDialog != null && againDialog.isShowing() && !isFinishing()) {
            againDialog.dismiss();
        }
    }

    /**
     * 收到该账号已经被绑定
     */
    @Override
    public void onBindAgainView() {
        super.onBindAgainView();
        LogUtil.print("<onBindAgainView> " + System.currentTimeMillis());
        dissMyProgress();
        // runOnUiThread posts to the main thread when called from another thread and runs at once
        // otherwise, so the dialog code is safe either way.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSelectDialog(thirdAuthBean);
            }
        });
    }

    /**
     * 显示登出对话框
     */
    private void showLogoutDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Overwrites firstDialog so dissFirstDialog closes this dialog.
                firstDialog = new CommonDialog(AuthLoginActivity.this);
                String nameType = getFirstBindPlatformName();
                String logoutText = TextUtils.isEmpty(nameType) ? "" : String.format(getResources().getString(R.string.text_logout_tip), getFirstBindPlatformName());
                // Confirm calls viewLogout and finishes the activity; cancel only dismisses the
                // dialog.
                firstDialog.setTitleText(R.string.text_logout_context).setContextText(R.string.text_logout_title).setTipText(logoutText).setBtnOneText(R.string.text_Confirm).setBtnTwoText(R.string.text_Cancel).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onBtnOneClick() {
                        TalbeZoLogical.getInstance().viewLogout();
                        finish();
                    }

                    @Override
                    public void onBtnTwoClick() {
                        dissFirstDialog();
                    }
                }).show(2);
            }
        });
    }

    /**
     * 显示解绑对话框，用来询问是否解除绑定
     *
     * @param typeId
     */
    private void showUnbindDialog(final int typeId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stored in firstDialog so the unbind branch of onViewBindResult can dismiss it
                // once the result arrives.
                firstDialog = new CommonDialog(AuthLoginActivity.this);
                firstDialog.setTitleText(R.string.text_canceling_title).setContextText(R.string.text_canceling_context).setBtnOneText(R.string.text_Confirm).setBtnTwoText(R.string.text_Cancel).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onBtnOneClick() {
                        // The progress dialog stays up until onViewBindResult dismisses it.
                        showMyProgress();
                        TalbeZoLogical.getInstance().viewUnBind(typeId);
                    }

                    @Override
                    public void onBtnTwoClick() {
                        dissFirstDialog();
                    }
                }).show(1);
            }
        });
    }

    /**
     * 显示对话框，用来询问是否强制绑定
     */
    private void showBindForceDialog(ThirdAuthBean thirdAuthBean) {
        // Opened from the select dialog's first button. Confirm closes both dialogs and calls
        // viewBindNew with the bean captured when the select dialog was built.
        againDialog = new CommonDialog(this);
        againDialog.setTitleText(R.string.text_disconnected_title).setContextText(R.string.text_disconnected_context).setBtnOneText(R.string.text_Confirm).setBtnTwoText(R.string.text_Cancel).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onBtnOneClick() {
                dissFirstDialog();
                showMyProgress();
                TalbeZoLogical.getInstance().viewBindNew(thirdAuthBean);
                dissAgainDialog();
            }

            @Override
            public void onBtnTwoClick() {
                dissAgainDialog();
                dissFirstDialog();

            }
        }).show(1);
    }

    /**
     * 显示对话框，用来询问是否强制登录
     */
    private void showLoginForceDialog() {
        // Opened from the select dialog's second button. Confirm closes both dialogs and calls
        // viewChangeLogin; cancel closes both without a request.
        againDialog = new CommonDialog(this);
        againDialog.setTitleText(R.string.text_switch_disconnected_title).setContextText(R.string.text_switch_disconnected_tip).setBtnOneText(R.string.text_Confirm).setBtnTwoText(R.string.text_Cancel).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onBtnOneClick() {
                dissFirstDialog();
                showMyProgress();
                TalbeZoLogical.getInstance().viewChangeLogin();
                dissAgainDialog();
            }

            @Override
            public void onBtnTwoClick() {
                dissAgainDialog();
                dissFirstDialog();
            }
        }).show(1);
    }

    /**
     * 显示选择账号的对话框
     */
    private void showSelectDialog(ThirdAuthBean thirdAuthBean) {
        LogUtil.print("<showSelectDialog> " + System.currentTimeMillis());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String nameTxt = "";
                // Takes the name of the conflicting account whose platform matches the tapped one.
                // If several match, the last one wins; if none match, the name stays empty.
                ConflictUserInfoBean conflictUserInfoBean = AuthDataUtil.getConflictUserInfoBean();
                if (conflictUserInfoBean != null && conflictUserInfoBean.getAccountRelated() != null && conflictUserInfoBean.getAccountRelated().size() > 0) {
                    for (ConflictUserInfoBean.AccountRelated accountRelated : conflictUserInfoBean.getAccountRelated()) {
                        if (accountRelated.getPlatform() == thirdAuthBean.getPlatform()) {
                            nameTxt = accountRelated.getName();
                        }
                    }
                }
                firstDialog = new CommonDialog(AuthLoginActivity.this);
                firstDialog.setTitleText(R.string.text_linked_title).
                        setNameText(nameTxt).setBtnOneText(R.string.text_linked_new_user).
                        setBtnTwoText(R.string.text_switch_user).setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
                    @Override
                    public void onBtnOneClick() {
                        showBindForceDialog(thirdAuthBean);
                    }

                    @Override
                    public void onBtnTwoClick() {
                        showLoginForceDialog();
                    }
                }).show(3);
            }
        });
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation is handled here without recreating the activity, so the data built in initData is
        // reused by the new layout.
        switchLayout(newConfig.orientation);
    }


    @Override
    protected void onDestroy() {
        // Open dialogs are dismissed before super.onDestroy so none of their windows outlives the
        // activity.
        if (firstDialog != null) {
            firstDialog.dismiss();
        }
        if (againDialog != null) {
            againDialog.dismiss();
        }
        if (dialogSelect != null) {
            dialogSelect.dismiss();
        }
        if (dialogProgress != null) {
            dialogProgress.dismiss();
        }
        super.onDestroy();
        // References to views, adapter, list and dialogs are dropped after the activity is
        // destroyed.
        mIsLogin = false;
        mPrivacyUrl = null;
        mUserName = null;
        mTextName = null;
        text_titlemsg = null;
        tip_login_layout_title = null;
        mBtnClosed = null;
        mBtnPrivacy = null;
        mBtnPrivacy = null;
        viewLogoutDiv = null;
        mList = null;
        mRecyclerView = null;
        mAdapter = null;
        tip_login_layout = null;
        tip_no_login_layout = null;
        login_btn_layout = null;
        dialogProgress = null;
        firstDialog = null;
        againDialog = null;
        dialogSelect = null;
    }


    /**
     * 登录的结果
     *
     * @param result
     * @param code
     */
    @Override
    public void onViewAuthResult(boolean result, int code) {
        super.onViewAuthResult(result, code);
        LogUtil.print("<onViewAuthResult> " + result);
        dissMyProgress();
        // On success the client callback is sent with the auth type and the screen closes. On
        // failure a toast is posted and the screen stays open.
        if (result) {
            TalbeZoLogical.getInstance().viewCallbckClient(AuthConstant.CallbakClient.auth, null);
            finish();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(AuthLoginActivity.this, getResources().getString(R.string.tip_login_error)).show();
                }
            });
        }

    }

    /**
     * 绑定或者去绑定的结果
     *
     * @param result
     * @param code
     */
    @Override
    public void onViewBindResult(boolean result, int code) {
        super.onViewBindResult(result, code);
        LogUtil.print("<onViewBindResult> " + result + " -- Thread :" + Thread.currentThread().getName());
        // The progress dialog is closed for every outcome before the branches below.
        dissMyProgress();
        updataBindData();
        // On failure only codes 5003, 50031 and 5004 produce a toast. The return skips the
        // bind-flag and view refresh below.
        if (!result) {
            if (code == 5003 || code == 50031) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(AuthLoginActivity.this, R.string.tip_login_error).show();
                    }
                });
            } else if (code == 5004) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CustomToast.makeText(AuthLoginActivity.this, R.string.tip_error).show();
                    }
                });
            }
            return;
        } else {
            // Example: loginType "3" with a successful code 5004 clears the bind flag on item "3",
            // calls logoutPlatform for platform 3 and closes the unbind dialog. Codes 5003 and
            // 50031 set the flag instead.
            if (code == 5003) {
                for (LoginTypeBean type : mList) {
                    if (Integer.valueOf(loginType).equals(Integer.valueOf(type.getType()))) {
                        LogUtil.print("<onViewBindResult> BIND change " + result);
                        type.setBind(true);
                    }
                }
            } else if (code == 5004) {
                dissFirstDialog();
                for (LoginTypeBean type : mList) {
                    if (Integer.valueOf(loginType).equals(Integer.valueOf(type.getType()))) {
                        LogUtil.print("<onViewUnBindResult> UNBIND change " + result);
                        type.setBind(false);
                        initPlatformMap.get(Integer.valueOf(type.getType())).logoutPlatform();
                    }
                }

            } else if (code == 50031) {
                for (LoginTypeBean type : mList) {
                    if (Integer.valueOf(loginType).equals(Integer.valueOf(type.getType()))) {
                        LogUtil.print("<onViewBindForceResult> BIND_FORCE change " + result);
                        type.setBind(true);
                    }
                }
            }
        }
        // Login state is recomputed from AuthDataUtil's user info, since a bind or unbind can add
        // or remove the last related account.
        if (AuthDataUtil.getUserInfoBean() != null && AuthDataUtil.getUserInfoBean().getAccountRelated() != null && AuthDataUtil.getUserInfoBean().getAccountRelated().size() > 0) {
            mIsLogin = true;
            mUserName = AuthDataUtil.getUserInfoBean().getName();
        } else {
            // Without related accounts the name is still kept when user info exists, but the views
            // below hide it.
            mIsLogin = false;
            mUserName = AuthDataUtil.getUserInfoBean() != null ? AuthDataUtil.getUserInfoBean().getName() : null;
        }


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike initView, both branches set every tip view explicitly, because the layout
                // already on screen may show the other state.
                if (mIsLogin) {
                    if (AuthConstant.Entrance.auth.toString().equals(userInfoInternalBean.getEntrance().toString())) {
                        tip_login_layout_title.setText(R.string.login_text_welcome);
                    } else {
                        tip_login_layout_title.setText(R.string.login_text_settings);
                        String nameType = getFirstBindPlatformName();
                        String logoutText = TextUtils.isEmpty(nameType) ? "" : String.format(getResources().getString(R.string.text_logout_tip), getFirstBindPlatformName());
                        text_titlemsg.setText(logoutText);

                    }
                    tip_login_layout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(mUserName)) {
                        mTextName.setText(mUserName);
                        mTextName.setVisibility(View.VISIBLE);
                    }
                    login_btn_layout.setVisibility(View.VISIBLE);
                    tip_no_login_layout.setVisibility(View.GONE);
                    viewLogoutDiv.setVisibility(View.VISIBLE);
                } else {
                    tip_login_layout.setVisibility(View.GONE);
                    mTextName.setVisibility(View.GONE);
                    login_btn_layout.setVisibility(View.GONE);
                    tip_no_login_layout.setVisibility(View.VISIBLE);
                    viewLogoutDiv.setVisibility(View.GONE);
                }

                // Needed because the bind flags above were changed in place on mList.
                mAdapter.notifyDataSetChanged();
            }
        });


    }


    @Override
    public void onAuth(ThirdAuthBean authBean, ErrorBean errorBean) {
        // the platform is taken from the bean held before the base class handles the result
        ThirdAuthBean thirdAuthBean = this.thirdAuthBean;
        super.onAuth(authBean, errorBean);

        LogUtil.print("【" + getClass().getSimpleName() + "】" + "<onAuth>");
        // A null errorBean starts the progress dialog, which stays up until a later result
        // callback dismisses it.
        if (errorBean == null) {
            showMyProgress();
        } else {
            // Error toasts appear only in debug builds, and only for a live activity with a known
            // platform whose name is not empty.
            if (!LogUtil.isDebug())
                return;
            if (isFinishing())
                return;
            if (thirdAuthBean == null)
                return;
            if (thirdAuthBean.getPlatform() == -1)
                return;
            String name = AuthConstant.Platform.getName(thirdAuthBean.getPlatform());
            if (TextUtils.isEmpty(name))
                return;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(AuthLoginActivity.this, name + " " + getResources().getString(R.string.tip_login_error)).show();
                }
            });
        }
    }

    /**
     * Adds horizontal spacing around each landscape grid item.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Converts a dimension resource to whole pixels, then delegates to the pixel constructor.
         */
        public ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }


        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Sets only left and right offsets. Example: an offset of 8 px puts 16 px between
            // adjacent columns and 8 px at each outer edge.
            outRect.set(mItemOffset, 0, mItemOffset, 0);
        }
    }

}
