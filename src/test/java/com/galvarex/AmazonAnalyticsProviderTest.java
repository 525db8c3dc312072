/*
 * Each test starts the app, calls the provider as the engine would, submits, and compares the
 * events the analytics manager reports as delivered. Each event is written as its type, then its
 * sorted attributes, then its sorted metrics. The expected strings show the rules: int, float and
 * double arguments become metrics stored as doubles, while strings, booleans, longs and nulls
 * become attributes. A session start is delivered ahead of everything else.
 */
package com.galvarex;

import android.os.Bundle;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AmazonAnalyticsProviderTest {
    private AmazonAnalyticsProvider p;
    private MobileAnalyticsManager m;

    /**
     * Each test uses its own app id, so the manager looked up here holds only that test's events.
     */
    private void init(String appId) throws Exception {
        App.start();
        p = new AmazonAnalyticsProvider();
        p.Init("123456789012", appId, "us-east-1:pool", "unauth", "auth");
        m = MobileAnalyticsManager.getOrCreateInstance(MabActivity.getInstance(), appId, null, null, null);
    }

    private List<String> delivered() {
        List<String> out = new ArrayList<String>();
        for (AnalyticsEvent e : m.getEventClient().getDeliveredEvents()) {
            // The TreeMap copies sort the keys, so the strings compare the same whatever order the
            // maps return.
            out.add(e.getEventType() + new TreeMap<String, String>(e.getAllAttributes())
                    + new TreeMap<String, Double>(e.getAllMetrics()));
        }
        return out;
    }

    @Test
    public void engineRecordsAndSubmitsEvents() throws Exception {
        init("job");
        p.EventWithIntArg("level", "n", 3, null);
        p.SubmitEvents();
        assertEquals("[_session.start{}{}, level{}{n=3.0}]", delivered().toString());
    }

    @Test
    public void argumentsBecomeMetricsOrAttributes() throws Exception {
        init("args");
        p.Event("a", null);
        p.EventWithFloatArg("b", "f", 0.5f, null);
        p.EventWithStringArg("c", "s", "x", null);
        Bundle b = new Bundle();
        b.putInt("i", 2);
        b.putFloat("f", 1.5f);
        b.putDouble("d", 2.5);
        b.putLong("l", 7L);
        b.putString("n", null);
        p.EventWithBundle("d", b);
        p.EventWithJSONArg("e", new JSONObject("{\"i\":4,\"d\":0.25,\"s\":\"y\",\"t\":true}"), null);
        p.SubmitEvents();
        List<String> d = delivered();
        // Index 0 is _session.start, as in the first test, so items 1 to 5 are the five events.
        assertEquals("[a{}{}, b{}{f=0.5}, c{s=x}{}, d{l=7, n=null}{d=2.5, f=1.5, i=2.0}, e{s=y, t=true}{d=0.25, i=4.0}]",
                d.subList(1, 6).toString());
    }

    @Test
    public void sessionsGateDelivery() throws Exception {
        init("session");
        p.StartSession();
        p.Event("a", null);
        // The second EndSession and event b both come while the session is paused: b is held, and
        // no second pause is delivered.
        p.EndSession();
        p.Event("b", null);
        p.EndSession();
        p.SubmitEvents();
        assertEquals("[_session.start{}{}, a{}{}, _session.pause{}{}]", delivered().toString());
        // Two starts give only one resume, delivered after b, which waited for the session.
        // delivered() keeps the earlier deliveries, hence indices 3 and 4 and a size of 5.
        p.StartSession();
        p.StartSession();
        p.SubmitEvents();
        assertEquals("[b{}{}, _session.resume{}{}]", delivered().subList(3, 5).toString());
        assertEquals(5, delivered().size());
    }

    @Test
    public void purchasesAreRecorded() throws Exception {
        init("buy");
        p.GooglePlayMonetizationEvent("gem", "$0.99", "T1");
        // A Google Play purchase without a transaction id is not delivered: the three items are
        // the session start, T1 and the Amazon purchase.
        p.GooglePlayMonetizationEvent("gem", "$0.99", null);
        p.AmazonStoreMonetizationEvent("coin", "$1.99");
        p.SubmitEvents();
        List<String> d = delivered();
        assertEquals(3, d.size());
        assertEquals("_monetization.purchase{_item_price_formatted=$0.99, _product_id=gem, _store=Google Play,"
                + " _transaction_id=T1}{_quantity=1.0}", d.get(1));
        assertEquals("_monetization.purchase{_item_price_formatted=$1.99, _product_id=coin, _store=Amazon}{}",
                d.get(2));
    }

    @Test
    public void failedInitLeavesSessionsAndEventsIdle() throws Exception {
        App.start();
        p = new AmazonAnalyticsProvider();
        // A null app id makes Init fail. Every later call must return quietly, leaving the failure
        // as the last line logged under Mab.
        p.Init("123456789012", null, "us-east-1:pool", "unauth", "auth");
        p.StartSession();
        p.SubmitEvents();
        p.EndSession();
        p.Event("a", null);
        p.EventWithIntArg("b", "n", 1, null);
        p.EventWithFloatArg("c", "f", 1f, null);
        p.EventWithStringArg("d", "s", "x", null);
        p.EventWithBundle("e", new Bundle());
        p.EventWithJSONArg("f", new JSONObject(), null);
        p.GooglePlayMonetizationEvent("gem", "$0.99", "T1");
        p.AmazonStoreMonetizationEvent("coin", "$1.99");
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("Mab");
        assertTrue(log.get(log.size() - 1).msg.startsWith("Failed to initialize"));
    }
}
