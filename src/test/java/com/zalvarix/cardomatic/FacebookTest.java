/*
 * Drives the app's Facebook connection under Robolectric against the local test server. Each test
 * starts the app with its categories loaded and clears the selected card. It then clicks the real
 * screens and feeds a login redirect URL straight to the OAuth dialog's WebView client, where no
 * page is loaded. Afterwards it checks the token and expiry saved in Prefs, the connect label, or
 * the album and photo grids. Tests that begin already connected write a token and expiry into
 * Prefs instead of logging in. Grids fill from background Graph requests, so each is awaited
 * before it is read, and results between screens are passed back by hand, innermost screen first.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.FBAlbum;
import com.zalvarix.cardomatic.utils.FacebookHelper;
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

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Facebook through FacebookHelper against the stand-in's Graph API. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The redirect the login dialog is made to follow. Its fragment carries the token the tests
     * expect in Prefs and an expires_in of 3600 seconds, which is 3,600,000 ms once stored as an
     * absolute time.
     */
    private static final String LOGIN_REDIRECT = "fbconnect://success#access_token=FB-TOKEN-1&expires_in=3600";

    /**
     * Loads the categories before every test and clears the selected card, so a photo id left by
     * one test cannot satisfy another test's final assertion.
     */
    @Before
    public void start() throws Exception {
        startApp();
        Card.resetSelectedCard();
    }

    private static String label(Activity activity) {
        return text(activity, R.id.connect_with_facebook_label);
    }

    /**
     * Puts the app in the connected state without the dialog. It uses the same token as the
     * redirect and an expiry one hour (3,600,000 ms) from now, so the token still counts as valid
     * when the screen resumes.
     */
    private static void connected() {
        Prefs.setFacebookAccessToken(RuntimeEnvironment.getApplication(), "FB-TOKEN-1");
        Prefs.setFacebookAccessExpires(RuntimeEnvironment.getApplication(), System.currentTimeMillis() + 3600000);
    }

    @Test
    public void connectingFromMyAccountKeepsTheTokenOfTheLoginRedirect() throws Exception {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        assertEquals("CONNECT WITH FACEBOOK", label(account));
        click(account, R.id.connect_with_facebook_button);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OAuthDialog);
        redirectLoginDialog(LOGIN_REDIRECT);
        assertEquals("CONNECTED WITH FACEBOOK", label(account));
        assertEquals("FB-TOKEN-1", Prefs.getFacebookAccessToken(account));
        // Expiry is stored as an absolute time, so the time left must be just under the hour given
        // by expires_in. Up to 100 seconds (3,600,000 less 3,500,000 ms) are allowed for the time
        // between the redirect and this read.
        long expires = Prefs.getFacebookAccessExpires(account) - System.currentTimeMillis();
        assertTrue(expires > 3500000 && expires <= 3600000);
    }

    @Test
    public void whenConnectedATapAsksTheNameAndDisconnectForgetsTheToken() throws Exception {
        connected();
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        assertEquals("CONNECTED WITH FACEBOOK", label(account));
        click(account, R.id.connect_with_facebook_button);
        // The account name in the message comes back from the server, so the test polls until a
        // dialog naming the account has appeared rather than checking right after the click.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Ann Lee's Facebook account"));
        // Confirming disconnects: the token is removed from Prefs and the label returns to its
        // unconnected text in the same screen.
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(Prefs.getFacebookAccessToken(account));
        assertEquals("CONNECT WITH FACEBOOK", label(account));
    }

    @Test
    public void aPicFromFacebookFirstConnectsThenShowsTheAlbums() throws Exception {
        AddAPic addAPic = Robolectric.buildActivity(AddAPic.class).setup().get();
        click(addAPic, R.id.facebook_button);
        // With no token stored, the Facebook button first asks to connect. OK opens the login
        // dialog that the redirect then completes, and only after that is the album screen started
        // for a result.
        assertEquals("Connect with Facebook", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        redirectLoginDialog(LOGIN_REDIRECT);
        AddAPicFacebook albums = nextForResult(addAPic);
        waitForGrid(albums, R.id.album_grid);
        assertEquals("Summer", FBAlbum.getAlbumFromPosition(0).getTitle());

        // The second tap is made while connected, so it goes straight to the album screen with no
        // connect dialog. The grid again holds the two albums the server returns.
        click(addAPic, R.id.facebook_button);
        AddAPicFacebook again = nextForResult(addAPic);
        waitForGrid(again, R.id.album_grid);
        assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.albums)).getAdapter().getCount());
        assertEquals("Mobile Uploads", FBAlbum.getAlbumFromPosition(1).getTitle());
    }

    @Test
    public void aPhotoChosenFromAnAlbumIsFetchedByTheWebsiteAndSetOnTheCard() throws Exception {
        connected();
        AddAPic addAPic = Robolectric.buildActivity(AddAPic.class).setup().get();
        click(addAPic, R.id.facebook_button);
        AddAPicFacebook albums = nextForResult(addAPic);
        waitForGrid(albums, R.id.album_grid);
        AdapterView<?> albumGrid = (AdapterView<?>) albums.findViewById(R.id.albums);
        // The adapter's item id is the album id from the Graph reply. The click below passes that
        // same id, as a real tap on the first cell would.
        assertEquals(6001, albumGrid.getAdapter().getItemId(0));
        // An album's cover photo can be flagged hidden. The second album's is, and it is still
        // listed.
        assertTrue(FBAlbum.getAlbumFromPosition(1).getCoverPhoto().isHidden());
        albumGrid.performItemClick(null, 0, 6001);

        AddAPicFacebookPhotos photos = nextForResult(albums);
        waitForGrid(photos, R.id.photo_grid);
        AdapterView<?> photoGrid = (AdapterView<?>) photos.findViewById(R.id.photos);
        assertEquals(2, photoGrid.getAdapter().getCount());
        photoGrid.performItemClick(null, 0, 7001);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.photo_preview).getVisibility());
        assertEquals("At the lake", text(photos, R.id.photo_text));
        click(photos, R.id.choose_photo_button);
        // Choosing a photo has the website fetch it and finishes the screen once an id comes back.
        // That happens in the background, so finishing is polled.
        waitFor(photos::isFinishing);

        Intent photoResult = shadowOf(photos).getResultIntent();
        String photoId = photoResult.getStringExtra(AddAPic.PHOTO_ID);
        // The bytes the server stored under the returned id must equal the file in the server's
        // files directory, which shows that the picked photo itself was fetched.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/files/photo1.png")), TestSupport.server().getPhoto(photoId)));
        // Results travel back as Android would deliver them. The photo screen's intent goes to the
        // album screen, and the album screen's own result intent then goes to AddAPic, which puts
        // the photo id on the selected card.
        shadowOf(albums).receiveResult(shadowOf(albums).getNextStartedActivity(), Activity.RESULT_OK, photoResult);
        shadowOf(addAPic).receiveResult(shadowOf(addAPic).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(albums).getResultIntent());
        assertEquals(photoId, Card.getSelectedCard().getPhotoId());
    }

    @Test
    public void aGraphReplyWithoutDataAsksToConnectAgainAndThenLoads() throws Exception {
        // connected() is not called, so no token is in Prefs. The album screen's Graph request
        // then gets a reply without data, and the screen answers with the connect dialog instead
        // of a grid.
        FacebookHelper.setFacebookToken(RuntimeEnvironment.getApplication());
        AddAPicFacebook albums = Robolectric.buildActivity(AddAPicFacebook.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Connect with Facebook".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // While the dialog shows, the flipper is still on child 0, the loading view, so nothing
        // was shown from the empty reply.
        assertEquals(0, ((ViewFlipper) albums.findViewById(R.id.album_grid)).getDisplayedChild());
        press(AlertDialog.BUTTON_POSITIVE);
        redirectLoginDialog(LOGIN_REDIRECT);
        // After the login the same screen loads its albums without being reopened, and the token
        // from the redirect is the one kept.
        waitForGrid(albums, R.id.album_grid);
        assertEquals("FB-TOKEN-1", Prefs.getFacebookAccessToken(albums));
    }
}
