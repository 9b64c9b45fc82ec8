/*
 * Exercises the Instagram connection through the real screens. A redirect carrying an
 * authorization code is fed to the login dialog's WebView client, and the app exchanges that code
 * with the local server for a token. Later screens list and fetch photos with that token.
 * connect() is the shared first step of most tests, and it waits on the label because the exchange
 * runs in the background. An error redirect must leave the app unconnected with a failure toast,
 * and a token the server refuses must lead to a new login and then the photos.
 */
package com.zalvarix.cardomatic;

import static com.zalvarix.cardomatic.TestSupport.click;
import static com.zalvarix.cardomatic.TestSupport.nextForResult;
import static com.zalvarix.cardomatic.TestSupport.press;
import static com.zalvarix.cardomatic.TestSupport.redirectLoginDialog;
import static com.zalvarix.cardomatic.TestSupport.startApp;
import static com.zalvarix.cardomatic.TestSupport.text;
import static com.zalvarix.cardomatic.TestSupport.waitFor;
import static com.zalvarix.cardomatic.TestSupport.waitForGrid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.utils.OAuthDialog;
import com.zalvarix.cardomatic.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Instagram through InstagramHelper and GetFromInstagramTask against the stand-in's API. */
@RunWith(RobolectricTestRunner.class)
public class InstagramTest {
    /**
     * Carries a code, not a token. The token is only known after the app exchanges the code, which
     * is why a test checks the token's prefix rather than an exact value.
     */
    private static final String LOGIN_REDIRECT = "cardomatic://instagram?code=CODE-42";

    /**
     * Categories are loaded and the selected card is cleared before every test, so a photo id from
     * one test cannot leak into another.
     */
    @Before
    public void start() throws Exception {
        startApp();
        Card.resetSelectedCard();
    }

    private static String label(Activity activity) {
        return text(activity, R.id.connect_with_instagram_label);
    }

    /** Connects through My Account as the user does; the code is exchanged for the stand-in's token. */
    private static MyAccount connect() throws Exception {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        click(account, R.id.connect_with_instagram_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OAuthDialog);
        redirectLoginDialog(LOGIN_REDIRECT);
        // Unlike Facebook's token in the fragment, the code has to be exchanged over the network.
        // The label therefore changes only after background work and must be polled.
        waitFor(() -> label(account).equals("CONNECTED WITH INSTAGRAM"));
        return account;
    }

    @Test
    public void connectingFromMyAccountExchangesTheCodeAndAnErrorRedirectFails() throws Exception {
        MyAccount account = connect();
        // Tokens handed out by the server for an exchanged code begin with IG-.
        assertTrue(Prefs.getInstagramAccessToken(account).startsWith("IG-"));

        // A second screen with the token cleared, so the tap opens the login dialog again instead
        // of the connected account's dialog.
        MyAccount refused = Robolectric.buildActivity(MyAccount.class).setup().get();
        Prefs.setInstagramAccessToken(refused, null);
        click(refused, R.id.connect_with_instagram_button);
        // An error redirect carries no code. The app shows a failure toast and the label stays on
        // its connect text.
        redirectLoginDialog("cardomatic://instagram?error=access_denied&error_reason=user_denied");
        assertEquals("Instagram Authorization Failed", ShadowToast.getTextOfLatestToast());
        assertEquals("CONNECT WITH INSTAGRAM", label(refused));
    }

    @Test
    public void whenConnectedATapShowsTheUserNameAndDisconnectForgetsTheToken() throws Exception {
        MyAccount account = connect();
        click(account, R.id.connect_with_instagram_button);
        // The user name comes from the server after the tap, so the test waits for a dialog whose
        // message names the account.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("annlee's Instagram account"));
        // Confirming disconnects: the token is removed from Prefs and the label reverts.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Prefs.getInstagramAccessToken(account));
        assertEquals("CONNECT WITH INSTAGRAM", label(account));
    }

    @Test
    public void aPhotoChosenFromInstagramIsFetchedByTheWebsiteAndSetOnTheCard() throws Exception {
        connect();
        AddAPic addAPic = Robolectric.buildActivity(AddAPic.class).setup().get();
        click(addAPic, R.id.instagram_button);
        AddAPicInstagram photos = nextForResult(addAPic);
        waitForGrid(photos, R.id.photo_grid);
        AdapterView<?> grid = (AdapterView<?>) photos.findViewById(R.id.photos);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        // A tap shows the photo's preview with its caption before the photo is chosen.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.photo_preview).getVisibility());
        assertEquals("Beach day", text(photos, R.id.photo_text));
        click(photos, R.id.choose_photo_button);
        waitFor(photos::isFinishing);

        String photoId = shadowOf(photos).getResultIntent().getStringExtra(AddAPic.PHOTO_ID);
        // Only that some bytes were stored under the returned id is checked here.
        assertTrue(TestSupport.server().getPhoto(photoId).length > 0);
        // The photo screen's result goes straight to AddAPic, with no album screen in between as
        // Facebook has, and AddAPic sets the id on the selected card.
        shadowOf(addAPic).receiveResult(shadowOf(addAPic).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(photos).getResultIntent());
        assertEquals(photoId, Card.getSelectedCard().getPhotoId());
    }

    @Test
    public void aTokenTheStandInRefusesLeadsToANewLoginAndThenThePhotos() throws Exception {
        // A token the server refuses. Opening the photo screen directly must give a toast and a
        // new login dialog, and both are awaited together. After the redirect's code is exchanged,
        // the same screen loads its two photos.
        Prefs.setInstagramAccessToken(RuntimeEnvironment.getApplication(), "IG-EXPIRED");
        AddAPicInstagram screen = Robolectric.buildActivity(AddAPicInstagram.class).setup().get();
        waitFor(() -> "Instagram not authorized".equals(ShadowToast.getTextOfLatestToast())
                && ShadowDialog.getLatestDialog() instanceof OAuthDialog);
        redirectLoginDialog(LOGIN_REDIRECT);
        waitForGrid(screen, R.id.photo_grid);
        assertEquals(2, ((AdapterView<?>) screen.findViewById(R.id.photos)).getAdapter().getCount());
    }
}
