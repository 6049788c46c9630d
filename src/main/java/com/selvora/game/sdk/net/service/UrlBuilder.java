/*
 * Builds SDK page URLs by parsing a domain from YJState and appending query parameters with
 * Uri.Builder, which percent-encodes each value. The domains are read at every call, so they must
 * be set in YJState before any URL is built.
 */
package com.selvora.game.sdk.net.service;

import android.net.Uri;

import com.selvora.game.sdk.YJState;

/**
 * Builds the SDK's web page addresses from the configured domains.
 */
public class UrlBuilder {

    public String getGameLoginUrl(int gameId, String appVersion, String deviceId, String uid, String uname, String sessionId) {
        // For game 7, version "2.0", device "d1", uid "9", uname "a b" and session "s", the result
        // is the H5 domain followed by
        // "/game/login?game_id=7&version=2.0&device_id=d1&uid=9&uname=a%20b&sessionid=s".
        return Uri.parse(YJState.get().getH5Domain() + "/game/login").buildUpon()
                .appendQueryParameter("game_id", String.valueOf(gameId))
                .appendQueryParameter("version", appVersion)
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("uid", uid)
                .appendQueryParameter("uname", uname)
                .appendQueryParameter("sessionid", sessionId)
                .build().toString();
    }

    public String getH5WebUrl(int gameId, String deviceId, String agentId, String siteId) {
        return Uri.parse(YJState.get().getH5Domain() + "/h5").buildUpon()
                .appendQueryParameter("game_id", String.valueOf(gameId))
                .appendQueryParameter("device_id", deviceId)
                .appendQueryParameter("agent_id", agentId)
                .appendQueryParameter("site_id", siteId)
                .build().toString();
    }

    public String getRegisterAgreementUrl(int gameId, String gameVersion) {
        return Uri.parse(YJState.get().getMsdkDomain() + "/agreement").buildUpon()
                .appendQueryParameter("game_id", String.valueOf(gameId))
                .appendQueryParameter("version", gameVersion)
                .build().toString();
    }

    /** The agreement page opened at a section, such as #privacy-line. */
    public String getUserAgreementUrl(int gameId, String gameVersion, String ext) {
        // ext is appended raw after the query, not encoded: for game 7, version "3" and ext
        // "#privacy-line", the result ends "/agreement?game_id=7&version=3#privacy-line"; a null
        // ext adds nothing.
        return getRegisterAgreementUrl(gameId, gameVersion) + (ext == null ? "" : ext);
    }
}
