/*
 * Checks the failure paths the jobs rely on, without running the stub's command loop. Each class
 * transformer must throw IllegalStateException on class bytes whose layout it does not recognise.
 * Mod init runs in a class loader that hides net.minecraft.client, and it must print nothing on
 * the server side and one failure report on the client side. BedRotationHooks must turn a player
 * it cannot ask about sleep. Small nested classes supply the odd layouts, which are read back as
 * bytes from their compiled class files.
 */
package com.norvirex.friendlybed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.norvirex.friendlybed.client.BedRotationHooks;
import com.norvirex.friendlybed.core.BedMessageTransformer;
import com.norvirex.friendlybed.core.EntityRotationTransformer;
import com.norvirex.friendlybed.core.MinecraftSleepScreenTransformer;
import com.norvirex.friendlybed.core.PlayerSleepRestrictionTransformer;
import com.norvirex.friendlybed.core.SleepGuiButtonTransformer;
import com.norvirex.friendlybed.core.SleepingPushOutTransformer;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraft.launchwrapper.Launch;
import net.minecraft.util.BlockPos;

import org.junit.Test;

/** The rules and error paths that the jobs rest on. */
public final class FriendlyBedRulesTest {

    @Test
    public void eachTransformerRefusesALayoutItDoesNotKnow() throws Exception {
        // The bytes of this test class match none of the classes the transformers patch, so each
        // transformer must refuse them.
        final byte[] unknown = classBytes(FriendlyBedRulesTest.class);
        final Object[][] cases = {
                {new PlayerSleepRestrictionTransformer(), "net.minecraft.entity.player.EntityPlayer", unknown},
                // trySleep and wakeUpPlayer are there, but not the distance and monster checks.
                {new PlayerSleepRestrictionTransformer(), "net.minecraft.entity.player.EntityPlayer", classBytes(PlayerWithoutChecks.class)},
                {new SleepingPushOutTransformer(), "net.minecraft.client.entity.EntityPlayerSP", unknown},
                {new MinecraftSleepScreenTransformer(), "net.minecraft.client.Minecraft", unknown},
                {new EntityRotationTransformer(), "net.minecraft.entity.Entity", unknown},
                {new SleepGuiButtonTransformer(), "net.minecraft.client.gui.GuiSleepMP", unknown},
                {new BedMessageTransformer(), "net.minecraft.block.BlockBed", unknown},
                // The message stands behind a null check, which is not the status comparison.
                {new BedMessageTransformer(), "net.minecraft.block.BlockBed", classBytes(BedWithoutComparison.class)},
        };
        for (final Object[] layout : cases) {
            // Any exception other than IllegalStateException escapes the loop and fails the test;
            // a normal return fails it at the next line.
            try {
                ((IClassTransformer) layout[0]).transform((String) layout[1], (String) layout[1], (byte[]) layout[2]);
                fail(layout[0].getClass().getSimpleName() + " patched a layout it does not know");
            } catch (final IllegalStateException expected) {
                assertNotNull(expected.getMessage());
            }
        }
    }

    @Test
    public void serverSideInitRegistersNoKeyHandler() throws Exception {
        // On the server side nothing reaches System.err, even though the same key, tick and mouse
        // events are posted.
        assertEquals("", errorsAfterInit("SERVER"));
    }

    @Test
    public void keyHandlerReportsOnlyItsFirstFailureAndTheGameGoesOn() throws Exception {
        // Client init runs with net.minecraft.client hidden, so the key handler fails.
        final String errors = errorsAfterInit("CLIENT");

        // Split with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // every marker: the four posts give exactly one report.
        assertEquals(1, errors.split("\\[Friendly Bed\\]", -1).length - 1);
        // Index 0 means this report is the first thing printed to System.err.
        assertEquals(0, errors.indexOf("[Friendly Bed] Could not block keyboard input"));
    }

    @Test
    public void rotationTreatsAPlayerItCannotAskAsAwake() {
        final PlayerWithoutSleeping player = new PlayerWithoutSleeping();

        // The class has the original-angles method but no sleeping method, so the hook cannot ask.
        // Yaw going from 0 to 30 shows it called the original, as it would for an awake player.
        BedRotationHooks.applyRotation(player, 30.0F, 10.0F);

        assertEquals(30.0F, player.yaw, 0.0F);
    }

    /**
     * Initializes the mod for the side in a class loader that has no net.minecraft.client, as on a
     * dedicated server, posts input and tick events on both buses, and returns what was printed
     * to System.err.
     */
    private static String errorsAfterInit(final String side) throws Exception {
        // The directory or jar that holds the stub classes.
        final URL standIn = Launch.class.getProtectionDomain().getCodeSource().getLocation();
        // With a null parent only the bootstrap loader sits above, so the mod and stub classes
        // load afresh from these two locations. Their statics are not shared with the copies the
        // test itself loaded.
        final ClassLoader loader = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL(), standIn}, null) {
            @Override
            protected Class<?> loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
                // Refusing every net.minecraft.client class makes client-only code fail to load.
                if (name.startsWith("net.minecraft.client.")) {
                    throw new ClassNotFoundException(name);
                }
                return super.loadClass(name, resolve);
            }
        };
        // Every type comes from this loader; its classes differ from the test's own and cannot be
        // cast to them, so every call below is reflective.
        final Class<?> sideClass = loader.loadClass("net.minecraftforge.fml.relauncher.Side");
        final Class<?> initClass = loader.loadClass("net.minecraftforge.fml.common.event.FMLInitializationEvent");
        final Class<?> modClass = loader.loadClass(FriendlyBed.class.getName());
        // Reads Side.SERVER or Side.CLIENT as a static field by name.
        final Object event = initClass.getConstructor(sideClass).newInstance(sideClass.getField(side).get(null));
        modClass.getMethod("initialize", initClass).invoke(modClass.newInstance(), event);

        final Class<?> handlerClass = loader.loadClass("net.minecraftforge.fml.common.FMLCommonHandler");
        // The same as FMLCommonHandler.instance().bus().
        final Object fmlBus = handlerClass.getMethod("bus").invoke(handlerClass.getMethod("instance").invoke(null));
        final Object forgeBus = loader.loadClass("net.minecraftforge.common.MinecraftForge").getField("EVENT_BUS").get(null);
        final Class<?> eventClass = loader.loadClass("net.minecraftforge.fml.common.eventhandler.Event");
        final Class<?> phaseClass = loader.loadClass("net.minecraftforge.fml.common.gameevent.TickEvent$Phase");
        // The events are posted in this order: two key inputs and a START client tick on the FML
        // bus, then a mouse event on the Forge bus.
        final Object[][] posts = {
                {fmlBus, loader.loadClass("net.minecraftforge.fml.common.gameevent.InputEvent$KeyInputEvent").newInstance()},
                {fmlBus, loader.loadClass("net.minecraftforge.fml.common.gameevent.InputEvent$KeyInputEvent").newInstance()},
                {fmlBus, loader.loadClass("net.minecraftforge.fml.common.gameevent.TickEvent$ClientTickEvent")
                        .getConstructor(phaseClass).newInstance(phaseClass.getField("START").get(null))},
                {forgeBus, loader.loadClass("net.minecraftforge.client.event.MouseEvent").newInstance()},
        };

        final PrintStream errors = System.err;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, "UTF-8"));
        try {
            for (final Object[] post : posts) {
                // post is looked up with the Event parameter type taken from this loader.
                post[0].getClass().getMethod("post", eventClass).invoke(post[0], post[1]);
            }
        } finally {
            // Restored in finally so that a post that throws does not leave System.err captured
            // for later tests.
            System.setErr(errors);
        }
        return printed.toString("UTF-8");
    }

    private static byte[] classBytes(final Class<?> type) throws Exception {
        // getName keeps the $ of nested classes, so PlayerWithoutChecks gives
        // FriendlyBedRulesTest$PlayerWithoutChecks.class, which getResource finds next to the
        // class.
        final String file = type.getName().substring(type.getName().lastIndexOf('.') + 1) + ".class";
        // Paths.get needs a file: URI here, so the classes must be in a directory, not in a jar.
        return Files.readAllBytes(Paths.get(type.getResource(file).toURI()));
    }

    /** Has setAngles' original but no sleeping method to ask. */
    public static final class PlayerWithoutSleeping {

        float yaw;

        public void friendlyBed$setAnglesOriginal(final float yaw, final float pitch) {
            // This adds rather than sets, so a yaw of 30 after one call starting from 0 shows
            // exactly one call.
            this.yaw += yaw;
        }
    }

    /**
     * Has EntityPlayer's trySleep and wakeUpPlayer signatures, but the bodies hold no distance or
     * monster checks.
     */
    public static final class PlayerWithoutChecks {

        boolean sleeping;

        public EntityPlayer.EnumStatus trySleep(final BlockPos bedLocation) {
            sleeping = true;
            return EntityPlayer.EnumStatus.OK;
        }

        public void wakeUpPlayer(final boolean immediately, final boolean updateWorldFlag, final boolean setSpawn) {
            sleeping = false;
        }
    }

    public static final class BedWithoutComparison {

        public static void onBlockActivated(final Object status) {
            // javac compiles a null comparison to IFNONNULL, not the IF_ACMPNE of a status
            // comparison, so no comparison stands before the message.
            if (status == null) {
                System.out.println("tile.bed.noSleep");
            }
        }
    }
}
