/*
 * Carries the code of an invite attempt with two friend id lists, all fixed at construction. The
 * getters hand back the very lists passed in, so changing those lists changes what callers see.
 */
package com.velrito.efunfunplatformbasesdk.dto;

import java.util.List;

/**
 * code 200: invited; 202: some had been invited before (invitedFriendsId), with all whom the
 * user has invited (allInvitedFriendsId); 201: failed.
 */
public class VelritoFaceBookInviteFriendResult {

	private final int code;
	private final List<String> invitedFriendsId;
	private final List<String> allInvitedFriendsId;

	public VelritoFaceBookInviteFriendResult(int code, List<String> invitedFriendsId,
			List<String> allInvitedFriendsId) {
		this.code = code;
		this.invitedFriendsId = invitedFriendsId;
		this.allInvitedFriendsId = allInvitedFriendsId;
	}

	public int getCode() {
		return code;
	}

	public List<String> getInvitedFriendsId() {
		return invitedFriendsId;
	}

	public List<String> getAllInvitedFriendsId() {
		return allInvitedFriendsId;
	}
}
