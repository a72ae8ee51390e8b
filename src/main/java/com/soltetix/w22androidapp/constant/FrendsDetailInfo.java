package com.soltetix.w22androidapp.constant;

import java.util.List;

/**
 * Push message of a friend request: {"msgType":1, "info":[{"id":..., "name":...}]}. id is the
 * request id (answered through updatefriendsrequestappstatus.action), name the requester's name.
 */
public class FrendsDetailInfo {

	public List<RequestInfo> info;

	public List<RequestInfo> getInfo() {
		return info;
	}

	public static class RequestInfo {

		public long id;
		public String name;

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

}
