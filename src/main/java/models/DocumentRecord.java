/*
 * Mirrors one stored document row as a mutable bean; DocumentAdapterTest fills name, path and
 * type, then inserts it through DeviceManager.insertDocument.
 */
package models;

/**
 * An imported document: one row of the MediaModelDB table.
 */
public class DocumentRecord {
    private long uid;
    private String name;
    private String path;
    private String extension;
    /**
     * DocumentAdapterTest stores 4 here, the same code MediaItem uses for an imported document.
     */
    private int type;
    /**
     * Stays 0 when it is not set, as in the test's records.
     */
    private long time;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
