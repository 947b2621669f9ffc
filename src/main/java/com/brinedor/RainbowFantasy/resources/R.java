package com.brinedor.RainbowFantasy.resources;

public final class R {
  private R() {}

  public static final class string {

    public static final int com_twitter_sdk_android_CONSUMER_KEY=0x7f0d001e;
    public static final int com_twitter_sdk_android_CONSUMER_SECRET=0x7f0d001f;

    public static final int facebook_app_id=0x7f0d0054;

    public static final int fb_login_protocol_scheme=0x7f0d0055;

    public static final int line_channelid=0x7f0d005e;

    public static final int web_client_id=0x7f0d00c3;

    private string() {}
  }
}
