package com.tencent.tbs.ad;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Disk cache of the ad images, kept by DiskLruCache.
 */
public class DiskCache {

    private DiskLruCache cache;

    private DiskCache(DiskLruCache cache) {
        this.cache = cache;
    }

    public static DiskCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        return new DiskCache(DiskLruCache.open(directory, appVersion, valueCount, maxSize));
    }

    /**
     * Returns null while another edit of the same key is in progress.
     */
    public Editor edit(String key) throws IOException {
        DiskLruCache.Editor editor = this.cache.edit(key);
        return editor == null?null:new Editor(editor);
    }

    /**
     * Returns null when the key is not cached.
     */
    public Snapshot get(String key) throws IOException {
        DiskLruCache.Snapshot snapshot = this.cache.get(key);
        return snapshot == null?null:new Snapshot(snapshot);
    }

    public void flush() throws IOException {
        this.cache.flush();
    }

    public static class Editor {

        private DiskLruCache.Editor editor;

        private Editor(DiskLruCache.Editor editor) {
            this.editor = editor;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            return this.editor.newOutputStream(index);
        }

        public void commit() throws IOException {
            this.editor.commit();
        }
    }

    public static class Snapshot {

        private DiskLruCache.Snapshot snapshot;

        private Snapshot(DiskLruCache.Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public InputStream getInputStream(int index) {
            return this.snapshot.getInputStream(index);
        }

        public void close() {
            this.snapshot.close();
        }
    }
}
