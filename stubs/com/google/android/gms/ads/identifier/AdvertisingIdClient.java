// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): not the real SDK;
// only what the payment SDK calls. There are no Play services here, so there is no advertising id:
// the call fails as it does on a device without them.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("Google Play services not available");
    }

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
