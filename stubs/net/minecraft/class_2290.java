// Stand-in for Minecraft's item-stack argument (class_2290, ItemStackArgument): item plus component changes.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2290 {
    private final class_6880<class_1792> item;
    private final class_9326 components;

    public class_2290(class_6880<class_1792> item, class_9326 components) {
        this.item = item;
        this.components = components;
    }

    public class_1799 method_9781(int amount, boolean checkOverstack) throws CommandSyntaxException {
        // The limit here is a fixed 64. Vanilla checks against the item's own maximum stack size.
        if (checkOverstack && amount > 64) {
            throw new SimpleCommandExceptionType(new LiteralMessage(
                    "Can't give more than 64 of " + item.value())).create();
        }
        class_1799 stack = new class_1799(item.value());
        stack.count = amount;
        stack.changes = components;
        return stack;
    }
}
