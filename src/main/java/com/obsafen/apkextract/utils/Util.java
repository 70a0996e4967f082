/*
 * Helpers for converting dp to pixels, formatting byte sizes and copying an app's APK file into a
 * chosen folder. Both extract methods name the target after the app plus ".apk" and pass it
 * through buildDstPath, which creates the folder and picks a free file name. extractAPK copies
 * with file channels, while extractAPKRoot runs cat through su so the copy runs as root. Each
 * returns the absolute path it wrote and wraps failures in a plain Exception.
 */
package com.obsafen.apkextract.utils;

import android.content.Context;
import android.util.TypedValue;

import com.obsafen.apkextract.R;
import com.obsafen.apkextract.model.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class Util {

    public static int dpToPx(Context ctx, double dp) {
        // Converts density-independent pixels for the current display; the int cast drops any
        // fractional pixel.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, ctx.getResources().getDisplayMetrics());
    }

    public static String getHumanReadableSize(Context context, long byteSize) {
        String size;

        // Uses the largest unit the size reaches; e.g. 1536 bytes is below 1024², so the KB branch
        // formats 1.5.
        if (byteSize < 1024) {
            size = String.format(context.getString(R.string.app_size_b), (double) byteSize);
        } else if (byteSize < Math.pow(1024, 2)) {
            size = String.format(context.getString(R.string.app_size_kb), (double) byteSize / 1024);
        } else if (byteSize < Math.pow(1024, 3)) {
            size = String.format(context.getString(R.string.app_size_mb), (double) byteSize / Math.pow(1024, 2));
        } else {
            size = String.format(context.getString(R.string.app_size_gb), (double) byteSize / Math.pow(1024, 3));
        }

        return size;
    }

    public static String extractAPK(App app, String destPath) throws Exception {
        File inFile = new File(app.path);
        // E.g. destPath /x and name Foo give /x/Foo.apk before any renaming for duplicates.
        File outFile = new File(destPath + File.separator + app.name + ".apk");
        outFile = buildDstPath(outFile);

        try {
            copy(inFile, outFile);
        } catch (IOException e) {
            // Only the IOException message is carried into the new Exception.
            throw new Exception(e.getMessage());
        }
        // Checks that the target file exists before reporting success.
        if(!outFile.exists()){
            throw new Exception("Cannot Extract File [No Root]");
        }
        return outFile.getAbsolutePath();
    }

    public static String extractAPKRoot(App app, String destPath) throws Exception {
        File inFile = new File(app.path);
        File outFile = new File(destPath + File.separator + app.name + ".apk");
        outFile = buildDstPath(outFile);

        StringBuilder output = new StringBuilder();
        Process process = null;

        try {
            // The whole command is one string run by the shell under su, so both paths are quoted
            // to keep spaces and shell characters literal.
            process = Runtime.getRuntime().exec(new String[]{"su", "-c",
                    "cat " + shellQuote(inFile.getAbsolutePath()) + " > " + shellQuote(outFile.getAbsolutePath())});
            process.waitFor();
            // A nonzero exit status collects stderr line by line into the thrown message.
            if (process.exitValue() != 0) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
                String line;
                while ((line = reader.readLine()) != null) {
                    output.append(line);
                    output.append("\n");
                }
                throw new Exception(output.toString());
            }
        } catch (IOException | InterruptedException e) {
            throw new Exception(e.getMessage());
        } finally {
            // destroy runs in finally so the process is released on success and on every exception
            // path; errors from destroy itself are ignored.
            if (process != null) {
                try {
                    process.destroy();
                }catch (Exception e){}
            }
        }
        if(!outFile.exists()){
            throw new Exception("Cannot Extract File [Root]");
        }
        return outFile.getAbsolutePath();
    }

    private static String shellQuote(String s) {
        // Wraps the string in single quotes and turns each embedded quote into '\'' (close,
        // escaped quote, reopen), e.g. a'b becomes 'a'\''b'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private static void copy(File src, File dst) throws IOException {
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from offset 0 for the source's full size; try-with-resources closes both
            // streams afterwards.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
    }

    private static File buildDstPath(File path) throws IOException {
        // mkdirs creates any missing parent chain; if that fails the extraction stops here.
        if (!path.getParentFile().exists() && !path.getParentFile().mkdirs()) {
            throw new IOException("Cannot create directory: " + path.getParentFile().getAbsolutePath());
        }

        // Catches the case where the parent path already exists as a plain file.
        if (!path.getParentFile().isDirectory()) {
            throw new IOException("Cannot create directory: " + path.getParentFile().getAbsolutePath());
        }

        if (!path.exists())
            return path;

        // Append "-N" before the extension until the name is free
        String name = path.getName();
        int lastDot = name.lastIndexOf(".");
        // Callers always append ".apk", so a dot is found and the extension includes it.
        String extension = name.substring(lastDot);
        name = name.substring(0, lastDot);

        // E.g. if Foo.apk exists, Foo-0.apk is tried, then Foo-1.apk, until a name is free.
        int i = 0;
        while (path.exists()) {
            path = new File(path.getParentFile(), name + "-" + Integer.toString(i++) + extension);
        }

        return path;
    }

}
