/*
 * Creates folders and files for captured media, turns drawable resources into bitmaps, and hashes
 * or reads files. createMediaFile asks getAlbumDir for the folder that matches the media type,
 * inside the app's external files area. It then creates a uniquely named file there with a prefix
 * and suffix chosen by type. getBitmapFromVectorDrawableResource builds on
 * getDrawableFromResource, and getHash opens a file and passes its stream to md5.
 */
package eu.ixdanix.gokarlsruhe.app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import eu.ixdanix.gokarlsruhe.app.R;
import eu.ixdanix.gokarlsruhe.common.messages.Feedbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaUtil {
    private static final boolean DEBUG = DebugSettings.DEBUG_MAIN;
    private static final String TAG = MediaUtil.class.getSimpleName();

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";

    private static final String MP4_FILE_PREFIX = "MP4_";
    private static final String MP4_FILE_SUFFIX = ".mp4";

    private static final String THREEGPP_FILE_PREFIX = "3GP_";
    private static final String THREEGPP_FILE_SUFFIX = ".3gp";

    /**
     * Lookup table that maps a 4-bit value from 0 to 15 to its lowercase hex character.
     */
    static private char[] hexDigits = "0123456789abcdef".toCharArray();

    /**
     * Returns the folder for the media type inside the app-specific external files area, creating
     * it if needed. Returns null when external storage is not mounted, when the platform gives no
     * directory, or when the folder can neither be created nor already exists.
     */
    @Nullable
    public static File getAlbumDir(Context context, Feedbacks.MediaType type) {
        File storageDir = null;
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            switch (type) {
                case IMAGE: {
                    storageDir = context.getExternalFilesDir(context.getResources().getString(R.string.folder_images));
                    break;
                }
                case VIDEO: {
                    storageDir = context.getExternalFilesDir(context.getResources().getString(R.string.folder_videos));
                    break;
                }
                case AUDIO: {
                    storageDir = context.getExternalFilesDir(context.getResources().getString(R.string.folder_audio));
                    break;
                }
            }

            if (storageDir != null) {
                // mkdirs returns false both on failure and when the folder already exists, so
                // exists() tells the two cases apart; only a folder that is still missing yields
                // null.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        return null;
                    }
                }
            }

        }

        return storageDir;
    }

    /**
     * Builds a prefix of type tag, timestamp and "_", and lets File.createTempFile append a random
     * part and the suffix. For example, an image becomes IMG_<timestamp>_<random>.jpg, so repeated
     * calls with the same timestamp still create distinct files on disk. If the album folder is
     * null, createTempFile uses the system temporary directory.
     */
    public static File createMediaFile(Context context, Feedbacks.MediaType type, String timestamp) throws IOException {
        // Create a media file name
        File albumF = getAlbumDir(context, type);
        String imageFileName = "IMG_";
        String optionalTimestampValue = "";

        // A null or empty timestamp is replaced by the current time, formatted with the pattern
        // from resources and the app locale.
        if (timestamp == null || timestamp.isEmpty()) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat(context.getResources().getString(R.string.timstamp_format), DebugSettings.LOCALE);
            optionalTimestampValue = timeStampFormat.format(new Date());
        } else
            optionalTimestampValue = timestamp;
        // Each supported type returns inside its own case; a type without a case falls through to
        // the log line and null.
        switch (type) {
            case IMAGE: {
                imageFileName = JPEG_FILE_PREFIX + optionalTimestampValue + "_";
                return File.createTempFile(imageFileName, JPEG_FILE_SUFFIX, albumF);
            }
            case VIDEO: {
                imageFileName = MP4_FILE_PREFIX + optionalTimestampValue + "_";
                return File.createTempFile(imageFileName, MP4_FILE_SUFFIX, albumF);
            }
            case AUDIO: {
                imageFileName = THREEGPP_FILE_PREFIX + optionalTimestampValue + "_";
                return File.createTempFile(imageFileName, THREEGPP_FILE_SUFFIX, albumF);
            }
        }
        Log.d(TAG, "Type not supported");

        return null;
    }

    /**
     * Draws a drawable resource into a new ARGB_8888 bitmap at the drawable's intrinsic size;
     * returns null only when getDrawableFromResource gives null.
     */
    @Nullable
    public static Bitmap getBitmapFromVectorDrawableResource(Context context, int drawableId, Resources.Theme theme) {
        Bitmap bitmap = null;

        Drawable drawable = getDrawableFromResource(context, drawableId, theme);
        if (drawable != null) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's bounds start empty, so they must be set to the canvas size before draw,
            // or nothing is drawn.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }

        return bitmap;
    }

    public static Drawable getDrawableFromResource(Context context, int drawableId, Resources.Theme theme) {
        Drawable drawable;
        // The theme-aware overload exists from Lollipop (API 21) on; older releases use the
        // overload without a theme, so theme attributes are not resolved there.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(drawableId, theme);
        } else {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return drawable;
    }

    /**
     * Returns the hex digest from md5, or the initial empty value when the file does not exist or
     * reading fails. The finally block closes the stream even if hashing throws.
     */
    public static String getHash(String filePath) {
        String fileHash = "";
        File file = new File(filePath);
        if (file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(filePath);
                try {
                    fileHash = MediaUtil.md5(fis);
                } finally {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return fileHash;
    }

    /**
     * Reads the stream in 4096-byte chunks into a SHA-1 digest and returns 40 lowercase hex
     * characters, two for each of the 20 digest bytes. Any failure is caught and yields the empty
     * initial value. The stream is not closed here; the caller owns it.
     */
    public static String md5(InputStream fis) throws IOException {
        String s = "";
        try {

            byte[] dataBytes = new byte[4096];

            int nread = 0;
            MessageDigest md = MessageDigest.getInstance("SHA1");
            while ((nread = fis.read(dataBytes)) != -1) {
                md.update(dataBytes, 0, nread);
            }

            byte[] mdbytes = md.digest();
            StringBuilder sb = new StringBuilder(32);
            for (byte b : mdbytes) {
                // Writes the high nibble first, so byte 0xA7 becomes 'a' then '7'. Masking with
                // 0x0f drops the sign bits that the shift carries, so negative bytes still index 0
                // to 15.
                sb.append(hexDigits[(b >> 4) & 0x0f]).append(hexDigits[b & 0x0f]);
            }
            s = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Reads the whole file into an array sized from its length. Errors are printed and the array
     * is still returned, with zeros wherever nothing was read.
     */
    public static byte[] readFileToByteArray(File file) {
        FileInputStream fis = null;
        // Creating a byte array using the length of the file
        // file.length returns long which is cast to int
        byte[] bArray = new byte[(int) file.length()];
        try {
            fis = new FileInputStream(file);
            fis.read(bArray);
        } catch (FileNotFoundException e) {
            System.out.println("File not found" + e);
        } catch (IOException ioExp) {
            System.out.println("Exception while reading file " + ioExp);
        } finally {
            // close the streams using close method
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ioExp) {
                System.out.println("Error while closing stream: " + ioExp);
            }

        }
        return bArray;
    }

}
