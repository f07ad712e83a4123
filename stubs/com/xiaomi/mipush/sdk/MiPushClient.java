// Stand-in for MiPush's client (not served by any registry; its push server is out of reach): it keeps
// the app's registration and this device's aliases in the app's own preferences.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiPushClient {

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    public static void registerPush(Context context, String appID, String appKey) {
        store(context).edit().putString("app_id", appID).putString("app_key", appKey).apply();
    }

    private static Set<String> aliases(Context context) {
        return new HashSet<>(store(context).getStringSet("aliases", new HashSet<String>()));
    }

    /**
     * The alias is stored at once and the category is ignored, where the real client registers it
     * with MiPush's server and reports the outcome later.
     */
    public static void setAlias(Context context, String alias, String category) {
        Set<String> aliases = aliases(context);
        aliases.add(alias);
        store(context).edit().putStringSet("aliases", aliases).apply();
    }

    public static void unsetAlias(Context context, String alias, String category) {
        Set<String> aliases = aliases(context);
        aliases.remove(alias);
        store(context).edit().putStringSet("aliases", aliases).apply();
    }

    public static List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases(context));
    }
}
