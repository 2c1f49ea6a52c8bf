/*
 * Holds one feature of the charging engine: its id, remaining uses, whether it must be bought, the
 * purchase text and price, and an optional element id. Use and buy actions become RequestMaker
 * calls keyed by id. The purchase fields are read through checkDataIsActual and written through
 * refreshValidTill, while id and elementId skip both. Every constructor calls init first, so
 * lifeTime is set before any field is filled.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.json.JSONObject;

/**
 * Klasa reprezentuje funkcjonalność z silnika naliczającego opłaty
 *
 */
public class CreditsFeature extends BaseClass implements Serializator {

	private String id;

	private long usesLeft;

	private boolean needBuy;

	private String buyDescription;

	private int buyPrice;

	private String elementId = null;

	public void init() {
		lifeTime = 600000;
	}

	/**
	 * Kopiuje pola z obiektu wzorcowego (shallow copy)
	 * @param kup obiekt wzorcowy
	 */
	public void fill(final CreditsFeature kup) {
		// Copies the six fields one by one, so both objects share the same String references; kup
		// must not be null.
		fill(kup.id, kup.usesLeft, kup.needBuy, kup.buyDescription, kup.buyPrice, kup.elementId);
	}

	/**
	 * Assigns the fields directly without refreshValidTill, unlike the individual setters below.
	 */
	public void fill(String _id, long _usesLeft, boolean _needBuy, String _buyDescription, int _buyPrice, String _elementId) {
		this.id = _id;
		this.usesLeft = _usesLeft;
		this.needBuy = _needBuy;
		this.buyDescription = _buyDescription;
		this.buyPrice = _buyPrice;
		this.elementId = _elementId;
	}

	public CreditsFeature() {
		init();
	}

	public CreditsFeature(String _id) {
		init();
		id = _id;
	}

	public CreditsFeature(String _id, long _usesLeft, boolean _needBuy, String _buyDescription, int _buyPrice, String _elementId) {
		init();
		fill(_id, _usesLeft, _needBuy, _buyDescription, _buyPrice, _elementId);
	}

	public CreditsFeature(String _id, String _elementId) {
		init();
		id = _id;
		elementId = _elementId;
	}

	@Override
	public void deserialize(JSONObject inJSON) {
	}

	@Override
	public JSONObject serialize() {return null;}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getUsesLeft() {
		checkDataIsActual();
		return usesLeft;
	}

	public void setUsesLeft(long usesLeft) {
		refreshValidTill();
		this.usesLeft = usesLeft;
	}

	public boolean isNeedBuy() {
		checkDataIsActual();
		return needBuy;
	}

	public void setNeedBuy(boolean needBuy) {
		refreshValidTill();
		this.needBuy = needBuy;
	}

	public String getBuyDescription() {
		checkDataIsActual();
		return buyDescription;
	}

	public void setBuyDescription(String buyDescription) {
		refreshValidTill();
		this.buyDescription = buyDescription;
	}

	public int getBuyPrice() {
		checkDataIsActual();
		return buyPrice;
	}

	public void setBuyPrice(int buyPrice) {
		refreshValidTill();
		this.buyPrice = buyPrice;
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	@Override
	public void sendServerRequest() {
		// Passes true as the flag where use() passes false; in the three-argument overload that
		// flag is named testOnly.
		RequestMaker.getInstance().creditsFeatureUse(id, true);
	}

	public void buy() {
		RequestMaker.getInstance().creditsFeatureBuy(id);
	}

	public void use() {
		RequestMaker.getInstance().creditsFeatureUse(id, false);
	}

	/**
	 * Sends the given element id rather than the stored elementId field, which stays unchanged.
	 */
	public void use(String _elementId, boolean _testOnly) {
		RequestMaker.getInstance().creditsFeatureUse(id, _testOnly, _elementId);
	}

}
