/*
 * Shows the order review screen for the selected card and drives checkout through PayPal. onCreate
 * fills addresses, message and price from the selected card and starts two background tasks in
 * parallel, a PayPal device token request and a cart initialization. Both report back through
 * onSuccess or onFailure, keyed by request code, and the shared progress dialog is closed by
 * whichever of the two reports last. Pressing confirm once the token exists starts PayPal
 * initialization with the customer id and totals from the cart response, then loads the checkout
 * page in an embedded WebView. The WebView client watches for the return or cancel address and, on
 * return, submits the order, after which the home screen is opened.
 */
package com.zalvarix.cardomatic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvarix.cardomatic.model.Address;
import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.tasks.CompleteOrderTask;
import com.zalvarix.cardomatic.tasks.GeneratePayPalDeviceTokenTask;
import com.zalvarix.cardomatic.tasks.InitializeCartTask;
import com.zalvarix.cardomatic.tasks.InitializePayPalTask;
import com.zalvarix.cardomatic.utils.Log;
import com.zalvarix.cardomatic.utils.Notify;
import com.zalvarix.cardomatic.utils.PayPalHelper;
import com.zalvarix.cardomatic.utils.Prefs;

import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint is silenced because the checkout WebView enables JavaScript; Notify is how the background
 * tasks get this activity and hand results back through onSuccess and onFailure.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ConfirmOrder extends Activity implements View.OnClickListener, Notify {
    /**
     * Bound and shown only when PayPal checkout initialization succeeds (code 10); null before
     * that.
     */
    private WebView paypalWebview;
    /**
     * One progress dialog reference reused by every stage; each stage may replace it, so every
     * dismiss first checks null and isShowing.
     */
    private ProgressDialog progressBar;
    /**
     * Two decimals with no forced leading digit: 0.5 formats as ".50" and 12.3 as "12.30".
     */
    private static final DecimalFormat currency = new DecimalFormat("#.00");

    private TextView recipientAddress1TextView;
    private TextView recipientAddress2TextView;
    private TextView recipientAddress3TextView;
    private TextView recipientAddress4TextView;

    private TextView senderAddress1TextView;
    private TextView senderAddress2TextView;
    private TextView senderAddress3TextView;
    private TextView senderAddress4TextView;

    private TextView messageTextView;
    private TextView messageStyleTextView;

    private TextView priceTextView;
    private TextView shippingPriceTextView;
    private TextView totalPriceTextView;

    private TextView scheduleDeliveryButton;

    /**
     * Kept as the strings from the cart response and forwarded unchanged to PayPal initialization;
     * null until code 15 succeeds.
     */
    private String subtotal;
    private String shippingTotal;

    /**
     * Set from the cart response and sent with the PayPal initialization request.
     */
    private String customerId;

    /**
     * Completion flags for the two startup tasks; the one that finishes second closes the dialog.
     */
    private boolean paypalDone = false;
    private boolean orderInitDone = false;

    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);
        // Shown before either task starts so it covers both; it is closed from onSuccess or
        // onFailure.
        progressBar = ProgressDialog.show(this, "", "Generating Order...");
        // The cookie sync manager must be created before getInstance is used; sync then pushes
        // in-memory cookies to storage ahead of the WebView.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        GeneratePayPalDeviceTokenTask generatePayPalDeviceTokenTask = new GeneratePayPalDeviceTokenTask();
        // Runs in the background; its result arrives as request code 13.
        generatePayPalDeviceTokenTask.execute(this);
        paypalDone = false;
        // Without parameters the cart cannot be initialized, so the activity closes before any
        // views are bound.
        ArrayList<NameValuePair> params = Card.getSelectedCard().getParams(this);
        if(params == null){
            finish();
            return;
        }
        InitializeCartTask initializeCartTask = new InitializeCartTask();
        // Result arrives as code 15, carrying subtotal, shipping total and customer id.
        initializeCartTask.execute(this, params);
        orderInitDone = false;
        TextView sendButton = (TextView) findViewById(R.id.confirm_button);
        sendButton.setOnClickListener(this);
        scheduleDeliveryButton = (TextView) findViewById(R.id.schedule_button);
        scheduleDeliveryButton.setOnClickListener(this);
        // Cached here so the rest of onCreate reads one card instance.
        card = Card.getSelectedCard();
        recipientAddress1TextView = (TextView) findViewById(R.id.sending_address_1);
        recipientAddress2TextView = (TextView) findViewById(R.id.sending_address_2);
        recipientAddress3TextView = (TextView) findViewById(R.id.sending_address_3);
        recipientAddress4TextView = (TextView) findViewById(R.id.sending_address_4);

        senderAddress1TextView = (TextView) findViewById(R.id.from_address_1);
        senderAddress2TextView = (TextView) findViewById(R.id.from_address_2);
        senderAddress3TextView = (TextView) findViewById(R.id.from_address_3);
        senderAddress4TextView = (TextView) findViewById(R.id.from_address_4);

        messageTextView = (TextView) findViewById(R.id.message);
        messageStyleTextView = (TextView) findViewById(R.id.message_style);

        priceTextView = (TextView) findViewById(R.id.price);
        shippingPriceTextView = (TextView) findViewById(R.id.shipping_price);
        totalPriceTextView = (TextView) findViewById(R.id.total_price);

        Address recipient = card.getRecipient();
        // No recipient means nothing to confirm, so the screen closes before the address rows are
        // filled.
        if(recipient == null){
            finish();
            return;
        }
        recipientAddress1TextView.setText(recipient.getNameOnResidence());
        recipientAddress2TextView.setText(recipient.getLine1());
        // Do we have an apartment line?
        if (!TextUtils.isEmpty(recipient.getLine2())){
            recipientAddress3TextView.setText(recipient.getLine2());
            recipientAddress4TextView.setText(recipient.getCity() + ", " + recipient.getState()  + " " + recipient.getZip());
        }
        else{
            // Without it the city row moves up to row three and row four is cleared so no layout
            // text remains.
            recipientAddress3TextView.setText(recipient.getCity() + ", " + recipient.getState()  + " " + recipient.getZip());
            recipientAddress4TextView.setText("");
        }

        Address sender = card.getSender();
        senderAddress1TextView.setText(sender.getNameOnResidence());
        senderAddress2TextView.setText(sender.getLine1());
        // Do we have an apartment line?
        if (TextUtils.isEmpty(sender.getLine2())){
            senderAddress3TextView.setText(sender.getCity() + ", " + sender.getState() + " " + sender.getZip());
            senderAddress4TextView.setText("");
        }
        else{
            senderAddress3TextView.setText(sender.getLine2());
            senderAddress4TextView.setText(sender.getCity() + ", " + sender.getState() + " " + sender.getZip());
        }

        // The handwriting style row is filled only when a message exists; otherwise it keeps its
        // layout text.
        if(!TextUtils.isEmpty(card.getMessage())) {
            messageTextView.setText(card.getMessage());
            messageStyleTextView.setText("Handwriting Style: " + card.getMessageStyle().getTitle());
        }
        else {
            messageTextView.setText("None set");
        }

        // Provisional price straight from the card; the cart response later replaces it with the
        // server subtotal.
        priceTextView.setText("$" + card.getCardOrderPrice());

        // The price string must parse as a number; a non-numeric value throws
        // NumberFormatException here.
        double cardPrice = Double.parseDouble(card.getCardOrderPrice());

        if (!TextUtils.isEmpty(card.getPhotoId())) {
            RelativeLayout photoBar = (RelativeLayout) findViewById(R.id.photo_bar);
            photoBar.setVisibility(View.VISIBLE);
            // A photo adds 1 to the local total, e.g. a price of "4.50" becomes 5.5.
            cardPrice += 1;
        }
        else {
            RelativeLayout photoBar = (RelativeLayout) findViewById(R.id.photo_bar);
            photoBar.setVisibility(View.GONE);
        }

        // Printed by Double.toString, e.g. "5.5"; the cart response overwrites it with "$" and two
        // decimals.
        totalPriceTextView.setText(Double.toString(cardPrice));

        // Must follow the view lookups above, since setFonts uses those fields.
        setFonts();
    }

    /**
     * Sends the card parameters plus the three values saved from the cart response to start PayPal
     * checkout; the result arrives as code 10 in onSuccess or onFailure.
     */
    private void initializePayPal(){
        progressBar = ProgressDialog.show(this, "", "Initializing PayPal...");
        ArrayList<NameValuePair> params = Card.getSelectedCard().getParams(this);
        // This global variable is set during the initialize cart call
        params.add(new BasicNameValuePair("customerId", customerId));
        params.add(new BasicNameValuePair("shippingTotal", shippingTotal));
        params.add(new BasicNameValuePair("subtotal", subtotal));
        InitializePayPalTask initPayPalTask = new InitializePayPalTask();
        initPayPalTask.execute(this, params);


    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.confirm_button:
                // Confirmation needs the device token from the startup task; without it only a
                // toast is shown.
                if(PayPalHelper.havePayPalDeviceToken()) {
                    // The dialog is skipped once the user has ticked its checkbox and pressed OK.
                    if (!Prefs.shouldHideConfirmDialog(this)) {
                        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View confirmLayout = inflater.inflate(R.layout.confirm_dialog, null);
                        final CheckBox confirmDialogCheckbox = (CheckBox) confirmLayout.findViewById(R.id.confirm_dialog_checkbox);
                        confirmBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The checkbox choice is saved only on OK, so Cancel never changes
                                // whether the dialog appears next time.
                                Prefs.setHideConfirmDialog(ConfirmOrder.this, confirmDialogCheckbox.isChecked());
                                dialog.dismiss();
                                initializePayPal();
                            }
                        });
                        confirmBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        confirmBuilder.setMessage(R.string.confirm_dialog_text);
                        confirmBuilder.setView(confirmLayout);
                        AlertDialog userAlert = confirmBuilder.create();
                        userAlert.show();
                    } else {
                        initializePayPal();
                    }
                }
                else{
                    Toast.makeText(this, "PayPal not initialized, try again later", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.schedule_button:
                // The picker opens on the card's saved delivery date, or on today plus 7 days when
                // none is set.
                Calendar selectedDate = Calendar.getInstance();
                if(Card.getSelectedCard().getDeliveryDate() != null) {
                    selectedDate.setTime(Card.getSelectedCard().getDeliveryDate());
                }
                else {
                    selectedDate.add(Calendar.DAY_OF_MONTH, 7);
                }
                int display_year = selectedDate.get(Calendar.YEAR);
                // Calendar months are zero-based, which is also what DatePickerDialog takes and
                // returns.
                int display_month = selectedDate.get(Calendar.MONTH);
                int display_day = selectedDate.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener(){
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The cutoff keeps the current time of day; calSelected is created
                        // slightly later with the same time, so a date exactly 7 days ahead is not
                        // before it and passes. With today the 1st, the 8th is accepted and the
                        // 7th shows the warning.
                        Calendar calTodayPlusWeek = Calendar.getInstance();
                        calTodayPlusWeek.add(Calendar.DAY_OF_MONTH, 7);
                        Calendar calSelected = Calendar.getInstance();
                        calSelected.set(year, month, day);
                        if(calSelected.before(calTodayPlusWeek)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConfirmOrder.this);
                            builder.setTitle("Warning");
                            builder.setMessage("We cannot guarantee delivery earlier than five business days, please set a date at least 1 week in advance or send now.");
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                        else {
                            // An accepted date relabels the button and is stored on the selected
                            // card; a rejected one changes nothing.
                            scheduleDeliveryButton.setText("CHANGE DELIVERY DATE");
                            // A fresh Calendar keeps the current time of day with the picked year,
                            // month and day.
                            Calendar selectedDate = Calendar.getInstance();
                            selectedDate.set(Calendar.YEAR, year);
                            selectedDate.set(Calendar.MONTH, month);
                            selectedDate.set(Calendar.DAY_OF_MONTH, day);
                            Card.setSelectedCardDeliveryDate(selectedDate.getTime());
                        }
                    }
                }, display_year, display_month, display_day);
                dialog.show();
                break;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onSuccess(int requestCode, String requestData) {
        // PayPal device token generated
        if(requestCode == 13){
            paypalDone = true;
            // If the cart has not finished yet, the dialog stays up and the cart handler closes
            // it.
            if(orderInitDone && progressBar != null && progressBar.isShowing()){
                progressBar.dismiss();
            }
        }
        // Cart initialized
        if(requestCode == 15){
            // This has run and the paypal initialization has run - stop the progress dialog
            orderInitDone = true;
            // Same handshake from the other side: close only once the token task has also
            // reported.
            if(paypalDone && progressBar != null && progressBar.isShowing()){
                progressBar.dismiss();
            }
            JSONObject returnData;
            try {
                Log.v("Return data: " + requestData);
                returnData = new JSONObject(requestData);
                // Reads the keys "subtotal", "shippingtotal" and "customerId"; a missing key
                // throws JSONException and the screen closes below.
                subtotal = returnData.getString("subtotal");
                shippingTotal = returnData.getString("shippingtotal");
                // E.g. subtotal "4.99" and shipping "0.50" give currency.format(5.49) = "5.49".
                final String total = currency.format(Double.parseDouble(subtotal) + Double.parseDouble(shippingTotal));
                customerId = returnData.getString("customerId");
                // Views are updated via runOnUiThread so this works whichever thread delivers the
                // callback.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        priceTextView.setText("$" + subtotal);
                        shippingPriceTextView.setText("$" + shippingTotal);
                        totalPriceTextView.setText("$" + total);
                    }
                });


            } catch (JSONException e) {
                Log.e("Error in initializing cart", e);
                Toast.makeText(this, "Error in processing order", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
        // PayPal checkout initialized
        if(requestCode == 10){
            if(progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // The helper turns the task's response into the checkout URL, which loads in the
            // layout's WebView with JavaScript on and the client below watching its navigation.
            paypalWebview = (WebView)findViewById(R.id.paypal_webview);
            paypalWebview.getSettings().setJavaScriptEnabled(true);
            paypalWebview.setWebViewClient(new PayPalWebViewClient());
            paypalWebview.loadUrl(PayPalHelper.getCheckoutUrl(requestData));
            paypalWebview.setVisibility(View.VISIBLE);
            paypalWebview.requestFocus(View.FOCUS_DOWN);
        }
        // Order completed
        if(requestCode == 11){
            if(progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            // Code 11 means the order was submitted; the extra makes the home screen show its
            // thank-you dialog.
            Intent homeScreen = new Intent(this, HomeScreen.class);
            homeScreen.putExtra(HomeScreen.ORDERED_CARD, true);
            startActivity(homeScreen);
        }
    }

    @Override
    public void onFailure(int requestCode, String requestData) {
        // Every failure first closes whatever dialog is showing.
        if(progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        if(requestCode == 10){
            Toast.makeText(this, "Error in processing order", Toast.LENGTH_SHORT).show();
        }
        // A cart failure closes the screen, while failures for codes 10 and 11 only show a toast
        // and leave the user here to try again.
        if(requestCode == 15){
            // This only happens during cart initialization
            orderInitDone = true;
            if(paypalDone && progressBar != null && progressBar.isShowing()){
                progressBar.dismiss();
            }
            Toast.makeText(this, "Error in processing order", Toast.LENGTH_SHORT).show();
            finish();
        }
        if(requestCode == 11){
            Toast.makeText(this, "Error in processing order", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tracks page loads so that redirects are skipped and the return or cancel address is acted on
     * only once per page start.
     */
    private class PayPalWebViewClient extends WebViewClient
    {
        /**
         * True once a load has finished without an intervening redirect.
         */
        private boolean loadingFinished = true;
        /**
         * Set when a new URL arrives before the previous load finished.
         */
        private boolean redirect = false;
        /**
         * Stops the return or cancel handling from firing twice for the same load.
         */
        private boolean paypalHandled = false;


        /**
         * Takes the query parameters on the return URL, appends the card parameters, and submits
         * the order as code 11.
         */
        private void paypalSuccess(String url){
            Log.v("return url: " + url);
            ArrayList<NameValuePair> params = (ArrayList<NameValuePair>) URLEncodedUtils.parse(URI.create(url), "UTF-8");
            paypalWebview.setVisibility(View.GONE);
            if(progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
                // The submitting dialog appears only if a dialog was already showing at this
                // point.
                progressBar = ProgressDialog.show(ConfirmOrder.this, "", "Paying and submitting order...");
            }
            // Return-URL parameters come first in the list, followed by the card's parameters.
            params.addAll(Card.getSelectedCard().getParams(ConfirmOrder.this));
            CompleteOrderTask paypalOrderTask = new CompleteOrderTask();
            paypalOrderTask.execute(ConfirmOrder.this, params);
        }

        /**
         * Hides the checkout view and closes the dialog; the user stays on the review screen and
         * can confirm again.
         */
        private void paypalCancel(WebView view){
            Toast.makeText(view.getContext(), "Payment Cancelled", Toast.LENGTH_SHORT).show();
            view.setVisibility(View.GONE);
            if(progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
        }
        
        /**
         * A URL arriving while a load is still in progress is marked as a redirect, so
         * onPageFinished skips that page.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String urlNewString)
        {
            if (!loadingFinished) {
                redirect = true;
            }
            loadingFinished = false;
            // Return and cancel addresses are handled here without being loaded.
            if(urlNewString.startsWith("http://greetings.example/api/paypal/return") && !paypalHandled){
                paypalHandled = true;
                paypalSuccess(urlNewString);
            }
            else if(urlNewString.startsWith("http://greetings.example/api/paypal/cancel") && !paypalHandled){
                paypalHandled = true;
                paypalCancel(view);
            }
            else{
                // Any other URL is loaded in this same WebView; returning true tells the WebView
                // the app took care of it.
                view.loadUrl(urlNewString);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingFinished = false;
            paypalHandled = false;
            if(progressBar == null || !progressBar.isShowing()) {
                progressBar = ProgressDialog.show(ConfirmOrder.this, "", "Loading...");
            }
            //SHOW LOADING IF IT ISNT ALREADY VISIBLE  
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A load counts as finished only when no redirect interrupted it; otherwise the
            // redirect flag is just cleared.
            if(!redirect){
                loadingFinished = true;
            }

            if(loadingFinished && !redirect){
                // Also catches a return or cancel address that was loaded without passing through
                // shouldOverrideUrlLoading.
                if(url.startsWith("http://greetings.example/api/paypal/return") && !paypalHandled){
                    paypalHandled = true;
                    paypalSuccess(url);
                }
                else if(url.startsWith("http://greetings.example/api/paypal/cancel") && !paypalHandled){
                    paypalHandled = true;
                    paypalCancel(view);
                }
                // Closes the loading dialog for ordinary pages once the load has fully finished.
                if(progressBar != null && progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                //HIDE LOADING IT HAS FINISHED  
            } else{
                redirect = false;  
            } 
        }

    }

    /**
     * Loads three typefaces from assets: one for labels, buttons and prices, a slanted one for the
     * heading, and a regular one for address and message text. Uses fields set in onCreate, so it
     * must run after those lookups.
     */
    protected void setFonts(){
        AssetManager mgr = getAssets();

        Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");
        Typeface signPainterHouseSlant = Typeface.createFromAsset(mgr, "fonts/SignPaiHouSla.ttf");
        Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");

        TextView saveButton = (TextView) findViewById(R.id.confirm_button);
        saveButton.setTypeface(fagoCoLfMedium);

        TextView confirmLabel = (TextView) findViewById(R.id.confirm_label);
        confirmLabel.setTypeface(signPainterHouseSlant);

        TextView physicalAddressLabel = (TextView) findViewById(R.id.physical_address_label);
        physicalAddressLabel.setTypeface(fagoCoLfMedium);

        TextView sendingToLabel = (TextView) findViewById(R.id.sending_to_label);
        sendingToLabel.setTypeface(fagoCoLfMedium);

        TextView fromLabel = (TextView) findViewById(R.id.from_label);
        fromLabel.setTypeface(fagoCoLfMedium);

        TextView messageLabel = (TextView) findViewById(R.id.message_header_label);
        messageLabel.setTypeface(fagoCoLfMedium);

        TextView priceLabel = (TextView) findViewById(R.id.price_label);
        priceLabel.setTypeface(fagoCoLfMedium);

        TextView shippingPriceLabel = (TextView) findViewById(R.id.shipping_price_label);
        shippingPriceLabel.setTypeface(fagoCoLfMedium);

        TextView totalPriceLabel = (TextView) findViewById(R.id.total_price_label);
        totalPriceLabel.setTypeface(fagoCoLfMedium);

        TextView deliveryTextView = (TextView) findViewById(R.id.delivery_text);
        deliveryTextView.setTypeface(fagoCoLfMedium);

        TextView orLabel = (TextView) findViewById(R.id.or_label);
        orLabel.setTypeface(fagoCoLfMedium);

        TextView photoPriceLabel = (TextView) findViewById(R.id.photo_price_label);
        photoPriceLabel.setTypeface(fagoCoLfMedium);

        TextView photoPrice = (TextView) findViewById(R.id.photo_price);
        photoPrice.setTypeface(fagoCoLfMedium);

        scheduleDeliveryButton.setTypeface(fagoCoLfMedium);

        recipientAddress1TextView.setTypeface(fagoCoRegLfRom);
        recipientAddress2TextView.setTypeface(fagoCoRegLfRom);
        recipientAddress3TextView.setTypeface(fagoCoRegLfRom);
        recipientAddress4TextView.setTypeface(fagoCoRegLfRom);

        senderAddress1TextView.setTypeface(fagoCoRegLfRom);
        senderAddress2TextView.setTypeface(fagoCoRegLfRom);
        senderAddress3TextView.setTypeface(fagoCoRegLfRom);
        senderAddress4TextView.setTypeface(fagoCoRegLfRom);

        messageTextView.setTypeface(fagoCoRegLfRom);
        messageStyleTextView.setTypeface(fagoCoRegLfRom);

        priceTextView.setTypeface(fagoCoLfMedium);
        shippingPriceTextView.setTypeface(fagoCoLfMedium);
        totalPriceTextView.setTypeface(fagoCoLfMedium);
    }
}
