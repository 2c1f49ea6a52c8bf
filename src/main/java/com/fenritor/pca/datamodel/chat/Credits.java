/*
 * Groups the user's credit data: an ACL with coin and powerplay balances and feature ids, a coin
 * price list, a powerplay price list, and a local list of CreditsFeature objects. The ACL and coin
 * list expire on their own through BaseClass and request refreshes when read. Balance setters post
 * ApplicationFacade notifications. useFeature answers from the local feature list when it holds a
 * match, and otherwise asks the server through RequestMaker.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

public class Credits {
	private CreditsACL acl = new CreditsACL();
	private CreditsCoinsPriceList coinsPriceList = new CreditsCoinsPriceList();
	private CreditsPowerplaysPriceList powerplaysPriceList = new CreditsPowerplaysPriceList();
	
	/**
	 * Features are keyed by id plus an optional elementId. setCreditFeature merges an incoming
	 * feature into a stored one with the same pair instead of adding a second entry.
	 */
	private List<CreditsFeature> featureList = new ArrayList<CreditsFeature>();
	
	public Long getBalanceCoins() {
		// Goes through the ACL getter, so a read may fire a creditsGetACL request. The result is
		// null before any balance is set.
		return acl == null ? null : acl.getBalanceCoins();
	}
	
	public void setBalanceCoins(long balanceCoins) {
		if(acl != null) {
			long oldBalanceCoins = acl.getBalanceCoins();
			acl.setBalanceCoins(balanceCoins);
			
			// Notifies when the balance changes or when the old balance was 0. So 0 to 0 still
			// notifies, while 5 to 5 does not.
			if(oldBalanceCoins == 0 || oldBalanceCoins != acl.getBalanceCoins()) {
				ApplicationFacade.getInst().sendNotification("creditsBalanceCoinsChanged", 
															 acl.getBalanceCoins(), "");	
			}
		}
	}
	
	public Long getBalancePowerplays() {
		return acl == null ? null : acl.getBalancePowerplays();
	}
	
	public void setBalancePowerplays(long balancePowerplays) {
		if(acl != null) {
			long oldBalancePowerplays = acl.getBalancePowerplays();
			acl.setBalancePowerplays(balancePowerplays);
			
			// Same rule as for coins: a change, or an old value of 0, sends the notification.
			if(oldBalancePowerplays == 0 || oldBalancePowerplays != acl.getBalancePowerplays()) {
				ApplicationFacade.getInst().sendNotification("creditsBalancePowerplaysChanged", 
															 acl.getBalancePowerplays(), "");	
			}
		}
	}
	
	public List<String> getFeatureList() {
		return acl == null ? null : acl.getFeatures(); 
	}
	
	/**
	 * Matches on id alone and returns the first entry, whatever its elementId. It returns null for
	 * a null id, and entries with a null id are skipped.
	 */
	public CreditsFeature getFeature(String id) {
		if(id == null) return null;
		if(featureList == null) return null;
		for (CreditsFeature feature : featureList) {
			if(feature == null) continue;
			if(feature.getId() == null) continue;
			if(feature.getId().equals(id)) return feature;
		}
		return null;		
	}
	
	private CreditsFeature getFeature(String id, String elementId) {
		// Without an elementId this falls back to the id-only lookup. Otherwise both id and
		// elementId must be equal.
		if(elementId == null) return getFeature(id);
		if(featureList == null) return null;
		for (CreditsFeature feature : featureList) {
			if(feature == null) continue;
			if(feature.getId() == null) continue;
			if(feature.getElementId() == null) continue;
			
			if(feature.getId().equals(id) && feature.getElementId().equals(elementId)) return feature;
		}
		return null;		
	}
	
	public List<CreditsCoinsPrice> getCoinsPriceList() {
		return coinsPriceList != null ? coinsPriceList.getList() : null;
	}
	
	public String getCoinsPriceListHint() {
		return coinsPriceList != null ? coinsPriceList.getHint() : null;
	}
	
	public String getCoinsPriceListCurrencySymbol() {
		return coinsPriceList != null ? coinsPriceList.getCurrencySymbol() : null;
	}
	
	public List<CreditsPowerplaysPrice> getPowerplaysPrice() {
		return powerplaysPriceList != null ? powerplaysPriceList.getList() : null;
	}
	
	public void setACL(CreditsACL acl) {
		// The first ACL is stored as given. Later ones are copied into it with fill, so the same
		// object stays in place.
		if(this.acl == null) {
			this.acl = acl;
		} else {
			this.acl.fill(acl);
		}
	}
	
	/**
	 * Each of the three setters restarts the list's lifetime.
	 */
	public void setCoinsPriceList(String hint, String currencySymbol, List<CreditsCoinsPrice> list) {
		if(coinsPriceList == null) {
			coinsPriceList = new CreditsCoinsPriceList();
		}
		coinsPriceList.setHint(hint);
		coinsPriceList.setCurrencySymbol(currencySymbol);
		coinsPriceList.setList(list);
	}
	
	public void setPowerplaysPriceList(List<CreditsPowerplaysPrice> powerplaysPriceList) {
		if(this.powerplaysPriceList == null) {
			this.powerplaysPriceList = new CreditsPowerplaysPriceList();
		}
		this.powerplaysPriceList.setList(powerplaysPriceList);
	}
	
	/**
	 * An incoming feature without an elementId matches only stored ones that also lack one.
	 * Example: with ("x", null) and ("x", "e1") stored, an incoming ("x", null) fills the first
	 * entry, and ("x", "e2") matches nothing and is appended.
	 */
	public void setCreditFeature(CreditsFeature creditFeature) {
		if(creditFeature == null) return;
		if(creditFeature.getId() == null) return;
		
		if(featureList == null) {
			featureList = new ArrayList<CreditsFeature>();
		}
		
		boolean filled = false;
		for (CreditsFeature feature : featureList) {
			if(feature == null) continue;
			if(feature.getId() == null) continue; 
			if(creditFeature.getElementId() == null) {
				// no element in incoming feature
				if(feature.getElementId() == null && feature.getId().equals(creditFeature.getId())) {
					feature.fill(creditFeature);
					filled = true;
					break;
				}
			} else {
				if(creditFeature.getElementId().equals(feature.getElementId()) && feature.getId().equals(creditFeature.getId())) {
					feature.fill(creditFeature);
					filled = true;
					break;
				}					
			}							
		}
		
		if(!filled) {
			featureList.add(creditFeature);			
		}
	}
	
	/**
	 * Null or empty ids return null. The match is on the deprecated androidMarketId field, and
	 * reading the list may trigger a price-list refresh.
	 */
	public CreditsCoinsPrice getCoinsPriceByAndroidMarketId(String androidMarketId) {
		if(androidMarketId == null) return null;
		if("".equals(androidMarketId)) return null;
		if(coinsPriceList == null) return null;
		List<CreditsCoinsPrice> list = coinsPriceList.getList();
		if(list == null) return null;
		for (CreditsCoinsPrice credits : list) {
			if(credits == null) continue;
			if(androidMarketId.equals(credits.getAndroidMarketId())) {
				return credits;
			}
		}
		return null;
	}
	
	public void useFeature(String featureId) {
		useFeature(featureId, null);
	}
	
	/**
	 * A null featureId still sends creditsFeatureUseLoaded, with a null body. A locally held
	 * feature is sent directly; otherwise the server is asked.
	 */
	public void useFeature(String featureId, String elementId) {
		if(featureId == null) {
			ApplicationFacade.getInst().sendNotification("creditsFeatureUseLoaded", null, "0");
			return;
		}
		
		CreditsFeature feature = getFeature(featureId, elementId);
		if(feature == null) {
			RequestMaker.getInstance().creditsFeatureUse(featureId, false, elementId);
		} else {
			ApplicationFacade.getInst().sendNotification("creditsFeatureUseLoaded",
					 									 feature, "0");	
		}
	}
	
	public void buyFeature(String featureId) {
		if(featureId == null) return;
		
		RequestMaker.getInstance().creditsFeatureBuy(featureId);
	}
	
	public void removeFeatureFromList(String featureId) {
		if(featureId == null || featureList == null) return;
		
		boolean contains = true;
		// After each removal the scan restarts, since changing the list during a for-each would
		// break its iterator. The loop ends after a pass with no match.
		while (contains) {
			contains = false;
			for (CreditsFeature feature : featureList) {
				// A null entry, or one with a null id, ends the whole removal and leaves later
				// matches in place.
				if(feature == null) return;
				if(feature.getId() == null) return;
				if(feature.getId().equals(featureId)) {
					featureList.remove(feature);
					contains = true;
					break;
				}
			}
			
		}
				
	}
	
	public void creditsLog() {
		// Logs the ChatData singleton's credits rather than this instance. Its balance and list
		// getters may trigger refresh requests.
		Credits credits = ChatData.getInstance().getCredits();
		if(credits == null) {
			PCAUtils.log("MC2", "credits is null");
			return;
		}
		
		PCAUtils.log("MC2", "balanceCoins: " + credits.getBalanceCoins());
		PCAUtils.log("MC2", "balancePowerplays:" + credits.getBalancePowerplays());
		
		{
			PCAUtils.log("MC2", " -- FEATURES -- ");
			List<String> featureList = credits.getFeatureList();
			if(featureList == null) {
				PCAUtils.log("MC2", "feature list is null");
			} else {
				for (String feature : featureList) {
					if(feature == null) {
						PCAUtils.log("MC2", " feature is null");
					} else {
						PCAUtils.log("MC2", " feature: id: " + feature);
					}
				}
			}
		}
		
		{
			PCAUtils.log("MC2", " -- POWERPLAYS -- ");
			List<CreditsPowerplaysPrice> powerplaysList = credits.getPowerplaysPrice();
			if(powerplaysList == null) {
				PCAUtils.log("MC2", "powerplaysList is null");
			} else {
				for (CreditsPowerplaysPrice powerplayPrice : powerplaysList) {
					if(powerplayPrice == null) {
						PCAUtils.log("MC2", " powerplayPrice is null");
					} else {
						PCAUtils.log("MC2", " powerplayPrice: " + 
									 "buyId: " + powerplayPrice.getBuyId() +
									 " coinsCost: " + powerplayPrice.getCoinsCost() +
									 " added: " + powerplayPrice.getPowerplaysAdded());
					}
				}
			}
		}
		
		{
			PCAUtils.log("MC2", " -- COINS -- ");
			List<CreditsCoinsPrice> coinsList = credits.getCoinsPriceList();
			if(coinsList == null) {
				PCAUtils.log("MC2", "coinsList is null");
			} else {
				for (CreditsCoinsPrice coinsPrice : coinsList) {
					if(coinsPrice == null) {
						PCAUtils.log("MC2", " coinsPrice is null");
					} else {
						PCAUtils.log("MC2", " coinsPrice: " +
								 	 "marketId: " + coinsPrice.getAndroidMarketId() +
								 	 " coinsCnt: " + coinsPrice.getCoinsCnt() +
								 	 " coinsAmount: " + coinsPrice.getCostAmount() + 
								 	 " costCurrency: " + coinsPrice.getCostCurrency() +
								 	 " topupId: " + coinsPrice.getTopupId());
					}
				}
			}
		}
	}
}
