/*
 * Registers a spawn handler on both FML's bus and the Forge event bus during initialization. On
 * the client it also registers a key handler on both buses. Each handler is a single instance
 * registered twice, so any state it keeps is shared by the events of both buses.
 */
package com.norvirex.friendlybed;

import com.norvirex.friendlybed.client.BedKeyHandler;
import com.norvirex.friendlybed.common.BedSpawnHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;

/**
 * Forge 1.8.9 entry point.
 *
 * <p>The spawn handler is registered on both sides. The client additionally
 * blocks keyboard, mouse and mouse-look while the local player sleeps.</p>
 */
@Mod(
        modid = FriendlyBed.MOD_ID,
        name = FriendlyBed.NAME,
        version = FriendlyBed.VERSION,
        acceptedMinecraftVersions = "[1.8.9]"
)
public final class FriendlyBed {

    public static final String MOD_ID = "friendlybed";
    public static final String NAME = "Friendly Bed";
    public static final String VERSION = "1.0.0";

    @Mod.EventHandler
    public void initialize(final FMLInitializationEvent event) {
        final BedSpawnHandler spawnHandler = new BedSpawnHandler();
        FMLCommonHandler.instance().bus().register(spawnHandler);
        MinecraftForge.EVENT_BUS.register(spawnHandler);

        // The FML bus delivers the key-input and client-tick events and the Forge bus delivers
        // MouseEvent, so the key handler needs both registrations for all three of its subscribers
        // to run.
        if (event.getSide().isClient()) {
            final BedKeyHandler keyHandler = new BedKeyHandler();
            FMLCommonHandler.instance().bus().register(keyHandler);
            MinecraftForge.EVENT_BUS.register(keyHandler);
        }
    }
}
