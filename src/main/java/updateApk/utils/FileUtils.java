/*
 * Names and cleans up downloaded update packages, each stored as update_<ver>.apk in an "update"
 * folder under the app's files directory.
 */
package updateApk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class FileUtils {
    private static final String TAG = "FileUtils";
    private static final String APK_DIR = "update";
    private static final String APK_PREFIX = "update_";
    private static final String APK_SUFFIX = ".apk";

    /** 下载安装包的目录：应用的外部文件目录，没有时用内部文件目录 */
    static File getApkDir(Context context) {
        File base = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is not available.
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, APK_DIR);
    }

    /** 该版本安装包的保存路径 */
    public static String getApkDownloadPath(Context context, String ver) {
        // For ver "2.1" this is <files dir>/update/update_2.1.apk; the folder is not created here.
        return new File(getApkDir(context), APK_PREFIX + ver + APK_SUFFIX).getAbsolutePath();
    }

    /** 文件存在且不小于 minSize 字节 */
    public static boolean isUpdateFileExist(String path, long minSize) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // minSize lets a caller reject a partly written file; a directory at path counts as
        // missing.
        return file.isFile() && file.length() >= minSize;
    }

    /** 删除其他版本已下载的安装包 */
    public static void deleteDownOldFile(Context context, String ver) {
        File[] files = getApkDir(context).listFiles();
        // listFiles gives null when the folder does not exist yet, so there is nothing to delete.
        if (files == null) {
            return;
        }
        String keep = APK_PREFIX + ver + APK_SUFFIX;
        for (File file : files) {
            // Only .apk files whose name differs from the one for ver are removed; for ver "2.1",
            // update_2.0.apk goes and update_2.1.apk stays.
            if (file.getName().endsWith(APK_SUFFIX) && !file.getName().equals(keep)) {
                Log.d(TAG, "delete old apk " + file.getName() + " " + file.delete());
            }
        }
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }
}
