/*
 * Checks three storage helpers, after setUp has cleared the shared stores. KeyValueDatabase keeps
 * one value per key within each table. SharedPrefsInfo reads values back by type, falling back to
 * the given defaults. HandlerUtils.WeakHandler delivers its messages to the listener through the
 * main looper.
 */
package com.dorlelor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.dorlelor.adsdk.database.KeyValueDatabase;
import com.dorlelor.adsdk.inner.callback.MessageListener;
import com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.util.HandlerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void storeKeepsOneValuePerKeyAndModule() {
        KeyValueDatabase store = KeyValueDatabase.getInstance(RuntimeEnvironment.getApplication());
        store.createTable("one");
        store.createTable("two");
        // The key holds both an apostrophe and double quotes, so insert, query and delete must
        // handle quote characters in the key.
        String key = "it's \"quoted\"";
        store.insert("one", key, "first");
        // A second insert under the same key and table replaces the first value. The same key in
        // table "two" stays separate.
        store.insert("one", key, "second");
        store.insert("two", key, "other");
        assertEquals("second", store.query("one", key));
        assertEquals("other", store.query("two", key));

        store.delete("one", key);
        // A deleted or absent key reads back as an empty string, not null.
        assertEquals("", store.query("one", key));
        store.clearTable("two");
        assertEquals("", store.query("two", key));
    }

    @Test
    public void infoStoresReadTheirValuesBackTyped() {
        SharedPrefsInfo prefs = SharedPrefsInfo.getInstance();
        prefs.put("count", 42L);
        prefs.put("flag", true);
        prefs.put("bad", "x");
        assertEquals(42L, prefs.getLong("count", 0));
        assertTrue(prefs.getBoolean("flag", false));
        // The value "x" cannot be read as a long, so the default 7 is returned. A missing key also
        // gives its default, 3.
        assertEquals(7L, prefs.getLong("bad", 7));
        assertEquals(3, prefs.getInt("missing", 3));
        // UserInfo is a separate store, so the "count" written to SharedPrefsInfo is absent there.
        assertEquals("", UserInfo.getInstance().getValue("count"));
    }

    @Test
    public void weakHandlerReachesItsListenerOnTheMainThread() {
        final List<Integer> received = new ArrayList<>();
        MessageListener listener = new MessageListener() {
            @Override
            public void handleMessage(Message msg) {
                received.add(msg.what);
            }
        };
        HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(listener);
        handler.sendEmptyMessage(5);
        // sendEmptyMessage only queues the message. The listener runs once the main looper is
        // idled.
        assertFalse(received.contains(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, (int) received.get(0));
    }
}
