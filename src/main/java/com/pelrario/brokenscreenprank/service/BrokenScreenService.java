/*
 * A foreground service driven by intent actions. The start action posts the overlay runnable after
 * a delay read from SettingsStore. The stop action leaves the foreground and stops the service.
 * overlayView is state shared by the runnable, removeOverlay and onDestroy. Each showing first
 * removes the previous view, so only one overlay is attached at a time.
 */
package com.pelrario.brokenscreenprank.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.ImageView;

import com.pelrario.brokenscreenprank.BrokenScreenNotificationActivity;
import com.pelrario.brokenscreenprank.R;
import com.pelrario.brokenscreenprank.photomirror.MirrorAssets;
import com.pelrario.brokenscreenprank.utils.SettingsStore;

/**
 * Runs the prank in the foreground. After the delay stored in SettingsStore it lays the chosen
 * broken-glass image over the whole screen; tapping its notification opens
 * BrokenScreenNotificationActivity, which sends stopForegroundAction.
 */
public class BrokenScreenService extends Service {

    private static final String CHANNEL_ID = "broken_screen_prank";
    private static final int NOTIFICATION_ID = 1;
    // Indexed by the stored delay code: immediately, thirty seconds, five minutes.
    private static final long[] DELAYS_MS = {0, 30 * 1000, 5 * 60 * 1000};

    /**
     * Bound to the looper of the thread that constructs the service, the main thread, so
     * showOverlay adds its view there.
     */
    private final Handler handler = new Handler();
    private ImageView overlayView;

    private final Runnable showOverlay = new Runnable() {
        @Override
        public void run() {
            removeOverlay();
            overlayView = new ImageView(BrokenScreenService.this);
            overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The stored style index must lie within MirrorAssets.glassFrameIds.
            overlayView.setImageResource(MirrorAssets.glassFrameIds[SettingsStore.getScreenIndex(BrokenScreenService.this)]);
            // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; older
            // releases get TYPE_PHONE.
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            // Because the window takes neither focus nor touches, taps reach the apps beneath the
            // image.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlayView, params);
        }
    };

    private void removeOverlay() {
        if (overlayView != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlayView);
            // Clearing the field lets a later call skip removeView instead of removing the same
            // view twice.
            overlayView = null;
        }
    }

    private Notification buildNotification() {
        // Notifications need a channel from API 26 on; creating one again with the same id adds no
        // duplicate.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.title_broken_screen_phone_prank), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        PendingIntent stopIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, BrokenScreenNotificationActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Marked ongoing so it cannot be swiped away while the prank runs.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_menu_close_clear_cancel)
                .setContentTitle(getString(R.string.title_broken_screen_phone_prank))
                .setContentText(getString(R.string.notification_stop_prank))
                .setContentIntent(stopIntent)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one with any other action, matches neither branch and only returns.
        String action = intent == null ? null : intent.getAction();
        if (BrokenScreenActions.startForegroundAction.equals(action)) {
            startForeground(NOTIFICATION_ID, buildNotification());
            // Dropping a pending show first means a repeated start restarts the countdown rather
            // than queuing a second overlay.
            handler.removeCallbacks(showOverlay);
            // An unknown delay code starts at once, as the prank screen's toast says.
            int time = SettingsStore.getScreenTime(this);
            // Code 1 waits 30 000 ms and code 2 waits 300 000 ms. Code 0, and an out-of-range code
            // such as 3 or -1, post with no delay.
            handler.postDelayed(showOverlay, time > 0 && time < DELAYS_MS.length ? DELAYS_MS[time] : 0);
        } else if (BrokenScreenActions.stopForegroundAction.equals(action)) {
            // Passing true removes the notification; stopSelf then leads to onDestroy, which
            // removes the overlay.
            stopForeground(true);
            stopSelf();
        }
        // If the process is killed, the service is not recreated until a new start arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Reached by stopSelf and by stopService alike, so neither leaves an overlay behind.
        handler.removeCallbacks(showOverlay);
        // The pending show is cancelled before this call, so no new overlay can be attached after
        // the removal.
        removeOverlay();
        super.onDestroy();
    }
}
