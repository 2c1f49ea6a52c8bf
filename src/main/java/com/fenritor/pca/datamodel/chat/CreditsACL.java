/*
 * Holds the coin and powerplay balances and the feature id list with a 600000 ms base lifetime.
 * Reads check expiry and request creditsGetACL when stale, and writes restart the expiry.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CreditsACL extends BaseClass implements Serializator {	
	/**
	 * Both balances stay null until the first fill or setter, so the getters return null before
	 * data arrives.
	 */
	private Long balanceCoins = null;
	private Long balancePowerplays = null;
	
	private List<String> features = new ArrayList<String>();		
	
	public CreditsACL() {
		init();
	}
	
	public CreditsACL(long balanceCoins, long balancePowerplays,
			List<String> features) {
		init();
		fill(balanceCoins, balancePowerplays, features);
	}
	
	public void fill(CreditsACL acl) {
		// Reads the other object's fields directly, skipping its expiry check. Both of its
		// balances must be non-null, because they are unboxed into long parameters.
		fill(acl.balanceCoins, acl.balancePowerplays, acl.features);
	}
	
	public void fill(long balanceCoins, long balancePowerplays, List<String> features) {
		this.balanceCoins = new Long(balanceCoins);
		this.balancePowerplays = new Long(balancePowerplays);
		setFeatures(features);
	}
	
	private void init() {
		// Only lifeTime changes, so maxLifeTime keeps the BaseClass default.
		lifeTime = 600000L;
	}

	@Override
	public JSONObject serialize() {
		return null;
	}

	@Override
	public void deserialize(JSONObject object) {		
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().creditsGetACL();
	}

	public Long getBalanceCoins() {
		checkDataIsActual();
		return balanceCoins;
	}

	public void setBalanceCoins(long balanceCoins) {
		refreshValidTill();
		this.balanceCoins = balanceCoins;
	}

	public Long getBalancePowerplays() {
		checkDataIsActual();
		return balancePowerplays;
	}

	public void setBalancePowerplays(long balancePowerplays) {
		refreshValidTill();
		this.balancePowerplays = balancePowerplays;
	}

	public List<String> getFeatures() {
		checkDataIsActual();
		return features;
	}

	public void setFeatures(List<String> features) {
		refreshValidTill();
		this.features = features;
	}	
}
