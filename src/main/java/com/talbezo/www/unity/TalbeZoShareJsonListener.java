package com.talbezo.www.unity;

/**
 * Share callbacks given to FTAUnityAuthSDK.share; progress is reported by int type, failures by an
 * int code with a message.
 */
public interface TalbeZoShareJsonListener {

    /**
     * share error callback
     *
     * @param code {@link int}
     * @param msg  {@link String}
     */
    public void onError(int code, String msg);

    /**
     * share start callback
     *
     * @param type {@link int}
     */
    public void onStart(int type);

    /**
     * share cancel callback
     *
     * @param type {@link int}
     */
    public void onCancel(int type);

    /**
     * share result callback
     *
     * @param type {@link int}
     */
    public void onResult(int type);

}
