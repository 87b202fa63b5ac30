/*
 * Reads a text entry under META-INF inside the app's own installed APK, opened as a zip file at
 * ApplicationInfo.sourceDir.
 */
package com.zensatra.common.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 读取安装包 META-INF 下的渠道文件。
 */
public class FileUtil {

    /**
     * Text of the entry META-INF/name in the installed APK; "" when there is none or on any error.
     */
    public static String getMetaInfStr(Context context, String name) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            ZipEntry entry = zip.getEntry("META-INF/" + name);
            // A missing entry returns "" just like an error, and the finally block still closes
            // the zip.
            if (entry == null) return "";
            InputStream in = zip.getInputStream(entry);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            // The text is decoded as UTF-8 exactly as stored, so trailing newlines or spaces in
            // the entry are kept.
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            // Close failures are swallowed so they cannot replace the value already being
            // returned.
            try {
                if (zip != null) zip.close();
            } catch (Exception ignored) {
            }
        }
    }
}
