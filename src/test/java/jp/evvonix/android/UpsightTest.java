/*
 * Exercises UpsightLib_Android against the Upsight classes on the classpath and checks the state
 * they record: the context's logger levels, billboards, events and user attributes. The context
 * lives in the private mUpsight field and is read by reflection after init. User attributes are
 * saved through the activity before init, and are pushed as typed values when init starts the
 * session.
 */
package jp.evvonix.android;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.upsight.android.UpsightContext;
import com.upsight.android.analytics.event.UpsightCustomEvent;
import com.upsight.android.analytics.event.milestone.UpsightMilestoneEvent;
import com.upsight.android.logger.UpsightLogger;
import com.upsight.android.marketing.UpsightBillboard;

@RunWith(RobolectricTestRunner.class)
public class UpsightTest
{
    private static UpsightContext context(UpsightLib_Android lib) throws Exception
    {
        // The field is read after init, which sets it.
        Field f = UpsightLib_Android.class.getDeclaredField("mUpsight");
        f.setAccessible(true);
        return (UpsightContext) f.get(lib);
    }

    /** init, milestones (each replacing the previous billboard), pause, custom events of each type. */
    @Test
    public void eventsAndBillboards() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        UpsightLib_Android lib = new UpsightLib_Android();
        // With true as the second argument, every logger level is enabled for the "Upsight" tag.
        lib.init(activity, true);
        UpsightContext up = context(lib);
        assertEquals(EnumSet.allOf(UpsightLogger.Level.class), up.getLogger().levels.get("Upsight"));

        // Resuming first gives the billboards made by the milestones the activity as their
        // handler's activity.
        lib.resumeBillboard(activity);
        lib.sendMilestoneEvent("m1");
        lib.sendMilestoneEvent("m2");
        // Each milestone creates a billboard, and the second destroys the first, so only one stays
        // live.
        assertEquals(2, up.billboards.size());
        UpsightBillboard first = up.billboards.get(0), second = up.billboards.get(1);
        assertTrue(first.destroyed);
        assertFalse(second.destroyed);
        assertEquals("m2", second.scope);
        assertSame(activity, second.handler.activity);
        lib.pauseBillboard();
        // pauseBillboard destroys the live billboard.
        assertTrue(second.destroyed);

        lib.setCustomEvent("g0");
        lib.setCustomEventInt("g", "i", 7);
        lib.setCustomEventLong("g", "l", 5000000000L);
        lib.setCustomEventFloat("g", "f", 1.5f);
        lib.setCustomEventString("g", "s", "v");
        lib.setCustomEventBool("g", "b", true);
        // The milestones are also recorded as the first two events, each scoped by its name.
        assertEquals("m1", ((UpsightMilestoneEvent) up.events.get(0)).scope);
        assertEquals("m2", ((UpsightMilestoneEvent) up.events.get(1)).scope);
        List<Object> got = new ArrayList<>();
        // The custom events from index 2 on are flattened into name and values pairs so they can
        // be compared in one assertion.
        for (Object e : up.events.subList(2, up.events.size())) {
            got.add(((UpsightCustomEvent) e).name);
            got.add(((UpsightCustomEvent) e).values);
        }
        // A name-only event carries an empty map. Each typed setter adds one key holding its value
        // in its own type, so the long 5000000000L stays a Long.
        assertEquals(Arrays.asList("g0", Collections.emptyMap(), "g", Collections.singletonMap("i", 7),
                "g", Collections.singletonMap("l", 5000000000L), "g", Collections.singletonMap("f", 1.5f),
                "g", Collections.singletonMap("s", "v"), "g", Collections.singletonMap("b", true)), got);
    }

    /** Saved attributes read back; missing keys read 0 / 0.0 / false / the default string;
     *  init's session start pushes them, a long over the int range as Integer.MAX_VALUE. */
    @Test
    public void userAttributesAndSessionStart() throws Exception
    {
        GlTest2Activity activity = GameTestSupport.start();
        UpsightLib_Android lib = new UpsightLib_Android();
        lib.setUserAttributeInt(activity, "free_match_play_count", 4);
        lib.setUserAttributeLong(activity, "play_time_acade", 3000000000L);
        lib.setUserAttributeLong(activity, "play_time_training", 90L);
        lib.setUserAttributeFloat(activity, "location_latitude", 35.5f);
        lib.setUserAttributeString(activity, "win_rate_ryu", "60");
        lib.setUserAttributeBool(activity, "ub", true);
        assertEquals(4, lib.getUserAttributeInt(activity, "free_match_play_count"));
        assertEquals(3000000000L, lib.getUserAttributeLong(activity, "play_time_acade"));
        assertEquals(35.5f, lib.getUserAttributeFloat(activity, "location_latitude"), 0f);
        assertEquals("60", lib.getUserAttributeString(activity, "win_rate_ryu", "d"));
        assertTrue(lib.getUserAttributeBool(activity, "ub"));
        // Missing keys give the type's zero, false, or the passed default.
        assertEquals(0, lib.getUserAttributeInt(activity, "none"));
        assertEquals(0L, lib.getUserAttributeLong(activity, "none"));
        assertEquals(0.0f, lib.getUserAttributeFloat(activity, "none"), 0f);
        assertFalse(lib.getUserAttributeBool(activity, "none"));
        assertEquals("d", lib.getUserAttributeString(activity, "none", "d"));

        // The session start pushes the saved values, plus default values for keys that were never
        // set.
        lib.init(activity, false);
        Map<String, Object> a = context(lib).userAttributes;
        assertEquals(4, a.get("free_match_play_count"));
        // 3000000000 is above Integer.MAX_VALUE, so it is pushed as 2147483647. 90 fits and is
        // pushed as the Integer 90.
        assertEquals(2147483647, a.get("play_time_acade"));
        assertEquals(90, a.get("play_time_training"));
        assertEquals(35.5f, a.get("location_latitude"));
        // Keys never saved are pushed with defaults: 0.0f, "0", "" and 0 as asserted.
        assertEquals(0.0f, a.get("play_time_per_acade"));
        assertEquals("60", a.get("win_rate_ryu"));
        assertEquals("0", a.get("win_rate_ken"));
        assertEquals("", a.get("player_level_str"));
        assertEquals(0, a.get("market_id"));
    }
}
