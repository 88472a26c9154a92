// Stand-in for Brigadier's Message (the text of an error or tooltip), written from the project's callers.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
