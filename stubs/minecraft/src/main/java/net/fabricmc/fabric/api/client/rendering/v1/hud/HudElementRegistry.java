package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

/** Stand-in for Fabric's HUD registry: the layers in drawing order; Minecraft's own layers draw nothing here. */
public final class HudElementRegistry {
    private record Layer(Identifier id, HudElement element) {
    }

    private static final List<Layer> LAYERS = new ArrayList<>();

    static {
        reset();
    }

    private HudElementRegistry() {
    }

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).id().equals(beforeThis)) {
                LAYERS.add(i, new Layer(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD layer " + beforeThis);
    }

    /** The registered elements, in drawing order. */
    public static List<HudElement> elements() {
        List<HudElement> out = new ArrayList<>();
        for (Layer layer : LAYERS) {
            if (layer.element() != null) out.add(layer.element());
        }
        return out;
    }

    /** Back to Minecraft's own layers only. */
    public static void reset() {
        LAYERS.clear();
        LAYERS.add(new Layer(VanillaHudElements.CHAT, null));
    }
}
