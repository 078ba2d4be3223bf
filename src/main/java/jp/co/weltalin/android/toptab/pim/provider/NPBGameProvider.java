/*
 * Keeps the current NPB game in memory behind one lock. loadGame replaces it with the game decoded
 * from NPBGameStore, clear swaps in an empty NPBGame, and getGame hands out the shared instance
 * itself.
 */
package jp.co.weltalin.android.toptab.pim.provider;

import jp.co.weltalin.android.toptab.pim.model.NPBGame;

public class NPBGameProvider {

    private static final Object sLock = new Object();

    private static NPBGame sGame = new NPBGame();

    public static NPBGame getGame() {
        synchronized (sLock) {
            return sGame;
        }
    }

    public static void loadGame() {

        synchronized (sLock) {
            NPBGame game = NPBGameStore.getGame();
            sGame = game;
        }
    }

    public static void clear() {
        synchronized (sLock) {
            sGame = new NPBGame();
        }
    }
}
