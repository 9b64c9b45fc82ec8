package com.zalvarix.cardomatic.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalvarix.cardomatic.R;

import java.util.Arrays;
import java.util.List;

public class Address {
	private String recipientNamesOnEnvelope;
	private String recipientAddressLine1;
	private String recipientAddressLine2;
	private String recipientCity;
	private String recipientState;
	private String recipientZipcode;

	private static List<String> stateList = null;

	/**
	 * Must run before getStatePosition, which reads this list in the order of the states_array
	 * resource.
	 */
	public static void populateStateList(Context context) {
		Resources res = context.getResources();
		String[] states = res.getStringArray(R.array.states_array);
		stateList = Arrays.asList(states);
	}

	public Address(String recipientNamesOnEnvelope, String recipientAddressLine1, String recipientAddressLine2, String recipientCity, String recipientState, String recipientZipcode) {
		this.recipientNamesOnEnvelope = recipientNamesOnEnvelope;
		this.recipientAddressLine1 = recipientAddressLine1;
		this.recipientAddressLine2 = recipientAddressLine2;
		this.recipientCity = recipientCity;
		this.recipientState = recipientState;
		this.recipientZipcode = recipientZipcode;
	}


	public void setNameOnResidence(String name) {
		recipientNamesOnEnvelope = name;
	}

	public String getOneLineAddress() {
		if (TextUtils.isEmpty(recipientAddressLine2))
			return recipientAddressLine1;
		return (recipientAddressLine1 + ", " + recipientAddressLine2);
	}

	public String getNameOnResidence() {
		return recipientNamesOnEnvelope;
	}

	public String getLine1() {
		return recipientAddressLine1;
	}

	public String getLine2() {
		return recipientAddressLine2;
	}

	public String getCity() {
		return recipientCity;
	}

	public String getState() {
		return recipientState;
	}

	public String getZip() {
		return recipientZipcode;
	}

	/**
	 * An absent or null state falls back to position 0.
	 */
	public static int getStatePosition(String state) {
		int pos = stateList.indexOf(state);
		return (pos < 0) ? 0 : pos;
	}
}
