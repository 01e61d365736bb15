/*
 * Stand-in for Minecraft 1.8.9's GuiSleepMP, not the real one: the sleep screen, a chat with a
 * "Leave Bed" button.
 */
package net.minecraft.client.gui;

public class GuiSleepMP extends GuiChat {

    public GuiSleepMP() {
        super("");
    }

    @Override
    public void initGui() {
        super.initGui();
        buttonList.add("Leave Bed");
    }
}
