/*
 * Turns the server's text answer to an audio upload into an UploadAudioResult holding a single
 * success flag.
 */
package com.mirabex.tunekast3.parsers;

import org.json.JSONObject;

/**
 * Reads an upload's answer; result_code 1 is success. An unreadable answer is a failure.
 */
public class UploadAudioResultParser implements Parser<UploadAudioResultParser.UploadAudioResult> {

    public static class UploadAudioResult {

        private final boolean success;

        public UploadAudioResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    @Override
    public UploadAudioResult parse(String data) {
        JSONObject json = new MirabexJSONObjectParser().parse(data);
        // A null object from MirabexJSONObjectParser, a missing result_code (read as 0) and any
        // value other than 1 all give false.
        return new UploadAudioResult(json != null && json.optInt("result_code") == 1);
    }
}
