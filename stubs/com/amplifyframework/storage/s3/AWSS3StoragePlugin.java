/*
 * Registers with Amplify Storage under the key awsS3StoragePlugin, and uploads land under the
 * app's "s3" folder only after configure has set that folder.
 */
package com.amplifyframework.storage.s3;

import android.content.Context;

import com.amplifyframework.core.Consumer;
import com.amplifyframework.storage.StorageException;
import com.amplifyframework.storage.StoragePath;
import com.amplifyframework.storage.StoragePlugin;
import com.amplifyframework.storage.operation.*;
import com.amplifyframework.storage.options.*;
import com.amplifyframework.storage.result.*;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for Amplify's S3 storage plugin (the S3 service can't be had here): an upload copies
 * the file under its key into the app's files folder "s3" on this machine and answers on a worker
 * thread, as the real one does. Nothing else is available.
 */
public class AWSS3StoragePlugin extends StoragePlugin<Void> {

    private File folder;

    @Override
    public String getPluginKey() {
        return "awsS3StoragePlugin";
    }

    @Override
    public void configure(JSONObject pluginConfiguration, Context context) {
        // Ignores pluginConfiguration, whereas Amplify's plugin reads its bucket and region from
        // that configuration.
        folder = new File(context.getFilesDir(), "s3");
    }

    @Override
    public Void getEscapeHatch() {
        // Returns null, whereas Amplify's plugin returns its underlying S3 client.
        return null;
    }

    @Override
    public String getVersion() {
        return "stand-in";
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String key, File local, Consumer<StorageUploadFileResult> onSuccess, Consumer<StorageException> onError) {
        new Thread(() -> {
            try {
                File target = new File(folder, key);
                target.getParentFile().mkdirs();
                Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                onSuccess.accept(StorageUploadFileResult.fromKey(key));
            } catch (IOException | RuntimeException e) {
                onError.accept(new StorageException("Upload of " + key + " failed", e, "Check the file"));
            }
        }).start();
        // Returns null, whereas Amplify's plugin returns an operation through which the transfer
        // can be paused, resumed or cancelled.
        return null;
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String a0, Consumer<StorageGetUrlResult> a1, Consumer<StorageException> a2) {
        // This method and every overload below throw UnsupportedOperationException, whereas
        // Amplify's plugin carries out the URL, download, upload, transfer, remove or list
        // request.
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(StoragePath a0, Consumer<StorageGetUrlResult> a1, Consumer<StorageException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(String a0, StorageGetUrlOptions a1, Consumer<StorageGetUrlResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageGetUrlOperation<?> getUrl(StoragePath a0, StorageGetUrlOptions a1, Consumer<StorageGetUrlResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String a0, File a1, Consumer<StorageDownloadFileResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(StoragePath a0, File a1, Consumer<StorageDownloadFileResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String a0, File a1, StorageDownloadFileOptions a2, Consumer<StorageDownloadFileResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(StoragePath a0, File a1, StorageDownloadFileOptions a2, Consumer<StorageDownloadFileResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(String a0, File a1, StorageDownloadFileOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageDownloadFileResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageDownloadFileOperation<?> downloadFile(StoragePath a0, File a1, StorageDownloadFileOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageDownloadFileResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(StoragePath a0, File a1, Consumer<StorageUploadFileResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String a0, File a1, StorageUploadFileOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageUploadFileResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(StoragePath a0, File a1, StorageUploadFileOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageUploadFileResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(String a0, File a1, StorageUploadFileOptions a2, Consumer<StorageUploadFileResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadFileOperation<?> uploadFile(StoragePath a0, File a1, StorageUploadFileOptions a2, Consumer<StorageUploadFileResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String a0, InputStream a1, Consumer<StorageUploadInputStreamResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(StoragePath a0, InputStream a1, Consumer<StorageUploadInputStreamResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String a0, InputStream a1, StorageUploadInputStreamOptions a2, Consumer<StorageUploadInputStreamResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(StoragePath a0, InputStream a1, StorageUploadInputStreamOptions a2, Consumer<StorageUploadInputStreamResult> a3, Consumer<StorageException> a4) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(String a0, InputStream a1, StorageUploadInputStreamOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageUploadInputStreamResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageUploadInputStreamOperation<?> uploadInputStream(StoragePath a0, InputStream a1, StorageUploadInputStreamOptions a2, Consumer<StorageTransferProgress> a3, Consumer<StorageUploadInputStreamResult> a4, Consumer<StorageException> a5) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void getTransfer(String a0, Consumer<StorageTransferOperation<?, ? extends StorageTransferResult>> a1, Consumer<StorageException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageRemoveOperation<?> remove(String a0, Consumer<StorageRemoveResult> a1, Consumer<StorageException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageRemoveOperation<?> remove(StoragePath a0, Consumer<StorageRemoveResult> a1, Consumer<StorageException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageRemoveOperation<?> remove(String a0, StorageRemoveOptions a1, Consumer<StorageRemoveResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageRemoveOperation<?> remove(StoragePath a0, StorageRemoveOptions a1, Consumer<StorageRemoveResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageListOperation<?> list(String a0, Consumer<StorageListResult> a1, Consumer<StorageException> a2) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageListOperation<?> list(String a0, StorageListOptions a1, Consumer<StorageListResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageListOperation<?> list(String a0, StoragePagedListOptions a1, Consumer<StorageListResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }

    @Override
    public StorageListOperation<?> list(StoragePath a0, StoragePagedListOptions a1, Consumer<StorageListResult> a2, Consumer<StorageException> a3) {
        throw new UnsupportedOperationException();
    }
}
