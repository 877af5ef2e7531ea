/*
 * Reads and writes app settings in a single private SharedPreferences file. Each setter writes one
 * key and commits at once through the shared editor; each getter supplies its own default for a
 * key that was never written.
 */
package com.tv.casting.lg.screenmirroring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    int counter = 0;

    public AppPrefs(Context context) {
        preferences = context.getSharedPreferences("power_bomb", Context.MODE_PRIVATE);
        // One editor is created and reused by every setter, so all writes go through this
        // instance.
        editor = preferences.edit();
    }


    public void setVideoSortingType(int type) {
        editor.putInt("video_sorting_type", type);
        // commit writes synchronously on the calling thread, and its success result is ignored
        // here and in the other setters.
        editor.commit();
    }

    // REMOTE CONFIG
    public void setRemoteConfig(String remoteConfig) {
        editor.putString("KEY_REMOTE_CONFIG", remoteConfig);
        editor.commit();
    }


    public int getAudioSortingType() {
        // Every sorting-type getter falls back to 3 when the type was never set.
        return preferences.getInt("audio_sorting_type", 3);
    }

    public int getDocumentSortingType() {
        return preferences.getInt("document_sorting_type", 3);
    }

    public int getImageSlideShowDuration() {
        // Default of 5 seconds, which matches the first choice in the slideshow settings dialog.
        return preferences.getInt("image_slide_show_duration", 5);
    }

    public int getImageSortingType() {
        return preferences.getInt("image_sorting_type", 3);
    }

    public boolean isAutoplayOn() {
        return preferences.getBoolean("is_autoplay_on", false);
    }

    public boolean isInstallAppFirstTime() {
        // Reads true until something stores false under this key.
        return preferences.getBoolean("KEY_FOR_INSTALL_APP_FIRST_TIME", true);
    }

    public boolean isMediaPlaying() {
        return preferences.getBoolean("is_media_playing", false);
    }

    public boolean isServiceStartedFromImage() {
        return preferences.getBoolean("is_service_started_from_image", false);
    }

    public boolean isAcceptTerms() {
        return preferences.getBoolean("KEY_FOR_ACCEPT_TERMS", false);
    }

    public int getCount() {
        return preferences.getInt("KEY_FOR_COUNT", 0);
    }

    public long getRewardTime() {
        // 0 means no reward time has been stored.
        return preferences.getLong("KEY_REWARD_TIME", 0);
    }

    public int getVideoSortingType() {
        return preferences.getInt("video_sorting_type", 3);
    }

    public String getRemoteConfig() {
        // An empty string stands for a remote config that was never stored.
        return preferences.getString("KEY_REMOTE_CONFIG", "");
    }

    public void setAudioAlwaysInTv(boolean selected) {
        editor.putBoolean("KEY_FOR_AUDIO_ALWAYS_IN_TV",selected);
        editor.commit();
    }

    public void setAudioSortingType(int type) {
        editor.putInt("audio_sorting_type", type);
        editor.commit();
    }

    public void setDocumentSortingType(int type) {
        editor.putInt("document_sorting_type", type);
        editor.commit();
    }

    public void setImageSlideShowDuration(int duration) {
        editor.putInt("image_slide_show_duration", duration);
        editor.commit();
    }

    public void setImageSortingType(int type) {
        editor.putInt("image_sorting_type", type);
        editor.commit();
    }

    public void setImageAlwaysInTv(boolean selected) {
        editor.putBoolean("KEY_FOR_IMAGE_ALWAYS_IN_TV",selected);
        editor.commit();
    }


    public void setAutoplayOn(boolean autoPlay) {
        editor.putBoolean("is_autoplay_on", autoPlay);
        editor.commit();
    }

    public void setMediaPlaying(boolean mediaPlaying) {
        editor.putBoolean("is_media_playing", mediaPlaying);
        editor.commit();
    }

    public void setServiceStartedFromImage(boolean serviceStartedFromImage) {
        editor.putBoolean("is_service_started_from_image", serviceStartedFromImage);
        editor.commit();
    }

    public void setAcceptTerms(boolean selected) {
        editor.putBoolean("KEY_FOR_ACCEPT_TERMS",selected);
        editor.commit();
    }

    public void setCount(int i) {
        editor.putInt("KEY_FOR_COUNT",i);
        editor.commit();
    }

    public void setRewardTime(long time) {
        editor.putLong("KEY_REWARD_TIME",time);
        editor.commit();
    }


    public void setVideoAlwaysInTv(boolean selected) {
        editor.putBoolean("KEY_FOR_VIDEO_ALWAYS_IN_TV",selected);
        editor.commit();
    }
}
