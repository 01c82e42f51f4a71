/*
 * Saves, reads and deletes single text files in a fixed folder under the device's external
 * storage. Each public method first checks the storage state: exportFile needs it mounted
 * writable, while importFile and deleteFile also accept read-only media, and all three throw
 * IOException when the storage is unavailable. Text is written with DataOutputStream.writeUTF and
 * read back with readUTF, so a file holds one length-prefixed modified UTF-8 string, and only
 * files written this way read back correctly.
 */
package com.nortezo.infra.utils;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalFileManager {

    private static String RELATIVE_FOLDER_NAME = "/com.example.games/";

    public enum FileOperationState {
        MEDIA_OK,
        MEDIA_MOUNTED_READ_ONLY,
        MEDIA_PROBLEM;
    }

    /**
     * Maps the platform storage state to three cases. Any state other than mounted or mounted
     * read-only, such as removed or unmounted, counts as MEDIA_PROBLEM.
     */
    private static FileOperationState getExternalStorageState() {
        final String mediaState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mediaState))
            return FileOperationState.MEDIA_OK;
        else if (Environment.MEDIA_MOUNTED_READ_ONLY
                .equals(mediaState))
            return FileOperationState.MEDIA_MOUNTED_READ_ONLY;

        return FileOperationState.MEDIA_PROBLEM;
    }

    public static FileOperationState exportFile(Context context, String fileName, String output) throws IOException {

        FileOperationState state = getExternalStorageState();

        if (state != FileOperationState.MEDIA_OK) throw new IOException("no external storage");

        final File folder = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);
        boolean success = true;

        // The result of mkdirs is not checked. If the folder can't be made, createNewFile below
        // throws and the method returns MEDIA_PROBLEM.
        if (!folder.exists())
            folder.mkdirs();

        final File file = new File(folder, fileName);

        FileOutputStream out = null;
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            DataOutputStream df = new DataOutputStream(out);
            // writeUTF throws when the encoded text exceeds 65535 bytes, which also ends in
            // MEDIA_PROBLEM.
            df.writeUTF(output);
            success = true;
            MyLog.printLog("ExternalFileManager", "OK write");
        } catch (IOException e) {
            success = false;
            MyLog.printException("ExternalFileManager", e);
        } finally {
            // An IOException from close is not caught here and reaches the caller.
            if (out != null)
                out.close();
        }

        return success ? FileOperationState.MEDIA_OK : FileOperationState.MEDIA_PROBLEM;
    }

    public static String importFile(Context context, String fileName) throws IOException {
        FileOperationState state = getExternalStorageState();
        if (state == FileOperationState.MEDIA_PROBLEM) throw new IOException("no external storage");

        final File folder = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);

        String input = null;
        // A missing folder or file gives null, as does a failed read, which is only logged.
        if (folder.exists()) {
            File file = new File(folder, fileName);
            if (file.exists()) {
                FileInputStream inputStream = null;
                try {
                    file.createNewFile();
                    inputStream = new FileInputStream(file);
                    DataInputStream df = new DataInputStream(inputStream);
                    input = df.readUTF();
                    MyLog.printLog("ExternalFileManager",input);
                } catch (IOException e) {
                    MyLog.printException("ExternalFileManager", e);
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                }
            }
        }

        return input;
    }

    public static boolean deleteFile(Context context, String fileName) throws IOException {
        FileOperationState state = getExternalStorageState();
        if (state == FileOperationState.MEDIA_PROBLEM) throw new IOException("no external storage");

        final File folder = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);

        boolean success = true;
        // Returns true when there is nothing to delete, and false only when deleting an existing
        // file fails.
        if (folder.exists()) {
            File file = new File(folder, fileName);
            if (file.exists()) {
                success = file.delete();
            }
        }

        return success;
    }

}
