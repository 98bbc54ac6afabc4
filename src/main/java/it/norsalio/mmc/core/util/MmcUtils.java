/*
 * Joins arrays, and copies a stream into a PDF folder named after the app label under external
 * storage. The copy returns the written file's path, or null when the folder cannot be made or a
 * write or close fails.
 */
package it.norsalio.mmc.core.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MmcUtils {

    @SuppressWarnings("unchecked")
    public static <T> T[] concat(T[] a, T[] b) {
        // A null or empty first array returns the second array itself, or null when both are
        // empty. In these cases the input arrays are returned without copying, so the caller
        // shares them.
        if(a == null || a.length == 0)
            return b != null && b.length != 0 ? b : null;
        if(b == null || b.length == 0)
            return a;
        // copyOf keeps the component type of a, so the elements of b must fit that type for
        // arraycopy.
        T[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static byte[] concat(byte[] a, byte[] b) {
        if(a == null || a.length == 0)
            return b != null && b.length != 0 ? b : null;
        if(b == null || b.length == 0)
            return a;
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    public static String exportPdf(InputStream input, Context context, String fileName) {
        String dir = getOrCreatePdfDir(context);
        if (!TextUtils.isEmpty(dir)) {
            File pdf = new File(dir + File.separator + fileName);
            OutputStream output = null;
            try {
                byte[] buffer = new byte[4096];
                output = new FileOutputStream(pdf);
                int read;
                // Copies in 4096-byte blocks until read returns -1 at end of stream.
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
                output.flush();
                return pdf.getPath();
            } catch (IOException ioe) {
                return null;
            } finally {
                // Closes the input in every case, so callers must not reuse it. A failed close
                // returns null, which replaces any path returned in the try block.
                try {
                    input.close();
                    if (output != null) output.close();
                } catch (IOException ignore) {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public static String getOrCreatePdfDir(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        CharSequence app = pm.getApplicationLabel(applicationInfo);
        File extDir = new File(Environment.getExternalStorageDirectory() + File.separator + app + File.separator + "PDF");
        // Creates the folder and any missing parents on first use, and returns null only if that
        // creation fails.
        if(!extDir.exists()) return extDir.mkdirs() ? extDir.getPath() : null;
        return extDir.getPath();
    }
}
