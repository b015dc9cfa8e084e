/*
 * Row model whose type is ITEM or SECTION, with fields for a section title and a cost item.
 */
package com.zenberel.fixboxclient.bean;

public class PriceItem {
		public static final int ITEM = 0;
		public static final int SECTION = 1;

		public int type;
		public String sectionTitle;
		public CostItem costItem;
	}
