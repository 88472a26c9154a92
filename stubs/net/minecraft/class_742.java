// Stand-in for Minecraft's client-side player (class_742, AbstractClientPlayerEntity); concrete here.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) {
        super(profile);
    }
}
