/*
 * Carries two string ids, RelationId and whoWantMeId, as public fields with matching getters and
 * setters.
 */
package com.soltetix.w22androidapp.constant;

/**
 * 请求好友关系成功后的关系ID
 *
 * */

public class FriendRelationShip {

	public String RelationId;
	public String whoWantMeId;

	public String getWhoWantMeId() {
		return whoWantMeId;
	}

	public void setWhoWantMeId(String whoWantMeId) {
		this.whoWantMeId = whoWantMeId;
	}

	public String getRelationId() {
		return RelationId;
	}

	public void setRelationId(String relationId) {
		// The field starts with a capital letter, so the parameter does not shadow it and no this.
		// is needed.
		RelationId = relationId;
	}

}
