/*
 * Settings screen built from an XML preference resource, with an action bar whose home button
 * closes it. Any preference change sets needsUploading, and onStop then pushes the settings
 * through Util.refreshSettings. A few exact display names produce a playful toast.
 */
package com.obvevex.unifriends.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obvevex.unifriends.R;
import com.obvevex.unifriends.utility.Util;

public class SettingsView extends SherlockPreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by every preference change; only true triggers the refresh in onStop.
     */
    private boolean needsUploading;

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                finish();
                break;
        }

        // Returns true for every item, so all menu selections are treated as handled.
        return (true);
    }

    private void revert() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_view_layout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        addPreferencesFromResource(R.xml.preference_view);
        // Registering on the screen's SharedPreferences is what routes each change to
        // onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStop() {
        if (needsUploading) {
            Util.refreshSettings(this);
        }

        super.onStop();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        needsUploading = true;
        // The display name is trimmed, with "none" when absent. The comparisons below are exact
        // and case-sensitive.
        if(key.equals(getString(R.string.displayNamePrefKey))) {
            String name = sharedPreferences.getString(key, "none").trim();

            if (name.equals("Alex Sample")) {
                Toast.makeText(this, "Oh my god, name buddies!", Toast.LENGTH_LONG).show();
            } else if (name.equals("I am a fish")) {
                Toast.makeText(this, "I know that feeling", Toast.LENGTH_LONG).show();
            } else if (name.equals("qwerty")) {
                Toast.makeText(this, "It's tough being a keyboard", Toast.LENGTH_LONG).show();
            } else if (name.equals("Jane Doe")) {
                Toast.makeText(this, "Hello jane! :D", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
