package com.selvora.game.sdk.net.model;

/**
 * The game's information as the server gives it; the SDK keeps it for the game.
 */
public class GameInfoData {
}
