package org.test.advanced_text_display;

import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

/** A fresh world with an op, Steve, and a player at level 0, Alex; both leave after each test. */
abstract class TwoPlayerTest {
    @TempDir
    Path world;
    TestWorld server;
    class_3222 steve;
    class_3222 alex;

    @BeforeEach
    void joinPlayers() {
        server = new TestWorld(world);
        steve = server.join("Steve", 4);
        alex = server.join("Alex", 0);
    }

    @AfterEach
    void stop() {
        server.close();
    }
}
