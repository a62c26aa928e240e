/*
 * Robolectric tests that give shortcut items, an empty list, null or a load failure to a g$u built
 * with a status list. Each test runs the main looper, then checks the last status recorded and the
 * dynamic shortcuts ShortcutManager holds. The icons come from a MockWebServer, so no real network
 * is used.
 */
package com.vivo.unionsdk.p;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.util.Base64;

import com.vivo.unionsdk.q.a_2;
import com.vivo.unionsdk.q.h;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

    /**
     * Base64 text of the image served as each icon; it is decoded once for each queued response.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects every status through statuses::add, so the tests read the last one.
     */
    private final List<Integer> statuses = new ArrayList<>();
    /**
     * JUnit makes a new test instance for each test, so every test starts with a new callback and
     * an empty status list.
     */
    private final g$u callback = new g$u(new g(), context, statuses::add, 2);

    private static com.vivo.unionsdk.s.a_2 item(String id, String label, int rank, String icon) {
        return new com.vivo.unionsdk.s.a_2(id, label, "vivogame://game/" + id, rank, icon);
    }

    private int loaded(Object data) {
        callback.onDataLoadSucceeded(new h(data));
        // Idling the main looper runs the work queued there before the status is read.
        shadowOf(Looper.getMainLooper()).idle();
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void loadedShortcutsAreFilteredSortedCutAndApplied() throws Exception {
        MockWebServer icons = new MockWebServer();
        // Two responses are queued to match the two icon requests the test expects.
        for (int i = 0; i < 2; i++) {
            icons.enqueue(new MockResponse().setBody(new Buffer().write(Base64.decode(PNG, Base64.DEFAULT))));
        }
        icons.start();
        String icon = icons.url("/icon.png").toString();
        // Ranks are gift 2, news 0, forum 1 and events 3, and news has an empty label.
        List<Object> items = new ArrayList<>(Arrays.asList(item("gift", "Gifts", 2, icon),
                item("news", "", 0, icon), item("forum", "Forum", 1, icon), item("events", "Events", 3, icon)));

        assertEquals(0, loaded(items));
        List<ShortcutInfo> applied = context.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        // The expected result drops news for its empty label, orders the rest by rank as forum 1,
        // gift 2, events 3, and keeps only the first two.
        assertEquals(Arrays.asList("forum", "gift"), Arrays.asList(applied.get(0).getId(), applied.get(1).getId()));
        assertEquals("Forum", applied.get(0).getShortLabel());
        assertEquals("vivogame://game/forum", applied.get(0).getIntent().getDataString());
        // Only the icons of the two applied shortcuts are expected to be fetched, so the events
        // icon is never requested.
        assertEquals(2, icons.getRequestCount());
        icons.shutdown();
    }

    @Test
    public void nothingShowableNothingLoadedAndFailedLoadsTellTheCallback() {
        // -4 is expected when the only item has neither a label nor an icon.
        assertEquals(-4, loaded(new ArrayList<>(Arrays.asList(item("news", null, 0, null)))));
        // An empty list and null both expect -5.
        assertEquals(-5, loaded(new ArrayList<>()));
        assertEquals(-5, loaded(null));

        // A failed load, here with 500 and a message, expects -6.
        callback.onDataLoadFailed(new a_2(500, "server error"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-6, (int) statuses.get(statuses.size() - 1));
        // None of the four loads in this test left a dynamic shortcut behind.
        assertEquals(0, context.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
    }
}
