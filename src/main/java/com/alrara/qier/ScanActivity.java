/*
 * Scans a QR code. startScan keeps the caller's observer in a static field and starts this
 * activity, which opens the camera once permission is held, or shows a toast and closes when
 * permission is refused. The preview starts only when both the camera and the surface exist,
 * whichever arrives second. Each preview frame is decoded until one holds a code; its text goes to
 * the observer once, and the activity finishes and releases the camera in onDestroy.
 */
package com.alrara.qier;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the back camera's preview and hands the first QR code it reads to the observer.
 */
public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface ScanResultObserver {
        void onFinish(String qrCode);
    }

    /**
     * Static because the observer cannot travel in the intent. It is cleared when used, so it is
     * answered at most once.
     */
    private static ScanResultObserver observer;

    public static void startScan(Activity activity, ScanResultObserver resultObserver) {
        observer = resultObserver;
        activity.startActivity(new Intent(activity, ScanActivity.class));
    }

    /**
     * Package-private so BridgeTest can feed it frames. It is null until openCamera runs, and null
     * again after onDestroy.
     */
    Camera camera;
    /**
     * Null until the surface exists and again after the surface is destroyed; startPreview waits
     * for it.
     */
    private SurfaceHolder holder;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        setTitle("扫一扫");

        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);

        if (hasPermission(Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            requestPermission(Manifest.permission.CAMERA, new RequestPermissionResult() {
                @Override
                public void granted() {
                    openCamera();
                }

                @Override
                public void denied() {
                    Toast.makeText(ScanActivity.this, "打开相机失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }
    }

    private void openCamera() {
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // May do nothing yet: if the surface is not ready, surfaceCreated starts the preview
        // instead.
        startPreview();
    }

    private void startPreview() {
        if (camera != null && holder != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Toast.makeText(this, "打开相机失败", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview is not restarted until a new surface arrives, when surfaceCreated calls
        // startPreview again.
        holder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Takes the first width × height bytes as luminance, which is the Y plane of the camera's
        // default NV21 preview format. It covers the whole frame without mirroring; the size is
        // read from the camera for every frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when the frame holds no readable code,
            // which leaves the camera running for the next frame.
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            ScanResultObserver resultObserver = observer;
            // Cleared before the call, so a frame decoded after this one, or a later scan, can't
            // answer the same observer a second time.
            observer = null;
            if (resultObserver != null) {
                resultObserver.onFinish(text);
            }
            finish();
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        }
    }

    @Override
    protected void onDestroy() {
        if (camera != null) {
            // The callback is removed first so that no frame reaches onPreviewFrame once the
            // camera is released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
