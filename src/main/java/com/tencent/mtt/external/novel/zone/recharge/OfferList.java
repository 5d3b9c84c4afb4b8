/*
 * Holds the offers built by NovelRechargeManager and looks up an offer's amount or price by index.
 * An out-of-range index or a null entry gives -1 or an empty string instead of throwing.
 */
package com.tencent.mtt.external.novel.zone.recharge;

import java.util.ArrayList;
import java.util.List;

public class OfferList {
	/**
	 * Its fields are package-private, so only this package can fill them in.
	 */
	public static class Offer{
		String title = "";
		String subtitle = "";
		int amount = 0;
		String price = "";
	}

	private List<Offer> offers = null;
	private String title = null;
	private String subtitle = null;
	private String hint = null;

	public OfferList( ArrayList<Offer> offers ){
		this.offers = offers;
	}
	
	public int getAmountAt( int index ){
		int ret = -1;
		if( this.offers != null && index >= 0 && index < this.offers.size() ){
			Offer o = this.offers.get( index );
			ret = o == null ? -1 : o.amount;
		}
		return ret;
	}

	public List<Offer> getOffers(){
		return this.offers;
	}

	public String getPriceAt( int index ){
		String ret = "";
		if( this.offers != null && index >= 0 && index < this.offers.size() ){
			Offer o = this.offers.get( index );
			ret = o == null ? "" : o.price;
		}
		return ret;
	}
}
