/*
 * Drives the bridge's native features on a page launched under Robolectric and checks what reaches
 * the page. Pages.bridge gives the page's bridge, and Pages.callbackArgument reads what came back
 * under a callback name. The tests cover QR scanning with and without camera permission, WeChat
 * and QQ login, and binding a push alias. Each goes through the same static handlers and observers
 * the app uses.
 */
package com.alrara.qier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.alrara.qier.wxapi.WXEntryActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /**
     * scanQRCode starts ScanActivity, and the started intent is used to build that activity and
     * run it through its whole setup.
     */
    private ScanActivity openScan(MainActivity page) {
        Pages.bridge(page).scanQRCode(null, "scanned");
        return Robolectric.buildActivity(ScanActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aScannedQRCodeReachesThePage() throws Exception {
        // Granted up front so ScanActivity opens the camera in onCreate without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity page = Pages.launch();
        ScanActivity scan = openScan(page);
        Camera.Size size = scan.camera.getParameters().getPreviewSize();
        // A full YUV frame is the luminance plane plus half again for colour, e.g. 640 × 480 × 3 /
        // 2 = 460800 bytes. Filled with white, it holds no code.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);

        shadowOf(scan.camera).invokePreviewCallback(frame);
        assertFalse("a frame without a code goes on scanning", scan.isFinishing());

        // A square code as tall as the preview, drawn into the top-left of the luminance plane
        // with a row stride of size.width and dark modules as 0.
        BitMatrix code = new QRCodeWriter().encode("order 42", BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.height; x++) {
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(scan.camera).invokePreviewCallback(frame);
        assertTrue(scan.isFinishing());
        // The decoded text comes back to the page under the callback name that was passed to
        // scanQRCode.
        assertEquals("order 42", Pages.callbackArgument(page, "scanned"));
    }

    @Test
    public void withoutCameraPermissionTheScanCloses() {
        ScanActivity scan = openScan(Pages.launch());
        scan.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("打开相机失败", ShadowToast.getTextOfLatestToast());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void weChatLoginAsksForWeChatThenAnswersWithItsAuthResponse() throws Exception {
        MainActivity page = Pages.launch();
        WebViewBridge bridge = Pages.bridge(page);
        bridge.wechat(null, "wechatLoggedIn");
        // With no WeChat package installed, the bridge shows a toast instead of starting a login.
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // WeChat installed; its signature is not checked here
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(page.getPackageManager()).installPackage(weChat);
        // Replaces the bridge's private WXAPI with one created after the package is installed.
        Field api = WebViewBridge.class.getDeclaredField("WXAPI");
        api.setAccessible(true);
        api.set(bridge, WXAPIFactory.createWXAPI(page, Constant.WX_APP_ID, false));
        bridge.wechat(null, "wechatLoggedIn");

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code-1";
        resp.state = "qier_wx_login";
        // Builds WXEntryActivity and hands it the auth response directly, in place of WeChat.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // The answer is the Gson JSON of the response, so its code and state come back unchanged.
        JSONObject answer = new JSONObject(Pages.callbackArgument(page, "wechatLoggedIn"));
        assertEquals("auth-code-1", answer.getString("code"));
        assertEquals("qier_wx_login", answer.getString("state"));
    }

    @Test
    public void qqLoginAnswersWithTheUserInfoAndUnionId() throws Exception {
        MainActivity page = Pages.launch();
        // QQLogin starts the QQ login screen for a result; the request code is checked as the SDK
        // sets it.
        Pages.bridge(page).QQLogin(null, "qqLoggedIn");
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(11101, login.requestCode);

        // A made-up login answer carrying openid, token, union id and user info, delivered as the
        // login screen's result.
        Intent answer = new Intent().putExtra("key_response", "{\"openid\":\"O1\",\"access_token\":\"T1\","
                + "\"expires_in\":7776000,\"unionid\":\"U1\",\"user_info\":{\"ret\":0,\"nickname\":\"小明\"}}");
        // Delivery goes through MainActivity.onActivityResult to the bridge.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, answer);
        JSONObject result = new JSONObject(Pages.callbackArgument(page, "qqLoggedIn"));
        // The page gets the union id as qq_unionid and the user info object as qq_user.
        assertEquals("U1", result.getString("qq_unionid"));
        assertEquals("小明", result.getJSONObject("qq_user").getString("nickname"));
        assertEquals(0, result.getJSONObject("qq_user").getInt("ret"));
    }

    @Test
    public void theUserIsBoundToThisDeviceForPushAndUnbound() {
        MainActivity page = Pages.launch();
        // bindUserId reads userId from its JSON argument, and it becomes the device's only alias.
        Pages.bridge(page).bindUserId("{\"userId\":\"u42\"}", null);
        assertEquals(Collections.singletonList("u42"), MiPushClient.getAllAlias(page));
        Pages.bridge(page).unbindUserId(null, null);
        assertTrue(MiPushClient.getAllAlias(page).isEmpty());
    }
}
