/*
 * Picks the API host and the web start URL from a running mode; both strings are computed once at
 * class initialization, so changing the mode later does not update them.
 */
package com.alrara.qier;

public class Config {

    public static RunningMode CURRENT_RUNNING_MODE = RunningMode.production;
    static Boolean LOCAL_DEBUG_MODE = false;

    public static String APIHost =
            CURRENT_RUNNING_MODE == RunningMode.development ?
                    "https://dev.app.example" :
                    "https://app.example";

    public static String WEB_INITIAL_URL =
            CURRENT_RUNNING_MODE == RunningMode.development ?
                    LOCAL_DEBUG_MODE ? "http://192.168.1.29:8000" : "https://dev.app.example/web" :
                    "https://app.example/web";

    public enum RunningMode {
        development, production
    }
}
