/*
 * Static helpers that stand in for what the device does around the app in Robolectric tests. State
 * lasts across tests: the server starts once per JVM, and service controllers are kept per
 * component but dropped whenever a new Application appears. The expected order is startServer in a
 * @BeforeClass, runServices whenever app code may have started or bound a service, idle to advance
 * looper time, settle or until when background threads must also finish, and startNext once the
 * app has started an activity. settle and until call runServices on each step, so services
 * requested by late results are created too.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of what a phone does, which Robolectric leaves to its caller: the replacement
 * server and the settings that point the app at it, the services the app starts, the binders it
 * binds to, the simulated MediaPlayer's media info and the activity the app starts next.
 */
public final class Host {
    /**
     * One server per JVM, shared by every test class and never stopped.
     */
    private static StubServer server;
    private static Application servicesApp;
    /**
     * One controller per component, so a second start reaches the same instance, as the system
     * keeps one instance of a running service.
     */
    private static final Map<ComponentName, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the replacement server once; call it from a @BeforeClass, before the Application is made. */
    public static void startServer() {
        if (server == null) {
            server = StubServer.start(0);
        }
        // The properties are set again on every call, so each class resets them even though the
        // server starts only once.
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty("music.api.url", base + "/");
        System.setProperty("config.server.url", base);
        System.setProperty("location.url", base + "/json");
    }

    /** Creates each service the app asked to start (once, as the system does) and gives its binder to bindService. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets a new Application; controllers made for the old one are dropped.
        if (app != servicesApp) {
            services.clear();
            servicesApp = app;
        }
        // Every MediaPlayer source reports 240000 ms (4 minutes) with no preparing delay. Because
        // this is reset on each call, and settle calls it repeatedly, a test that sets its own
        // provider must do so after its last runServices.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 0));
        Intent intent;
        // Drains the queue of started-service intents; it ends when getNextStartedService returns
        // null.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> controller = services.get(intent.getComponent());
            if (controller == null) {
                controller = Robolectric.buildService(serviceClass(intent), intent).create();
                services.put(intent.getComponent(), controller);
                // onBind runs once, at creation; the binder is registered so the app's bindService
                // receives it. A null binder registers nothing.
                IBinder binder = controller.get().onBind(intent);
                if (binder != null) {
                    shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), binder);
                }
            }
            // Each queued intent reaches onStartCommand, whether its service is new or already
            // running.
            controller.withIntent(intent).startCommand(0, 1);
        }
        // Runs tasks posted by onCreate and onStartCommand without moving the clock.
        idle(0);
    }

    /** Runs the main looper for that many milliseconds, as time passes on a phone. */
    public static void idle(long millis) {
        // Advances Robolectric's clock and runs the tasks that fall due; no real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets background work (network, database) finish and its results reach the main looper. */
    public static void settle(long millis) throws InterruptedException {
        // Runs in 50 ms steps, so millis rounds up to a multiple of 50: 120 gives 3 steps and 150
        // ms.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            runServices();
        }
    }

    /** Starts the activity the app asked for last, as the system does. */
    public static Activity startNext() {
        // The entry is taken off the queue; with no activity started, intent is null and the call
        // below throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** As settle, but stops as soon as the condition holds; says whether it held within millis. */
    public static boolean until(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        // Checked once more on return, so a condition met during the last step still counts.
        for (long waited = 0; waited < millis && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            runServices();
        }
        return condition.getAsBoolean();
    }

    /** Waits for the threads that code of that class started (its nested Thread subclasses) to end. */
    public static void joinThreadsOf(Class<?> owner) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matches classes named Owner$..., that is nested or anonymous Thread subclasses; a
            // plain Thread running a Runnable is not found. Each join waits at most 5 s.
            if (thread.getClass().getName().startsWith(owner.getName() + "$")) {
                thread.join(5000);
            }
        }
    }
}
