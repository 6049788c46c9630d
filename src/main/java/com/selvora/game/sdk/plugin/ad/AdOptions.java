package com.selvora.game.sdk.plugin.ad;

/**
 * Options of an ad request; the channel's ad network reads them.
 */
public class AdOptions {
}
