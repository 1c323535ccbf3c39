/*
 * Exercises a ringtone preference inside a Robolectric activity. setUp hosts it in a fragment's
 * preference screen under the key "ringtone". Each test taps it, checks that a ringtone picker was
 * started for a result, and feeds a chosen result back. The assertions then read the preference's
 * external-storage flag and the string stored under that key in its shared preferences.
 */
package com.velnenor.calendar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CalendarRingtonePreferenceTest {

    private static final Uri EXTERNAL = Uri.parse("content://media/external/audio/media/7");
    private static final Uri INTERNAL = Uri.parse("content://media/internal/audio/media/3");

    public static class Screen extends PreferenceFragment { }

    private Activity mActivity;
    private PreferenceFragment mFragment;
    private CalendarRingtonePreference mPreference;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mFragment = new Screen();
        mActivity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment).commitNow();
        PreferenceScreen screen = mFragment.getPreferenceManager().createPreferenceScreen(mActivity);
        mPreference = new CalendarRingtonePreference(mActivity);
        mPreference.setKey("ringtone");
        screen.addPreference(mPreference);
        mFragment.setPreferenceScreen(screen);
        // Runs pending main-looper work so the committed fragment and its list view exist before a
        // test clicks an item.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference and hands the picker's result back through the host. */
    private void pick(int resultCode, Intent result) {
        ShadowActivity shadow = Shadows.shadowOf(mActivity);
        // Position 0 is the only preference added to the screen, so this click reaches it.
        mFragment.getListView().performItemClick(null, 0, 0);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Delivers the result code and intent as the answer to the picker request, as if the
        // picker had returned.
        shadow.receiveResult(picker, resultCode, result);
    }

    private static Intent picked(Uri uri) {
        return new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, uri);
    }

    @Test
    public void pickedExternalRingtoneIsFlaggedAndSaved() {
        pick(Activity.RESULT_OK, picked(EXTERNAL));

        assertTrue(mPreference.isExternalStorage());
        assertEquals(EXTERNAL.toString(),
                mPreference.getSharedPreferences().getString("ringtone", null));
    }

    @Test
    public void resultRules() {
        // An internal-storage URI is expected to leave the flag false, so the next step can show
        // that a null result keeps it unchanged.
        pick(Activity.RESULT_OK, picked(INTERNAL));
        assertFalse(mPreference.isExternalStorage());

        // A null result intent leaves the flag as it was.
        pick(Activity.RESULT_CANCELED, null);
        assertFalse(mPreference.isExternalStorage());

        // A result without a picked URI reads as an empty URI, which is not internal.
        pick(Activity.RESULT_OK, new Intent());
        assertTrue(mPreference.isExternalStorage());
        // The stored value only has to exist here; its exact text is not checked.
        assertNotNull(mPreference.getSharedPreferences().getString("ringtone", null));
    }
}
