/*
 * Robolectric tests of MainActivity, the home screen. They cover its four buttons and banner view,
 * the overlay-permission detour before the prank, and the gallery pickers feeding PIPBlurActivity
 * and PhotoMirrorEffectScreen. They also cover the storage-permission denial and rationale path
 * and stopping the prank service through an intent extra. The request codes are pinned: 11 for
 * overlay settings, 12 and 13 for storage, 1 and 121 for the pickers.
 */
package com.pelrario.brokenscreenprank;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.pelrario.brokenscreenprank.gallery.GalleryActivity;
import com.pelrario.brokenscreenprank.photomirror.PhotoMirrorEffectScreen;
import com.pelrario.brokenscreenprank.pipblur.PIPBlurActivity;
import com.pelrario.brokenscreenprank.service.BrokenScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsItsFourButtonsAndBannerAreaAndBackClosesIt() {
        MainActivity main = start();
        for (int label : new int[]{R.string.label_broken_screen, R.string.label_wallpaper, R.string.broken_pip_title,
                R.string.broken_mirror_photo_title}) {
            // isShown also needs every ancestor to be visible, so this checks the layout as well
            // as that the view exists.
            assertTrue(Screens.find(main, label).isShown());
        }
        // Only the banner view's presence is checked, nothing about what it holds.
        assertNotNull(main.findViewById(R.id.adViewBottom));
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void brokenScreenWithoutOverlayPermissionOpensItsSettingsAndTheGrantOpensThePrank() {
        MainActivity main = start();
        // Overlay drawing is not granted by default, so the prank button must send the user to the
        // manage-overlay settings with code 11.
        Screens.tap(main, R.string.label_broken_screen);
        IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        assertEquals(11, settings.requestCode);
        // The settings screen answers CANCELED either way, so MainActivity has to recheck the
        // permission itself; with it granted first, the result must open the prank screen.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).clearNextStartedActivities();
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(BrokenScreenPrankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickedPhotoStartsItsEffectAndCancelledPickStartsNothing() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        MainActivity main = start();
        ShadowActivity shadow = shadowOf(main);

        Screens.tap(main, R.string.broken_pip_title);
        IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.requestCode);
        // The picked path comes back under original_image_path and must reach PIPBlurActivity
        // under the same key.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("original_image_path", "/photo.jpg"));
        Intent pip = shadow.getNextStartedActivity();
        assertEquals(PIPBlurActivity.class.getName(), pip.getComponent().getClassName());
        assertEquals("/photo.jpg", pip.getStringExtra("original_image_path"));

        Screens.tap(main, R.string.broken_mirror_photo_title);
        pick = shadow.getNextStartedActivityForResult();
        assertEquals(121, pick.requestCode);
        // The mirror picker must be started with isCutSelected set to true.
        assertTrue(pick.intent.getBooleanExtra("isCutSelected", false));
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("original_image_path", "/photo.jpg"));
        Intent mirror = shadow.getNextStartedActivity();
        assertEquals(PhotoMirrorEffectScreen.class.getName(), mirror.getComponent().getClassName());
        // PhotoMirrorEffectScreen takes the path under imgpath rather than original_image_path.
        assertEquals("/photo.jpg", mirror.getStringExtra("imgpath"));

        Screens.tap(main, R.string.broken_pip_title);
        pick = shadow.getNextStartedActivityForResult();
        // Cleared after the pick is read, so a cancelled result is checked against an empty queue.
        shadow.clearNextStartedActivities();
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void deniedStorageOpensNothingAndTheRationaleAsksAgain() {
        MainActivity main = start();
        // Without a storage grant the photo button requests permissions with code 12, and a double
        // denial must start nothing.
        Screens.tap(main, R.string.broken_pip_title);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        shadowOf(main).clearNextStartedActivities();
        main.onRequestPermissionsResult(12, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the rationale flag set, the next photo tap shows a snackbar; idling lets it appear,
        // and its action must request again with code 13.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        Screens.tap(main, R.string.broken_mirror_photo_title);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(13, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void stopExtraStopsThePrankService() {
        // Launched with this boolean extra set, MainActivity must stop BrokenScreenService during
        // setup.
        Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("com.pelrario.snakeprank.service.action.stopPrank", true)).setup();
        assertEquals(BrokenScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
