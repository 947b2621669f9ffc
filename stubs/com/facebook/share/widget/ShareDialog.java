// Stand-in for the Facebook SDK (login, share, app events): not the real SDK; only what the sign-in SDK calls.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareLinkContent;

/** Records what it was asked to show (link content can always be shown, as with the web dialog). */
public class ShareDialog {
    /** The content of the last show, for a test or the example to read. */
    public static ShareLinkContent shown;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        shown = content;
    }
}
