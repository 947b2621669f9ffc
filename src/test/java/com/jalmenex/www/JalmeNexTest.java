/*
 * Checks that JalmeNex tracking calls end up as stored events, read back through a content
 * provider URI under Robolectric. awaitEvent polls that provider, idling the main looper between
 * reads, until an event with the wanted name appears. It returns the JSON held in that event's
 * fta_data property. The first test covers the shared instance's app id, user id and super
 * properties, and checks that an empty event name stores nothing. The second test covers instances
 * per source from getNewInstance.
 */
package com.jalmenex.www;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.jalmenex.www.api.ITrackService;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JalmeNexTest {

    /**
     * Each row of this provider holds one event as JSON in its "data" column.
     */
    private static final Uri EVENTS = Uri.parse("content://com.brinedor.RainbowFantasy.SensorsDataContentProvider/events");

    @Test
    public void trackEventStoresOneSensorsEventWithCommonProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JalmeNex.startWithConfigOptions(app, new FTAConfigOptions());
        JalmeNex jalmeNex = JalmeNex.sharedInstance();
        jalmeNex.registerAppId("app-7");
        jalmeNex.loginUserId("user-9");
        Map<String, Object> sup = new HashMap<>();
        sup.put("channel", "store");
        jalmeNex.registerSuperProperties(sup);
        Map<String, Object> props = new HashMap<>();
        props.put("level", 3);
        // countEvents must later be 1, so this call with an empty name must not store an event.
        jalmeNex.trackEvent("", "U", props);
        jalmeNex.trackEvent("level_up", "U", props);

        JSONObject data = awaitEvent(app, "level_up");
        assertEquals(3, data.getInt("level"));
        assertEquals("U", data.getString("log_mode"));
        assertEquals("level_up", data.getString("event"));
        // These are the shared instance's own source and version, which the instance per source in
        // the next test replaces.
        assertEquals("1.0.5", data.getString("track_sdk_version"));
        assertEquals("com.brinedor.RainbowFantasy", data.getString("sdk_source"));
        assertEquals("0.0.1", data.getString("sdk_version"));
        assertEquals("app-7", data.getString("app_id"));
        assertEquals("user-9", data.getString("user_id"));
        assertEquals("store", data.getString("channel"));
        assertEquals(1, countEvents(app));
    }

    @Test
    public void getNewInstanceGivesOneInstancePerSourceThatTracksWithItsSourceAndVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FTAConfigOptions options = new FTAConfigOptions();
        JalmeNex.startWithConfigOptions(app, options);
        ITrackService pay = JalmeNex.getNewInstance(app, "pay", "1.0", options);
        // The same source gives back the same instance even with another version, and it keeps its
        // first version, "1.0", as the paid event shows.
        assertSame(pay, JalmeNex.getNewInstance(app, "pay", "2.0", options));
        assertNotSame(pay, JalmeNex.getNewInstance(app, "auth", "1.0", options));
        pay.trackEvent("paid");
        JalmeNex.sharedInstance().trackEvent("played");
        JSONObject paid = awaitEvent(app, "paid");
        assertEquals("pay", paid.getString("sdk_source"));
        assertEquals("1.0", paid.getString("sdk_version"));
        JSONObject played = awaitEvent(app, "played");
        assertEquals("com.brinedor.RainbowFantasy", played.getString("sdk_source"));
        assertEquals("0.0.1", played.getString("sdk_version"));
    }

    /** Waits for the Sensors SDK to store the event (it tracks on its own thread) and gives its fta_data. */
    public static JSONObject awaitEvent(Application app, String name) throws Exception {
        // Runs for up to 10 s. Each round idles the main looper so posted work runs, scans every
        // stored row, then sleeps 50 ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try (Cursor c = app.getContentResolver().query(EVENTS, null, null, null, null)) {
                while (c != null && c.moveToNext()) {
                    JSONObject event = new JSONObject(c.getString(c.getColumnIndexOrThrow("data")));
                    if (name.equals(event.optString("event"))) {
                        // fta_data is JSON stored as a string inside properties, so it is parsed a
                        // second time.
                        return new JSONObject(event.getJSONObject("properties").getString("fta_data"));
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no event " + name + " stored");
    }

    private static int countEvents(Application app) {
        try (Cursor c = app.getContentResolver().query(EVENTS, null, null, null, null)) {
            // A null cursor counts as no events.
            return c == null ? 0 : c.getCount();
        }
    }
}
