// Stand-in for Google Play services' InstanceID: a stable id per app install, and tokens made from it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public final class InstanceID {
    private final String mId;

    private InstanceID(String id) {
        mId = id;
    }

    public static synchronized InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("instance_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new InstanceID(id);
    }

    /** @return a token for the given sender (authorized entity) and scope */
    public String getToken(String authorizedEntity, String scope, Bundle options) {
        return authorizedEntity + ":" + scope + ":" + mId;
    }
}
