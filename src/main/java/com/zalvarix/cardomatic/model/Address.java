/*
 * Holds one postal address with the name printed on the envelope. A static list of state names,
 * loaded from app resources, lets a state be mapped to a list position; populateStateList must run
 * before getStatePosition.
 */
package com.zalvarix.cardomatic.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.zalvarix.cardomatic.R;

import java.util.Arrays;
import java.util.List;

public class Address {
	private String nameOnEnvelope;
	private String addressLine1;
	private String addressLine2;
	private String city;
	private String state;
	private String zipcode;

	/**
	 * Static and shared by every address; it stays null until populateStateList fills it.
	 */
	private static List<String> stateList = null;

	public static void populateStateList(Context context) {
		Resources res = context.getResources();
		String[] states = res.getStringArray(R.array.states_array);
		stateList = Arrays.asList(states);
	}

	public Address(String nameOnEnvelope, String addressLine1, String addressLine2, String city, String state, String zipcode) {
		this.nameOnEnvelope = nameOnEnvelope;
		this.addressLine1 = addressLine1;
		this.addressLine2 = addressLine2;
		this.city = city;
		this.state = state;
		this.zipcode = zipcode;
	}


	public void setNameOnResidence(String name) {
		nameOnEnvelope = name;
	}

	public String getOneLineAddress() {
		if (TextUtils.isEmpty(addressLine2))
			return addressLine1;
		return (addressLine1 + ", " + addressLine2);
	}

	public String getNameOnResidence() {
		return nameOnEnvelope;
	}

	public String getLine1() {
		return addressLine1;
	}

	public String getLine2() {
		return addressLine2;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zipcode;
	}

	public static int getStatePosition(String state) {
		int pos = stateList.indexOf(state);
		// A state missing from the list maps to position 0 rather than -1.
		return (pos < 0) ? 0 : pos;
	}
}
