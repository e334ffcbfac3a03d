// Stand-in for PackerNg's helper (com.mcxiaoke.packer.helper, not served). The packing step writes
// the channel into the APK's zip comment as "channel=<name>"; this reads it back, null when none.
package com.mcxiaoke.packer.helper;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class PackerNg {
    private static final String KEY = "channel=";

    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            if (comment != null && comment.startsWith(KEY)) {
                return comment.substring(KEY.length()).trim();
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
