/*
 * Builds a phone in Robolectric for the player tests. The constructor sets the stations, installs
 * a package that declares the FM service, turns on a wired headset, creates the FM service and the
 * controller service, and registers their binders so the app's bindService calls reach these
 * instances. start opens the player and runs the looper until the controller plays. idle and
 * runUntil advance the main looper's clock in 10 ms frames while background threads get real time.
 * Tests then drive the player, its intents and its lifecycle through leave and sendToController.
 */
package com.motorola.cmp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.motorola.android.fmradio.FMRadioService;
import com.motorola.cmp.fm.FMPresets;
import com.motorola.cmp.player.FMPlayerActivity;
import com.motorola.cmp.service.fm.FMControllerService;
import com.motorola.cmp.service.fm.IFMControllerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the phone does for the app, in Robolectric: it holds the system FM service (the stand-in
 * in stubs/), creates the services and hands their binders to the app's binds, reports a wired
 * headset, and runs the main looper while the radio works.
 */
public class PhoneHost {

    /**
     * The class name declared by the package installed in the constructor.
     */
    public static final String FM_SERVICE = "com.motorola.android.fmradio.FMRadioService";
    /**
     * The action of the implicit intent that the app binds the FM service with.
     */
    public static final String FM_SERVICE_ACTION = "com.motorola.android.fmradio.FMRADIO_SERVICE";

    /**
     * Android lets an app that targets below 21 bind a service by an implicit intent; Robolectric
     * follows that rule with this shadow.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class LegacyServiceIntents extends ShadowContextImpl {
        @Override
        @Implementation
        protected void validateServiceIntent(Intent service) {
            // Only apps that target 21 or higher get the framework's implicit-intent check; below
            // that the intent passes unchanged.
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(service);
            }
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    public final ServiceController<FMControllerService> controllerService;
    public final FMControllerService controller;
    public final IFMControllerService binder;
    public final FMRadioService radio;
    public ActivityController<FMPlayerActivity> player;

    /**
     * A phone with the FM service installed, a wired headset plugged in and the given stations on
     * air ("kHz:PS:RT" entries separated by ";").
     */
    public PhoneHost(String stations) {
        // Set before the FM service is created below, which reads the stations from this property.
        System.setProperty(FMRadioService.PROPERTY_STATIONS, stations);
        // Each test is a new phone: nothing is kept from an earlier test's process.
        ReflectionHelpers.setStaticField(FMPresets.class, "mPresets", null);

        // Installs a package declaring the FM service, so the player finds it through the package
        // manager; a test removes this package to cover an unsupported phone.
        PackageInfo fmPackage = new PackageInfo();
        fmPackage.packageName = "com.motorola.android.fmradio";
        ServiceInfo fmService = new ServiceInfo();
        fmService.name = FM_SERVICE;
        fmService.packageName = fmPackage.packageName;
        fmPackage.services = new ServiceInfo[] { fmService };
        shadowOf(app.getPackageManager()).installPackage(fmPackage);

        // Without a wired headset the player shows its headphones warning instead of starting the
        // radio.
        audio.setWiredHeadsetOn(true);
        // as on Android, unbinding a service calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        // The radio is created, not bound, here; its onBind binder is then returned to every
        // bindService for fmIntent.
        radio = Robolectric.buildService(FMRadioService.class).create().get();
        Intent fmIntent = new Intent(FM_SERVICE_ACTION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(fmIntent,
                new ComponentName(fmPackage.packageName, FM_SERVICE), radio.onBind(fmIntent));

        Intent controllerIntent = new Intent(app, FMControllerService.class);
        // One controller service instance is created for the whole phone; later starts of the
        // player bind to this same instance.
        controllerService = Robolectric.buildService(FMControllerService.class, controllerIntent).create();
        controller = controllerService.get();
        // asInterface on an in-process binder returns the local object, so test calls through
        // binder go straight into the service.
        binder = IFMControllerService.Stub.asInterface(controller.onBind(controllerIntent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(controllerIntent,
                controllerIntent.getComponent(), binder.asBinder());
    }

    /**
     * Opens the player as the launcher does and waits until the radio is on.
     */
    public FMPlayerActivity start() {
        // setup runs create, start, postCreate, resume and makes the window visible.
        player = Robolectric.buildActivity(FMPlayerActivity.class).setup();
        // getLatestDialog must not be null here; the player shows a progress dialog while the
        // radio powers up, and the wait ends once it is closed and the controller plays.
        runUntil(() -> controller.isPlaying() && !ShadowDialog.getLatestDialog().isShowing());
        render();
        return player.get();
    }

    /**
     * Draws the player's window, as the phone's screen does, and returns the picture.
     */
    public Bitmap render() {
        View screen = player.get().getWindow().getDecorView();
        // createBitmap needs a width and height above zero, so the window must already be laid
        // out, as setup leaves it.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The text of the view id on the size of the station card (AbsCardView) that shows.
     */
    public static String shownText(View card, int id) {
        // The card's children are its alternative size layouts, at most one of which is expected
        // to be visible; the first visible one that contains id wins.
        ViewGroup sizes = (ViewGroup) card;
        for (int i = 0; i < sizes.getChildCount(); i++) {
            View size = sizes.getChildAt(i);
            if (size.getVisibility() == View.VISIBLE && size.findViewById(id) != null) {
                // A view with that id that is not a TextView throws ClassCastException.
                return ((TextView) size.findViewById(id)).getText().toString();
            }
        }
        // Returned when no visible child holds the id.
        return "";
    }

    /**
     * Leaves the player: it pauses and unbinds, and the system tells the service.
     */
    public void leave() {
        // Pause and stop run the player's own teardown, and the player unbinds there.
        player.pause().stop();
        // Tells the service it was unbound, through its onUnbind.
        controllerService.unbind();
    }

    /**
     * Sends an intent to FMControllerService, as a widget or remote does.
     */
    public void sendToController(String action) {
        // Each command uses flags 0 and start id 1, whatever earlier commands used.
        controllerService.withIntent(new Intent(action)).startCommand(0, 1);
    }

    /**
     * Runs the main looper and lets background work go on until the condition holds.
     */
    public static void runUntil(BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, not looper time, so a condition that never holds
        // fails after about 20 s of real running.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the radio");
            }
            // Each poll advances the looper by 50 ms, five 10 ms frames.
            idle(50);
        }
        // After the condition holds, 300 ms more let the work it set off, such as redraws and
        // follow-up posts, finish.
        idle(300);
    }

    /**
     * Runs the main looper for ms of its clock, a frame of 10 ms at a time, letting background
     * threads work meanwhile. Work that posts itself again, as a fling does, goes on in the next
     * frame, as on the phone.
     */
    public static void idle(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // ms is rounded up to whole frames: idle(15) runs two frames, for t = 0 and t = 10.
        for (long t = 0; t < ms; t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            // At most 100 due tasks run per frame, so a task that keeps posting itself for now
            // cannot hold the loop in one frame.
            for (int task = 0; task < 100 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            try {
                // Gives background threads, such as the radio's, real time to post their results
                // before the next frame.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
