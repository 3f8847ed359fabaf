/*
 * Stores, deletes and converts files for the app: user certificate files live under the app's
 * external files directory, and bitmaps or content URIs become JPEG files, file URIs or Base64
 * strings. initialize must run first so appDirFile is set. getStoragePath then builds the target
 * path, and the store and delete-by-type methods all go through it. Store methods report failure
 * by returning null, while uriToBase64 returns an empty string instead.
 */
package com.obdelor.eurodermexcellence.helper;

import android.app.Application;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDataModel {
    public static final String CERTIFICATE_FILENAME = "certificate";
    private static final String STORAGE_DIR = "Euroderm";
    private static final String PATH_USER_CERTIFICATES = "userCertificates";

    /**
     * Set by initialize. Until then it is null, and new File(null, "Euroderm") resolves to a
     * relative path. getExternalFilesDir itself returns null when shared storage is unavailable.
     */
    private static File appDirFile;

    public enum FileType {
        /**
         * getValue matches on this number: for example, getValue(3) returns USER_CERTIFICATE and
         * any other number returns null.
         */
        USER_CERTIFICATE(3);
        public int value;

        FileType(int value) {
            this.value = value;
        }

        public static FileType getValue(int value) {
            for (FileType e : FileType.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }

    public static void initialize(Application app) {
        appDirFile = app.getExternalFilesDir(null);
    }

    private static String getSubPath(FileType fileType) {
        switch (fileType) {
            case USER_CERTIFICATE:
                return PATH_USER_CERTIFICATES;
        }
        return null;
    }

    private static String getFileExtension(FileType fileType) {
        switch (fileType) {
            case USER_CERTIFICATE:
                return "pdf";
        }
        // The fallback also yields pdf, so every type gets that extension.
        return "pdf";
    }

    /**
     * Example: (USER_CERTIFICATE, "certificate") gives
     * appDir/Euroderm/userCertificates/certificate.pdf. Returns null when external storage is not
     * mounted.
     */
    public static File getStoragePath(FileType fileType, String filename) {
        File fileTypeDirectory = getFileTypeDirectory(fileType);

        if (fileTypeDirectory != null) {
            String finalFilename = String.format("%s.%s", filename, getFileExtension(fileType));

            return new File(fileTypeDirectory, finalFilename);
        }
        return null;
    }

    private static File getFileTypeDirectory(FileType fileType) {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, leaves the directory
        // null.
        boolean SDCardAvailable = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);

        File fileTypeDirectory = null;

        if (SDCardAvailable) {
            File storageDirectory = new File(appDirFile, STORAGE_DIR);
            fileTypeDirectory = new File(storageDirectory, getSubPath(fileType));
        }

        return fileTypeDirectory;
    }

    public static File storeBitmap(Bitmap bitmap, FileType fileType, String filename) {
        File storagePath = getStoragePath(fileType, filename);

        return storeBitmapToFile(bitmap, storagePath);
    }

    /**
     * Creates missing parent directories, then writes the bitmap as JPEG at quality 100,
     * overwriting any existing file. A null toFile or any I/O error is caught and printed, and the
     * method then returns null, because outputFile is set only after compress returns.
     */
    private static File storeBitmapToFile(Bitmap bitmap, File toFile) {
        File outputFile = null;
        FileOutputStream out = null;
        try {
            try {
                toFile.getParentFile().mkdirs();
                out = new FileOutputStream(toFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                outputFile = toFile;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputFile;
    }

    public static void deleteFile(FileType fileType, String filename) {
        deleteFile(getStoragePath(fileType, filename));
    }

    /**
     * f must be non-null. The boolean from delete is ignored, so a file that cannot be removed
     * stays without notice.
     */
    public static void deleteFile(File f) {
        if (f.exists()) {
            f.delete();
        }
    }

    public static File storeStream(InputStream is, FileType fileType, String filename) {
        File storagePath = getStoragePath(fileType, filename);

        return storeStreamToFile(is, storagePath);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and leaves the input stream open
     * for the caller to close. On failure it returns null, and a partly written file may remain at
     * toFile.
     */
    private static File storeStreamToFile(InputStream is, File toFile) {

        File outputFile = null;
        FileOutputStream out = null;
        try {
            try {
                toFile.getParentFile().mkdirs();
                out = new FileOutputStream(toFile);
                byte[] buffer = new byte[1024];

                int read;
                while ((read = is.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }

                outputFile = toFile;
            } finally {
                if (out != null) {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputFile;

    }

    /**
     * Writes the bitmap as JPEG into a new temp file in dir, named from the temp_file_name prefix,
     * a generated part and .jpg, and returns its file URI; any exception returns null.
     */
    public static Uri bitmapToUri(Bitmap bitmap, ContentResolver contentResolver, File dir) {
        Uri imageUri = null;

        try {
            File file = File.createTempFile("temp_file_name", ".jpg", dir);
            imageUri = Uri.fromFile(file);
            OutputStream os = contentResolver.openOutputStream(imageUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();
        } catch (Exception e) {
            return null;
        }
        return imageUri;
    }

    /**
     * Base64.DEFAULT wraps output lines, so the returned string contains line breaks every 76
     * characters.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Returns the empty string when reading fails, so a failed read cannot be told apart from an
     * empty source.
     */
    public static String uriToBase64(Uri uri, ContentResolver contentResolver) {
        String bitmapImage = "";
        try {
            byte[] byteArray = readBytes(uri, contentResolver);
            bitmapImage = Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmapImage;
    }

    /**
     * Reads the whole content into memory, then closes the input stream.
     */
    private static byte[] readBytes(Uri uri, ContentResolver contentResolver) throws IOException {
        InputStream inputStream = contentResolver.openInputStream(uri);
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // The finally block closes the stream even when a read throws, and the IOException still
        // propagates to uriToBase64.
        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return byteBuffer.toByteArray();
    }

}
