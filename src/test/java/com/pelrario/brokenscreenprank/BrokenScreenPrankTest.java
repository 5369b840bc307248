/*
 * Robolectric tests of the prank screen and the service it starts. Helpers build
 * BrokenScreenPrankActivity, collect the window-manager views of overlay type, and drive the
 * radio-button dialogs. The tests check that the style and delay choices persist through
 * SettingsStore while Cancel leaves them. They also follow the path from MainActivity through the
 * prank screen to BrokenScreenService's overlay and out again through the notification. Further
 * tests check that the start delay holds the overlay back and that the hub activity's buttons
 * start the right screens.
 */
package com.pelrario.brokenscreenprank;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelrario.brokenscreenprank.gallery.GalleryActivity;
import com.pelrario.brokenscreenprank.photomirror.MirrorAssets;
import com.pelrario.brokenscreenprank.service.BrokenScreenActions;
import com.pelrario.brokenscreenprank.service.BrokenScreenService;
import com.pelrario.brokenscreenprank.utils.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrokenScreenPrankTest {

    /**
     * The shared Application through which SettingsStore values are set and read and started
     * services are inspected.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() takes the activity through create, start and resume, so its views exist before
     * anything is tapped.
     */
    private BrokenScreenPrankActivity prankScreen() {
        return Robolectric.buildActivity(BrokenScreenPrankActivity.class).setup().get();
    }

    /**
     * The windows laid over other apps; the activities' own windows are left out.
     */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        // The shadow window manager lists every view added through it; only
        // TYPE_APPLICATION_OVERLAY views count as the prank's glass.
        for (View view : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    /**
     * Opens a dialog with the button labelled open, checks that the saved choice is checked,
     * checks choice, taps button, and returns what the label shows then.
     */
    private String choose(BrokenScreenPrankActivity prank, int open, int saved, int choice, int button, int label) {
        Screens.tap(prank, open);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(saved)).isChecked());
        dialog.findViewById(choice).performClick();
        dialog.findViewById(button).performClick();
        // Either button, save or cancel, must close the dialog.
        assertFalse(dialog.isShowing());
        // The label is read after the dialog closes, so it shows what the activity displays once
        // the choice is saved or dropped.
        return ((TextView) prank.findViewById(label)).getText().toString();
    }

    @Test
    public void styleDialogShowsTheSavedStyleSavesTheCheckedOneAndCancelKeepsIt() {
        // Saved index 2 must check the third radio button, so the dialog opens on the stored
        // choice; picking the fourth then saves index 3.
        SettingsStore.saveScreenIndex(app, 2);
        BrokenScreenPrankActivity prank = prankScreen();
        String fourth = prank.getString(R.string.label_broken_screen_4);
        assertEquals(fourth, choose(prank, R.string.label_select_background, R.id.radioButton_broken_screen3,
                R.id.radioButton_broken_screen4, R.id.button_save_style, R.id.textView_selected_background));
        assertEquals(3, SettingsStore.getScreenIndex(app));
        // Reopened, the dialog starts on the fourth style; checking the first and pressing cancel
        // must leave both the label and the stored 3.
        assertEquals(fourth, choose(prank, R.string.label_select_background, R.id.radioButton_broken_screen4,
                R.id.radioButton_broken_screen1, R.id.button_cancel_style, R.id.textView_selected_background));
        assertEquals(3, SettingsStore.getScreenIndex(app));
    }

    @Test
    public void delayDialogShowsTheSavedDelaySavesTheCheckedOneAndCancelKeepsIt() {
        // Nothing is saved here, so the dialog opens on immediately (0); choosing five minutes
        // saves 2, and a later cancel keeps it.
        BrokenScreenPrankActivity prank = prankScreen();
        String fiveMinutes = prank.getString(R.string.label_in_5_minutes);
        assertEquals(fiveMinutes, choose(prank, R.string.label_select_time, R.id.radioButton_immediately,
                R.id.radioButton_5_minutes, R.id.button_save_time, R.id.textView_selected_time));
        assertEquals(2, SettingsStore.getScreenTime(app));
        assertEquals(fiveMinutes, choose(prank, R.string.label_select_time, R.id.radioButton_5_minutes,
                R.id.radioButton_30_seconds, R.id.button_cancel_time, R.id.textView_selected_time));
        assertEquals(2, SettingsStore.getScreenTime(app));
    }

    /**
     * From the home screen to the broken glass over the screen, then out through the
     * notification.
     */
    @Test
    public void prankStartsFromHomeLaysTheChosenGlassOverTheScreenAndItsNotificationStopsIt() {
        // Style 1 is saved so the overlay can be matched to glassFrameIds[1]; the overlay grant
        // lets MainActivity open the prank screen instead of the permission settings.
        SettingsStore.saveScreenIndex(app, 1);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Screens.tap(main, R.string.label_broken_screen);
        // The prank screen is started for a result with code 1001 and is then built from that same
        // intent.
        IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1001, request.requestCode);
        BrokenScreenPrankActivity prank = Robolectric.buildActivity(BrokenScreenPrankActivity.class, request.intent).setup().get();

        Screens.tap(prank, R.string.label_start);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BrokenScreenActions.startForegroundAction, start.getAction());
        assertEquals(prank.getString(R.string.prank_started), ShadowToast.getTextOfLatestToast());
        // Starting the prank finishes the screen with RESULT_OK, and passing that result back to
        // MainActivity makes it finish as well.
        assertEquals(Activity.RESULT_OK, shadowOf(prank).getResultCode());
        assertTrue(prank.isFinishing());
        shadowOf(main).receiveResult(request.intent, shadowOf(prank).getResultCode(), shadowOf(prank).getResultIntent());
        assertTrue(main.isFinishing());

        // The service is built from the intent the prank screen actually sent; idling the main
        // looper lets any queued work run before the overlay is checked.
        ServiceController<BrokenScreenService> service = Robolectric.buildService(BrokenScreenService.class, start).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        List<View> overlays = overlays();
        assertEquals(1, overlays.size());
        // The single overlay is an ImageView whose drawable was made from the saved style's frame
        // resource.
        assertEquals(MirrorAssets.glassFrameIds[1], shadowOf(((ImageView) overlays.get(0)).getDrawable()).getCreatedFromResId());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlays.get(0).getLayoutParams();
        // FLAG_NOT_TOUCHABLE lets touches pass through the glass to whatever is underneath.
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);

        // Tapping the notification opens BrokenScreenNotificationActivity, and creating it is what
        // sends the stop action to the service.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BrokenScreenNotificationActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(BrokenScreenNotificationActivity.class, tap).setup();
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(BrokenScreenActions.stopForegroundAction, stop.getAction());
        // The stop intent arrives as a second start command (start id 2) and must end foreground
        // state and stop the service; destroying it must then remove the overlay.
        service.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void delayedPrankShowsNothingUntilItsDelayHasPassed() {
        // Delay 1 is thirty seconds, and the toast joins three strings to say so.
        SettingsStore.saveScreenTime(app, 1);
        BrokenScreenPrankActivity prank = prankScreen();
        Screens.tap(prank, R.string.label_start);
        assertEquals(prank.getString(R.string.prank_will_be_started) + prank.getString(R.string.s30)
                + prank.getString(R.string.seconds), ShadowToast.getTextOfLatestToast());
        Robolectric.buildService(BrokenScreenService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // At 29 seconds there is still no overlay; one more second must add exactly one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(overlays().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, overlays().size());
    }

    @Test
    public void stoppingTheServiceBeforeTheDelayLeavesNoOverlay() {
        // Delay 2 is five minutes; the service is destroyed before then, and running the clock
        // past the delay must still add no overlay.
        SettingsStore.saveScreenTime(app, 2);
        ServiceController<BrokenScreenService> service = Robolectric.buildService(BrokenScreenService.class,
                new Intent(BrokenScreenActions.startForegroundAction)).create().startCommand(0, 1);
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void hubButtonsStartWhatTheyNameAndUpOpensHome() {
        // Storage is granted so the photo buttons open their pickers instead of asking for
        // permission.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        BrokenScreenNotificationActivity hub = Robolectric.buildActivity(BrokenScreenNotificationActivity.class).setup().get();

        Screens.tap(hub, R.string.label_broken_screen);
        // The request codes are pinned: 1001 for the prank, 1 for the blur picker and 121 for the
        // mirror picker; the wallpaper screen is started without a result.
        IntentForResult started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(BrokenScreenPrankActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode);
        Screens.tap(hub, R.string.label_wallpaper);
        assertEquals(BrokenGlassWallpaperActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        Screens.tap(hub, R.string.broken_pip_title);
        started = shadowOf(hub).getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);
        Screens.tap(hub, R.string.broken_mirror_photo_title);
        assertEquals(121, shadowOf(hub).getNextStartedActivityForResult().requestCode);

        // Cleared so that the next started activity is the one launched by Up.
        shadowOf(hub).clearNextStartedActivities();
        // android.R.id.home is the action bar's Up item; it must open MainActivity and finish the
        // hub.
        MenuItem up = new RoboMenuItem(android.R.id.home);
        hub.onOptionsItemSelected(up);
        assertEquals(MainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }
}
