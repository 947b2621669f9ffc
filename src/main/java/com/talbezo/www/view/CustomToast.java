/*
 * Shows a toast-styled dialog that closes itself after a delay. makeText builds one from a string
 * or a resource id, with an optional delay that otherwise defaults to 1500 ms. show displays it,
 * sets the text and posts a delayed message to a main-thread handler whose callback is this
 * dialog. handleMessage then dismisses it.
 */
package com.talbezo.www.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.talbezo.www.R;
import com.ftcomm.www.utils.DisplayUtil;

public class CustomToast extends Dialog implements Handler.Callback {

    private static final int MSG_DIS_DIALOG = 1;
    /**
     * Delay in milliseconds before the dismiss message is handled.
     */
    private long disTime = 1500L;
    private TextView mTextView;
    private String message;
    /**
     * Bound to the main looper so the dismiss runs on the main thread, whichever thread the
     * instance was built on.
     */
    Handler handler = new Handler(Looper.getMainLooper(), this);

    public CustomToast(Context context) {
        super(context, R.style.CustomToast);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_toast_layout);
        this.setCanceledOnTouchOutside(false);
        initView();
        DisplayUtil.setDialogFullScreen(this);
    }

    private void initView() {
        mTextView = findViewById(R.id.text_message);
    }

    public void setDisTime(long disTime) {
        this.disTime = disTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private void refreshView() {
        mTextView.setText(message);
        // The timer starts after the text is set, so the delay counts from when the message is
        // visible; every show posts another dismiss message.
        handler.sendEmptyMessageDelayed(MSG_DIS_DIALOG, disTime);
    }

    public static CustomToast makeText(Context context, int id, long disTimes) {
        CustomToast customToast = new CustomToast(context);
        customToast.setDisTime(disTimes);
        customToast.setMessage(context.getResources().getString(id));
        return customToast;
    }

    public static CustomToast makeText(Context context, String message, long disTimes) {
        CustomToast customToast = new CustomToast(context);
        customToast.setDisTime(disTimes);
        customToast.setMessage(message);
        return customToast;
    }

    public static CustomToast makeText(Context context, int id) {
        CustomToast customToast = new CustomToast(context);
        customToast.setMessage(context.getResources().getString(id));
        return customToast;
    }

    public static CustomToast makeText(Context context, String message) {
        CustomToast customToast = new CustomToast(context);
        customToast.setMessage(message);
        return customToast;
    }

    @Override
    public void show() {
        super.show();
        refreshView();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Skips dismiss when the dialog was already closed by the user or the caller.
        if (msg.what == MSG_DIS_DIALOG && isShowing()) {
            dismiss();
        }
        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }
}
