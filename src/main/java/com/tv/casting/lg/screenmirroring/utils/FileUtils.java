/*
 * Sorts a path into video, image or audio by its lowercased extension, checked against three fixed
 * sets, and separately tells whether the path names an existing regular file. Only isFile touches
 * the disk; the three type checks look at the string alone.
 */
package com.tv.casting.lg.screenmirroring.utils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * File checks for the web server's folder listing: what a path is, by its extension.
 */
public class FileUtils {
    private static final Set<String> VIDEO = new HashSet<>(Arrays.asList("mp4", "m4v", "mkv", "webm", "3gp", "avi", "mov", "ts"));
    private static final Set<String> IMAGE = new HashSet<>(Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"));
    private static final Set<String> AUDIO = new HashSet<>(Arrays.asList("mp3", "m4a", "aac", "wav", "ogg", "flac", "amr", "opus"));

    public static boolean isFile(String path) {
        return new File(path).isFile();
    }

    public static boolean isVideoFile(String path) {
        return VIDEO.contains(extensionOf(path));
    }

    public static boolean isImageFile(String path) {
        return IMAGE.contains(extensionOf(path));
    }

    public static boolean isAudioFile(String path) {
        return AUDIO.contains(extensionOf(path));
    }

    private static String extensionOf(String path) {
        // The last dot wins, so "clip.final.MP4" gives "mp4" and is a video. With no dot the
        // result is the empty string, which no set contains, so all three checks return false. A
        // dot inside a folder name, as in "/a.b/file", gives "b/file" and likewise matches
        // nothing.
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }
}
