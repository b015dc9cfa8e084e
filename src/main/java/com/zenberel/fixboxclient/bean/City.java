package com.zenberel.fixboxclient.bean;

/**
 * Plain city record ordered by its pinyin string; compareTo throws if either pinyin is null.
 */
public class City implements Comparable<City>{
	
	public int id;
	public String name;
	public double lng;
	public double lat;
	public String pinyin;
	public char first;
	
	
	
	@Override
	public int compareTo(City another) {
		return pinyin.compareTo(another.pinyin);
	}

	public class CityInfo {
		public City[] data;
	}
}
