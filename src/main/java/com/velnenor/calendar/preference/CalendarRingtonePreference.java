/*
 * Extends the platform ringtone preference so that each picker result carrying an intent records
 * whether the chosen URI lies outside internal media storage, then passes the result to the base
 * class; callers read that flag through a getter.
 */
package com.velnenor.calendar.preference;

import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

/**
 * Ringtone preference that remembers whether the picked ringtone
 * is stored outside the internal media storage.
 */
public class CalendarRingtonePreference extends RingtonePreference {
    private static final String MEDIA_INTERNAL = "media/internal";
    /**
     * Starts false and changes only in onActivityResult, so it reflects the latest result that
     * carried an intent.
     */
    private boolean mIsExternalStorage = false;

    public CalendarRingtonePreference(Context context) {
        super(context);
    }

    public CalendarRingtonePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarRingtonePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CalendarRingtonePreference(Context context, AttributeSet attrs, int defStyle,
            int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            // A missing picked URI becomes an empty one so the substring test below needs no null
            // check.
            if (uri == null) {
                uri = Uri.parse("");
            }

            mIsExternalStorage = !uri.toString().contains(MEDIA_INTERNAL);
        }

        // Reached whether or not data was null, so the base preference still sees every result.
        return super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * Whether the last picked ringtone is not on internal media storage
     */
    public boolean isExternalStorage() {
        return mIsExternalStorage;
    }
}
