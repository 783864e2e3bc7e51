package com.zendatro.weathercastermini.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.gms.iid.InstanceID;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import server.FeedServer;

/**
 * The token becomes an SNS endpoint subscribed to the global, home ZIP and station topics, and SNS
 * refusals end no thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterInstanceIDServiceTest {

    private final Thread.UncaughtExceptionHandler mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Test
    public void tokenBecomesAnEndpointOnGlobalHomeZipAndStationTopics() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        // An exception that no thread catches ends the app on the phone
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        AtomicInteger refused = new AtomicInteger();
        // Counts each SNS request it gets and answers none of them.
        FeedServer.Service down = request -> {
            refused.incrementAndGet();
            return null;
        };
        // SNS refuses the first start's endpoint: the next start registers it.
        host.mServer.register("sns.us-west-2.amazonaws.com", down);
        host.launch(0);
        host.settleUntil(() -> refused.get() == 1, 60000);
        host.mServer.register("sns.us-west-2.amazonaws.com", host.mAws);
        host.launch(0);
        // After the second start, at least one subscription exists.
        host.settleUntil(() -> !host.mAws.mSubscriptions.isEmpty(), 60000);
        // Opened again: the home ZIP and station topics go to the endpoint that the last start registered.
        host.launch(0);
        // The third start brings the count to three: global, home ZIP and station.
        host.settleUntil(() -> host.mAws.mSubscriptions.size() == 3, 60000);
        // The token for the app's sender id, used to look up its endpoint.
        String token = InstanceID.getInstance(host.mApp).getToken(host.mApp.getString(R.string.gcm_senderid), "GCM", null);
        String endpoint = host.mAws.mEndpoints.get(token);
        assertNotNull(endpoint);
        // The global topic's account part differs from that of the ZIP and station topics. Each
        // topic must hold exactly the one endpoint.
        for (String topic : new String[] {"YOUR_ACCOUNT_ID:global", "AWS_ACCOUNT_ID:75201", "AWS_ACCOUNT_ID:WFAA"}) {
            assertEquals(topic, Collections.singleton(endpoint), host.mAws.mSubscriptions.get("arn:aws:sns:us-west-2:" + topic));
        }
        // The open main screen hears that registration is complete.
        Robolectric.buildService(RegisterInstanceIDService.class).create().get().updateRegistration(host.mApp);
        host.settle(500);
        // SNS refuses both topics on the next start.
        host.mServer.register("sns.us-west-2.amazonaws.com", down);
        host.launch(0);
        // A count of 3 means two more refusals after the first, one for each topic.
        host.settleUntil(() -> refused.get() == 3, 60000);
        // The extra 3 s let any late failure reach the handler before checking that nothing was
        // uncaught.
        host.settle(3000);
        assertEquals(Collections.emptyList(), uncaught);
        host.stop();
    }
}
