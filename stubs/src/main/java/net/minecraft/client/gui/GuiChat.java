/*
 * Stand-in for Minecraft 1.8.9's GuiChat, not the real one: the chat screen with the text it
 * opened with.
 */
package net.minecraft.client.gui;

public class GuiChat extends GuiScreen {

    private final String defaultInputFieldText;

    public GuiChat(final String defaultText) {
        defaultInputFieldText = defaultText;
    }

    @Override
    public String toString() {
        return super.toString() + " text=\"" + defaultInputFieldText + "\"";
    }
}
