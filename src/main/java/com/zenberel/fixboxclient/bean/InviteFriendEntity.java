/*
 * Pairs a text content with a resource id for one invite-friend entry.
 */
package com.zenberel.fixboxclient.bean;

public class InviteFriendEntity {

	public String Content;
	public int ResourceID;
}
