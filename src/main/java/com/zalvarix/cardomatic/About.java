/*
 * Shows the app's about screen: it reads the installed package's version name into the version
 * label, then applies one font from the assets to that label and to the credit and third-party
 * labels. onCreate must set the content view and fill the version field before setFonts runs,
 * because setFonts styles that field.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvarix.cardomatic.utils.Log;

public class About extends Activity {
    
    /**
     * Kept as a field so setFonts can style the same view that onCreate filled with the version
     * text.
     */
    private TextView aboutVersionTextView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        try {
            // Flag 0 asks the package manager for the basic package info of this app only; the
            // label then reads Version followed by that name.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            aboutVersionTextView = (TextView) findViewById(R.id.version_info);
            aboutVersionTextView.setText("Version " + versionName);
        } catch (PackageManager.NameNotFoundException nnfE) {
            // If the lookup of this app's own package fails, only the error is logged and the
            // version label is not set.
            Log.e("Version name not found", nnfE);
        }
        
        setFonts();
    }
    
    protected void setFonts() {
        // The font is loaded once and shared by every label below.
        Typeface fagoCoMedium = Typeface.createFromAsset(getAssets(), "fonts/FagoCo-Medium.ttf");
        
        aboutVersionTextView.setTypeface(fagoCoMedium);
        
        TextView developedByLabelTextView = (TextView) findViewById(R.id.developedby_label);
        TextView developedByTextView = (TextView) findViewById(R.id.developedby);
        TextView designedByLabelTextView = (TextView) findViewById(R.id.designedby_label);
        TextView designedByTextView = (TextView) findViewById(R.id.designedby);
        TextView copyrightInfoTextView = (TextView) findViewById(R.id.copyrightinfo_label);
        TextView thirdPartySoftwareLabelTextView = (TextView) findViewById(R.id.thirdpartysoftware_label);
        TextView imageLoaderLabelTextView = (TextView) findViewById(R.id.imageloader_label);
        TextView instagramLabelTextView = (TextView) findViewById(R.id.instagram_label);
        
        developedByLabelTextView.setTypeface(fagoCoMedium);
        developedByTextView.setTypeface(fagoCoMedium);
        designedByLabelTextView.setTypeface(fagoCoMedium);
        designedByTextView.setTypeface(fagoCoMedium);
        copyrightInfoTextView.setTypeface(fagoCoMedium);
        thirdPartySoftwareLabelTextView.setTypeface(fagoCoMedium);
        imageLoaderLabelTextView.setTypeface(fagoCoMedium);
        instagramLabelTextView.setTypeface(fagoCoMedium);
    }
}
