/*
 * Lists the four phases a game can be in.
 */
package dev.melvotec.game;

public enum GamePhase {
    LOBBY, PROMPT, BUILD, REVEAL
}
