// Stand-in for Minecraft's client world (class_638, ClientWorld): holds the client-side players.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final List<class_742> players = new ArrayList<>();

    public class_638() {
    }

    public List<class_742> method_18456() {
        return players;
    }

    /** Stub: a player appears in the world. */
    public void addPlayer(class_742 player) {
        players.add(player);
    }

    /** Stub: a player leaves the world. */
    public void removePlayer(class_742 player) {
        players.remove(player);
    }
}
