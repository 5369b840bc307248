/*
 * Sets up the broken-screen prank: the user picks a glass style and a start delay, and can then
 * start the prank service. Each dialog preselects the stored value, and Save writes the chosen
 * index to SettingsStore. updateSelectionLabels then refreshes the two labels from SettingsStore,
 * so the labels show what is stored rather than what the dialog showed. The radio-button fields
 * are looked up again each time a dialog opens, so the select methods work only after that lookup.
 * Starting sends the start action to BrokenScreenService, shows a toast for the stored delay,
 * returns RESULT_OK to the caller and finishes.
 */
package com.pelrario.brokenscreenprank;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.InterstitialManager;
import com.pelrario.brokenscreenprank.service.BrokenScreenActions;
import com.pelrario.brokenscreenprank.service.BrokenScreenService;
import com.pelrario.brokenscreenprank.utils.SettingsStore;

public class BrokenScreenPrankActivity extends AppCompatActivity {

    /**
     * These fields stay null until showBackgroundDialog first runs, and after that they point into
     * the most recently built dialog.
     */
    private RadioButton brokenScreen1Button;
    private RadioButton brokenScreen2Button;
    private RadioButton brokenScreen3Button;
    private RadioButton brokenScreen4Button;
    private RadioGroup styleGroup;
    private RadioButton thirtySecondsButton;
    private RadioButton fiveMinutesButton;
    private RadioButton immediatelyButton;
    /**
     * timerGroup and the three timer buttons are null until showTimerDialog runs.
     */
    private RadioGroup timerGroup;

    private TextView selectedBackgroundText;
    private TextView selectedTimeText;

    private void showTimerDialog() {
        final Dialog dialog = new Dialog(this);
        // FEATURE_NO_TITLE must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog is not cancelable, so it closes only through Save or Cancel, and Cancel
        // discards the selection.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogue_start_brokenscreen);

        timerGroup = (RadioGroup) dialog.findViewById(R.id.radioGroupTimer);
        immediatelyButton = (RadioButton) dialog.findViewById(R.id.radioButton_immediately);
        thirtySecondsButton = (RadioButton) dialog.findViewById(R.id.radioButton_30_seconds);
        fiveMinutesButton = (RadioButton) dialog.findViewById(R.id.radioButton_5_minutes);

        Button buttonSave = (Button) dialog.findViewById(R.id.button_save_time);
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel_time);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The stored timer values are 0 for immediately, 1 for thirty seconds and 2 for
                // five minutes. If no radio button is checked, nothing is saved and the labels are
                // only refreshed.
                int selectedRadioButtonId = timerGroup.getCheckedRadioButtonId();
                if (selectedRadioButtonId == R.id.radioButton_immediately) {
                    SettingsStore.saveScreenTime(BrokenScreenPrankActivity.this, 0);
                }
                if (selectedRadioButtonId == R.id.radioButton_30_seconds) {
                    SettingsStore.saveScreenTime(BrokenScreenPrankActivity.this, 1);
                }
                if (selectedRadioButtonId == R.id.radioButton_5_minutes) {
                    SettingsStore.saveScreenTime(BrokenScreenPrankActivity.this, 2);
                }
                updateSelectionLabels();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This preselection has to come after the findViewById calls above. A stored value outside
        // 0 to 2 leaves no button checked.
        selectTimerRadio(SettingsStore.getScreenTime(this));
        dialog.show();
    }

    private void selectTimerRadio(int timer) {
        switch (timer) {
            case 0:
                immediatelyButton.setChecked(true);
                break;
            case 1:
                thirtySecondsButton.setChecked(true);
                break;
            case 2:
                fiveMinutesButton.setChecked(true);
                break;
        }
    }

    private boolean isServiceRunning(Class<?> serviceClass) {
        // Matches running services by their full class name and returns true on the first match.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void showBackgroundDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialogue_brokenscreen_selection);

        styleGroup = (RadioGroup) dialog.findViewById(R.id.radioGroupStyle);
        brokenScreen1Button = (RadioButton) dialog.findViewById(R.id.radioButton_broken_screen1);
        brokenScreen2Button = (RadioButton) dialog.findViewById(R.id.radioButton_broken_screen2);
        brokenScreen3Button = (RadioButton) dialog.findViewById(R.id.radioButton_broken_screen3);
        brokenScreen4Button = (RadioButton) dialog.findViewById(R.id.radioButton_broken_screen4);

        Button buttonSave = (Button) dialog.findViewById(R.id.button_save_style);
        Button buttonCancel = (Button) dialog.findViewById(R.id.button_cancel_style);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The style indices are 0 to 3, for broken screens 1 to 4. Radio IDs are unique,
                // so at most one of these ifs saves a value.
                int selectedRadioButtonId = styleGroup.getCheckedRadioButtonId();
                if (selectedRadioButtonId == R.id.radioButton_broken_screen1) {
                    SettingsStore.saveScreenIndex(BrokenScreenPrankActivity.this, 0);
                }
                if (selectedRadioButtonId == R.id.radioButton_broken_screen2) {
                    SettingsStore.saveScreenIndex(BrokenScreenPrankActivity.this, 1);
                }
                if (selectedRadioButtonId == R.id.radioButton_broken_screen3) {
                    SettingsStore.saveScreenIndex(BrokenScreenPrankActivity.this, 2);
                }
                if (selectedRadioButtonId == R.id.radioButton_broken_screen4) {
                    SettingsStore.saveScreenIndex(BrokenScreenPrankActivity.this, 3);
                }
                updateSelectionLabels();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // This runs after the button lookups so the stored style is preselected. An index outside
        // 0 to 3 leaves nothing checked.
        selectBackgroundRadio(SettingsStore.getScreenIndex(this));
        dialog.show();
    }

    private void selectBackgroundRadio(int backgroundIndex) {
        switch (backgroundIndex) {
            case 0:
                brokenScreen1Button.setChecked(true);
                break;
            case 1:
                brokenScreen2Button.setChecked(true);
                break;
            case 2:
                brokenScreen3Button.setChecked(true);
                break;
            case 3:
                brokenScreen4Button.setChecked(true);
                break;
        }
    }

    /**
     * Both labels are read from SettingsStore, not from the dialogs. A stored value outside the
     * known cases leaves that label's text unchanged.
     */
    private void updateSelectionLabels() {
        int selectedBackground = SettingsStore.getScreenIndex(this);
        int selectedTimer = SettingsStore.getScreenTime(this);
        switch (selectedBackground) {
            case 0:
                selectedBackgroundText.setText(getString(R.string.label_broken_screen_1));
                break;

            case 1:
                selectedBackgroundText.setText(getString(R.string.label_broken_screen_2));
                break;

            case 2:
                selectedBackgroundText.setText(getString(R.string.label_broken_screen_3));
                break;

            case 3:
                selectedBackgroundText.setText(getString(R.string.label_broken_screen_4));
                break;
        }
        switch (selectedTimer) {
            case 0:
                selectedTimeText.setText(getString(R.string.label_immediately));
                break;
            case 1:
                selectedTimeText.setText(getString(R.string.label_in_30_seconds));
                break;
            case 2:
                selectedTimeText.setText(getString(R.string.label_in_5_minutes));
                break;
        }
    }

    /**
     * Any message sent to this handler sends the start action to BrokenScreenService. The message
     * content is ignored, and returning true marks the message as handled.
     */
    private Handler serviceStartHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Intent serviceIntent = new Intent(BrokenScreenPrankActivity.this, BrokenScreenService.class);
            serviceIntent.setAction(BrokenScreenActions.startForegroundAction);
            startService(serviceIntent);
            return true;
        }
    });

    /**
     * When state is true, the start action is sent without any delay argument, so the toast only
     * reports the stored timer setting. For example, setting 1 shows prank_will_be_started
     * followed by s30 and seconds, setting 2 shows the five-minute text, and any other value shows
     * prank_started.
     */
    public void startOrStopPrank(boolean state) {
        Intent serviceIntent;
        if (state) {
            serviceIntent = new Intent(this, BrokenScreenService.class);
            serviceIntent.setAction(BrokenScreenActions.startForegroundAction);
            startService(serviceIntent);
            int timerSetting = SettingsStore.getScreenTime(this);
            if (timerSetting == 1) {
                Toast.makeText(this, getString(R.string.prank_will_be_started) + getString(R.string.s30) + getString(R.string.seconds), Toast.LENGTH_SHORT).show();
            } else if (timerSetting == 2) {
                Toast.makeText(this, getString(R.string.prank_will_be_started) + getString(R.string.minutes5), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.prank_started, Toast.LENGTH_SHORT).show();
            }
            // Returned with the launching intent. MainActivity and BrokenScreenNotificationActivity
            // finish when they get this for request 1001.
            setResult(RESULT_OK, getIntent());
            finish();
            return;
        }
        // When state is false, the stop action is sent and this screen stays open.
        serviceIntent = new Intent(this, BrokenScreenService.class);
        serviceIntent.setAction(BrokenScreenActions.stopForegroundAction);
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        if (InterstitialManager.isAdAvailable(this.getApplication())) {
            InterstitialManager.showAd();
        }
        super.onBackPressed();
    }

    public void onClickSelectBackground(View v) {
        showBackgroundDialog();
    }

    public void onClickSelectTimer(View v) {
        showTimerDialog();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broken_screen_prank_activity);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        selectedBackgroundText = (TextView) findViewById(R.id.textView_selected_background);
        selectedTimeText = (TextView) findViewById(R.id.textView_selected_time);

        // The labels are filled from stored settings before any dialog is shown.
        updateSelectionLabels();
        if (InterstitialManager.isAdAvailable(this.getApplication())) {
            InterstitialManager.showAd();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public void setStartStopText(View view) {
        // The text shows whether the service is running at the moment this is called, and it is
        // not updated later.
        String str;
        Button button = (Button) view;
        if (isServiceRunning(BrokenScreenService.class)) {
            str = getString(R.string.label_stop);
        } else {
            str = getString(R.string.label_start);
        }
        button.setText(str);
    }

    public void startStopSnake(View v) {
        // The argument is the literal true, so this handler only ever starts the prank and never
        // stops it.
        startOrStopPrank(true);
    }

}
