package com.selvora.game.sdk;

/**
 * Options a game may hand to the SDK before init; the SDK keeps them for the game.
 */
public class InitConfig {
}
