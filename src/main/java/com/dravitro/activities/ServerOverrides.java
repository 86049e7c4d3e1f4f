/*
 * Lets a user point the app at other servers. Two text fields hold shopper and media server
 * overrides stored through AppSettings, and a spinner picks one of four wallet server addresses
 * stored through Preferences. onCreate fills the fields from saved overrides, wires Save and
 * Clear, shows the current wallet address, then fills the spinner. Save writes only non-empty
 * fields, while Clear turns overrides off and restores the default wallet address.
 */
package com.dravitro.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravitro.util.AppSettings;
import com.dravitro.util.Utility;
import com.dravitro.wallet.utils.Preferences;
import com.velvatra.mobile.util.LibrarySettings;
import com.telrovan.mcscan.R;

import java.util.ArrayList;
import java.util.List;

public class ServerOverrides extends Activity implements AdapterView.OnItemSelectedListener {
	private EditText shopperServerAddress;
	private EditText mediaServerAddress;
	private Spinner walletServerAddresses;
	private Button save;
	private Button clear;
	private List<String> walletServerList;
	private String selectedWalletServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overrides);
		this.shopperServerAddress = (EditText) findViewById(R.id.override_shopper_server_address);
		this.mediaServerAddress = (EditText) findViewById(R.id.override_media_server_address);
		this.walletServerAddresses = (Spinner) findViewById(R.id.walletServerAddresses);


		// A saved override is shown only when present, and null leaves the field empty.
		String shopperServerOverrideAddress = AppSettings.getInstance().getShopperServerOverride(this);
		if (shopperServerOverrideAddress != null) {
			this.shopperServerAddress.setText(shopperServerOverrideAddress);
		}
		String mediaServerOverrideAddress = AppSettings.getInstance().getMediaServerOverride(this);
		if (mediaServerOverrideAddress != null) {
			this.mediaServerAddress.setText(mediaServerOverrideAddress);
		}

		this.save = (Button) findViewById(R.id.override_save);
		this.save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String shopperServerAddressString = shopperServerAddress.getText().toString();
				String mediaServerAddressString = mediaServerAddress.getText().toString();

				// Only the shopper address is also pushed to LibrarySettings. An empty field
				// leaves its earlier override in place instead of clearing it.
				if (shopperServerAddressString != null && !shopperServerAddressString.isEmpty()) {
					LibrarySettings.getInstance().setInstoreServerAddress(shopperServerAddressString);
					// The override flag is set true only here and in the media branch, and set
					// false only by Clear.
					AppSettings.getInstance().setServerOverrideEnabled(ServerOverrides.this, true);
					AppSettings.getInstance().setShopperServerOverride(ServerOverrides.this, shopperServerAddressString);
				}

				if (mediaServerAddressString != null && !mediaServerAddressString.isEmpty()) {
					AppSettings.getInstance().setServerOverrideEnabled(ServerOverrides.this, true);
					AppSettings.getInstance().setMediaServerOverride(ServerOverrides.this, mediaServerAddress.getText().toString());
				}

				// selectedWalletServer is null, the default first entry, or the user's pick. So
				// saving without picking another entry stores the default address even if a
				// different wallet server was saved before.
				if (selectedWalletServer != null && !selectedWalletServer.isEmpty()) {
					Preferences.setWalletServerAddress(ServerOverrides.this, selectedWalletServer);
				} else {
					Preferences.setWalletServerAddress(ServerOverrides.this, getString(R.string.wallet_server_address));
				}
				showWalletServer();
				Utility.showToast(ServerOverrides.this, "Save Success");
			}
		});

		this.clear = (Button) findViewById(R.id.override_clear);
		this.clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clear stores null for both overrides and resets the wallet address to the
				// default, which is also the first spinner entry.
				AppSettings.getInstance().setServerOverrideEnabled(ServerOverrides.this, false);
				shopperServerAddress.setText(null);
				mediaServerAddress.setText(null);
				AppSettings.getInstance().setShopperServerOverride(ServerOverrides.this, null);
				AppSettings.getInstance().setMediaServerOverride(ServerOverrides.this, null);
				Preferences.setWalletServerAddress(ServerOverrides.this, getString(R.string.wallet_server_address));
				showWalletServer();
				Utility.showToast(ServerOverrides.this, "Reset Success");
			}
		});

		// The label shows the stored wallet address, which may differ from the spinner's first
		// entry.
		showWalletServer();
		walletServerList();
	}

	private void showWalletServer() {
		String walletServerAddress = Preferences.getWalletServerAddress(this);
		TextView tvWalletServer = (TextView) findViewById(R.id.tvWalletServer);
		tvWalletServer.setText(walletServerAddress);
	}

	//Populate Wallet Server Items to spinner
	public void walletServerList() {
		// The list order fixes the positions onItemSelected reads, and index 0 is the default
		// address.
		walletServerList = new ArrayList<>();
		walletServerList.add(getString(R.string.wallet_server_address));
		walletServerList.add(getString(R.string.wallet_test_server_address));
		walletServerList.add(getString(R.string.wallet_qa_server_address));
		walletServerList.add(getString(R.string.wallet_uat_server_address));
		ArrayAdapter<String> serverAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, walletServerList);
		serverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		walletServerAddresses.setAdapter(serverAdapter);
		walletServerAddresses.setOnItemSelectedListener(this);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		selectedWalletServer = walletServerList.get(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// With nothing selected the default address is used, the same value Save falls back to for
		// a null or empty selection.
		selectedWalletServer = getString(R.string.wallet_server_address);
	}
}
