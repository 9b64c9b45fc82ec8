/*
 * Checks rules in the app's model and helpers that the website job tests rely on but would not
 * show when broken. These cover: a failed category load, per-category card cache order, contact
 * address parsing, all-or-nothing customer data, the preview's inside button, a stale Facebook
 * token, and a repeated Instagram listing. Some tests start the app and server first, while others
 * set Prefs or model statics directly. pickContact is shared with WebsiteJobsTest, which registers
 * the fake contacts provider it reads.
 */
package com.zalvarix.cardomatic;

import static com.zalvarix.cardomatic.TestSupport.startApp;
import static com.zalvarix.cardomatic.TestSupport.text;
import static com.zalvarix.cardomatic.TestSupport.unreachableApi;
import static com.zalvarix.cardomatic.TestSupport.waitFor;
import static com.zalvarix.cardomatic.TestSupport.waitForGrid;
import static com.zalvarix.cardomatic.TestSupport.withApi;
import static com.zalvarix.cardomatic.WebsiteJobsTest.pickContact;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.zalvarix.cardomatic.model.CardCategories;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.model.Category;
import com.zalvarix.cardomatic.utils.Prefs;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules that the jobs rest on, where a fault would otherwise go unseen. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void anErrorReplyOrNoReplyToTheCategoriesLeavesThemNotLoaded() throws Exception {
        startApp();
        // Two failing bases: a path under the real API base that the server does not serve, and a
        // local port with nothing listening. Both must end in the same toast.
        for (String base : new String[] {System.getProperty("cardomatic.api") + "missing/", unreachableApi()}) {
            // The loaded flag is cleared so that the new HomeScreen starts a fresh load, and old
            // toasts are cleared so a toast from an earlier pass cannot end the wait.
            Category.categoriesNotLoaded();
            ShadowToast.reset();
            withApi(base, () -> {
                Robolectric.buildActivity(HomeScreen.class).setup();
                waitFor(() -> "Categories could not be loaded, try again later".equals(ShadowToast.getTextOfLatestToast()));
                return null;
            });
            // After a failure the model must report neither loaded nor loading, so no flag is left
            // claiming a load that is not there.
            assertFalse(Category.areCategoriesLoaded());
            assertFalse(Category.areCategoriesLoading());
        }
        // Starting again with the real base loads the categories once more; category 5 then has
        // its three subcategories.
        startApp();
        assertEquals(3, Category.getCategoryById(5).getChildrenCategories().size());
    }

    @Test
    public void cardCachePositionsFollowInsertionPerCategory() throws Exception {
        startApp();
        // The card caches are static and shared, so both categories are emptied first.
        CardCategories.clearCardCache(CardCategories.THANKYOU);
        CardCategories.clearCardCache(CardCategories.THINKINGOFYOU);
        // Both ids are inserted at position 0, so the later one goes first: 702 then 701 leaves
        // 701 at 0 and 702 at 1.
        CardCategories.insertCard(CardCategories.THANKYOU, 0, "702");
        CardCategories.insertCard(CardCategories.THANKYOU, 0, "701");
        CardCategories.insertCard(CardCategories.THINKINGOFYOU, 0, "801");
        assertEquals("701", CardCategories.getCardId(CardCategories.THANKYOU, 0));
        assertEquals("702", CardCategories.getCardId(CardCategories.THANKYOU, 1));
        // One past the end, both the id lookup and the card lookup give null rather than throwing.
        assertNull(CardCategories.getCardId(CardCategories.THANKYOU, 2));
        assertNull(CardCategories.getCard(CardCategories.THANKYOU, 2));
        // Each category keeps its own list, so THINKINGOFYOU holds only its one card.
        assertEquals(1, CardCategories.getNumCards(CardCategories.THINKINGOFYOU));
    }

    @Test
    public void contactAddressesAreParsedInEachFormAndOthersAreRefused() throws Exception {
        startApp();
        // One-line form: street, city, then state and zip after the last comma, e.g. OR and 97201,
        // which also sets the state spinner.
        Recipient oneLine = pickContact("5 Oak Ave, Portland, OR 97201");
        assertEquals("5 Oak Ave", text(oneLine, R.id.address1_entry));
        assertEquals("Portland", text(oneLine, R.id.city_entry));
        assertEquals("OR", ((Spinner) oneLine.findViewById(R.id.state_spinner)).getSelectedItem().toString());
        assertEquals("97201", text(oneLine, R.id.zipcode_entry));

        // With two postal rows, the first is used (Austin, not Tampa) and a toast says so.
        Recipient two = pickContact("77 Pine Rd\nAustin, TX 73301", "1 Lake Dr\nTampa, FL 33601");
        assertEquals("Austin", text(two, R.id.city_entry));
        assertEquals("Contact has multiple addresses - first address selected", ShadowToast.getTextOfLatestToast());

        // Text with no recognizable address gives an Invalid Address dialog and leaves the street
        // field empty.
        Recipient invalid = pickContact("somewhere nice");
        assertEquals("Invalid Address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("", text(invalid, R.id.address1_entry));

        // A contact with no postal rows at all gets its own toast.
        pickContact();
        assertEquals("Contact did not have any address information", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customerDataIsStoredWholeOrNotAtAll() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject customer = new JSONObject("{\"id\":7,\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.com\","
                + "\"address\":\"12 Main St\",\"city\":\"Springfield\",\"state\":\"IL\"}");
        // This record lacks a zip, so the call returns false and stores nothing: no customer id
        // (-1) and no sender address.
        assertFalse(Prefs.setWebsiteCustomerData(context, customer));
        assertEquals(-1, Prefs.getWebsiteCustomerId(context));
        assertNull(Prefs.getSenderAsAddress(context));

        // With zip added the record is complete. The id, the name joined from first and last, and
        // the zip can then all be read back.
        assertTrue(Prefs.setWebsiteCustomerData(context, customer.put("zip", "62701")));
        assertEquals(7, Prefs.getWebsiteCustomerId(context));
        assertEquals("Ann Lee", Prefs.getSenderAsAddress(context).getNameOnResidence());
        assertEquals("62701", Prefs.getSenderAsAddress(context).getZip());
    }

    @Test
    public void aCardWithoutAnInsideHasNoInsideButton() throws Exception {
        // Builds the card from JSON with an empty interiorimage. CardPreview then finds it by id
        // 601 without any request to the server.
        CardData.getCardFromJSON(new JSONObject(
                "{\"cardId\":\"601\",\"price\":\"3.99\",\"image\":\"/t.jpg\",\"frontimage\":\"/f.jpg\",\"interiorimage\":\"\",\"title\":\"Lilies\"}"));
        CardPreview preview = Robolectric.buildActivity(CardPreview.class, new Intent().putExtra(CardPreview.CARD_ID, "601")).setup().get();
        assertEquals(View.GONE, preview.findViewById(R.id.view_interior_button).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.view_exterior_button).getVisibility());
    }

    @Test
    public void anExpiredFacebookTokenIsForgottenWhenMyAccountResumes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The expiry is one second in the past. When MyAccount resumes it drops the token and
        // shows the connect label.
        Prefs.setFacebookAccessToken(context, "FB-OLD");
        Prefs.setFacebookAccessExpires(context, System.currentTimeMillis() - 1000);
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        assertEquals("CONNECT WITH FACEBOOK", text(account, R.id.connect_with_facebook_label));
        assertNull(Prefs.getFacebookAccessToken(account));
    }

    @Test
    public void instagramPhotosAreListedOnceOnASecondVisit() throws Exception {
        startApp();
        // Connects with a different code, then opens the photo screen twice. Both visits must list
        // exactly two photos, so the second load cannot add to the first's list.
        MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
        TestSupport.click(account, R.id.connect_with_instagram_button);
        TestSupport.redirectLoginDialog("cardomatic://instagram?code=CODE-7");
        waitFor(() -> Prefs.getInstagramAccessToken(account) != null);
        for (int visit = 0; visit < 2; visit++) {
            AddAPicInstagram photos = Robolectric.buildActivity(AddAPicInstagram.class).setup().get();
            waitForGrid(photos, R.id.photo_grid);
            assertEquals(2, ((AdapterView<?>) photos.findViewById(R.id.photos)).getAdapter().getCount());
        }
    }
}
