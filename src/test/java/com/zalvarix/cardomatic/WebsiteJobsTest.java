/*
 * Runs each website job end to end through the real screens against the local server. Every test
 * starts on HomeScreen with the categories loaded and an empty selected card. It moves between
 * screens with next and nextForResult and delivers results by hand. It then checks toasts, labels,
 * Prefs and the selected Card. Helpers type into fields, choose states, tap list items with their
 * real ids, and reach the first birthday card as a user would. Two content providers serve fake
 * contact and media rows, and withApi with an unreachable base covers network failures.
 */
package com.zalvarix.cardomatic;

import static com.zalvarix.cardomatic.TestSupport.click;
import static com.zalvarix.cardomatic.TestSupport.connectSeededCustomer;
import static com.zalvarix.cardomatic.TestSupport.next;
import static com.zalvarix.cardomatic.TestSupport.nextForResult;
import static com.zalvarix.cardomatic.TestSupport.press;
import static com.zalvarix.cardomatic.TestSupport.startApp;
import static com.zalvarix.cardomatic.TestSupport.text;
import static com.zalvarix.cardomatic.TestSupport.unreachableApi;
import static com.zalvarix.cardomatic.TestSupport.waitFor;
import static com.zalvarix.cardomatic.TestSupport.waitForGrid;
import static com.zalvarix.cardomatic.TestSupport.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** The jobs that run through the website, each through the real screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteJobsTest {
    /**
     * The home screen from startApp. openBirthdayCard and several tests start from it.
     */
    private HomeScreen home;

    /**
     * Categories load before every test, and the selected card is cleared so one test's recipient,
     * sender or photo cannot carry into another.
     */
    @Before
    public void start() throws Exception {
        home = startApp();
        Card.resetSelectedCard();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The spinner position comes from Address.getStatePosition, so the chosen entry matches the
     * app's own order of states.
     */
    private static void pickState(Activity activity, String state) {
        ((Spinner) activity.findViewById(R.id.state_spinner)).setSelection(Address.getStatePosition(state));
    }

    /**
     * Passes the adapter's item id for the position, as a real tap does, since a screen may act on
     * the id rather than the position.
     */
    private static void clickItem(Activity activity, int listId, int position) {
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    /**
     * The category button starts the card grid screen, whose flipper shows the grid only once the
     * cards have loaded in the background.
     */
    private static CategoriesCards openGrid(Categories categories, int button) throws Exception {
        click(categories, button);
        CategoriesCards cards = next(categories);
        waitForGrid(cards, R.id.card_gallery_flipper);
        return cards;
    }

    /** The card screen of the first birthday card, reached as the user reaches it. */
    private ViewCard openBirthdayCard() throws Exception {
        // Path: Home, then Categories, then the birthday grid, then the first card's ViewCard
        // screen.
        click(home, R.id.send_a_card_button);
        CategoriesCards cards = openGrid(next(home), R.id.birthday_category_button);
        clickItem(cards, R.id.card_gallery, 0);
        return next(cards);
    }

    /** Waits until the image view shows a picture of the colour, give or take JPEG's rounding. */
    private static void assertPicture(int colour, View view) throws Exception {
        // Images load in the background, so the test waits until a bitmap is set.
        waitFor(() -> ((ImageView) view).getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int shown = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Compares blue, green and red of the centre pixel (shift 0, 8, 16), each within 4 of the
        // expected colour. For example, shift 8 takes bits 8 to 15, green. Alpha is not compared.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((shown >> shift & 0xFF) - (colour >> shift & 0xFF)) <= 4);
        }
    }

    @Test
    public void startLoadsCategoriesAndPreviousCardsNeedAnAccount() throws Exception {
        // Holiday's subcategory ids come from the website in this order.
        assertEquals("Holiday", Category.getCategoryById(5).getTitle());
        assertEquals(Arrays.asList(9, 10, 11), Category.getCategoryById(5).getChildrenCategories());
        // Without a website account the button shows a toast and starts no screen.
        click(home, R.id.previous_cards_button);
        assertEquals("Connect this app to your greetings.example account in My Account to view order history",
                ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void sendACardShowsACategorysCardsAndHolidayGoesThroughSubcategories() throws Exception {
        click(home, R.id.send_a_card_button);
        Categories categories = next(home);
        CategoriesCards birthday = openGrid(categories, R.id.birthday_category_button);
        AdapterView<?> grid = (AdapterView<?>) birthday.findViewById(R.id.card_gallery);
        assertEquals(2, grid.getAdapter().getCount());
        // Item ids are the card ids from the website, 101 for the first birthday card.
        assertEquals(101, grid.getAdapter().getItemId(0));
        assertPicture(0xE08020, grid.getChildAt(0).findViewById(R.id.card));
        assertEquals("Birthday", text(birthday, R.id.category_text_title));

        // Holiday has subcategories, so it opens the Subcategory screen instead of a grid. Its
        // first entry leads to a grid whose second card has id 902.
        click(categories, R.id.holiday_category_button);
        Subcategory holiday = next(categories);
        assertEquals(3, ((AdapterView<?>) holiday.findViewById(R.id.subcategories)).getAdapter().getCount());
        clickItem(holiday, R.id.subcategories, 0);
        CategoriesCards christmas = next(holiday);
        waitForGrid(christmas, R.id.card_gallery_flipper);
        assertEquals(902, ((AdapterView<?>) christmas.findViewById(R.id.card_gallery)).getAdapter().getItemId(1));

        // Any category with subcategories opens its own, here Graduation as if the website gave it some.
        java.util.ArrayList<Integer> graduationChildren = Category.getCategoryById(4).getChildrenCategories();
        // Gives Graduation a child in the shared static model so its button opens a subcategory
        // screen. The list is cleared in finally so the change does not outlast the test.
        graduationChildren.add(9);
        try {
            click(categories, R.id.graduation_category_button);
            // The subcategory screen is titled with the parent category's name.
            assertEquals("Graduation", text(next(categories), R.id.category_text_title));
        } finally {
            graduationChildren.clear();
        }
    }

    @Test
    public void aTapBeforeTheCategoriesAreLoadedShowsAToastAndLoadsThem() throws Exception {
        Categories categories = Robolectric.buildActivity(Categories.class).setup().get();
        // The screen is built first and only then is the loaded flag cleared, so the tap finds the
        // categories missing. It must toast, start no screen, and start a load that the wait below
        // sees finish.
        Category.categoriesNotLoaded();
        click(categories, R.id.birthday_category_button);
        assertEquals("Categories not yet loaded, try again shortly", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(categories).getNextStartedActivity());
        waitFor(() -> Category.areCategoriesLoaded());
    }

    @Test
    public void cardPreviewShowsFrontThenInsideThenFront() throws Exception {
        ViewCard viewCard = openBirthdayCard();
        assertEquals("$3.99", text(viewCard, R.id.price));
        // Tapping the card image opens the preview on the front, child 0. The inside and outside
        // buttons flip it to child 1 and back.
        click(viewCard, R.id.card_image);
        CardPreview preview = next(viewCard);
        ViewFlipper flipper = (ViewFlipper) preview.findViewById(R.id.card_flipper);
        assertEquals(0, flipper.getDisplayedChild());
        assertPicture(0xC03030, preview.findViewById(R.id.card_front));
        click(preview, R.id.view_interior_button);
        assertEquals(1, flipper.getDisplayedChild());
        click(preview, R.id.view_exterior_button);
        assertEquals(0, flipper.getDisplayedChild());
    }

    @Test
    public void buyingNeedsToAndFromWithAllFieldsThenConfirmOrderShowsTheWebsitesTotals() throws Exception {
        ViewCard viewCard = openBirthdayCard();
        // Buying checks in order: a recipient, then a sender, then a complete sender. This
        // sender's city is empty, so the third tap fails on required fields and no screen starts.
        click(viewCard, R.id.buycard_button);
        assertEquals("To: has not been set", ShadowToast.getTextOfLatestToast());
        Card.setSelectedCardRecipient(new Address("Bob Stone", "5 Oak Ave", "", "Portland", "OR", "97201"));
        click(viewCard, R.id.buycard_button);
        assertEquals("From: has not been set", ShadowToast.getTextOfLatestToast());
        Card.setSelectedCardSender(new Address("Ann Lee", "12 Main St", "", "", "IL", "62701"));
        click(viewCard, R.id.buycard_button);
        assertEquals("From: is missing required fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(viewCard).getNextStartedActivity());

        Card.setSelectedCardSender(new Address("Ann Lee", "12 Main St", "", "Springfield", "IL", "62701"));
        Prefs.setEmail(viewCard, "guest@example.com");
        click(viewCard, R.id.buycard_button);
        ConfirmOrder confirm = next(viewCard);
        // Totals come from the website in the background, so the total is polled: the 3.99 price
        // plus 1.50 shipping gives 5.49.
        waitFor(() -> text(confirm, R.id.total_price).equals("$5.49"));
        assertEquals("$3.99", text(confirm, R.id.price));
        assertEquals("$1.50", text(confirm, R.id.shipping_price));
        assertEquals("Bob Stone", text(confirm, R.id.sending_address_1));
    }

    @Test
    public void recipientIsTypedAndSavedOnlyWithAllFieldsAndAFullName() throws Exception {
        ViewCard viewCard = openBirthdayCard();
        click(viewCard, R.id.to_button);
        Recipient recipient = nextForResult(viewCard);
        type(recipient, R.id.name_on_residence_entry, "Bob");
        click(recipient, R.id.save_button);
        // With only a name filled, save lists every missing field in form order.
        assertEquals("Missing fields: Address Line 1, City, State, Zip Code", ShadowToast.getTextOfLatestToast());
        type(recipient, R.id.address1_entry, "5 Oak Ave");
        type(recipient, R.id.city_entry, "Portland");
        type(recipient, R.id.zipcode_entry, "97201");
        pickState(recipient, "OR");
        click(recipient, R.id.save_button);
        // All fields are present but the name is one word, so save is refused and nothing is put
        // on the card.
        assertEquals("Name on Envelope should include a first and last name", ShadowToast.getTextOfLatestToast());
        assertNull(Card.getSelectedCard().getRecipient());

        type(recipient, R.id.name_on_residence_entry, "Bob Stone");
        click(recipient, R.id.save_button);
        assertEquals(Activity.RESULT_OK, shadowOf(recipient).getResultCode());
        // The result is delivered with no data intent, so ViewCard must read the new recipient
        // from the selected card.
        shadowOf(viewCard).receiveResult(shadowOf(viewCard).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("To: Bob Stone", text(viewCard, R.id.to_button_label));
        // The second address line joins city and state.
        assertEquals("Portland, OR", text(viewCard, R.id.address_2));
    }

    /** The phone's contacts: one contact whose postal rows hold the given formatted addresses. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself, and pickContact sets it before
         * each use. Each string becomes one row.
         */
        static String[] addresses;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Column data1 holds the formatted postal address, and every row carries the same
            // display name.
            MatrixCursor cursor = new MatrixCursor(new String[] {"display_name", "data1"});
            for (String address : addresses) {
                cursor.addRow(new Object[] {"Cora Diaz", address});
            }
            return cursor;
        }

        /**
         * Only query is needed, so the other operations do nothing.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Returns a Recipient after it has taken a contact through the PICK flow. The provider answers
     * the screen's query with the rows given here, and the caller checks the fields, toast or
     * dialog that result.
     */
    static Recipient pickContact(String... addresses) {
        Card.resetSelectedCard();
        Contacts.addresses = addresses;
        // Registered on every call under the contacts authority, so the query below reads the
        // addresses just set.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        Recipient recipient = Robolectric.buildActivity(Recipient.class).setup().get();
        click(recipient, R.id.get_address_contacts_button);
        Intent pick = shadowOf(recipient).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The provider ignores the URI, so any contact id yields the same rows.
        shadowOf(recipient).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/42")));
        return recipient;
    }

    @Test
    public void recipientIsPickedFromAContact() throws Exception {
        Recipient recipient = pickContact("77 Pine Rd\nAustin, TX 73301");
        // Street comes from the first line; city, state and zip from the second.
        assertEquals("Cora Diaz", text(recipient, R.id.name_on_residence_entry));
        assertEquals("77 Pine Rd", text(recipient, R.id.address1_entry));
        assertEquals("Austin", text(recipient, R.id.city_entry));
        assertEquals("TX", ((Spinner) recipient.findViewById(R.id.state_spinner)).getSelectedItem().toString());
        assertEquals("73301", text(recipient, R.id.zipcode_entry));
    }

    @Test
    public void recipientIsChosenFromEarlierOrdersOnceAnAccountIsConnected() throws Exception {
        Recipient recipient = Robolectric.buildActivity(Recipient.class).setup().get();
        click(recipient, R.id.use_previous_address_button);
        // Without an account the button toasts instead of opening the list.
        assertEquals("Connect this app to your zalvarix.com account in My Account to access previous orders",
                ShadowToast.getTextOfLatestToast());

        // Once the seeded customer (id 1) is stored, the button opens the sent cards list for a
        // result. At least two orders are awaited because they load in the background.
        connectSeededCustomer(recipient);
        click(recipient, R.id.use_previous_address_button);
        SentCards sentCards = nextForResult(recipient);
        waitFor(() -> ((AdapterView<?>) sentCards.findViewById(R.id.sent_cards)).getAdapter().getCount() >= 2);
        clickItem(sentCards, R.id.sent_cards, 0);
        // Tapping an order finishes the list with RESULT_OK. The recipient screen then fills its
        // fields from the selected card when the result arrives without data.
        assertEquals(Activity.RESULT_OK, shadowOf(sentCards).getResultCode());
        shadowOf(recipient).receiveResult(shadowOf(recipient).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("Bob Stone", text(recipient, R.id.name_on_residence_entry));
        assertEquals("5 Oak Ave", text(recipient, R.id.address1_entry));
    }

    @Test
    public void senderNameIsSavedAndWithoutAnAddressTheDialogLeadsToAccountDetails() throws Exception {
        Sender sender = Robolectric.buildActivity(Sender.class).setup().get();
        type(sender, R.id.name_on_envelope_entry, "Ann Lee");
        click(sender, R.id.save_button);
        // Saving only a name while no sender address is stored brings up this dialog, and OK
        // starts the account details screen.
        assertEquals("Your address has not been set.  Tap OK to view the address screen to set your default address.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MyAccountDetails.class.getName(), shadowOf(sender).getNextStartedActivity().getComponent().getClassName());

        connectSeededCustomer(sender);
        ViewCard viewCard = openBirthdayCard();
        // With the seeded customer connected, a fresh card's From label takes the account's name.
        assertEquals("From: Ann Lee", text(viewCard, R.id.from_button_label));
        click(viewCard, R.id.from_button);
        Sender again = nextForResult(viewCard);
        type(again, R.id.name_on_envelope_entry, "Ann B Lee");
        click(again, R.id.save_button);
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        shadowOf(viewCard).receiveResult(shadowOf(viewCard).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals("From: Ann B Lee", text(viewCard, R.id.from_button_label));
        // The edited name is also written to the account info in Prefs, not only to the card.
        assertEquals("Ann B Lee", Prefs.getAccountInfo(viewCard, Prefs.NAME));
    }

    @Test
    public void messageIsCutAt250CharactersAndSavedWithItsHandwritingStyle() throws Exception {
        Message message = Robolectric.buildActivity(Message.class).setup().get();
        // Thirty copies of ten digits make 300 characters, and the entry keeps 250 of them.
        type(message, R.id.message_entry, TextUtils.join("", java.util.Collections.nCopies(30, "0123456789")));
        assertEquals(250, text(message, R.id.message_entry).length());
        click(message, R.id.handwriting_style_3_button);
        click(message, R.id.save_button);
        assertEquals(250, Card.getSelectedCard().getMessage().length());
        // The third handwriting button is the style titled Pretty.
        assertEquals("Pretty", Card.getSelectedCard().getMessageStyle().getTitle());

        Message reopened = Robolectric.buildActivity(Message.class).setup().get();
        // A reopened screen marks the saved style: the third button has one more child view (2)
        // than the unselected first (1).
        assertEquals(2, ((android.view.ViewGroup) reopened.findViewById(R.id.handwriting_style_3_button)).getChildCount());
        assertEquals(1, ((android.view.ViewGroup) reopened.findViewById(R.id.handwriting_style_1_button)).getChildCount());
    }

    /** The media store: one picture at the given file path. */
    public static class MediaStoreProvider extends Contacts {
        /**
         * Path of the single image row, set before the provider is registered.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // A single DATA column holding the file path, which is what the gallery flow reads.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {path});
            return cursor;
        }
    }

    @Test
    public void photoFromTheCameraAndFromTheGalleryIsUploadedAndSetOnTheCard() throws Exception {
        byte[] picture = "camera picture".getBytes("UTF-8");
        // The package manager is made to report a camera before the screen is built.
        shadowOf(home.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.android.controller.ActivityController<AddAPic> controller = Robolectric.buildActivity(AddAPic.class).setup();
        click(controller.get(), R.id.camera_button);
        Intent takePicture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The screen is recreated while the camera is open.
        AddAPic camera = controller.recreate().get();
        // The output URI is taken from the intent sent before recreation, and the test writes the
        // picture to that file as the camera would.
        Uri output = takePicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream out = new FileOutputStream(output.getPath());
        out.write(picture);
        out.close();
        // The result goes to the recreated screen with no data, so that screen must still know the
        // output file it chose earlier.
        shadowOf(camera).receiveResult(takePicture, Activity.RESULT_OK, null);
        // The upload runs in the background. Once a photo id is set, the server's bytes must equal
        // the written ones and the screen must be finishing.
        waitFor(() -> !TextUtils.isEmpty(Card.getSelectedCard().getPhotoId()));
        assertTrue(Arrays.equals(picture, TestSupport.server().getPhoto(Card.getSelectedCard().getPhotoId())));
        assertTrue(camera.isFinishing());

        File galleryFile = new File(home.getFilesDir(), "gallery.jpg");
        out = new FileOutputStream(galleryFile);
        out.write("gallery picture".getBytes("UTF-8"));
        out.close();
        MediaStoreProvider.path = galleryFile.getPath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The id is cleared so the wait below can end only on the gallery upload, not on the
        // camera one.
        Card.setSelectedCardPhotoId("");
        AddAPic gallery = Robolectric.buildActivity(AddAPic.class).setup().get();
        click(gallery, R.id.library_button);
        Intent choose = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, choose.getAction());
        // The content URI points into the media provider just registered, whose query returns the
        // gallery file's path.
        shadowOf(gallery).receiveResult(choose, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        waitFor(() -> !TextUtils.isEmpty(Card.getSelectedCard().getPhotoId()));
        assertEquals("gallery picture", new String(TestSupport.server().getPhoto(Card.getSelectedCard().getPhotoId()), "UTF-8"));
    }

    private static MyAccount openWebsiteDialog() {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        click(account, R.id.connect_with_website_button);
        return account;
    }

    private static void fill(int id, String text) {
        ((EditText) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id)).setText(text);
    }

    /**
     * The first positive button leads from the website dialog to the registration form, and the
     * second submits the filled form.
     */
    private static void register(String email) {
        press(DialogInterface.BUTTON_POSITIVE);
        fill(R.id.firstname, "Dan");
        fill(R.id.lastname, "Ruiz");
        fill(R.id.email, email);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void myAccountRegistersOnTheWebsiteAndTheSameEmailIsThenInUse() throws Exception {
        MyAccount account = openWebsiteDialog();
        register("dan@example.com");
        waitFor(() -> text(account, R.id.connect_with_website_label).equals("CONNECTED TO WEBSITE"));
        assertEquals("Dan Ruiz", Prefs.getAccountInfo(account, Prefs.NAME));
        // A new registration gets an id above the seeded customer's 1.
        assertTrue(Prefs.getWebsiteCustomerId(account) > 1);

        click(account, R.id.connect_with_website_button);
        // Tapping while connected and confirming disconnects, setting the id back to -1.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CONNECT TO WEBSITE", text(account, R.id.connect_with_website_label));
        assertEquals(-1, Prefs.getWebsiteCustomerId(account));

        click(account, R.id.connect_with_website_button);
        register("dan@example.com");
        // The same email is refused by the server on a second registration, and the id stays -1.
        waitFor(() -> "Email is in use - please specify another email address".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, Prefs.getWebsiteCustomerId(account));
    }

    @Test
    public void myAccountLogsInWithTheRightPasswordOnlyAndWithoutANetworkSaysSo() throws Exception {
        MyAccount account = openWebsiteDialog();
        // The negative button of the first dialog opens the login form.
        press(DialogInterface.BUTTON_NEGATIVE);
        fill(R.id.login_email, "ann@example.com");
        fill(R.id.login_password, "cards123");
        // A login against an unreachable base gives the server-problems toast. withApi then points
        // the app back at the server.
        withApi(unreachableApi(), () -> {
            press(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> "Login failed due to server problems".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });

        click(account, R.id.connect_with_website_button);
        press(DialogInterface.BUTTON_NEGATIVE);
        // A mixed-case email with the wrong password is refused, and no id is stored.
        fill(R.id.login_email, "Ann@Example.com");
        fill(R.id.login_password, "wrong");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Login failed - invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(-1, Prefs.getWebsiteCustomerId(account));

        click(account, R.id.connect_with_website_button);
        press(DialogInterface.BUTTON_NEGATIVE);
        fill(R.id.login_email, "ann@example.com");
        fill(R.id.login_password, "cards123");
        press(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(account, R.id.connect_with_website_label).equals("CONNECTED TO WEBSITE"));
        // The right password logs in the seeded customer, whose stored address becomes the sender
        // address.
        assertEquals(1, Prefs.getWebsiteCustomerId(account));
        assertEquals("12 Main St", Prefs.getSenderAsAddress(account).getLine1());
    }

    @Test
    public void accountDetailsNeedMatchingEmailsAndAllFieldsAndTheAddressBecomesTheSender() throws Exception {
        ViewCard viewCard = openBirthdayCard();
        click(viewCard, R.id.from_button);
        Sender sender = nextForResult(viewCard);
        // The sender's address button opens MyAccountDetails directly, not for a result.
        click(sender, R.id.show_address_button);
        MyAccountDetails details = next(sender);
        type(details, R.id.email_entry, "eve@example.com");
        type(details, R.id.emailconfirm_entry, "eve@example.org");
        click(details, R.id.save_button);
        // Mismatched emails are reported before any missing fields are.
        assertEquals("Email addresses must match", ShadowToast.getTextOfLatestToast());
        type(details, R.id.emailconfirm_entry, "eve@example.com");
        type(details, R.id.name_entry, "Eve Park");
        click(details, R.id.save_button);
        assertEquals("Missing fields: Address Line 1, City, State, Zip Code", ShadowToast.getTextOfLatestToast());
        // A refused save keeps the screen open.
        assertTrue(!details.isFinishing());

        type(details, R.id.address1_entry, "9 Elm St");
        type(details, R.id.city_entry, "Denver");
        type(details, R.id.zipcode_entry, "80202");
        pickState(details, "CO");
        click(details, R.id.save_button);
        // A complete save finishes the screen and stores the email, the card's sender, and the
        // sender address in Prefs.
        assertTrue(details.isFinishing());
        assertEquals("eve@example.com", Prefs.getEmail(details));
        assertEquals("9 Elm St", Card.getSelectedCard().getSender().getLine1());
        assertEquals("Denver", Prefs.getSenderAsAddress(details).getCity());
    }

    @Test
    public void previousCardsListTheCustomersSentOrdersAndATapOpensTheCardForAResend() throws Exception {
        connectSeededCustomer(home);
        // With an account stored but the server unreachable, the list screen still opens and a
        // toast reports the failure.
        withApi(unreachableApi(), () -> {
            click(home, R.id.previous_cards_button);
            next(home);
            waitFor(() -> "Error in retrieving previous cards".equals(ShadowToast.getTextOfLatestToast()));
            return null;
        });

        // The seeded customer's first order is not sent yet, so it has no sent date and is left out.
        click(home, R.id.previous_cards_button);
        SentCards sentCards = next(home);
        AdapterView<?> list = (AdapterView<?>) sentCards.findViewById(R.id.sent_cards);
        // Orders load in the background, so the test waits for at least two rows. The first is
        // addressed to Bob Stone.
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("Bob Stone", ((com.zalvarix.cardomatic.model.SentCard) list.getAdapter().getItem(0)).getCard().getNameOnResidence());

        // Tapping an order opens ViewCard with its recipient, price, message and handwriting style
        // copied into the selected card for a resend.
        clickItem(sentCards, R.id.sent_cards, 0);
        ViewCard viewCard = next(sentCards);
        assertEquals("To: Bob Stone", text(viewCard, R.id.to_button_label));
        assertEquals("5 Oak Ave", text(viewCard, R.id.address_1));
        assertEquals("$3.99", text(viewCard, R.id.price));
        assertEquals("Happy birthday, Bob!", Card.getSelectedCard().getMessage());
        assertEquals("Pretty", Card.getSelectedCard().getMessageStyle().getTitle());
    }

    @Test
    public void aboutShowsTheVersionFromTheManifest() throws Exception {
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        click(account, R.id.about_button);
        About about = next(account);
        // The version text shown is built from the manifest's version name.
        assertEquals("Version 1.0", text(about, R.id.version_info));
    }
}
