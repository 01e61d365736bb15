/*
 * Stand-in for Minecraft 1.8.9's GuiScreen, not the real one: no drawing, only its buttons.
 */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

public class GuiScreen {

    public List<String> buttonList = new ArrayList<String>();

    public void initGui() {
        buttonList.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " buttons=" + buttonList.size();
    }
}
