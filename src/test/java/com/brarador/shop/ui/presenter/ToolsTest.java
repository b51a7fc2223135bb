/*
 * Runs the bridge's device tools end to end: sharing, QR scanning, opening a map, saving a
 * picture, location and the file chooser. Each test starts a tool through the bridge or a WebView
 * client, answers the started activity with receiveResult, and checks the toast, the JavaScript
 * call loaded into the page, or the value handed back. Native graphics mode gives real bitmap
 * encoding and decoding, which the QR scan and the saved JPEG depend on.
 */
package com.brarador.shop.ui.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebChromeClient;

import com.brarador.shop.ui.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.config.PictureConfig;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest extends ShopTest {
    static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches, and throws if the dialog has none.
        found.get(0).performClick();
    }

    ShadowActivity.IntentForResult started() {
        // Pops the next activity started for a result, so each call returns a newer one.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void share() throws Exception {
        launch();
        String[] toasts = {"分享成功", "分享取消", "分享失败"};
        // result steps through RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), and
        // result + 1 picks the matching toast.
        for (int result = -1; result < 2; result++) {
            bridge().share("Title", "Content", "https://s.example/p", "https://s.example/t.png");
            ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertArrayEquals(new CharSequence[]{"WEIXIN", "WEIXIN_CIRCLE"}, board.getItems());
            board.clickOnItem(0);
            ShadowActivity.IntentForResult share = started();
            // The started intent wraps the share as EXTRA_INTENT, whose text joins the content and
            // the page URL with a newline.
            Intent page = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Content\nhttps://s.example/p", page.getStringExtra(Intent.EXTRA_TEXT));
            shadowOf(activity).receiveResult(share.intent, result, null);
            toast(toasts[result + 1]);
        }
    }

    @Test
    public void scanQrCode() throws Exception {
        launch();
        bridge().scanQRCode();
        ShadowActivity.IntentForResult scan = started();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Draws a real 200 by 200 QR image of it's; the apostrophe tests the JavaScript escaping.
        BitMatrix code = new QRCodeWriter().encode("it's", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        File file = new File(app().getCacheDir(), "qr.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture activity decodes the image named by the intent data and sets its result
        // intent, which is then fed back to the main screen.
        Activity camera = Robolectric.buildActivity(CaptureActivity.class, new Intent().setData(Uri.fromFile(file))).create().get();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        // The decoded text reaches the page with its apostrophe escaped.
        assertEquals("javascript:getQrcode('it\\'s')", web().getLastLoadedUrl());

        // With no data, the capture result holds no code, which gives the failure toast.
        camera = Robolectric.buildActivity(CaptureActivity.class).create().get();
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        toast("解析二维码失败");
    }

    @Test
    public void openMap() throws Exception {
        launch();
        // Activity checking makes starts of unresolvable intents fail, as when the map app is
        // missing.
        shadowOf(app()).checkActivities(true);
        bridge().openMap("39.9,116.4", "Address", "Title");
        toast("百度地图未安装");
        Dialog download = ShadowDialog.getLatestDialog();
        // Checking is turned off so that the download link can start.
        shadowOf(app()).checkActivities(false);
        click(download, "确定");
        // Confirming opens the map download page and closes the dialog.
        assertEquals("http://map.baidu.com/zt/client/index/", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(download.isShowing());

        bridge().openMap("39.9,116.4", "Address", "Title");
        // Once starts succeed, the map app is opened with a marker at the given location.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("baidumap://map/marker?location=39.9,116.4"));
    }

    @Test
    public void savePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // A 4 by 4 PNG served by the shop mock is the picture to download.
        SERVER.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        // Mounted external storage lets the save go to DCIM/Camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        launch();
        bridge().savePicture(SERVER.url("/p.png").toString());
        request();
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").listFiles();
        assertEquals(1, saved.length);
        // The PNG is saved re-encoded as a JPEG under a .jpg name, as the decoded MIME type
        // confirms.
        assertTrue(saved[0].getName().endsWith(".jpg"));
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(new FileInputStream(saved[0]), null, jpeg);
        assertEquals("image/jpeg", jpeg.outMimeType);
        // The saved file is announced to the media scanner with its file URI.
        Intent scan = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    /** The device's geocoder: one address a place. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            // The address text comes from the latitude: 30.5 gives Road 30.5, which the location
            // test expects.
            address.setAddressLine(0, "Road " + latitude);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void location() throws Exception {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, starting location asks the user to open the settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        launch();
        bridge().startLocation();
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("定位没有打开？", shadowOf(settings).getTitle());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the location settings for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().intent.getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Before startLocation runs, getLocation reports failure even though a fix exists.
        assertEquals("定位失败", bridge().getLocation());
        bridge().startLocation();
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude, the longitude and the first geocoded address line go to locationDetail.
        assertEquals("javascript:locationDetail('30.5','114.25','Road 30.5')", web().getLastLoadedUrl());
        assertEquals("Road 30.5", bridge().getLocation());
    }

    @Test
    public void fileUpload() throws Exception {
        MainActivity main = launch();
        WebChromeClient chrome = web().getWebChromeClient();
        Uri[][] given = new Uri[1][];
        Uri none = Uri.parse("none:");
        Uri picked = Uri.parse("content://media/1");

        // Each chooser call shows an action sheet, and the callback gets the picked Uris, or null
        // when the sheet closes without a pick.
        chrome.onShowFileChooser(null, value -> given[0] = value, null);
        click(ShadowDialog.getLatestDialog(), "相册选择");
        ShadowActivity.IntentForResult chooser = started();
        // A picked image arrives as the single Uri of the result data.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, given[0]);
        chrome.onShowFileChooser(null, value -> given[0] = value, null);
        click(ShadowDialog.getLatestDialog(), "相册选择");
        // OK with no data still yields one Uri, a file path under /MyApp/IMG_.
        shadowOf(main).receiveResult(started().intent, Activity.RESULT_OK, null);
        assertTrue(given[0][0].getPath().contains("/MyApp/IMG_"));

        // closed sheets, the first right after the image picks above
        for (String close : new String[]{"dismiss", "取消", "back"}) {
            // Starting from a non-null marker makes the null assertion prove that the callback was
            // called.
            given[0] = new Uri[]{none};
            chrome.onShowFileChooser(null, value -> given[0] = value, null);
            Dialog sheet = ShadowDialog.getLatestDialog();
            if (close.equals("取消")) {
                click(sheet, close);
            } else if (close.equals("dismiss")) {
                sheet.dismiss();
                shadowOf(Looper.getMainLooper()).idle();
                // Idles the looper now and one second ahead, so any delayed handling of the
                // dismissal runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } else {
                click(sheet, "本地视频选择");
                // Choosing local video and then cancelling the picker also returns null.
                shadowOf(main).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
            }
            assertNull(given[0]);
        }

        chrome.onShowFileChooser(null, value -> given[0] = value, null);
        click(ShadowDialog.getLatestDialog(), "打开录像");
        ShadowActivity.IntentForResult video = started();
        assertEquals(PictureConfig.CHOOSE_REQUEST, video.requestCode);
        assertEquals("video/*", video.intent.getType());
        shadowOf(main).receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/v.mp4")));
        assertEquals("file:///sdcard/v.mp4", given[0][0].toString());
    }
}
