package net.minecraft.network.chat;

/** Stand-in for Minecraft's mutable text component. */
public class MutableComponent extends Component {
    MutableComponent(String text) {
        super(text);
    }

    public MutableComponent withStyle(Style newStyle) {
        this.style = newStyle;
        return this;
    }
}
