package net.minecraft.world;

/** Stand-in for Minecraft's interaction result: anything but PASS cancels the action. */
public enum InteractionResult { SUCCESS, FAIL, PASS }
