// Stand-in for Minecraft's net.minecraft.client.gui.components.Button.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's Button.Builder, this Builder has no tooltip or narration setting.
 */
public class Button extends AbstractWidget {
    private final Button.OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** builder */
    public static Button.Builder m_253074_(Component message, Button.OnPress onPress) { return new Button.Builder(message, onPress); }

    /** onPress */
    public void m_5691_() { onPress.m_93750_(this); }

    public void m_5716_(double mouseX, double mouseY) { m_5691_(); }

    /** Stand-in for Minecraft's Button.OnPress. */
    public interface OnPress {
        /** onPress */
        void m_93750_(Button button);
    }

    /** Stand-in for Minecraft's Button.Builder. */
    public static class Builder {
        private final Component message;
        private final Button.OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, Button.OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** pos */
        public Button.Builder m_252794_(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        /** size */
        public Button.Builder m_253046_(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /** bounds */
        public Button.Builder m_252987_(int x, int y, int width, int height) { return m_252794_(x, y).m_253046_(width, height); }

        /** build */
        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }
}
