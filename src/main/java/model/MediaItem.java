/*
 * Carries one media entry between the lists and players as a Serializable bean of mostly text
 * fields. Values are set one by one through setters, and each list or player reads back only the
 * fields it needs.
 */
package model;

import java.io.Serializable;

/**
 * A photo, video, song, document page or media folder as the lists and players pass it around
 * (it travels in Bundles). type: 1 video, 2 image or document page, 3 audio, 4 imported document,
 * 5 image folder, 6 audio folder, 7 video folder.
 */
public class MediaItem implements Serializable {
    /**
     * Fixed version number: Java serialization compares it when reading, and a mismatch throws
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Read back through getMediaType; the meaning of each code is given in the class comment.
     */
    private int type;
    private String title;
    private String bucketName;
    private String bucketId;
    private String path;
    private String thumbnailPath;
    private String artist;
    private String count;
    private int position;
    private String index;
    private String id;
    private String mimeType;
    /**
     * Kept as text, not as a number, like count and size.
     */
    private String duration;
    /**
     * A byte count as text; DocumentAdapterTest stores "2048" here for a 2 KB file.
     */
    private String size;
    private String dateAdded;
    private String extension;

    public int getMediaType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    @Override
    public String toString() {
        // Prints only 6 of the 16 fields: type, title, path, bucketName, duration and size.
        return "MediaItem{type=" + type + ", title='" + title + "', path='" + path
                + "', bucketName='" + bucketName + "', duration='" + duration + "', size='" + size + "'}";
    }
}
