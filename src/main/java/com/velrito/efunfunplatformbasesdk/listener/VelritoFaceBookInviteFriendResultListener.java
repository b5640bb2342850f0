/*
 * Single-method callback handed a VelritoFaceBookInviteFriendResult, whose code and id lists
 * describe an invite's outcome.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoFaceBookInviteFriendResult;

public interface VelritoFaceBookInviteFriendResultListener {
	void onFaceBookInviteFriendResult(VelritoFaceBookInviteFriendResult result);
}
