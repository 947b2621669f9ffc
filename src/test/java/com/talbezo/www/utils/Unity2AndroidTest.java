/*
 * Checks Unity2Android's bridge to UnityPlayer. It must find UnityPlayer.currentActivity and
 * forward messages, which land as object, method and text arrays in UnityPlayer.sentMessages.
 * showDialog must build an AlertDialog whose positive button sends the trimmed input. Each test
 * installs a fresh activity and clears sentMessages, so index 0 holds the test's own message.
 */
package com.talbezo.www.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Unity2AndroidTest {

    private Activity unityActivity;

    @Before
    public void setUp() {
        unityActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = unityActivity;
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void findsTheUnityActivityAndSendsMessages() {
        assertSame(unityActivity, Unity2Android.getActivity());
        // callUnity returns true when the message was passed on.
        assertTrue(Unity2Android.callUnity("GameManager", "OnLogin", "{\"id\":1}"));
        assertArrayEquals(new String[]{"GameManager", "OnLogin", "{\"id\":1}"}, UnityPlayer.sentMessages.get(0));
    }

    @Test
    public void showDialogSendsTheTypedNumberToTheNamedObjectAndMethod() {
        Unity2Android.showDialog("Amount", "number", "Shop", "OnAmount");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog gives no direct handle to its input field, so the view tree is searched.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // The surrounding spaces are expected to be trimmed, giving "42".
        input.setText(" 42 ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The message appears only after the main looper runs the tasks the click queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"Shop", "OnAmount", "42"}, UnityPlayer.sentMessages.get(0));
    }

    /**
     * Depth-first search that returns the first EditText found, or null if the tree has none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
