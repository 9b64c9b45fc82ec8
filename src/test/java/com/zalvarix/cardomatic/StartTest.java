/*
 * Starts the app as a launcher would. The test starts the local server, asks the package manager
 * for the package's launch intent, and builds HomeScreen with that intent. After the categories
 * load, it checks that the intent names HomeScreen and prints the screen's view tree to standard
 * output. It then checks that the three main buttons are shown.
 */
package com.zalvarix.cardomatic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvarix.cardomatic.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start, as the README's start command runs it: the stand-in server, then the activity
 * that the manifest marks MAIN/LAUNCHER, whose screen is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenWithItsThreeButtons() throws Exception {
        TestSupport.server();
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent comes from the manifest's MAIN/LAUNCHER entry. Its target class is
        // asserted below, after the screen was built with it.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(HomeScreen.class, launch).setup().get();
        TestSupport.waitFor(() -> Category.areCategoriesLoaded());

        assertEquals(HomeScreen.class.getName(), launch.getComponent().getClassName());
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView(), "  ");
        for (int id : new int[] {R.id.send_a_card_button, R.id.my_account_button, R.id.previous_cards_button}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    private static void print(View view, String indent) {
        // Only ids in the app's resource package, whose top byte (>>> 24) is 0x7f, are turned into
        // names. Framework or generated ids are left unnamed, and View.NO_ID (-1) fails the > 0
        // check.
        String name = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        // Views with neither an app id nor text are not printed, but their children are still
        // visited.
        if (!name.isEmpty() || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (name.isEmpty() ? "" : " #" + name)
                    + (text == null || text.length() == 0 ? "" : " \"" + text + "\""));
        }
        // Each level of children is indented two more spaces than its parent.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
