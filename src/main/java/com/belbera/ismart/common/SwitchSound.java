/*
 * Static helpers for app settings kept in the default SharedPreferences under four keys (sound,
 * lock, message push, language), plus MediaPlayer wrappers and a locale switch. Every setter
 * writes with commit(), which saves synchronously; its result is ignored. Getters return the
 * caller's default when a key is absent, except the language getter.
 */
package com.belbera.ismart.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

public class SwitchSound {
    private static final String SOUNDS = "sounds";
    private static final String LOCK = "lock";
    private static final String MSGPUSH = "msgpush";
    private static final String LANGUAGE = "language";

    static public boolean getSoundOn(Context context, boolean isdefault) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SOUNDS, isdefault);
    }

    static public void commitSoundEditor(Context context, boolean isSound) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SOUNDS, isSound).commit();
    }

    static public boolean getLockon(Context context, boolean isdefault) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(LOCK, isdefault);
    }

    static public void setlock(Context context, boolean islock) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(LOCK, islock).commit();
    }

    // 获得音效
    public static MediaPlayer getSound(Context context, int id) {
        // MediaPlayer.create returns null when the resource can't be prepared, and playMusic
        // tolerates that null.
        return MediaPlayer.create(context, id);
    }

    // 播放音乐
    public static void playMusic(MediaPlayer mediaplayer, int currentPosition) {
        if (mediaplayer != null) {
            // Seeks first so playback resumes from the given millisecond offset; 0 restarts from
            // the beginning.
            mediaplayer.seekTo(currentPosition);
            mediaplayer.start();
        }
    }

    // 设置音量键控制的音频流
    public static void setVolume(Activity context, int streamType) {
        // Sets which audio stream the hardware volume keys adjust while this activity is in front.
        context.setVolumeControlStream(streamType);
    }

    public static void commitMessageEditor(Context context, boolean isPush) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(MSGPUSH, isPush).commit();
    }

    /**
     * isPush is only the fallback returned when no push setting is stored.
     */
    public static boolean getMessagePrefs(Context context, boolean isPush) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(MSGPUSH, isPush);
    }

    public static void commitLanguageEditor(Context context, String language) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language).commit();
    }

    /**
     * Until a language is chosen, the phone's own decides ("zh" on a Chinese phone, else "en"),
     * whatever default the caller names: a fresh install on an English phone shows English names.
     */
    public static String getLanguagePrefs(Context context, String defLanguage) {
        String phone = "zh".equals(Locale.getDefault().getLanguage()) ? "zh" : "en";
        return PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE, phone);
    }

    /**
     * Only "en" and "zh" change the locale, and they are saved only when commitLan is true. Any
     * other value keeps the current locale but still reapplies the configuration. language must be
     * non-null, because equals is called on it.
     */
    public static void switchLanguage(Context context, String language, boolean commitLan) {
        //设置应用语言类型
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        // For example, switchLanguage(ctx, "zh", false) sets Simplified Chinese on these Resources
        // without storing it, so getLanguagePrefs still reports the earlier choice.
        if (language.equals("en")) {
            configuration.locale = Locale.ENGLISH;
            if (commitLan) {
                commitLanguageEditor(context, language);
            }
        } else if (language.equals("zh")) {
            configuration.locale = Locale.SIMPLIFIED_CHINESE;
            if (commitLan) {
                commitLanguageEditor(context, language);
            }
        }
        // Applies the locale to this context's Resources, so strings loaded through them
        // afterwards follow it.
        resources.updateConfiguration(configuration, dm);
    }
}
