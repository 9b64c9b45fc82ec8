/*
 * Robolectric tests that drive ConfirmOrder through its checkout. Before each test the app starts,
 * a customer is connected, and the static selected card gets data priced at 4.99, the stored
 * sender and a recipient. Helpers open the screen, wait for it to be ready and reach PayPal's
 * page. Through them the tests check the device token's reuse, the totals with a photo, the
 * delivery-date rule, the confirm dialog's preference, paying, cancelling, and a cart that fails.
 */
package com.zalvarix.cardomatic;

import static com.zalvarix.cardomatic.TestSupport.click;
import static com.zalvarix.cardomatic.TestSupport.connectSeededCustomer;
import static com.zalvarix.cardomatic.TestSupport.next;
import static com.zalvarix.cardomatic.TestSupport.press;
import static com.zalvarix.cardomatic.TestSupport.startApp;
import static com.zalvarix.cardomatic.TestSupport.text;
import static com.zalvarix.cardomatic.TestSupport.unreachableApi;
import static com.zalvarix.cardomatic.TestSupport.waitFor;
import static com.zalvarix.cardomatic.TestSupport.withApi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.paypal.android.MECL.PayPal;
import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.CardData;
import com.zalvarix.cardomatic.model.SentCard;
import com.zalvarix.cardomatic.utils.PayPalHelper;
import com.zalvarix.cardomatic.utils.Prefs;

import org.apache.http.NameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Calendar;

/** The checkout that ConfirmOrder runs: PayPal's device token, the cart, the date and the payment. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {
    private HomeScreen home;

    @Before
    public void selectACard() throws Exception {
        home = startApp();
        connectSeededCustomer(home);
        // The selected card is static state shared by all tests, so it is cleared before it is
        // filled again.
        Card.resetSelectedCard();
        Card.setSelectedCardData(CardData.getCardFromJSON(new org.json.JSONObject(
                "{\"cardId\":\"401\",\"price\":\"4.99\",\"image\":\"/a.jpg\",\"frontimage\":\"/b.jpg\",\"interiorimage\":\"\",\"title\":\"Caps Off\"}")));
        Card.setSelectedCardSender(Prefs.getSenderAsAddress(home));
        Card.setSelectedCardRecipient(new Address("Gil Ortiz", "3 Bay St", "Apt 2", "Tampa", "FL", "33601"));
    }

    /** ConfirmOrder once its cart and PayPal's device token are ready. */
    private static ConfirmOrder openConfirmOrder() throws Exception {
        ConfirmOrder confirm = Robolectric.buildActivity(ConfirmOrder.class).setup().get();
        // Ready means the shipping price shows a dollar amount and the latest dialog has closed.
        waitFor(() -> text(confirm, R.id.shipping_price).startsWith("$") && !ShadowDialog.getLatestDialog().isShowing());
        return confirm;
    }

    private static WebView payPalPage(ConfirmOrder confirm) throws Exception {
        WebView webView = (WebView) confirm.findViewById(R.id.paypal_webview);
        waitFor(() -> webView.getVisibility() == View.VISIBLE);
        return webView;
    }

    /** Confirms the order in its dialog; PayPal's page then shows. */
    private static WebView confirmAndPay(ConfirmOrder confirm) throws Exception {
        click(confirm, R.id.confirm_button);
        press(DialogInterface.BUTTON_POSITIVE);
        return payPalPage(confirm);
    }

    private static String readTokenFile(ConfirmOrder confirm) throws Exception {
        FileInputStream in = confirm.openFileInput("DeviceReferenceToken");
        // available() serves as the file length, which holds for a local app file read in one go.
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        in.close();
        return new String(bytes, "UTF-8");
    }

    @Test
    public void payPalsDeviceTokenIsFetchedOnceThenReadBack() throws Exception {
        ConfirmOrder first = openConfirmOrder();
        assertTrue(PayPalHelper.havePayPalDeviceToken());
        String token = PayPal.getInstance().getDeviceReferenceToken();
        assertEquals(token, readTokenFile(first));

        // A second screen must reuse the token: both the in-memory token and the saved file stay
        // equal to the first.
        openConfirmOrder();
        assertEquals(token, PayPal.getInstance().getDeviceReferenceToken());
        assertEquals(token, readTokenFile(first));
    }

    @Test
    public void totalsAreTheWebsitesWithThePhotoFee() throws Exception {
        // With a photo id set the price becomes 5.99, 4.99 plus a 1.00 photo fee, and the total is
        // 5.99 plus 1.50 shipping, 7.49.
        Card.setSelectedCardPhotoId("77");
        ConfirmOrder confirm = openConfirmOrder();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.photo_bar).getVisibility());
        assertEquals("$5.99", text(confirm, R.id.price));
        assertEquals("$1.50", text(confirm, R.id.shipping_price));
        assertEquals("$7.49", text(confirm, R.id.total_price));
        // The recipient's second address line lands in sending_address_3.
        assertEquals("Apt 2", text(confirm, R.id.sending_address_3));
    }

    private static void pickDate(int daysAhead) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, daysAhead);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calls the picker's date-set callback directly with today plus daysAhead; the month
        // passes as Calendar's zero-based value.
        shadowOf(dialog).getOnDateSetListenerCallback().onDateSet(null, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void aDeliveryDateLessThanAWeekAheadIsRefusedAndALaterOneIsSent() throws Exception {
        ConfirmOrder confirm = openConfirmOrder();
        click(confirm, R.id.schedule_button);
        // Three days ahead draws a Warning alert and no delivery date is kept.
        pickDate(3);
        assertEquals("Warning", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(Card.getSelectedCard().getDeliveryDate());

        click(confirm, R.id.schedule_button);
        // Ten days ahead is accepted and the button's label changes.
        pickDate(10);
        assertEquals("CHANGE DELIVERY DATE", text(confirm, R.id.schedule_button));
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.DAY_OF_MONTH, 10);
        String sent = null;
        for (NameValuePair param : Card.getSelectedCard().getParams(confirm)) {
            if (param.getName().equals("deliveryDate")) {
                sent = param.getValue();
            }
        }
        // The date is sent as year-month-day with a one-based, zero-padded month, so a Calendar
        // month index of 2 becomes "03".
        assertEquals(String.format("%d-%02d-%02d", expected.get(Calendar.YEAR), expected.get(Calendar.MONTH) + 1,
                expected.get(Calendar.DAY_OF_MONTH)), sent);
    }

    @Test
    public void theConfirmDialogIsSkippedOnceDontShowAgainIsTicked() throws Exception {
        ConfirmOrder confirm = openConfirmOrder();
        click(confirm, R.id.confirm_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(R.id.confirm_dialog_checkbox)).setChecked(true);
        press(DialogInterface.BUTTON_POSITIVE);
        payPalPage(confirm);
        assertTrue(Prefs.shouldHideConfirmDialog(confirm));

        ConfirmOrder again = openConfirmOrder();
        // The dialog shown before the click is noted so that one left over from opening is not
        // mistaken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(again, R.id.confirm_button);
        // With the preference set, the click goes straight to a progress dialog instead of the
        // confirm alert.
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        payPalPage(again);
    }

    @Test
    public void payingCompletesTheOrderWhichIsThenAmongThePreviousCards() throws Exception {
        ConfirmOrder confirm = openConfirmOrder();
        WebView webView = confirmAndPay(confirm);
        String checkout = shadowOf(webView).getLastLoadedUrl();
        // The checkout page must be PayPal's URL for a token starting with EC-.
        assertTrue(checkout, checkout.startsWith(PayPalHelper.getCheckoutUrl("EC-")));
        // The token is whatever follows "token=", six characters on from its index.
        String token = checkout.substring(checkout.indexOf("token=") + 6);

        // The buyer's approval: PayPal's page returns to the website's return URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://greetings.example/api/paypal/return?token=" + token + "&PayerID=BUYER7");
        // Completion runs in the background, so the test waits until the next screen is started.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        HomeScreen thanks = next(confirm);
        assertEquals("Your card is ready to go!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        click(thanks, R.id.previous_cards_button);
        SentCards sentCards = next(thanks);
        AdapterView<?> list = (AdapterView<?>) sentCards.findViewById(R.id.sent_cards);
        // Waits until at least three sent cards are listed, then looks for the new recipient among
        // them.
        waitFor(() -> list.getAdapter().getCount() >= 3);
        boolean listed = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            listed |= "Gil Ortiz".equals(((SentCard) list.getAdapter().getItem(i)).getCard().getNameOnResidence());
        }
        assertTrue(listed);
    }

    @Test
    public void cancellingOnPayPalsPageCompletesNothing() throws Exception {
        ConfirmOrder confirm = openConfirmOrder();
        WebView webView = confirmAndPay(confirm);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "http://greetings.example/api/paypal/cancel?token=EC-1");
        // The cancel URL shows a toast and hides the WebView.
        assertEquals("Payment Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, webView.getVisibility());
        waitFor(() -> true);
        // No next screen may be started after cancelling.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void aCartTheWebsiteRefusesOrDoesNotAnswerShowsAnErrorAndCloses() throws Exception {
        // With the API unreachable the screen must finish on its own and show the error toast.
        withApi(unreachableApi(), () -> {
            ConfirmOrder confirm = Robolectric.buildActivity(ConfirmOrder.class).setup().get();
            waitFor(() -> confirm.isFinishing());
            return null;
        });
        assertEquals("Error in processing order", ShadowToast.getTextOfLatestToast());

        // An unknown card id is the refused case, and it must end the same way.
        Card.setSelectedCardData(new CardData("999", 2.5, "/x.jpg", "/y.jpg", "", "Unknown"));
        // Clearing the toasts keeps the first case's toast from passing the second check.
        ShadowToast.reset();
        ConfirmOrder confirm = Robolectric.buildActivity(ConfirmOrder.class).setup().get();
        waitFor(() -> confirm.isFinishing());
        assertEquals("Error in processing order", ShadowToast.getTextOfLatestToast());

        // Without a card there is no order to price, and the screen closes at once.
        Card.setSelectedCardData(null);
        // No waiting is needed here, since the screen is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(ConfirmOrder.class).setup().get().isFinishing());
    }
}
