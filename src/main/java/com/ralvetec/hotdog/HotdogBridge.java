/*
 * Checks an update server for a newer JavaScript bundle and installs it, as a React Native module.
 * checkUpdate sends the request on a ThreadUtils worker and accepts the reply only when its RSA
 * signature over the key-sorted fields verifies. It then dispatches on the reply's type to a
 * patch, a full download, a rollback or a store redirect. Each path reads its JSON fields and may
 * prompt through a shared AlertDialog.Builder. Downloads run in an Rx Observable on the io
 * scheduler that reports progress as events and to a shared ProgressDialog, and the archive's MD5
 * is checked before the version is written to the HotdogProfile preferences and ReactBundleManager
 * reloads. Errors go back to JavaScript through one stored callback, which is cleared after its
 * first use.
 */
package com.ralvetec.hotdog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ralvetec.hotdog.bundle.ReactBundleManager;
import com.ralvetec.hotdog.bundle.VersionManager;
import com.ralvetec.hotdog.config.HotdogProfile;
import com.ralvetec.hotdog.proguard.NotProguard;
import com.ralvetec.hotdog.remote.http.HttpUrlConnection;
import com.ralvetec.hotdog.remote.model.BaseResponse;
import com.ralvetec.hotdog.remote.model.DownloadResponse;
import com.ralvetec.hotdog.utils.CommonUtils;
import com.ralvetec.hotdog.utils.ErrorHandle;
import com.ralvetec.hotdog.utils.FileUtils;
import com.ralvetec.hotdog.utils.LogUtils;
import com.ralvetec.hotdog.utils.NetUtils;
import com.ralvetec.hotdog.utils.PatchUtils;
import com.ralvetec.hotdog.utils.RsaUtil;
import com.ralvetec.hotdog.utils.ThreadUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as a lifecycle listener in the constructor so onHostDestroy can drop the
 * dialogs tied to a destroyed activity.
 */
public class HotdogBridge extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Used both as the module name returned by getName and as the tag passed to ErrorHandle.
     */
    private final String TAG = "HotdogBridge";

    /**
     * Built lazily for the current activity by createDialogIfNeed and reused by every prompt, so
     * each prompt overwrites the title, message and buttons set by an earlier one; cleared in
     * onHostDestroy.
     */
    private AlertDialog.Builder mBuilder;
    /**
     * One progress dialog shared by all downloads: download shows it when nativeProgress is on,
     * sendEvent advances it, and onComplete or onError hide it.
     */
    private ProgressDialog mProgress;
    /**
     * Callback of the latest checkUpdate call; invokeCallback uses it once and then nulls it, so
     * any later result for the same call is dropped.
     */
    private Callback mCallback;
    /**
     * Kept so sendEvent can emit progress events to JavaScript through DeviceEventManagerModule.
     */
    private ReactApplicationContext mReactContext;
    /**
     * Last progress fraction emitted; sendEvent skips a value equal to it, so repeated reports of
     * the same fraction produce one event and one dialog update.
     */
    private float oldPercent = 0.0f;

    public HotdogBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        this.mReactContext = reactContext;
        // Without this registration onHostDestroy would not be called and the dialogs would keep
        // the destroyed activity.
        reactContext.addLifecycleEventListener(this);
    }

    /**
     * Reads url, channel and user_id plus two optional flags from params. When params is null
     * nothing happens and the callback is never invoked. The HTTP request and all parsing are
     * handed to ThreadUtils as one Runnable, and every outcome inside it is reported through
     * invokeCallback.
     */
    @NotProguard
    @ReactMethod
    public void checkUpdate(ReadableMap params, final Callback callback) {

        // Stored before any work so that every branch, including failures inside the worker
        // Runnable and later download results, reports through invokeCallback.
        mCallback = callback;

        if (null != params) {

            final String url = params.getString("url");

            final String channel = params.getString("channel");

            final String userId = params.getString("user_id");

            // An absent key gives false; a present key gives its value.
            final boolean isManualUpdate = params.hasKey("isManualUpdate") && params.getBoolean("isManualUpdate");

            // An absent key gives true, so the native ProgressDialog is used unless JavaScript
            // passes false. The value stays in the field and is read later by download and
            // sendEvent.
            nativeProgress = !params.hasKey("nativeProgress") || params.getBoolean("nativeProgress");

            try {
                ThreadUtils.getInstance().run(new Runnable() {
                    @Override
                    public void run() {
                        // Query sent to the server: the caller's channel and user id, a fixed
                        // os_type, the current bundle version from VersionManager, the app version
                        // and, when an activity exists, its package name as app_code.
                        HashMap<String, String> requestParams = new HashMap<String, String>(6);
                        requestParams.put("channel", channel);
                        requestParams.put("user_id", userId);
                        requestParams.put("os_type", "android");
                        requestParams.put("js_version", VersionManager.getCurrentBundleVersion());
                        requestParams.put("app_version", CommonUtils.getAppVersion());
                        if (getCurrentActivity() != null) {
                            requestParams.put("app_code", getCurrentActivity().getPackageName());
                        } else {
                            // With no activity the error is reported and mCallback is cleared, but
                            // the request below still goes out, without app_code.
                            invokeCallback(createErr("获取包名失败!", new Exception("获取包名失败")));
                        }

                        // Blocking GET on the worker thread. The reply is used only when its data
                        // is a non-empty String and signatureVerify accepts it.
                        BaseResponse response = HttpUrlConnection.getInstance().get(url, requestParams);

                        WritableMap result = Arguments.createMap();
                        try {
                            // signatureVerify comes last in the chain, so it only runs on a
                            // non-null response whose data is a non-empty String.
                            if (null != response
                                    && response.data instanceof String
                                    && !TextUtils.isEmpty((String) response.data)
                                    && signatureVerify(response)) {
                                JSONObject jsonObject = new JSONObject((String) response.data);
                                // A code field marks a server-side error: its msg becomes the
                                // error message, and the whole JSON is passed to ErrorHandle
                                // inside the Throwable.
                                if (jsonObject.has("code")) {
                                    invokeCallback(createErr(jsonObject.getString("msg"), new Throwable(jsonObject.toString())));
                                } else {
                                    // update equal to 0 is checked before type, so such a reply
                                    // reports success with an up-to-date message and never starts
                                    // a download.
                                    if (jsonObject.has("update") && jsonObject.getInt("update") == 0) {
                                        result.putBoolean("status", true);
                                        result.putString("msg", "已是最新版本");
                                        invokeCallback(result);
                                    } else if (jsonObject.has("type")) {

                                        // Type 1 goes to incrementUpdate, type 2 goes to
                                        // fullUpdate unless update is -1, in which case it goes to
                                        // rollBack, and type 3 goes to toMarket; any other value
                                        // reports an error.
                                        switch (jsonObject.getInt("type")) {
                                            case 1:
                                                incrementUpdate(jsonObject, isManualUpdate);
                                                break;
                                            case 2:
                                                if (jsonObject.has("update") && jsonObject.getInt("update") == -1) {
                                                    rollBack(jsonObject);
                                                } else {
                                                    fullUpdate(jsonObject, isManualUpdate);
                                                }
                                                break;
                                            case 3:
                                                toMarket(jsonObject);
                                                break;
                                            default:
                                                invokeCallback(createErr("更新类型未知!", null));
                                                break;
                                        }

                                    }
                                }

                            } else {
                                // Reached for a null response, data that is not a String or is
                                // empty, or a failed signature check.
                                invokeCallback(createErr("接口请求异常!", null));
                            }
                        } catch (Exception e) {
                            // Catches JSON errors as well as anything thrown by signatureVerify or
                            // by the update methods that run synchronously on this worker.
                            invokeCallback(createErr("结果解析异常!", e));
                        }
                    }
                });
            } catch (Exception e) {
                // Only covers failures while handing the Runnable to ThreadUtils; errors inside
                // the Runnable are caught there.
                invokeCallback(createErr("接口请求失败!", e));
            }
        }
    }

    /**
     * Returns the bundle version stored in the HotdogProfile preferences, or null when none is
     * stored. It answers through its own callback, not mCallback.
     */
    @NotProguard
    @ReactMethod
    public void getVersion(Callback checkBundleCallback) {
        checkBundleCallback.invoke(HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_BUNDLE_VERSION, null));
    }

    /**
     * Reads the patch fields from the server JSON, and any missing field is reported as a parse
     * error. If network_type is not 0 and Wi-Fi is not connected, a manual check shows the prompt
     * and an automatic check does nothing. Otherwise download_type 0 starts the patch at once and
     * any other value asks the user first. Only download_type 1 lets the user cancel.
     */
    @NotProguard
    private void incrementUpdate(final JSONObject jsonObject, final boolean isManualUpdate) {
        if (jsonObject != null) {
            try {
                final int network_type = jsonObject.getInt("network_type");
                final String patch_url = jsonObject.getString("patch_url");
                final String reload_type = jsonObject.getString("reload_type");
                final String version = jsonObject.getString("version");
                final int download_type = jsonObject.getInt("download_type");
                final String message = jsonObject.getString("message");
                // Expected MD5 of the downloaded archive, compared later by verifyBundle.
                final String sign = jsonObject.getString("md5");

                if (network_type != 0 && !NetUtils.isWifiConnected(getReactApplicationContext())) {
                    if (isManualUpdate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If no activity exists the builder stays null and no prompt
                                // appears, so the update does not start.
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    // The prompt is cancelable and has a cancel button only when
                                    // download_type is 1; otherwise the negative button gets an
                                    // empty label and only the update button is offered.
                                    mBuilder
                                            .setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(download_type == 1)
                                            .setNegativeButton(download_type == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Runs on the UI thread when the user accepts;
                                                    // toIncrementUpdate moves the download itself to the
                                                    // io scheduler.
                                                    toIncrementUpdate(patch_url, reload_type, version, isManualUpdate, sign);
                                                }
                                            }).create().show();
                                }
                            }
                        });
                    }
                } else {
                    // download_type 0 updates silently, with no prompt.
                    if (download_type == 0) {
                        toIncrementUpdate(patch_url, reload_type, version, isManualUpdate, sign);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder
                                            .setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(download_type == 1)
                                            .setNegativeButton(download_type == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    toIncrementUpdate(patch_url, reload_type, version, isManualUpdate, sign);
                                                }
                                            }).create().show();
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                invokeCallback(createErr("结果解析异常!", e));

            }
        }
    }

    /**
     * Downloads a patch, applies it to the current bundle and checks the result, all inside one
     * map step on the io scheduler; the outcome is observed on the main thread. The && chain
     * short-circuits, so each step runs only if the previous one succeeded. A null response, no
     * activity, a failed savePatch, a failed patchBundle or an MD5 mismatch each yield false.
     */
    @NotProguard
    private void toIncrementUpdate(final String downloadUrl, final String reloadType, final String version, final boolean isManualUpdate, final String sign) {

        download(downloadUrl)
                .map(new Function<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean apply(DownloadResponse downloadResponse) throws Exception {
                        // The base version the patch is applied to: the stored bundle version, or
                        // the app version when none has been stored yet.
                        String oldVersion = HotdogManager.get().getProfile().getString(HotdogProfile.Key.KEY_BUNDLE_VERSION, CommonUtils.getAppVersion());
                        return downloadResponse != null &&
                                downloadResponse.data != null &&
                                getCurrentActivity() != null &&
                                ReactBundleManager.get().savePatch(downloadResponse.data, oldVersion) &&
                                PatchUtils.patchBundle(oldVersion, version) &&
                                verifyBundle(version, sign);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                // On success the reload type is saved only for automatic checks,
                                // the new version is saved as the cached bundle version, and
                                // ReactBundleManager reloads with the server's reload type.
                                if (aBoolean) {
                                    SharedPreferences.Editor editor = HotdogManager.get().getProfile().edit();
                                    if (!isManualUpdate) {
                                        editor.putString(HotdogProfile.Key.KEY_RELOAD_TYPE, reloadType);
                                    }
                                    editor.putString(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION, version).apply();
                                    ReactBundleManager.get().reloadJsBundle(version, reloadType);
                                } else {
                                    // Deletes this version's temporary directory so that a failed
                                    // or mismatched download is not left on disk.
                                    clearBadVersion(version);
                                    invokeCallback(createErr("更新失败!", null));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Exceptions thrown inside the map step, such as I/O failures,
                                // arrive here instead of in onNext. The same cleanup runs, and the
                                // progress dialog is hidden because onComplete will not follow.
                                clearBadVersion(version);
                                invokeCallback(createErr("未知错误!", e));
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.hide();
                                }
                            }

                            @Override
                            public void onComplete() {
                                // After a normal onNext this hides the dialog whether the update
                                // succeeded or failed.
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.hide();
                                }
                            }
                        }
                );
    }

    /**
     * Uses the same network and prompt rules as incrementUpdate, but the patch_url field here
     * points to a complete bundle that toFullUpdate downloads. Only JSONException is caught in
     * this method.
     */
    @NotProguard
    private void fullUpdate(final JSONObject jsonObject, final boolean isManualUpdate) {
        if (jsonObject != null) {
            try {
                final int network_type = jsonObject.getInt("network_type");
                final String bundleUrl = jsonObject.getString("patch_url");
                final String reload_type = jsonObject.getString("reload_type");
                final String version = jsonObject.getString("version");
                final int download_type = jsonObject.getInt("download_type");
                final String message = jsonObject.getString("message");
                final String sign = jsonObject.getString("md5");

                if (network_type != 0 && !NetUtils.isWifiConnected(getReactApplicationContext())) {
                    if (isManualUpdate) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder
                                            .setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(download_type == 1)
                                            .setNegativeButton(download_type == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    toFullUpdate(bundleUrl, reload_type, version, isManualUpdate, sign);
                                                }
                                            }).create().show();
                                }
                            }
                        });
                    }
                } else {
                    if (download_type == 0) {
                        toFullUpdate(bundleUrl, reload_type, version, isManualUpdate, sign);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createDialogIfNeed();
                                if (mBuilder != null) {
                                    mBuilder
                                            .setTitle("更新")
                                            .setMessage(message)
                                            .setCancelable(download_type == 1)
                                            .setNegativeButton(download_type == 1 ? "取消" : "", null)
                                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    toFullUpdate(bundleUrl, reload_type, version, isManualUpdate, sign);
                                                }
                                            }).create().show();
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                invokeCallback(createErr("结果解析异常!", e));

            }
        }
    }

    /**
     * Saves the downloaded data as the whole bundle for version instead of patching the existing
     * one, then checks the archive's MD5. Success and failure are handled as in toIncrementUpdate.
     */
    @NotProguard
    private void toFullUpdate(final String downloadUrl, final String reloadType, final String version, final boolean isManualUpdate, final String sign) {

        download(downloadUrl)
                .map(new Function<DownloadResponse, Boolean>() {
                    @Override
                    public Boolean apply(DownloadResponse downloadResponse) throws Exception {

                        return downloadResponse != null &&
                                downloadResponse.data != null &&
                                getCurrentActivity() != null &&
                                ReactBundleManager.get().saveBundle(downloadResponse.data, version) &&
                                verifyBundle(version, sign);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean) {
                                    SharedPreferences.Editor editor = HotdogManager.get().getProfile().edit();
                                    if (!isManualUpdate) {
                                        editor.putString(HotdogProfile.Key.KEY_RELOAD_TYPE, reloadType);
                                    }
                                    editor.putString(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION, version).apply();
                                    ReactBundleManager.get().reloadJsBundle(version, reloadType);
                                } else {
                                    clearBadVersion(version);
                                    invokeCallback(createErr("更新失败!", null));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                clearBadVersion(version);
                                invokeCallback(createErr("未知错误!", e));
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.hide();
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (mProgress != null && mProgress.isShowing()) {
                                    mProgress.hide();
                                }
                            }
                        }
                );
    }

    /**
     * Rollback never prompts and ignores network_type and download_type; it reads only patch_url,
     * version and md5.
     */
    @NotProguard
    private void rollBack(final JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                final String patch_url = jsonObject.getString("patch_url");
                final String version = jsonObject.getString("version");
                final String sign = jsonObject.getString("md5");
                toRollBack(patch_url, version, sign);
            } catch (JSONException e) {
                invokeCallback(createErr("结果解析异常!", e));
            }
        }
    }

    @NotProguard
    private void toRollBack(final String downloadUrl, final String version, final String sign) {
        // A version VersionManager still knows is reloaded without a download. Otherwise it is
        // fetched and checked like a full update before the same reload.
        if (VersionManager.hasVersion(version)) {
            reloadAndClear(version);
        } else {
            download(downloadUrl)
                    .map(new Function<DownloadResponse, Boolean>() {
                        @Override
                        public Boolean apply(DownloadResponse downloadResponse) throws Exception {
                            return downloadResponse != null &&
                                    downloadResponse.data != null &&
                                    getCurrentActivity() != null &&
                                    ReactBundleManager.get().saveBundle(downloadResponse.data, version) &&
                                    verifyBundle(version, sign);
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Boolean aBoolean) {
                                    if (aBoolean) {
                                        reloadAndClear(version);
                                    } else {
                                        clearBadVersion(version);
                                        invokeCallback(createErr("更新失败!", null));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    clearBadVersion(version);
                                    invokeCallback(createErr("未知错误!", e));
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.hide();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (mProgress != null && mProgress.isShowing()) {
                                        mProgress.hide();
                                    }
                                }
                            }
                    );
        }
    }

    /**
     * Saves version as the cached bundle, reloads with reload type "0" and then calls
     * VersionManager.rollbackVersion. The worker reads the version list only after rollbackVersion
     * has run, and deletes every directory under DATA_PATH except the listed versions.
     */
    private void reloadAndClear(final String version) {
        try {
            HotdogManager.get().getProfile().edit().putString(HotdogProfile.Key.KEY_CACHE_BUNDLE_VERSION, version).apply();
            ReactBundleManager.get().reloadJsBundle(version, "0");
            VersionManager.rollbackVersion(version);

            // 清除版本文件
            ThreadUtils.getInstance().run(new Runnable() {
                @Override
                public void run() {
                    try {
                        FileUtils.delDirExcept(ReactBundleManager.DATA_PATH, VersionManager.getAllBundleVersion());
                    } catch (Exception e) {
                        // A failed deletion is only printed; the reload and rollback that ran
                        // before it remain in effect.
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions from the preference write, the reload or the rollback are reported
            // through mCallback.
            invokeCallback(createErr("更新失败!", e));
        }
    }

    /**
     * Returns a cold Observable: nothing runs until a caller subscribes, and callers subscribe on
     * Schedulers.io, so the blocking download runs there. When nativeProgress is on, the dialog is
     * shown first on the UI thread. The response is cast to DownloadResponse, emitted once, and
     * the stream then completes.
     */
    @NotProguard
    private Observable<DownloadResponse> download(final String downloadUrl) {
        return Observable.create(new ObservableOnSubscribe<DownloadResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<DownloadResponse> e) throws Exception {
                if (couldShowProgress()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The shared dialog is reconfigured every time. A maximum of 100
                            // matches sendEvent, which scales the fraction by 100, and making it
                            // non-cancelable stops the user from dismissing it mid-download.
                            createProgressIfNeed();
                            if (mProgress != null) {
                                mProgress.setMax(100);
                                mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgress.setCancelable(false);
                                mProgress.show();
                            }
                        }
                    });
                }

                // Each progress report goes through sendEvent to the UI thread. For example, 0.42
                // becomes a JavaScript event with 0.42 and a dialog position of 42.
                BaseResponse response = HttpUrlConnection.getInstance().download(downloadUrl, null,
                        new HttpUrlConnection.ProgressListener() {
                            @Override
                            public void onProgress(float percent) {
                                sendEvent(percent);
                            }
                        });
                e.onNext((DownloadResponse) response);

                e.onComplete();
            }
        });
    }

    /**
     * Prompts for every download_type, without checking the network. When the user accepts, an
     * empty patch_url opens the store page for this app's package and any other value is opened as
     * a URI with ACTION_VIEW. Only download_type 1 makes the prompt cancelable.
     */
    @NotProguard
    private void toMarket(final JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                final int download_type = jsonObject.getInt("download_type");
                final String message = jsonObject.getString("message");
                final String patch_url = jsonObject.getString("patch_url");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createDialogIfNeed();
                        if (mBuilder != null) {
                            mBuilder
                                    .setTitle("更新")
                                    .setMessage(message)
                                    .setCancelable(download_type == 1)
                                    .setNegativeButton(download_type == 1 ? "取消" : "", null)
                                    .setPositiveButton("".equals(patch_url) ? "去应用市场" : "去下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Uri uri = Uri.parse("".equals(patch_url) ? "market://details?id=" + getCurrentActivity().getPackageName() : patch_url);
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                getCurrentActivity().startActivity(it);
                                            } catch (Exception e) {
                                                invokeCallback(createErr("跳转应用市场失败，请手动打开!", e));
                                            }
                                        }
                                    }).create().show();
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                invokeCallback(createErr("结果解析异常!", e));
            }
        }
    }

    /**
     * Set by each checkUpdate from its params and read through couldShowProgress when a download
     * starts and on each progress report.
     */
    private boolean nativeProgress = true;

    /**
     * Only creates a builder. An existing one, even if made for an earlier activity, is kept until
     * onHostDestroy clears it.
     */
    private void createDialogIfNeed() {
        if (mBuilder == null && getCurrentActivity() != null) {
            mBuilder = new AlertDialog.Builder(getCurrentActivity());
        }
    }

    private void createProgressIfNeed() {
        if (mProgress == null && getCurrentActivity() != null) {
            mProgress = new ProgressDialog(getCurrentActivity());
        }
    }

    private boolean couldShowProgress() {
        return nativeProgress;
    }

    /**
     * Flattens the data JSON with getSortedContent, hashes it with CommonUtils.md5 and has RsaUtil
     * verify the response's sign field over that hash with the embedded public key in utf-8. An
     * empty sign, unparseable data or data that flattens to an empty string returns false, which
     * checkUpdate reports as a request error.
     */
    private boolean signatureVerify(final BaseResponse response) throws Exception {

        if (response != null && !TextUtils.isEmpty(response.sign)) {
            String sortedContent = getSortedContent((String) response.data);

            if (!TextUtils.isEmpty(sortedContent)) {

                String md5 = CommonUtils.md5(sortedContent);

                String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCV9NVtntbHbRwoP0WkSsGHCc4Hy5aj84BCfoGg+go/7gJ0AGdrDdSnRDVKsVAaeVSGlI2tzxV34vQobu+RCAMn3Q1KtbSiFxqgaSVUw/5ETCt7CtN5/hbzXumQHNzcns9YQh2pvMvp6F2d+U5vmGgUhQxY0mdFIhkHzYB6jTPg3QIDAQAB";

                return RsaUtil.verify(md5, response.sign, publicKey, "utf-8");
            }
        }

        return false;

    }

    /**
     * Finds the temporary archive by putting version in place of the VERSION placeholder in
     * BUNDLE_ZIP_FILE_TEMP_PATH, then compares its MD5 with the server's md5 field. The comparison
     * is exact and case-sensitive, and a null sign fails.
     */
    private boolean verifyBundle(String version, String sign) throws Exception {
        File zipFile = new File(ReactBundleManager.BUNDLE_ZIP_FILE_TEMP_PATH.replace(ReactBundleManager.VERSION, version));
        String fileMd5 = FileUtils.getFileMD5(zipFile);
        return sign != null && sign.equals(fileMd5);
    }

    /**
     * Removes the temporary directory for version, built by the same placeholder substitution.
     * Errors are printed and give false; callers ignore the result.
     */
    private boolean clearBadVersion(String version) {
        try {
            return FileUtils.delDir(new File(ReactBundleManager.BUNDLE_ZIP_DIR_TEMP_PATH.replace(ReactBundleManager.VERSION, version)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the signed text by joining each top-level key and its value as a string in ascending
     * key order, with no separators. For example, {"b":2,"a":"x"} gives "axb2", and nested objects
     * are added in their JSON text form. Empty input or invalid JSON gives the empty string.
     */
    private String getSortedContent(final String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                final StringBuilder stringBuilder = new StringBuilder();
                final Iterator iterator = jsonObject.keys();
                List<String> keys = new ArrayList<String>();
                while (iterator.hasNext()) {
                    keys.add((String) iterator.next());
                }
                Collections.sort(keys);
                for (String key : keys) {
                    stringBuilder.append(key);
                    stringBuilder.append(jsonObject.getString(key));
                }
                return stringBuilder.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public String getName() {
        return TAG;
    }

    /**
     * With no current activity the runnable is dropped, so prompts and dialog setup are skipped,
     * not deferred.
     */
    void runOnUiThread(Runnable runnable) {
        if (getCurrentActivity() != null) {
            getCurrentActivity().runOnUiThread(runnable);
        }
    }

    /**
     * Posts to the UI thread so oldPercent and the dialog are touched only there. It emits
     * MXHotUpdateProgress with the raw fraction, then sets the dialog to the fraction times 100,
     * truncated; for example, 0.257 becomes 25. Reports that arrive while there is no activity are
     * dropped.
     */
    private void sendEvent(final float percent) {
        final Activity activity = getCurrentActivity();
        if (activity != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A fraction equal to the last one emitted is skipped.
                        if (null != mReactContext && oldPercent != percent) {
                            LogUtils.d("download percent", "" + percent);
                            mReactContext
                                    .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                                    .emit("MXHotUpdateProgress", percent);
                            oldPercent = percent;
                            if (couldShowProgress() && mProgress != null) {
                                mProgress.setProgress((int) (100 * percent));
                            }
                        }
                    }
                });
            } catch (Exception e) {
                ErrorHandle.handle(TAG, e);
            }
        }
    }

    /**
     * A React Native callback may be invoked only once, so it is cleared after use. Later calls do
     * nothing until checkUpdate stores a new callback.
     */
    private void invokeCallback(WritableMap result) {
        if (mCallback != null) {
            mCallback.invoke(result);
            mCallback = null;
        }
    }

    //输出错误并创建错误响应参数
    private WritableMap createErr(String msg, final Throwable throwable) {
        // A null msg falls back to the throwable's message, or to an empty string when the
        // throwable is also null; status is always false.
        if (throwable != null) {
            ErrorHandle.handle(TAG, throwable);
        }
        WritableMap res = Arguments.createMap();
        res.putBoolean("status", false);
        if (null == msg) {
            msg = throwable == null ? "" : throwable.getMessage();
        }
        res.putString("msg", msg);
        return res;
    }

    /**
     * Nothing to do on resume or pause; only onHostDestroy releases state.
     */
    @Override
    public void onHostResume() {

    }

    @Override
    public void onHostPause() {

    }

    @Override
    public void onHostDestroy() {
        // Both dialogs hold the old activity; the progress dialog is dismissed so its window goes
        // with the activity, and clearing them makes the next use build new ones for the current
        // activity.
        if (mProgress != null) {
            mProgress.dismiss();
        }
        mProgress = null;
        mBuilder = null;
    }
}
