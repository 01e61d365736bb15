/*
 * Stand-in for Minecraft 1.8.9's client, not the real one. It starts the mods as Forge would,
 * then reads typed commands, one a line on standard input, in place of the player's keyboard and
 * mouse, and prints what happens and a status line after each command.
 */
package net.minecraft.client;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import net.minecraft.block.BlockBed;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.gui.GuiSleepMP;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.util.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import org.lwjgl.input.Keyboard;

public class Minecraft {

    private static final int KEY_ESCAPE = 1;

    private static Minecraft theMinecraft;

    public EntityPlayerSP thePlayer;
    public World theWorld;
    public GuiScreen currentScreen;
    public GameSettings gameSettings = new GameSettings();

    public static Minecraft getMinecraft() {
        return theMinecraft;
    }

    /**
     * Unlike the game's displayGuiScreen, this stub calls no onGuiClosed on the screen it replaces
     * and posts no GuiOpenEvent. It also never swaps a null screen for the main menu or the game
     * over screen.
     */
    public void displayGuiScreen(final GuiScreen screen) {
        currentScreen = screen;
        if (screen != null) {
            screen.initGui();
        }
    }

    public void runTick() {
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (final KeyBinding binding : gameSettings.keyBindings) {
            if (binding.pressTime > 0) {
                binding.pressTime = 0;
                // The game acts on a binding through isPressed, which takes presses off pressTime
                // one at a time; this stub only prints the binding and drops all of its presses at
                // once.
                System.out.println("action " + binding.keyDescription);
            }
        }
        if (currentScreen == null && thePlayer.isPlayerSleeping()) {
            displayGuiScreen(new GuiSleepMP());
        }
        thePlayer.onUpdate();
        FMLCommonHandler.instance().bus().post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Started by Launch through its class loader with the names of the mod classes. */
    public static void main(final String[] modClasses) throws Exception {
        theMinecraft = new Minecraft();
        theMinecraft.theWorld = new World();
        theMinecraft.thePlayer = new EntityPlayerSP(theMinecraft.theWorld, new NetHandlerPlayClient());
        theMinecraft.thePlayer.setPosition(0.5D, 64.0D, 0.5D);

        for (final String modClass : modClasses) {
            final Object mod = Class.forName(modClass).newInstance();
            for (final Method method : mod.getClass().getMethods()) {
                if (method.isAnnotationPresent(Mod.EventHandler.class)) {
                    method.invoke(mod, new FMLInitializationEvent(Side.CLIENT));
                }
            }
            System.out.println("mod " + mod.getClass().getAnnotation(Mod.class).modid() + " initialized");
        }

        final BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        theMinecraft.printStatus();
        for (String line; (line = input.readLine()) != null && !"quit".equals(line.trim()); ) {
            try {
                theMinecraft.runCommand(line.trim().split("\\s+"));
            } catch (final RuntimeException exception) {
                System.out.println("error " + exception);
            }
            theMinecraft.printStatus();
        }
    }

    private void runCommand(final String[] words) {
        final String command = words[0];
        if ("day".equals(command) || "night".equals(command)) {
            theWorld.daytime = "day".equals(command);
        } else if ("monster".equals(command)) {
            theWorld.monsters.add(blockPos(words));
        } else if ("block".equals(command)) {
            theWorld.solidBlocks.add(blockPos(words));
        } else if ("bed".equals(command)) {
            new BlockBed().onBlockActivated(blockPos(words), thePlayer);
        } else if ("tp".equals(command)) {
            final double y = Double.parseDouble(words[2]);
            if (y < thePlayer.posY) {
                thePlayer.fallDistance += (float) (thePlayer.posY - y);
            }
            thePlayer.setPosition(Double.parseDouble(words[1]), y, Double.parseDouble(words[3]));
            if (words.length > 4) {
                thePlayer.rotationYaw = Float.parseFloat(words[4]);
                thePlayer.rotationPitch = Float.parseFloat(words[5]);
            }
        } else if ("key".equals(command)) {
            final int keyCode = Integer.parseInt(words[1]);
            deliverKey(keyCode, true);
            deliverKey(keyCode, false);
        } else if ("click".equals(command)) {
            if (MinecraftForge.EVENT_BUS.post(new MouseEvent())) {
                System.out.println("click canceled");
            } else {
                final int keyCode = Integer.parseInt(words[1]) - 100;
                setBindings(keyCode, true);
                setBindings(keyCode, false);
            }
        } else if ("look".equals(command)) {
            thePlayer.setAngles(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
        } else if ("tick".equals(command)) {
            runTick();
        } else if ("sleepscreen".equals(command)) {
            // Something other than the game's own tick opening the sleep screen.
            displayGuiScreen(new GuiSleepMP());
        } else {
            throw new IllegalArgumentException("unknown command " + command);
        }
    }

    /** An open screen takes the key, Escape closing it; else the key's bindings take it. */
    private void deliverKey(final int keyCode, final boolean down) {
        Keyboard.setEvent(keyCode, down);
        if (currentScreen == null) {
            setBindings(keyCode, down);
        } else if (down && keyCode == KEY_ESCAPE) {
            displayGuiScreen(null);
        }
        FMLCommonHandler.instance().bus().post(new InputEvent.KeyInputEvent());
    }

    private void setBindings(final int keyCode, final boolean down) {
        for (final KeyBinding binding : gameSettings.keyBindings) {
            if (binding.keyCode == keyCode) {
                binding.pressed = down;
                if (down) {
                    binding.pressTime++;
                }
            }
        }
    }

    private static BlockPos blockPos(final String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }

    private void printStatus() {
        System.out.println("status sleeping=" + thePlayer.isPlayerSleeping()
                + " pos=" + thePlayer.posX + "," + thePlayer.posY + "," + thePlayer.posZ
                + " yaw=" + thePlayer.rotationYaw + " pitch=" + thePlayer.rotationPitch
                + " fall=" + thePlayer.fallDistance
                + " spawn=" + (thePlayer.spawnPoint == null ? "none" : thePlayer.spawnPoint)
                + " screen=" + (currentScreen == null ? "none" : currentScreen));
    }
}
