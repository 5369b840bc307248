/*
 * Shows the style picker with the stored style already checked. Save writes the checked button's
 * position in STYLE_BUTTON_IDS to SettingsStore and closes the screen. Cancel closes it without
 * saving.
 */
package com.pelrario.brokenscreenprank;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelrario.brokenscreenprank.utils.SettingsStore;

/**
 * The live wallpaper's settings: the same four broken-screen styles as the prank, kept in
 * SettingsStore.
 */
public class WallpaperSettingActivity extends AppCompatActivity {

    // Index n is the radio button of stored style n.
    private static final int[] STYLE_BUTTON_IDS = {R.id.radioButton_broken_screen1, R.id.radioButton_broken_screen2,
            R.id.radioButton_broken_screen3, R.id.radioButton_broken_screen4};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_brokenscreen_selection);

        // The stored index chooses which button starts checked, so it must be 0 to 3. The group is
        // only read when Save is tapped.
        final RadioGroup styleGroup = (RadioGroup) findViewById(R.id.radioGroupStyle);
        ((RadioButton) findViewById(STYLE_BUTTON_IDS[SettingsStore.getScreenIndex(this)])).setChecked(true);

        findViewById(R.id.button_save_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked id is compared with each entry. With no button checked,
                // getCheckedRadioButtonId returns -1, nothing matches, and the stored style stays
                // as it was.
                for (int i = 0; i < STYLE_BUTTON_IDS.length; i++) {
                    if (STYLE_BUTTON_IDS[i] == styleGroup.getCheckedRadioButtonId()) {
                        SettingsStore.saveScreenIndex(WallpaperSettingActivity.this, i);
                    }
                }
                finish();
            }
        });
        findViewById(R.id.button_cancel_style).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
