/*
 * Connects a hybrid shop page in an X5 WebView to native Android features: payments, QQ and WeChat
 * login, sharing, QR scanning, location, picture saving and file uploads. initView registers with
 * EventBus, configures the WebView with a JavaScript bridge named "android", and creates the
 * WeChat, QQ and unified-pay clients; the host must call it first, because most other methods use
 * the objects it sets. Page JavaScript calls JsCallAndroid, and results come back through
 * onActivityResult, the nested Handler, the unified-pay listener or onWxEvent. They usually reach
 * the page as a loaded URL or a javascript: call. Shared state includes orderId, the pending
 * upload callbacks with mItemPosition, and the permId/permKey credentials.
 */
package com.brarador.shop.ui.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.FragmentActivity;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.brarador.shop.base.BasePresenter;
import com.brarador.shop.config.Api;
import com.brarador.shop.config.Constants;
import com.brarador.shop.event.WxEvent;
import com.brarador.shop.ui.view.MainView;
import com.brarador.shop.utils.CommonTools;
import com.brarador.shop.utils.JsonParseUtils;
import com.brarador.shop.utils.PayResult;
import com.brarador.shop.utils.PictureGlideEngine;
import com.brarador.shop.utils.PlayerMusicService;
import com.brarador.shop.widget.ActionSheet;
import com.brarador.shop.widget.InquiryDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.commonsdk.statistics.common.MLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 主Activity的逻辑控制层
 */
public class MainPresenter extends BasePresenter<MainView> {
    /**
     * Id of the order being paid, set by createWXOrder, createAliPayOrder and pay; every success
     * branch appends it to Api.PAY_RETURN, so it must be stored before the payment is launched.
     */
    private String orderId;
    /**
     * Sequence number passed to every JPush alias call; nothing in this class changes it from 0.
     */
    private int sequence = 0;
    /**
     * Message.what value that marks an Alipay result posted to handler from the pay thread.
     */
    private final int FLAG_AliPay = 0;
    private Context context;
    private Context contexts;
    private Activity activity;
    /**
     * WeChat API client created in initView; used for the installed check, payment requests and
     * login requests.
     */
    private IWXAPI msgApi;
    private Tencent mTencent;
    /**
     * Created fresh by JsCallAndroid.qqLogin and handed to Tencent.onActivityResultData, so the QQ
     * login result reaches BaseUiListener.
     */
    private BaseUiListener mIUiListener;
    private UnifyPayPlugin payPlugin;
    private UserInfo mUserInfo;
    /**
     * Credentials read from Constants in initView and replaced by the JavaScript login calls; sent
     * with both pay-order requests and used as the JPush alias.
     */
    private String permId, permKey;
    /**
     * Same WebView as baseView.webView(), cached by initWebView; callbacks use whichever reference
     * is at hand.
     */
    private WebView webView;
    private ExecutorService mThreadPool;
    /**
     * Request code for CaptureActivity; its result is turned into a getQrcode call on the page.
     */
    private final int CODE_QR_CODE = 1;
    /**
     * Request code for the image chooser started by chooserImage.
     */
    private final int CODE_CHOOSER_IMAGE = 2;
    /**
     * Pending multi-file upload callback from onShowFileChooser; every path that finishes an
     * upload answers it (null on cancel) and then sets it to null, so the next chooser request
     * starts clean.
     */
    private ValueCallback<Uri[]> filePathCall;
    /**
     * Pending single-Uri callback from the older openFileChooser path; only the chooser-image
     * result branch answers it.
     */
    private ValueCallback valueCall;
    /**
     * Instance of the nested Handler, bound to the Looper of the thread that constructs the
     * presenter; Alipay results posted from the pay thread are handled there.
     */
    private Handler handler = new Handler();
    /**
     * File Uri the camera apps were told to write to; returned to the page when the camera
     * finishes with no result intent.
     */
    private Uri imageUri;
    /**
     * Set by onReceivedError during a load and read then reset in onPageFinished, so a single
     * error in one load shows the error view once.
     */
    private boolean isError = false;
    /**
     * Set by pay(); makes the next onRestart reload the page once, so it shows the updated order
     * state after returning from the payment app.
     */
    private boolean isRestart = false;
    /**
     * Address from the last successful startLocation fix; blank until then, which getLocation
     * reports as a failure text.
     */
    private String addressInfo = "";

    /**
     * Attaches the view so baseView is usable in callbacks; context and activity are kept for the
     * presenter's whole life and used to launch activities, services and dialogs.
     */
    public MainPresenter(MainView baseView, Context context, Activity activity) {
        attachView(baseView);
        this.context = context;
        this.activity = activity;
    }

    /**
     * Asks for all listed runtime permissions in one RxPermissions request, which emits a single
     * combined Boolean, so one denial out of the seven is enough to show the refusal toast.
     */
    public void requestPermissions() {
        // The cast requires the activity passed to the constructor to be a FragmentActivity; any
        // other Activity throws ClassCastException here.
        RxPermissions rxPermission = new RxPermissions((FragmentActivity) activity);
        rxPermission
                .request(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (!aBoolean) {
                            baseView.showToast("获取权限被拒绝");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Stores the given context in contexts and returns it unchanged.
     */
    public Context acceptContext(Context context) {
        this.contexts = context;
        return contexts;
    }

    /**
     * 语音播报收款金额，播放结束前阻塞
     */
    private void start(String amount) {
        // Holding the presenter's monitor serializes announcements, so a second amount waits until
        // the first has finished playing.
        synchronized (this) {
            // Runs on the calling thread, which blocks until playback ends; MediaPlayer posts its
            // callbacks to a Looper, so calling this on the main thread would wait for callbacks
            // that can never run.
            final MediaPlayer mMediaPlayer = new MediaPlayer();
            final CountDownLatch mCountDownLatch = new CountDownLatch(1);
            try {
                // The amount is inserted into the text-to-speech query, so the spoken sentence is
                // the success phrase, then the amount, then a currency word.
                String url = "https://tts.baidu.com/text2audio?cuid=baike&lan=ZH&ctp=1&pdt=301&vol=10&rate=32&per=5&spd=4&tex=收款成功"
                        + amount + "%E5%85%83";
                mMediaPlayer.setDataSource(url);
                // Preparation runs in the background and onPrepared starts playback; the latch is
                // released only by onCompletion or by the IOException branch.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mMediaPlayer.start();
                    }
                });
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mMediaPlayer.release();
                        // Release comes before the countdown, so the player is already freed when
                        // the waiting thread resumes.
                        mCountDownLatch.countDown();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                // A failing setDataSource also counts down, so await returns at once instead of
                // blocking forever.
                mCountDownLatch.countDown();
            }
            try {
                mCountDownLatch.await();
                // Wakes any thread waiting on this presenter's monitor once the announcement is
                // over.
                notifyAll();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run before the other public methods: it caches webView and creates msgApi, mTencent and
     * payPlugin, which they use without null checks.
     */
    public void initView() {
        // The guard avoids registering twice when initView is called again; EventBus rejects a
        // second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initWebView();
        permId = Constants.getPermId();
        permKey = Constants.getPermKey();
        // Binds the push alias to the stored perm id so pushes reach this account; the JavaScript
        // login calls repeat this after a new login.
        JPushInterface.setAlias(context, sequence, permId);
        msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext(), "all");
        payPlugin = UnifyPayPlugin.getInstance(context);
        // Handles unified-pay results from pay(): "0000" loads the return page for orderId, e.g.
        // order 42 loads PAY_RETURN + "?isapp=android&order_id=42". The five listed failure codes
        // reload with a failure toast and "1000" reloads with a cancel toast. Any other code does
        // nothing.
        payPlugin.setListener((resultCode, resultInfo) -> {
            switch (resultCode) {
                case "0000":
                    baseView.showToast("支付成功");
                    baseView.webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                    break;
                case "1002":
                case "2002":
                case "2003":
                case "1001":
                case "9999":
                    baseView.webView().reload();
                    baseView.showToast("支付失败");
                    break;
                case "1000":
                    baseView.webView().reload();
                    baseView.showToast("取消支付");
                    break;
            }
        });
    }


    @SuppressLint({"WrongConstant", "SetJavaScriptEnabled"})
    private void initWebView() {
        // A return of -1 from CommonTools.getNetwork shows the error view, but setup continues so
        // the WebView is still fully configured.
        if (CommonTools.getNetwork(context) == -1) {
            baseView.showError();
        }
        webView = getBaseView().webView();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NORMAL);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true); // 设置内置的缩放控件
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationDatabasePath("/data/data/webView/databases/");
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setPluginsEnabled(true);
        webSettings.setBlockNetworkImage(false); // 允许加载网络图片
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Lollipop and later allow mixed content in compatibility mode and third-party cookies.
        // Older releases instead render the WebView with a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//  https中只加载http的图片等，不加载脚本
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // The home page always loads first; an intent extra "url" replaces it only when it is
        // non-empty and on the same host as Api.WAP_URL, and any other extra is ignored.
        webView.loadUrl(Api.WAP_URL + "?isapp=android");
        String url = activity.getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url) && isSiteUrl(url)) {
            webView.loadUrl(url);
        }
        // Page scripts reach JsCallAndroid as window.android; each @JavascriptInterface method is
        // one entry point.
        webView.addJavascriptInterface(new JsCallAndroid(), "android");
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // && binds tighter than ||, so this reads tel: OR (http(s) AND off-site). A tel:
                // link or a link to another host goes to the system as ACTION_VIEW, on-site
                // http(s) links load in place, and every other scheme is swallowed by returning
                // true.
                if (url.startsWith("tel:") || url.startsWith("http") && !isSiteUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so a page with a bad certificate does
                // not load and ends up in onPageFinished without content.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                isError = true;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Shows the error view if any error arrived during this load, otherwise hides the
                // status view; isError is then cleared for the next load.
                super.onPageFinished(webView, url);
                if (isError) {
                    baseView.showError();
                } else {
                    baseView.hideStatueView();
                }
                isError = false;
            }
        });
        //处理上传图片
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView webView, Bitmap bitmap) {
                super.onReceivedIcon(webView, bitmap);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Grants geolocation to every requesting origin without remembering the choice, so
                // the page is asked again on later requests.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsgs, String accept, String capture) {
                // Older WebView upload path delivers a single Uri; the callback is kept in
                // valueCall and answered from onActivityResult.
                valueCall = uploadMsgs;
                showActionSheet();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                filePathCall = filePathCallback;
                showActionSheet();
                return true;
            }
        });

    }

    /**
     * 判断链接是否属于本站（与 WAP_URL 同一主机）
     */
    private static boolean isSiteUrl(String url) {
        // Accepts only http or https links whose host equals the host of Api.WAP_URL, ignoring
        // case. A differently cased host matches, a subdomain does not (hosts must be equal), and
        // a link with another scheme or no host returns false.
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(Api.WAP_URL);
        String scheme = target.getScheme();
        String host = target.getHost();
        return ("https".equalsIgnoreCase(scheme) || "http".equalsIgnoreCase(scheme))
                && host != null
                && host.equalsIgnoreCase(base.getHost());
    }

    /**
     * Position picked in the upload action sheet, with -1 meaning nothing was picked; the dismiss
     * handler uses it to tell a pick apart from closing the sheet.
     */
    private int mItemPosition = -1;

    private void showActionSheet() {
        // Reset on every show, so a pick from an earlier sheet cannot suppress the null answer for
        // this one.
        mItemPosition = -1;
        ActionSheet menuView = new ActionSheet(activity);
        menuView.setCancelButtonTitle("取消");// before add item
        menuView.addItems("相册选择", "打开录像", "本地视频选择");
        menuView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // One second after the sheet closes, a still-pending filePathCall with no item
                // picked is answered with null, so closing by tapping outside frees the upload
                // request.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mItemPosition == -1) {
                            if (filePathCall != null) {
                                filePathCall.onReceiveValue(null);
                                filePathCall = null;
                            }
                        }
                    }
                }, 1000);
            }
        });

        menuView.setItemClickListener(new ActionSheet.MenuItemClickListener() {
            @Override
            public void onItemClick(int itemPosition) {
                mItemPosition = itemPosition;
                // Position 0 opens the image chooser with camera options. Positions 1 and 2 both
                // open the PictureSelector video gallery with its own camera and a limit of one
                // item, and return under PictureConfig.CHOOSE_REQUEST.
                switch (itemPosition) {
                    case 0:
                        chooserImage();
                        break;
                    case 1:
                    case 2:
                        PictureSelector.create(activity)
                                .openGallery(PictureMimeType.ofVideo())
                                .maxSelectNum(1)
                                .isUseCustomCamera(true)
                                .isReturnEmpty(false)
                                .videoQuality(0)
                                .compress(true)
                                .loadImageEngine(PictureGlideEngine.createGlideEngine())
                                .forResult(PictureConfig.CHOOSE_REQUEST);
                        break;
                }
                // mItemPosition is already set when this dismiss fires, so the delayed dismiss
                // handler skips its null answer.
                menuView.dismissMenu();
            }

            @Override
            public void onCancelButtonClick() {
                // The cancel button answers the upload at once with null, without waiting for the
                // dismiss delay.
                if (filePathCall != null) {
                    filePathCall.onReceiveValue(null);
                    filePathCall = null;
                }
            }
        });

        menuView.setCancelableOnTouchMenuOutside(true);
        menuView.showMenu();
    }


    /**
     * 检测GPS是否打开
     */
    public boolean isProviderEnabled(Context context) {
        // Checks only the GPS provider, so a device with only network location enabled counts as
        // switched off.
        LocationManager mLocationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Blocking download on the calling thread with an 8-second read timeout; returns null for any
     * response other than 200 or a body BitmapFactory cannot decode, and throws on connection
     * errors.
     */
    public Bitmap getImage(String path) throws Exception {
        Bitmap bitmap = null;
        URL url = new URL(path);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        if (con != null) {
            con.setDoInput(true);
            con.setReadTimeout(8000);
            con.setRequestMethod("GET");
            con.connect();
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            }
            con.disconnect();
        } else {
            return null;
        }
        return bitmap;
    }

    /**
     * 保存图片到相册
     */
    public void saveFile(Bitmap bitmap, String name) {
        String sdCardDir;
        String sdCardState = Environment.getExternalStorageState();
        // With mounted external storage the file goes to DCIM/Camera; otherwise a fixed fallback
        // directory is used.
        if (sdCardState.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            sdCardDir = dcimDir.getAbsolutePath() + "/Camera";
        } else
            sdCardDir = "/mnt/sdcard";
        // A null bitmap, such as a failed download, returns after the path is chosen and writes
        // nothing.
        if (bitmap == null) {
            return;
        }
        try {
            File destDir = new File(sdCardDir);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            // The name is appended to the directory path with no separator, so callers must begin
            // it with "/"; savePicture passes "/<timestamp>.jpg".
            File file = new File(destDir + name);
            FileOutputStream out = new FileOutputStream(file);
            // Written as JPEG at quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The media-scanner broadcast adds the new file to the gallery without waiting for a
            // full rescan.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            activity.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createWXOrder(String orderId) {
        // orderId is stored first so onWxEvent can build the return URL when payment succeeds.
        this.orderId = orderId;
        // Without the WeChat app the page reloads and the user is told to install it; no order
        // request is sent.
        if (!msgApi.isWXAppInstalled()) {
            webView.reload();
            baseView.showToast("未安装微信,请先下载");
            return;
        }
        OkHttpUtils
                .post()
                .url(Api.PAY_WXPAY)
                .addParams("order_id", orderId)
                .addParams(" trade_type", "APP")
                .addParams("perm_id", permId)
                .addParams(" perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        webView.reload();
                        baseView.showToast("获取订单失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        // On a success status the server's "orderString" object supplies appid,
                        // mch_id, prepay_id and nonce_str for the PayReq; any other status reloads
                        // the page and shows a retry toast.
                        if (jsonParseUtils.parseStatus()) {

                            JSONObject object = jsonParseUtils.parseData().getJSONObject("orderString");
                            PayReq request = new PayReq();
                            request.appId = object.getString("appid");
                            request.partnerId = object.getString("mch_id");
                            request.prepayId = object.getString("prepay_id");
                            request.packageValue = "Sign=WXPay";
                            request.nonceStr = object.getString("nonce_str");
                            // Timestamp in whole seconds, as PayReq expects, e.g. 1 700 000 000
                            // 123 ms becomes "1700000000".
                            request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                            // The fields are joined in ascending key order (appid, noncestr,
                            // package, partnerid, prepayid, timestamp) and the key is appended
                            // last; CommonTools.encrypt turns this string into request.sign.
                            String sign = "appid=" + "YOUR_WX_APP_ID" + "&noncestr=" + request.nonceStr + "&package=" + request.packageValue
                                    + "&partnerid=" + request.partnerId + "&prepayid=" + request.prepayId + "&timestamp=" + request.timeStamp + "&key=" + "YOUR_WX_API_KEY";
                            request.sign = CommonTools.encrypt(sign);
                            msgApi.sendReq(request);
                        } else {
                            webView.reload();
                            baseView.showToast("获取订单失败，请重试");
                        }
                    }

                });
    }


    public void createAliPayOrder(String orderId) {
        // Stored before the request so the Handler can append it to the return URL when Alipay
        // reports success.
        this.orderId = orderId;
        OkHttpUtils.post()
                .url(Api.PAY_ALIPAY)
                .addParams("order_id", orderId)
                .addParams("perm_id", permId)
                .addParams(" perm_key", permKey)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        webView.reload();
                        baseView.showToast("获取订单失败，请重试");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The loading dialog is dismissed only when a response arrives; the error
                        // branch just reloads and shows a toast.
                        baseView.dismissLoadingDialog();
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        if (jsonParseUtils.parseStatus()) {
                            String orderInfo = jsonParseUtils.parseData().getString("orderString");
                            // PayTask.payV2 blocks until the Alipay flow ends, so it runs on a new
                            // thread and posts the result map to handler with what = FLAG_AliPay.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    PayTask aliPay = new PayTask(activity);
                                    Map<String, String> result = aliPay.payV2(orderInfo, true);
                                    Message msg = new Message();
                                    msg.what = FLAG_AliPay;
                                    msg.obj = result;
                                    handler.sendMessage(msg);
                                }
                            };
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            webView.reload();
                            baseView.showToast("获取订单失败，请重试");
                        }
                    }
                });
    }

    /**
     * Shares its name with android.os.Handler, so the field handler above is of this subclass and
     * its messages arrive here.
     */
    class Handler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Maps the Alipay resultStatus: "9000" shows success and loads the return page for
            // orderId, "4000" reloads with a failure toast, and "6001" and every other status
            // reload with a cancel toast.
            if (msg.what == FLAG_AliPay) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultStatus = payResult.getResultStatus();
                switch (resultStatus) {
                    case "9000":
                        baseView.showToast("支付成功");
                        baseView.webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                        break;
                    case "4000":
                        webView.reload();
                        baseView.showToast("支付失败");
                        break;
                    case "6001":
                        webView.reload();
                        baseView.showToast("取消支付");
                        break;
                    default:
                        webView.reload();
                        baseView.showToast("取消支付");
                        break;
                }
            }
        }
    }


    private void chooserImage() {
        // Builds Pictures/MyApp/IMG_<millis>.jpg and stores its Uri in imageUri before launching,
        // so onActivityResult can return that file when the camera app sends back no intent.
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }
        File file = new File(
                imageStorageDir + File.separator + "IMG_"
                        + System.currentTimeMillis()
                        + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One capture intent per installed camera activity, each pinned to its component and told
        // to write to imageUri.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // The chooser shows the gallery picker as its main choice, with the camera intents added
        // as extra options, and returns under CODE_CHOOSER_IMAGE.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        activity.startActivityForResult(chooserIntent, CODE_CHOOSER_IMAGE);
    }


    private void qq_Login(String accessToken, String openid, String expiresIn) {
        // Sends the access token to the QQ graph "me" endpoint with unionid=1, so the reply
        // carries the union id used as the account's bind id.
        OkHttpUtils.post().url("https://graph.qq.com/oauth2.0/me?")
                .addParams("access_token", accessToken)
                .addParams("unionid", "1")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        baseView.showToast("登录失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // If the WebView is still on one of the QQ login pages, it steps back to
                        // the shop page before the reply is processed.
                        if (webView.getUrl().startsWith("https://xui.ptlogin2.qq.com/cgi-bin/xlogin")) {
                            webView.goBack();
                        }
                        if (webView.getUrl().startsWith("https://openmobile.qq.com/oauth2")) {
                            webView.goBack();
                        }
                        MLog.d("-------------   " + webView.getUrl());
                        JsonParseUtils jsonParseUtils =
                                JsonParseUtils.getInstance(response.subSequence(response.indexOf("{"), response.lastIndexOf("}") + 1).toString());
                        String unionid = jsonParseUtils.getObject().getString("unionid");
                        // A missing or empty unionid ends the login with a toast showing the
                        // server's error_description and a back navigation.
                        if (unionid == null || "".equals(unionid)) {
                            String error_description = jsonParseUtils.getObject().getString("error_description");
                            baseView.showToast("登录失败" + error_description);
                            webView.goBack();
                            return;
                        }
                        Log.i(unionid + "unionid", unionid);
                        // openid and token are set on mTencent before getQQToken, so the UserInfo
                        // request runs with this login's session.
                        mTencent.setOpenId(openid);
                        mTencent.setAccessToken(accessToken, expiresIn);
                        QQToken qqToken = mTencent.getQQToken();
                        mUserInfo = new UserInfo(context, qqToken);
                        mUserInfo.getUserInfo(new IUiListener() {
                            @Override
                            public void onComplete(Object response) {
                                try {
                                    JSONObject json = JSONObject.parseObject(response.toString());
                                    String nickname = json.getString("nickname");
                                    String avatar = json.getString("figureurl_qq_2");
                                    String gender = json.getString("gender");
                                    // Nickname, avatar (figureurl_qq_2) and gender come from the
                                    // profile; any parsing exception only prints its stack trace,
                                    // and the page is not told.
                                    loginToOur(unionid, openid, accessToken, avatar, nickname, gender);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancel() {
                                baseView.showToast("登录取消");
                                webView.goBack();
                            }

                            @Override
                            public void onError(UiError error) {
                                baseView.showToast("登录失败");
                                webView.goBack();
                            }

                            @Override
                            public void onWarning(int code) {

                            }
                        });
                    }
                });
    }

    /**
     * Registers or signs in the QQ account with the shop server, using the union id as bind_id. On
     * success the server's ut, us and at values are passed to the page's appLogin function.
     */
    private void loginToOur(String bind_id, String openid, String access_token, String avatar, String nickname, String gender) {
        OkHttpUtils.post().url(Api.AUTH_LOGIN)
                .addParams("bind_id", bind_id)
                .addParams("access_token", access_token)
                .addParams("openid", openid)
                .addParams("bind_avator", avatar)
                .addParams("bind_nickname", nickname)
                .addParams("bind_gender", gender)
                .addParams("type", "qq")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        baseView.showToast("登录失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        JsonParseUtils jsonParseUtils = JsonParseUtils.getInstance(response);
                        if (jsonParseUtils.parseStatus()) {
                            JSONObject object = jsonParseUtils.parseData();
                            String ut = object.getString("ut");
                            String us = object.getString("us");
                            String token = object.getString("at");
                            webView.loadUrl("javascript:appLogin('" + ut + "','" + us + "','" + token + "')");
                        } else {
                            baseView.showToast("登录失败");
                        }
                    }
                });
    }

    /**
     * 转义字符串，使其可安全放入JS单引号字符串中
     */
    private static String escapeJs(String value) {
        // Escapes for a single-quoted JavaScript literal. Backslashes go first so the ones added
        // later are not doubled, e.g. a\b'c becomes a\\b\'c. A null stays null, which string
        // concatenation then writes as the word null.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to UMShareAPI first, so share flows complete whatever the request
        // code.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case CODE_QR_CODE:
                // A successful scan passes the escaped text to the page's getQrcode; a failed
                // decode shows a toast; a missing intent or bundle does nothing.
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        return;
                    }
                    if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_SUCCESS) {
                        String result = bundle.getString(CodeUtils.RESULT_STRING);
                        webView.loadUrl("javascript:getQrcode('" + escapeJs(result) + "')");
                    } else if (bundle.getInt(CodeUtils.RESULT_TYPE) == CodeUtils.RESULT_FAILED) {
                        baseView.showToast("解析二维码失败");
                    }
                }
                break;
            case CODE_CHOOSER_IMAGE:
                // Without a pending callback of either kind there is no one to answer, so the
                // result is dropped.
                if (valueCall == null && filePathCall == null) {
                    return;
                }
                // Inside this case requestCode always equals CODE_CHOOSER_IMAGE, so responseCode
                // is always 2.
                final int responseCode = requestCode == CODE_CHOOSER_IMAGE ? 2 : 3;
                Uri[] results;
                // A non-OK result answers filePathCall with null only when it is a cancel; other
                // codes return and leave the callbacks pending.
                if (resultCode != Activity.RESULT_OK) {
                    if (resultCode == Activity.RESULT_CANCELED) {
                        if (filePathCall != null) {
                            filePathCall.onReceiveValue(null);
                            filePathCall = null;
                            mItemPosition = -1;
                        }
                    }
                    return;
                } else {
                    // An OK result with no intent means a camera app wrote to imageUri via
                    // EXTRA_OUTPUT, so that single Uri is returned.
                    if (responseCode == 2 && intent == null) {
                        final Uri[] result = new Uri[]{
                                imageUri
                        };
                        filePathCall.onReceiveValue(result);
                        filePathCall = null;
                        return;
                    }
                }
                if (null == intent) {
                    return;
                }
                Uri result;
                // The older single-Uri callback receives intent.getData() and takes priority over
                // filePathCall.
                if (responseCode == 2) {
                    result = intent.getData();
                    if (valueCall != null) {
                        valueCall.onReceiveValue(result);
                        valueCall = null;
                        return;
                    }
                }
                // Several picks arrive as ClipData and become an array, e.g. three photos give
                // three Uris; if the intent also has a data string, that single Uri replaces the
                // array. With neither, null is delivered.
                if (null != filePathCall) {
                    String dataString = intent.getDataString();
                    ClipData clipData = intent.getClipData();

                    results = null;
                    if (null != clipData) {
                        final int n = clipData.getItemCount();
                        results = new Uri[n];
                        for (int i = 0; i < n; i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                    if (null != dataString) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                } else {
                    return;
                }
                filePathCall.onReceiveValue(results);
                filePathCall = null;
                break;
            // Results with request code 11101 go to the Tencent SDK with mIUiListener, which is
            // how BaseUiListener receives the QQ authorization.
            case 11101:
                Tencent.onActivityResultData(requestCode, resultCode, intent, mIUiListener);
                break;
            // An OK result returns the first selected video as a file Uri. Releases above P use
            // getAndroidQToPath and older ones use getPath. A non-OK result answers null and
            // resets mItemPosition.
            case PictureConfig.CHOOSE_REQUEST:
                if (Activity.RESULT_OK == resultCode) {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(intent);
                    String videoPath;
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        videoPath = selectList.get(0).getAndroidQToPath();
                    } else {
                        videoPath = selectList.get(0).getPath();
                    }
                    Uri[] videoResult = new Uri[]{
                            Uri.fromFile(new File(videoPath))
                    };
                    filePathCall.onReceiveValue(videoResult);
                    filePathCall = null;
                    mItemPosition = -1;
                } else {
                    if (filePathCall != null) {
                        filePathCall.onReceiveValue(null);
                        filePathCall = null;
                        mItemPosition = -1;
                    }
                }
                break;
        }
    }

    /**
     * Delivered on the main thread. Type 1 carries a JSONObject whose ut, us and at values go to
     * the page's appLogin function. Any other type is a payment outcome by errCode: 0 is success
     * with the return page, -1 is failure and any other code is a cancel, the last two both
     * reloading the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxEvent(WxEvent wxEvent) {
        if (wxEvent.getType() == 1) {
            JSONObject info = (JSONObject) wxEvent.getData();
            String ut = info.getString("ut");
            String us = info.getString("us");
            String token = info.getString("at");
            webView.loadUrl("javascript:appLogin('" + ut + "','" + us + "','" + token + "')");
        } else {
            switch (wxEvent.getErrCode()) {
                case 0:
                    baseView.showToast("支付成功");
                    baseView.webView().loadUrl(Api.PAY_RETURN + "?isapp=android&order_id=" + orderId);
                    break;
                case -1:
                    baseView.webView().reload();
                    baseView.showToast("支付失败");
                    break;
                default:
                    baseView.webView().reload();
                    baseView.showToast("支付取消");
                    break;
            }
        }
    }

    /**
     * qq登录的回调
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // Logging out first clears the SDK's stored session; qq_Login later sets the new
            // openid and token again before requesting the profile.
            mTencent.logout(context);
            JSONObject json = JSONObject.parseObject(response.toString());
            String openid = json.getString("openid");
            String accessToken = json.getString("access_token");
            String expiresIn = json.getString("expires_in");
            // openid, access_token and expires_in are read as strings from the authorization
            // response and passed on unchanged.
            qq_Login(accessToken, openid, expiresIn);
        }

        @Override
        public void onCancel() {
            baseView.showToast("授权取消");
        }

        @Override
        public void onError(UiError error) {
            baseView.showToast("授权失败");
        }

        @Override
        public void onWarning(int code) {

        }
    }

    /**
     * JS类
     */
    class JsCallAndroid {

        /**
         * Stores the new credentials in the presenter and in Constants and moves the push alias to
         * the new perm id, but starts no service.
         */
        @JavascriptInterface
        public void login1(String perm_id, String permKey) {
            JPushInterface.setAlias(context, sequence, perm_id);
            permId = perm_id;
            MainPresenter.this.permKey = permKey;
            Constants.setPermId(perm_id);
            Constants.setPermKey(permKey);
            System.out.println("连接=login");
        }

        /**
         * Same as login1, and 3 seconds later starts PlayerMusicService with the perm id; the task
         * cancels its own Timer, so the timer thread ends after this single run.
         */
        @JavascriptInterface
        public void login(final String perm_id, String permKey) {
            JPushInterface.setAlias(context, sequence, perm_id);
            MainPresenter.this.permId = perm_id;
            MainPresenter.this.permKey = permKey;
            Constants.setPermId(perm_id);
            Constants.setPermKey(permKey);
            final Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Intent musicService = new Intent(context, PlayerMusicService.class);
                    musicService.putExtra("id", perm_id);
                    context.startService(musicService);
                    timer.cancel();
                }
            };
            timer.schedule(task, 3000L);
        }

        @JavascriptInterface
        public void logout() {
            // Undoes the login: drops the push alias, blanks the stored credentials, clears every
            // WebView cookie, ends the QQ session and stops PlayerMusicService.
            JPushInterface.deleteAlias(context, sequence);
            Constants.setPermId("");
            Constants.setPermKey("");
            CookieSyncManager.createInstance(context);
            CookieManager.getInstance().removeAllCookie();
            CookieSyncManager.getInstance().sync();
            mTencent.logout(context);
            context.stopService(new Intent(context, PlayerMusicService.class));
        }

        @JavascriptInterface
        public void setWXOrderId(String orderId) {
            // Forwarded as is; createWXOrder checks that WeChat is installed and fetches the
            // signed order.
            createWXOrder(orderId);
        }

        @JavascriptInterface
        public void setAliOrderId(String orderId) {
            createAliPayOrder(orderId);
        }


        @JavascriptInterface
        public void share(String title, String content, String url, String thumb) {
            // Opens the share panel with only the two WeChat targets; the thumbnail is built from
            // the given thumb string, and each outcome only shows a toast.
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setDescription(content);
            web.setThumb(new UMImage(context, thumb));
            new ShareAction(activity).withMedia(web)
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(new UMShareListener() {
                        @Override
                        public void onStart(SHARE_MEDIA platform) {
                        }

                        @Override
                        public void onResult(SHARE_MEDIA platform) {
                            baseView.showToast("分享成功");
                        }

                        @Override
                        public void onError(SHARE_MEDIA platform, Throwable t) {
                            baseView.showToast("分享失败");
                        }

                        @Override
                        public void onCancel(SHARE_MEDIA platform) {
                            baseView.showToast("分享取消");
                        }
                    }).open();

        }

        @JavascriptInterface
        public void qqLogin() {
            // A new listener per login is kept in mIUiListener, so onActivityResult can route
            // request 11101 to it.
            mIUiListener = new BaseUiListener();
            mTencent.login(activity, "all", mIUiListener);
        }

        @JavascriptInterface
        public void wxLogin() {
            if (!msgApi.isWXAppInstalled()) {
                baseView.showToast("未安装微信,请先下载");
                return;
            }
            // Sends an authorization request with the snsapi_userinfo scope and a fixed state
            // value; this method does not handle the reply.
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            msgApi.sendReq(req);
        }

        @JavascriptInterface
        public void scanQRCode() {
            // The scan result comes back through onActivityResult under CODE_QR_CODE.
            Intent intent = new Intent(activity, CaptureActivity.class);
            activity.startActivityForResult(intent, CODE_QR_CODE);
        }

        // 百度地图
        @JavascriptInterface
        public void openMap(String latlng, String address, String title) {
            // Opens a map marker through the app's URL scheme with the values inserted as given.
            // When no app handles it, startActivity throws, and the catch shows a toast and a
            // dialog offering the download page in a browser.
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/marker?location=" + latlng +
                        "&title=" + address + "&content=" + title + "&traffic=on&src=andr.baidu.openAPIdemo"));
                context.startActivity(intent);
            } catch (Exception e) {
                baseView.showToast("百度地图未安装");
                InquiryDialog dialog = new InquiryDialog(context);
                dialog.setMessage("是否下载百度地图？")
                        .setNoOnclickListener("取消", new InquiryDialog.onNoOnclickListener() {
                            @Override
                            public void onNoClick() {
                                dialog.dismiss();
                            }
                        })
                        .setYesOnclickListener("确定", new InquiryDialog.onYesOnclickListener() {
                            @Override
                            public void onYesClick() {
                                Intent update = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://map.baidu.com/zt/client/index/"));
                                context.startActivity(update);
                                dialog.dismiss();
                            }
                        }).show();
            }
        }


        /**
         * 唤起支付
         * payData 支付数据
         * orderId 订单id
         */
        @JavascriptInterface
        public void pay(int type, String payData, String orderId) {
            // isRestart makes the next onRestart reload the page, and orderId is kept for the
            // return URL built by the unified-pay listener.
            isRestart = true;
            MainPresenter.this.orderId = orderId;
            UnifyPayRequest req = new UnifyPayRequest();
            // type 0, 1 and 2 select pay channel "03", "01" and "02"; any other type sends no
            // request. Results arrive in the listener set in initView.
            switch (type) {
                case 0:
                    req.payChannel = "03";
                    req.payData = payData;
                    payPlugin.sendPayRequest(req);
                    break;
                case 1:
                    req.payChannel = "01";
                    req.payData = payData;
                    payPlugin.sendPayRequest(req);
                    break;
                case 2:
                    req.payChannel = "02";
                    req.payData = payData;
                    payPlugin.sendPayRequest(req);
                    // Channel "02" also posts a type-1 WxEvent carrying the order list page URL.
                    EventBus.getDefault().post(new WxEvent(1, Api.WAP_URL + "tmpl/member/order_list.html"));
                    break;
            }
        }


        @JavascriptInterface
        public void savePicture(String url) {
            // The file name is the current local time as yyyyMMddHHmmss with a leading "/", which
            // saveFile needs because it joins the name straight onto the directory.
            Calendar calendar = new GregorianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String time = sdf.format(calendar.getTime());
            try {
                // Any download or write failure is printed and swallowed; the page gets no result
                // either way.
                Bitmap bitmap = getImage(url);
                String path = "/" + time + ".jpg";
                saveFile(bitmap, path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public String getLocation() {
            // Returns the address from the last fix, or a fixed failure text while none has been
            // received.
            if (addressInfo == null || addressInfo.isEmpty()) {
                return "定位失败";
            } else {
                return addressInfo;
            }
        }

        @JavascriptInterface
        public void startLocation() {
            // With GPS off, a dialog offers the system location settings and no location request
            // is made.
            if (!isProviderEnabled(activity)) {
                new AlertDialog.Builder(activity).setTitle("定位没有打开？").setPositiveButton("打开", (dialog, which) -> {
                    Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    activity.startActivityForResult(settingsIntent, 0);
                }).setNegativeButton("取消", (dialog, which) -> dialog.dismiss()).show();
                return;
            }
            TencentLocationManager tencentLocationManager = TencentLocationManager.getInstance(activity);
            TencentLocationRequest locationRequest = null;
            // Asks once for a fresh fix with a null request, delivered on the main Looper. The
            // address is stored for getLocation and pushed to the page's locationDetail with
            // latitude, longitude and the escaped address.
            tencentLocationManager.requestSingleFreshLocation(locationRequest, new TencentLocationListener() {
                @Override
                public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                    Log.d("---->", JSON.toJSONString(tencentLocation));
                    addressInfo = tencentLocation.getAddress();
                    webView.loadUrl("javascript:locationDetail('" + tencentLocation.getLatitude() + "','" + tencentLocation.getLongitude() + "','" + escapeJs(tencentLocation.getAddress()) + "')");
                }

                @Override
                public void onStatusUpdate(String name, int status, String desc) {

                }
            }, Looper.getMainLooper());
        }

    }

    public void onRestart() {
        // Reloads only on the first restart after pay(), then clears the flag, so ordinary returns
        // to the activity keep the page as it was.
        if (isRestart) {
            webView.reload();
        }
        isRestart = false;
    }

    public void onDestroy() {
        // Pairs with the registration in initView, so EventBus no longer delivers WxEvent to this
        // presenter after the activity is gone.
        EventBus.getDefault().unregister(this);
    }

}
