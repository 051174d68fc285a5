/*
 * Firebase database model with public fields and a no-argument constructor for mapping; unknown
 * stored keys are ignored.
 */
package com.mimenix.wordsperminute.helpers;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class DiscountInfo {

	public boolean available;
	public String expirationDate;
	
	public DiscountInfo(){}
	
	public DiscountInfo(boolean available, String expirationDate){
		this.available = available;
		this.expirationDate = expirationDate;
	}
}
