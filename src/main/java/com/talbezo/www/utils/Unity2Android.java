/*
 * Bridges native Android code and a Unity game through reflection on the UnityPlayer class, so
 * this code compiles without that class present. getActivity reads and caches the player's current
 * activity, which the toast and dialog helpers use as their context. callUnity sends one string to
 * a named game object and method. showDialog ties the two together by passing the number typed
 * into its field back to the game.
 */
package com.talbezo.www.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.ftcomm.www.utils.DisplayUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Unity2Android {

    /**
     * Cached after the first non-null lookup; while the field cannot be read it stays null and is
     * looked up again on each call.
     */
    private static Activity _unityActivity;

    /**
     * 获取unity的activity的引用
     *
     * @return activity
     */
    public static Activity getActivity() {
        if (null == _unityActivity) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field activity = classtype.getDeclaredField("currentActivity");
                // The field is static, so the argument passed to get is ignored.
                _unityActivity = (Activity) activity.get(classtype);
            } catch (ClassNotFoundException e) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }

    /**
     * 调用unity的方法
     */
    public static boolean callUnity(String gameObjectName, String funcName, String params) {
        try {
            Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
            Method m = classtype.getMethod("UnitySendMessage", String.class, String.class, String.class);
            // The method is static, so the target argument is ignored; any reflection failure is
            // swallowed and shows up only as the false return.
            m.invoke(classtype, gameObjectName, funcName, params);
            return true;
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return false;
    }

    public static void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showDialog(String title, String hint, String gameObject, String method) {
        final EditText et = new EditText(getActivity());
        // Number keyboard only, so after trimming the value sent to the game is digits or empty.
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String input = et.getText().toString().trim();
                // The trimmed text becomes the single string parameter for the given object and
                // method; the negative button only closes the dialog.
                callUnity(gameObject, method, input);
            }
        }).setNegativeButton("取消", null).show();
        // Applied after show, once the dialog window exists.
        DisplayUtil.setDialogFullScreen(dialog);
    }
}
