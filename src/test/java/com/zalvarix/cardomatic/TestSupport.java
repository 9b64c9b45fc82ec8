package com.zalvarix.cardomatic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.utils.Prefs;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import stubserver.StandInServer;

/**
 * What the tests share: the stand-in server, started once per JVM on a free port with the app's
 * settings pointed at it; waiting for the app's background work; following the app from screen to
 * screen.
 */
public class TestSupport {
    private static StandInServer server;

    public static synchronized StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(new File("stubs/server/data.json"), 0);
            server.start();
            server.pointAppHere();
        }
        return server;
    }

    /** Runs the steps with the app's website API at the given base, then points it back. */
    public static void withApi(String base, Callable<?> steps) throws Exception {
        String api = System.getProperty("cardomatic.api");
        System.setProperty("cardomatic.api", base);
        try {
            steps.call();
        } finally {
            System.setProperty("cardomatic.api", api);
        }
    }

    /** An API base at a port of this machine where nothing listens, as when there is no network. */
    public static String unreachableApi() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort() + "/api/";
    }

    /** Runs the main looper until the condition holds, while background tasks go on. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            ShadowLooper.shadowMainLooper().idle();
            Thread.sleep(10);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Waits until the screen's flipper shows its grid, child 1, in place of the loading view. */
    public static void waitForGrid(Activity screen, int flipper) throws Exception {
        waitFor(() -> ((ViewFlipper) screen.findViewById(flipper)).getDisplayedChild() == 1);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The app as it starts: HomeScreen, with the categories loaded from the website. */
    public static HomeScreen startApp() throws Exception {
        server();
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        waitFor(() -> Category.areCategoriesLoaded());
        return home;
    }

    /** Opens the screen that the activity started last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return open(intent);
    }

    /** Opens the screen that the activity started last for a result. */
    public static <T extends Activity> T nextForResult(Activity from) throws Exception {
        return open(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** Presses a button of the dialog that shows last. */
    public static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.shadowMainLooper().idle();
    }

    /** The website account of the seeded customer, as a login leaves it. */
    public static void connectSeededCustomer(Activity activity) throws Exception {
        Prefs.setWebsiteCustomerData(activity, new JSONObject("{\"id\":1,\"first_name\":\"Ann\",\"last_name\":\"Lee\","
                + "\"email\":\"ann@example.com\",\"address\":\"12 Main St\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}"));
    }

    /** The login dialog that shows last, with its WebView's client following the given redirect. */
    public static void redirectLoginDialog(String redirect) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView webView = (WebView) dialog.findViewById(R.id.webview);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect);
        ShadowLooper.shadowMainLooper().idle();
    }
}
