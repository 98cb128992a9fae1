package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.mirabex.tunekast3.TunekastApplication;
import com.mirabex.tunekast3.models.UserInfo;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends a recorded voice message: the file to the station's storage through the "AmazonS3" module,
 * then the sender's details, with the file's key, to the station's upload address. The station's
 * reply must carry result_code 1.
 */
public class FileUploader {

    /** Error codes handed to the failure callback. */
    public static final int ERROR_NO_FILE = 1;
    public static final int ERROR_STORAGE = 2;
    public static final int ERROR_REFUSED = 3;
    public static final int ERROR_NETWORK = 4;

    /**
     * The storage back end that keeps the uploaded files.
     */
    public interface AmazonS3Helper {
        void uploadWithTransferUtility(File fileToUpload, String postKey, HandlerWrapper callbackHandler,
                Runnable successCallback, Runnable errorCallback);
    }

    private final Context context;
    private final MirabexHttpUtils mirabexHttpUtils;
    private final Config config;

    @Inject
    public FileUploader(Context context, MirabexHttpUtils mirabexHttpUtils, Config config) {
        this.context = context;
        this.mirabexHttpUtils = mirabexHttpUtils;
        this.config = config;
    }

    /**
     * Each upload gets its own Uploader, so keys and tries are not shared between uploads.
     */
    public Uploader createUploader() {
        return new Uploader();
    }

    /**
     * One upload. Keys: 50 UserInfo, 100 recorded file path, 101 its base64 copy's path, 102 the
     * extension of the stored name, 103 cache folder, 104 station id, 150 upload address, 151 the
     * storage folder of the media type, 200 success Runnable, 201 failure RunnableWithParams<Integer>.
     */
    public class Uploader {

        private final HashMap<Integer, Object> values = new HashMap<>();
        private HandlerWrapper handler;
        private int triesLeft;

        /**
         * A later call with the same key replaces the earlier value; returns this for chaining.
         */
        public Uploader set(int key, Object value) {
            values.put(key, value);
            return this;
        }

        /**
         * Runs the upload, trying the storage step up to tries times; the callbacks run through
         * handler.
         */
        public void uploadRecordedAudio(HandlerWrapper handler, int tries) {
            // Set first, because fail posts through it, even on the early exits below.
            this.handler = handler;
            triesLeft = tries;
            // Key 100 must be set: a null path makes new File throw NullPointerException.
            File file = new File((String) values.get(100));
            ApplicationModule module = ((TunekastApplication) context.getApplicationContext()).getModule("AmazonS3");
            // The file is checked before the module, so a missing file reports ERROR_NO_FILE even
            // when storage is absent too.
            if (!file.isFile() || !(module instanceof AmazonS3Helper)) {
                LogFactory.get().e(FileUploader.class, "Nothing to upload or no storage: " + file);
                fail(file.isFile() ? ERROR_STORAGE : ERROR_NO_FILE);
                return;
            }
            // Parts are joined with no separator, so key 151 must bring its own slashes, and an
            // unset key reads "null". Example: group 7, station 12, folder "/audio/", time
            // 1700000000000 and ".m4a" give "stgrp-7/st-12/audio/18bcfe56800.m4a".
            String key = "stgrp-" + config.getProperty("stationGroupId") + "/st-" + values.get(104) + values.get(151)
                    + Long.toHexString(System.currentTimeMillis()) + values.get(102);
            // The key is made once, so every retry stores under the same name.
            store((AmazonS3Helper) module, file, key);
        }

        private void store(final AmazonS3Helper helper, final File file, final String key) {
            helper.uploadWithTransferUtility(file, key, handler, () -> sendDetails(key), () -> {
                // With tries 3 the storage step runs at most three times; tries 0 or 1 gives a
                // single try.
                if (--triesLeft > 0) {
                    store(helper, file, key);
                } else {
                    fail(ERROR_STORAGE);
                }
            });
        }

        private void sendDetails(final String key) {
            // Key 50 must hold a UserInfo; a null there throws inside this success callback.
            UserInfo userInfo = (UserInfo) values.get(50);
            final ArrayList<Pair<String, String>> params = new ArrayList<>();
            params.add(new Pair<>("filename", key));
            params.add(new Pair<>("fname", userInfo.getFirstName()));
            params.add(new Pair<>("lname", userInfo.getLastName()));
            params.add(new Pair<>("email", userInfo.getEmail()));
            params.add(new Pair<>("phone", userInfo.getTelephone()));
            // The request runs on a new thread; both outcomes reach the caller only through
            // handler.
            new Thread(() -> mirabexHttpUtils.uploadStringOverGet((String) values.get(150), params,
                    new RunnableWithParams<String>() {
                        @Override
                        public void run() {
                            // Any reply not marked as success counts as refused, not as a network
                            // error.
                            if (new UploadAudioResultParser().parse(getParam()).isSuccess()) {
                                handler.post((Runnable) values.get(200));
                            } else {
                                fail(ERROR_REFUSED);
                            }
                        }
                    }, () -> fail(ERROR_NETWORK))).start();
        }

        @SuppressWarnings("unchecked")
        private void fail(final int code) {
            // Every failure is posted through handler, so key 201 runs on the handler's thread
            // whichever thread failed; key 201 must be set.
            handler.post(() -> ((RunnableWithParams<Integer>) values.get(201)).setAndRun(code));
        }
    }
}
