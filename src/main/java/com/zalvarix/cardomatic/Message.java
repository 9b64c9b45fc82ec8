/*
 * Lets the user edit the selected card's message and pick one of five handwriting styles. Both are
 * written back to the card only when Save is tapped. onCreate wires the five style buttons and the
 * save button to onClick, loads any existing message and style from Card.getSelectedCard(), and
 * places one shared checkmark view inside the button of the current style. onClick moves that
 * checkmark between buttons and keeps selectedStyle in step, while afterTextChanged caps the text
 * at MAX_MESSAGE_LENGTH characters. Leaving the screen any other way discards the changes.
 */
package com.zalvarix.cardomatic;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvarix.cardomatic.model.Card;
import com.zalvarix.cardomatic.model.HandwritingStyle;

public class Message extends Activity implements View.OnClickListener, TextWatcher {

	/**
	 * Cap enforced by afterTextChanged; longer text is cut rather than rejected.
	 */
	private static final int MAX_MESSAGE_LENGTH = 250;
	/**
	 * One view shared by all style buttons. A view can have only one parent, so it must be removed
	 * from the old button before it is added to the new one.
	 */
	private ImageView checkmark;
	private EditText messageEntry;
	
	/**
	 * Style id, counted from 1; buttons[selectedStyle-1] is always the button holding the
	 * checkmark. It starts at 1 to match the checkmark placed on buttons[0] in onCreate.
	 */
	private int selectedStyle = 1;
	/**
	 * Index i holds the button for style i+1.
	 */
	private RelativeLayout[] buttons = new RelativeLayout[5];
	
	/**
	 * Pins the checkmark to the right edge of its button, centred vertically, once onCreate adds
	 * the two rules.
	 */
	private RelativeLayout.LayoutParams checkmarkParams = 
			new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.message);
		
		checkmark = (ImageView)View.inflate(this, R.layout.template_checkmark, null);
		
		this.checkmarkParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.checkmarkParams.addRule(RelativeLayout.CENTER_VERTICAL);
		
		buttons[0] = (RelativeLayout)findViewById(R.id.handwriting_style_1_button);
		buttons[0].setOnClickListener(this);
		
		buttons[1] = (RelativeLayout)findViewById(R.id.handwriting_style_2_button);
		buttons[1].setOnClickListener(this);
		
		buttons[2] = (RelativeLayout)findViewById(R.id.handwriting_style_3_button);
		buttons[2].setOnClickListener(this);
		
		buttons[3] = (RelativeLayout)findViewById(R.id.handwriting_style_4_button);
		buttons[3].setOnClickListener(this);
		
		buttons[4] = (RelativeLayout)findViewById(R.id.handwriting_style_5_button);
		buttons[4].setOnClickListener(this);

		// Default selection is style 1, matching the initial selectedStyle. Every removeViewAt(1)
		// below and in onClick relies on the checkmark sitting at child index 1 of its button.
		buttons[0].addView(checkmark, checkmarkParams);
		
		TextView saveButton = (TextView)findViewById(R.id.save_button);
		saveButton.setOnClickListener(this);
		
		RelativeLayout headerBar = (RelativeLayout)findViewById(R.id.header_bar);
		// Puts focus on the header so the message field does not start focused.
		headerBar.requestFocus();
		
		messageEntry = (EditText)findViewById(R.id.message_entry);
		// The watcher is registered before the saved text is set, so a stored message longer than
		// 250 characters is cut as soon as the screen opens.
		messageEntry.addTextChangedListener(this);
		
		String message = Card.getSelectedCard().getMessage();
		if (!TextUtils.isEmpty(message)) {
			messageEntry.setText(message);
		}
		
		HandwritingStyle messageStyle = Card.getSelectedCard().getMessageStyle();
		if (messageStyle != null) {
			// Moves the checkmark from the default style-1 button to the saved style's button.
			// getId() must be 1 to 5, or the array index is out of range.
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = messageStyle.getId();
			buttons[selectedStyle-1].addView(checkmark);
		}

		setFonts();
	}
	
	@Override
	public void onClick(View v) {
		// Each style case does the same three steps: detach the checkmark from the current button,
		// update selectedStyle, then attach the checkmark to the new button. Tapping the button
		// that is already selected removes the checkmark and re-adds it in the same place.
		switch (v.getId()) {
		case R.id.handwriting_style_1_button:
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = 1;
			buttons[selectedStyle-1].addView(checkmark);
			break;
		case R.id.handwriting_style_2_button:
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = 2;
			buttons[selectedStyle-1].addView(checkmark);
			break;
		case R.id.handwriting_style_3_button:
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = 3;
			buttons[selectedStyle-1].addView(checkmark);
			break;
		case R.id.handwriting_style_4_button:
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = 4;
			buttons[selectedStyle-1].addView(checkmark);
			break;
		case R.id.handwriting_style_5_button:
			buttons[selectedStyle-1].removeViewAt(1);
			selectedStyle = 5;
			buttons[selectedStyle-1].addView(checkmark);
			break;
		case R.id.save_button:
			// Only this path writes to the card; the message is stored as typed, already capped at
			// 250 characters.
			Card.setSelectedCardMessage(messageEntry.getText().toString());
			Card.setSelectedCardMessageStyle(selectedStyle);
			finish();
			break;
		}
	}
	
	/**
	 * Loads four typefaces from the app's assets and applies them to the labels, the save button
	 * and the message field. It must run after setContentView and after messageEntry is assigned.
	 */
	protected void setFonts() {
		AssetManager mgr = getAssets();

		Typeface fagoCoRegLfRom = Typeface.createFromAsset(mgr, "fonts/FagoCoRegLfRom.ttf");
		Typeface fagoCoLfMedium = Typeface.createFromAsset(mgr, "fonts/FagoCoLf-Medium.ttf");
		Typeface chickenBasket = Typeface.createFromAsset(mgr, "fonts/ChickenBasket.ttf");
		Typeface signPainterHouseSlant = Typeface.createFromAsset(mgr, "fonts/SignPaiHouSla.ttf");
		
		TextView chooseStyleLabel = (TextView)findViewById(R.id.choose_style_label);
		chooseStyleLabel.setTypeface(signPainterHouseSlant);

		TextView saveButton = (TextView)findViewById(R.id.save_button);
		saveButton.setTypeface(fagoCoLfMedium);
		
		messageEntry.setTypeface(fagoCoRegLfRom);
		
		TextView maximumCharsLabel = (TextView)findViewById(R.id.character_limit);
		maximumCharsLabel.setTypeface(chickenBasket);
		
		TextView subheaderText = (TextView)findViewById(R.id.subheader_text);
		subheaderText.setTypeface(fagoCoLfMedium);
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Replacing the content fires this callback again, but the new length equals the cap, so
		// the check fails and there is no loop. Example: a paste that brings the field to 300
		// characters keeps characters 0 to 249 and drops the last 50.
		if (s.length() > MAX_MESSAGE_LENGTH) {
			String text = s.toString();
			s.replace(0, s.length(), text.substring(0, MAX_MESSAGE_LENGTH));
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Do nothing
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Do nothing
	}
}
