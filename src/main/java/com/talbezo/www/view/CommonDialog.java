/*
 * Shows a two-button dialog with title, body, name and tip texts, configured through chained
 * setters and laid out by a type number passed to show. The setters only store strings;
 * refreshView copies them into the views, so any change takes effect on the next show. Dialog.show
 * runs onCreate on first use, which binds the views, and refreshView runs only after that, so
 * views are never touched before they exist. Button taps go to an OnClickBottomListener, and only
 * the close icon dismisses the dialog itself.
 */
package com.talbezo.www.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.talbezo.www.R;
import com.ftcomm.www.utils.DisplayUtil;

public class CommonDialog extends Dialog {

    // common variable
    private String mTitleText;
    /**
     * Texts are held here until refreshView runs; a null leaves the matching view empty.
     */
    private String mContextText;
    private String mNameText;
    private String mBtnOneText;
    private String mBtnTwoText;
    private String mTipText;

    private TextView mTitleTextView;
    private TextView mContextTextView;
    private TextView mTipTextView;
    private TextView mNameTextView;
    private Button mOneButton;
    private Button mTwoButton;
    private ImageView mClosedButton;

    public CommonDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        // Touches outside do not close it, but back press still can because cancelable is left on.
        this.setCanceledOnTouchOutside(false);
        initView();
        DisplayUtil.setDialogFullScreen(this);
    }

    private void initView() {
        mTitleTextView = findViewById(R.id.dialog_title);
        mContextTextView = findViewById(R.id.dialog_context);
        mNameTextView = findViewById(R.id.dialog_name);
        mOneButton = findViewById(R.id.dialog_btn_one);
        mTwoButton = findViewById(R.id.dialog_btn_two);
        mTipTextView = findViewById(R.id.dialog_tip);
        mClosedButton = findViewById(R.id.dialog_closed);
    }

    /**
     * Type 1 hides name and tip, fills button one and leaves button two as plain blue text; type 2
     * hides name and button two; type 3 hides the body and tip and gives both buttons the outlined
     * style. Any other value changes no visibility or style and only sets texts and listeners.
     */
    private void refreshView(int type) {
        switch (type) {
            case 1:
                // Views hidden here are never made visible again, so showing one instance with a
                // different type keeps the earlier hidden views gone.
                mNameTextView.setVisibility(View.GONE);
                mTipTextView.setVisibility(View.GONE);
                mOneButton.setBackgroundResource(R.drawable.cancel_normal);
                mOneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                mTwoButton.setBackground(null);
                mTwoButton.setTextColor(ContextCompat.getColor(getContext(), R.color.betta_dialog_blue));
                break;
            case 2:
                mNameTextView.setVisibility(View.GONE);
                mTwoButton.setVisibility(View.GONE);
                mOneButton.setBackgroundResource(R.drawable.logout);
                mOneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                break;
            case 3:
                mContextTextView.setVisibility(View.GONE);
                mTipTextView.setVisibility(View.GONE);
                mOneButton.setBackgroundResource(R.drawable.elliptic_white_blue_background);
                mOneButton.setTextColor(ContextCompat.getColor(getContext(), R.color.betta_dialog_blue));
                mTwoButton.setBackgroundResource(R.drawable.elliptic_white_blue_background);
                mTwoButton.setTextColor(ContextCompat.getColor(getContext(), R.color.betta_dialog_blue));
                break;
        }

        // Runs for every type, hidden views included.
        mTitleTextView.setText(mTitleText);
        mContextTextView.setText(mContextText);
        mNameTextView.setText(mNameText);
        mOneButton.setText(mBtnOneText);
        mTwoButton.setText(mBtnTwoText);
        mTipTextView.setText(mTipText);

        mOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps do nothing and the dialog stays open; the listener
                // has to dismiss it if that is wanted.
                if (onClickBottomListener != null) {
                    onClickBottomListener.onBtnOneClick();
                }
            }
        });

        mTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickBottomListener != null) {
                    onClickBottomListener.onBtnTwoClick();
                }
            }
        });

        mClosedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        refreshView(1);
    }

    public void show(int type) {
        // super.show comes first because on the first call it runs onCreate, which binds the views
        // refreshView uses.
        super.show();
        refreshView(type);
    }

    /**
     * Public and read at tap time, so it can be set or replaced after show.
     */
    public OnClickBottomListener onClickBottomListener;

    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public CommonDialog setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    public CommonDialog setContextText(String text) {
        mContextText = text;
        return this;
    }

    public CommonDialog setBtnOneText(String text) {
        mBtnOneText = text;
        return this;
    }

    public CommonDialog setBtnTwoText(String text) {
        mBtnTwoText = text;
        return this;
    }

    public CommonDialog setTipText(String text) {
        mTipText = text;
        return this;
    }

    public CommonDialog setNameText(String text) {
        mNameText = text;
        return this;
    }

    /**
     * Resolves the string resource at once through the dialog's context; an unknown id makes
     * getString throw.
     */
    public CommonDialog setTitleText(int id) {
        mTitleText = getContext().getResources().getString(id);
        return this;
    }

    public CommonDialog setContextText(int id) {
        mContextText = getContext().getResources().getString(id);
        return this;
    }

    public CommonDialog setBtnOneText(int id) {
        mBtnOneText = getContext().getResources().getString(id);
        return this;
    }

    public CommonDialog setBtnTwoText(int id) {
        mBtnTwoText = getContext().getResources().getString(id);
        return this;
    }

    public CommonDialog setTipText(int id) {
        mTipText = getContext().getResources().getString(id);
        return this;
    }

    /**
     * Receives taps on the two bottom buttons; neither callback dismisses the dialog.
     */
    public interface OnClickBottomListener {

        void onBtnOneClick();

        void onBtnTwoClick();

    }

}
