/*
 * Runs once per process, before any screen opens. It builds each shared handler and stores it in
 * that class's static field, so the bridge and the screens can reach ContactManager, PushHandler,
 * QQAPIHandler and WechatPayHandler without passing references around.
 */
package com.alrara.qier;

import android.app.Application;

import com.alrara.qier.module.contact.ContactManager;
import com.alrara.qier.push.PushHandler;
import com.alrara.qier.qq.QQAPIHandler;
import com.alrara.qier.wechatpay.WechatPayHandler;

/**
 * Creates the app-wide handlers the bridge and the screens use.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ContactManager.manager = new ContactManager(this);
        PushHandler.handler = new PushHandler(this);
        QQAPIHandler.handler = new QQAPIHandler(this);
        WechatPayHandler.handler = new WechatPayHandler();
    }
}
