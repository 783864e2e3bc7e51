package com.zendatro.weathercastermini.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.gms.iid.InstanceID;
import com.zendatro.weathercastermini.Host;
import com.zendatro.weathercastermini.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RegisterInstanceIDServiceTest {

    @Test
    public void tokenBecomesAnEndpointOnGlobalHomeZipAndStationTopics() throws Exception {
        Host host = new Host();
        host.saveLocation("Dallas", "75201");
        host.launch(0);
        host.settleUntil(() -> !host.mAws.mSubscriptions.isEmpty(), 60000);
        // Opened again: the home ZIP and station topics go to the endpoint that the first start registered.
        host.launch(0);
        host.settleUntil(() -> host.mAws.mSubscriptions.size() == 3, 60000);
        String token = InstanceID.getInstance(host.mApp).getToken(host.mApp.getString(R.string.gcm_senderid), "GCM", null);
        String endpoint = host.mAws.mEndpoints.get(token);
        assertNotNull(endpoint);
        for (String topic : new String[] {"YOUR_ACCOUNT_ID:global", "AWS_ACCOUNT_ID:75201", "AWS_ACCOUNT_ID:WFAA"}) {
            assertEquals(topic, Collections.singleton(endpoint), host.mAws.mSubscriptions.get("arn:aws:sns:us-west-2:" + topic));
        }
        host.stop();
    }
}
