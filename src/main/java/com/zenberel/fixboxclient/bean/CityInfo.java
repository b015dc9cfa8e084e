/*
 * Gson model for a city-list response whose result wraps a City array. This inner City is a
 * distinct type from the top-level City bean, with string fallbacks assigned as field
 * initializers.
 */
package com.zenberel.fixboxclient.bean;

import com.google.gson.annotations.SerializedName;

public class CityInfo extends BaseInfo{
	
	@SerializedName("result")
	public CityResult result;
	
	public class CityResult{
		@SerializedName("cityList")
		public City[] cityList;
	}
	
	public class City implements Comparable<City>{
		private static final String DEFAULT_CITY = "未知城市";
		private static final String DEFAULT_CITY_FIRST_LETTER = "#";
		private static final String DEFAULT_PIN_YIN = "#";
		@SerializedName("id")
		public int id;
		@SerializedName("city")
		public String city = DEFAULT_CITY;
		@SerializedName("cityFirstLetter")
		public String cityFirstLetter = DEFAULT_CITY_FIRST_LETTER;
		@SerializedName("spell")
		public String spell = DEFAULT_PIN_YIN;
		
		
		
		@Override
		public int compareTo(City another) {
			// Compares only the first-letter strings, so "B" sorts before "S" and cities sharing a
			// letter compare equal.
			return cityFirstLetter.compareTo(another.cityFirstLetter);
		}

	}
}
