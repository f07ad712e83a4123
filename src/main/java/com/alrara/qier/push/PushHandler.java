/*
 * Registers with MiPush as soon as it is built, which App does once per process. It then sets the
 * signed-in user's id as this device's alias, or removes it.
 */
package com.alrara.qier.push;

import android.content.Context;

import com.alrara.qier.Constant;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Registers the device with MiPush and binds the signed-in user to it as its alias.
 */
public class PushHandler {

    public static PushHandler handler;

    private final Context context;

    public PushHandler(Context context) {
        this.context = context.getApplicationContext();
        MiPushClient.registerPush(this.context, Constant.MI_APP_ID, Constant.MI_APP_KEY);
    }

    public void bindUserId(String userId) {
        MiPushClient.setAlias(context, userId, null);
    }

    public void unbindUserId() {
        // Removes every alias the device holds, not only the last id that was bound.
        for (String alias : MiPushClient.getAllAlias(context)) {
            MiPushClient.unsetAlias(context, alias, null);
        }
    }
}
