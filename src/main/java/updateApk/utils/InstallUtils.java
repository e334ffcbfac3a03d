/*
 * Downloads an update package on its own thread, reports start, progress and outcome through
 * DownloadCallBack on the main looper, and hands the file to the system installer. The builder
 * methods only store values. startDownload creates a Download, records it in the static current
 * field and starts its thread. cancleDownload sets that Download's flag, which the read loop and
 * every posted callback check. The permission helpers and installAPK are separate static calls,
 * and on Android 7.0 and later installAPK serves the file through ApkProvider, which looks only
 * inside FileUtils.getApkDir.
 */
package updateApk.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安装包下载（后台线程，回调在主线程）与安装。
 * 用法：InstallUtils.with(activity).setApkUrl(url).setApkPath(path).setCallBack(cb).startDownload()
 */
public class InstallUtils {
    private static final String TAG = "InstallUtils";
    private static final String APK_TYPE = "application/vnd.android.package-archive";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** 正在进行的下载 */
    private static volatile Download current;

    private final Activity activity;
    private String apkUrl;
    private String apkPath;
    private DownloadCallBack callBack;

    private InstallUtils(Activity activity) {
        this.activity = activity;
    }

    public static InstallUtils with(Activity activity) {
        return new InstallUtils(activity);
    }

    public InstallUtils setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    public InstallUtils setApkPath(String apkPath) {
        this.apkPath = apkPath;
        return this;
    }

    public InstallUtils setCallBack(DownloadCallBack callBack) {
        this.callBack = callBack;
        return this;
    }

    public void startDownload() {
        Log.d(TAG, "startDownload " + apkUrl + " -> " + apkPath);
        // apkUrl, apkPath and callBack must all be set, since the thread and the posted tasks use
        // them without null checks.
        final Download download = new Download(apkUrl, apkPath, callBack);
        current = download;
        // Posted before the thread starts, so onStart is queued on the main looper ahead of any
        // progress or end post from the same download.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!download.cancelled) {
                    download.cb.onStart();
                }
            }
        });
        new Thread(download, "apk-download").start();
    }

    /** 取消正在进行的下载，回调 cancle() */
    public static void cancleDownload() {
        // Only sets the flag: the thread stops after its current read returns, and cancle()
        // arrives later through postEnd.
        Download download = current;
        current = null;
        if (download != null) {
            Log.d(TAG, "cancleDownload " + download.url);
            download.cancelled = true;
        }
    }

    private static class Download implements Runnable {
        final String url;
        final String path;
        final DownloadCallBack cb;
        /**
         * volatile so the download thread and the main thread see a cancel set from any thread.
         */
        volatile boolean cancelled;

        Download(String url, String path, DownloadCallBack cb) {
            this.url = url;
            this.path = path;
            this.cb = cb;
        }

        @Override
        public void run() {
            File file = new File(path);
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                // Any status other than 200 is turned into an IOException and ends in onFail.
                int code = conn.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code + " " + url);
                }
                // This is -1 when the server sends no length; then every percent below is -1,
                // equal to the starting lastPercent, so onLoading is never called.
                long total = conn.getContentLength();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    // The flag is checked before each read; a cancelled download leaves the loop
                    // normally and still reaches postEnd, which reports it as cancelled.
                    while (!cancelled && (n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        // With total 1,000,000 bytes, the first 8192 bytes give 0 percent and post
                        // once; after that a post is made only when the whole percent changes, so
                        // there are at most 101 posts.
                        int percent = total > 0 ? (int) (done * 100 / total) : -1;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postLoading(total, done);
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
                postEnd(null);
            } catch (Exception e) {
                Log.e(TAG, "download fail " + url, e);
                postEnd(e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
                // Removes the partial file on this thread; postEnd deletes it again on the main
                // thread to cover a cancel that comes after this check.
                if (cancelled) {
                    file.delete();
                }
            }
        }

        /**
         * Progress posts that run after a cancel are dropped, so no onLoading follows cancle().
         */
        private void postLoading(final long total, final long done) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!cancelled) {
                        cb.onLoading(total, done);
                    }
                }
            });
        }

        /** 下载结束：完成（e 为 null）、失败或已取消 */
        private void postEnd(final Exception e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Cleared only if no newer download has replaced it, so a later download stays
                    // cancellable.
                    if (current == Download.this) {
                        current = null;
                    }
                    // A cancel wins over the result: even a finished or failed download reports
                    // cancle() and loses its file if the flag was set before this runs.
                    if (cancelled) {
                        new File(path).delete();
                        cb.cancle();
                    } else if (e != null) {
                        cb.onFail(e);
                    } else {
                        cb.onComplete(path);
                    }
                }
            });
        }
    }

    /** 是否允许安装未知来源应用（8.0 起需要用户授权） */
    public static void checkInstallPermission(Activity activity, InstallPermissionCallBack callBack) {
        // Below Android 8.0 (API 26) there is no per-app install permission, so the answer there
        // is always granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O
                || activity.getPackageManager().canRequestPackageInstalls()) {
            callBack.onGranted();
        } else {
            callBack.onDenied();
        }
    }

    /** 打开本应用的"安装未知应用"设置页，回到 activity 时报告是否已授权 */
    public static void openInstallPermissionSetting(final Activity activity, final InstallPermissionCallBack callBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            callBack.onGranted();
            return;
        }
        final Application app = activity.getApplication();
        // Registered before the settings screen starts; the activity's next resume, on coming
        // back, removes the callback and checks the permission again.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity a) {
                if (a == activity) {
                    app.unregisterActivityLifecycleCallbacks(this);
                    checkInstallPermission(activity, callBack);
                }
            }

            @Override
            public void onActivityDestroyed(Activity a) {
                if (a == activity) {
                    // If the activity is destroyed first, the callback is removed and callBack is
                    // never called.
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName())));
    }

    /** 调起系统安装器安装 path 处的安装包 */
    public static void installAPK(Activity activity, String path, InstallCallBack callBack) {
        File file = new File(path);
        if (!file.isFile()) {
            callBack.onFail(new FileNotFoundException(path));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 7.0 起不能把 file:// 交给别的应用：经 ApkProvider 给出 content:// 并授予读权限
            intent.setDataAndType(ApkProvider.getUri(activity, file), APK_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can handle the package intent; onSuccess is then not called.
            callBack.onFail(e);
            return;
        }
        // startActivity only launches the installer, so onSuccess means the installer screen was
        // opened, not that the package was installed.
        callBack.onSuccess();
    }

    /**
     * 把下载目录里的安装包以 content:// 交给安装器（只读）。
     * 清单中的声明：provider name="updateApk.utils.InstallUtils$ApkProvider"，
     * authorities="包名.apkprovider"，exported="false"，grantUriPermissions="true"。
     */
    public static class ApkProvider extends ContentProvider {

        static Uri getUri(Context context, File file) {
            return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkprovider")
                    .appendPath(file.getName()).build();
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(FileUtils.getApkDir(getContext()), uri.getLastPathSegment());
            // Opened read-only whatever mode the caller asks for.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return APK_TYPE;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Querying, inserting, deleting and updating are not supported: they return null or 0.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Every method is called on the main looper; once a download is cancelled, cancle() is the
     * only call that follows.
     */
    public interface DownloadCallBack {
        void onStart();

        void onComplete(String path);

        void onLoading(long total, long current);

        void onFail(Exception e);

        void cancle();
    }

    public interface InstallPermissionCallBack {
        void onGranted();

        void onDenied();
    }

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }
}
