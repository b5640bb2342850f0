/*
 * Single-method callback giving a result code and the list of VelritoFBFriend entries that can be
 * invited.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFBFriend;

import java.util.List;

public interface VelritoFBGetInvitableFriListener {
	void onResult(int code, List<VelritoFBFriend> fbFriends);
}
