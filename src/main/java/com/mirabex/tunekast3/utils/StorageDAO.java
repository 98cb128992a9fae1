/*
 * Writes models as JSON text into a storage folder under the app's files directory and reads them
 * back, naming each file after the class's simple name or a given name plus .json. Writing asks
 * the model for its JSON, so a stored object must implement JsonStorable. Reading hands the text
 * to the parser that ParserFactory gives for the class. IO failures are only logged, and a failed
 * read returns null.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.mirabex.tunekast3.parsers.ParserFactory;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Keeps models in the app's private files, one JSON file a model class (or a given name).
 */
@Singleton
public class StorageDAO {

    private final File folder;
    private final Context context;
    private final ParserFactory parserFactory;

    @Inject
    public StorageDAO(Context context, ParserFactory parserFactory) {
        // The application context is kept instead of the given one, so this singleton holds no
        // activity.
        this.context = context.getApplicationContext();
        this.parserFactory = parserFactory;
        folder = new File(context.getFilesDir(), "storage");
    }

    private File file(String name) {
        return new File(folder, name + ".json");
    }

    public void backupData(Class<?> cls, Object data) {
        backupDataToFilesWithParam(cls.getSimpleName(), data);
    }

    /** Stores data under name (for restoreDataFromFilesWithParam); null removes it. */
    public void backupDataToFilesWithParam(String name, Object data) {
        // Data that isn't JsonStorable throws ClassCastException here; when getJsonData returns
        // null, the file is removed just as it is for null data.
        String json = data == null ? null : ((JsonStorable) data).getJsonData(context);
        try {
            // Creates the folder when it is needed and ignores the result, so a failure to create
            // it shows up as the IOException from the write.
            folder.mkdirs();
            if (json == null) {
                Files.deleteIfExists(file(name).toPath());
            } else {
                Files.write(file(name).toPath(), json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            LogFactory.get().e(StorageDAO.class, "Can`t store " + name, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T restoreData(Class<T> cls) {
        // Reads the file named after the class, e.g. MultistationMaster.json for
        // restoreData(MultistationMaster.class).
        return (T) restoreDataFromFilesWithParam(cls, cls.getSimpleName(), false);
    }

    public boolean hasEmptyRestore(Class<?> cls) {
        // File.length is also 0 for a missing file, so this is true both when nothing is stored
        // and when the file is empty.
        return file(cls.getSimpleName()).length() == 0;
    }

    /**
     * The model stored under name, parsed as cls; null when there is none.
     */
    public Object restoreDataFromFilesWithParam(Class<?> cls, String name, boolean flag) {
        File file = file(name);
        // A missing file or a directory gives null without any log entry.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The bytes are decoded as UTF-8, the same charset backupDataToFilesWithParam writes
            // with.
            return parserFactory.getParser(cls).parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogFactory.get().e(StorageDAO.class, "Can`t restore " + name, e);
            return null;
        }
    }
}
