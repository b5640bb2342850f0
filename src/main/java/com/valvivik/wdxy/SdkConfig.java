/*
 * Holds fixed strings for a backend address, a Facebook tag, publisher and platform identifiers,
 * and the names of zone-state, share and Facebook friend requests.
 */
package com.valvivik.wdxy;

public class SdkConfig {
    public static final String URL = "http://api.publisher.example";
    public static final String Tag_Facebook = "facebook";

    public static final String publisher = "xnhd";
    public static final String platformID = "54";

    public static final String ZoneState = "RequestZoneState";
    public static final String Share = "share";
    public static final String GetFbFriends = "getFaceBookFriends";
    public static final String InviteFbFriends = "inviteFaceBookFriend";
}
