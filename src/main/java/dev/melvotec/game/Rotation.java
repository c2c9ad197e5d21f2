package dev.melvotec.game;

public final class Rotation {
    private Rotation() {
    }

    // Each stage shifts every player one album further along the circle.
    public static int albumForPlayer(int playerSlot, int stage, int playerCount) {
        if (playerCount < 1) {
            throw new IllegalArgumentException("playerCount must be positive");
        }
        // floorMod keeps the result in 0..playerCount-1. With 4 players, slot 1 at stage 2 gets
        // album 3.
        return Math.floorMod(playerSlot - stage, playerCount);
    }
}
