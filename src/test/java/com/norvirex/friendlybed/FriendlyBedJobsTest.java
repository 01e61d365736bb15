/*
 * Runs the mod end to end against the stub game and checks what it prints. play feeds each test's
 * commands to the stub's standard input, starts the game through Launch, and returns every printed
 * line. status then picks the status line printed after the n-th command, where 0 is the line
 * printed before any command. actions picks the lines the stub prints when a key binding fires
 * during a tick.
 */
package com.norvirex.friendlybed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.launchwrapper.Launch;

import org.junit.Test;

/**
 * One test for each thing the mod does for a player. Each starts the game stand-in as Launch does,
 * with the mod's classes and manifest, and types commands in place of the player's keyboard and
 * mouse.
 */
public final class FriendlyBedJobsTest {

    @Test
    public void gameLoadsTheCoremodFromTheManifestAndInitializesTheMod() throws Exception {
        // With no commands, the stub prints its start-up lines and one status line, then stops at
        // the end of input.
        final List<String> lines = play();

        assertTrue(lines.contains("coremod com.norvirex.friendlybed.core.FriendlyBedLoadingPlugin: 6 transformers"));
        assertTrue(lines.contains("mod friendlybed initialized"));
    }

    @Test
    public void playerSleepsFarFromTheBedWithMonstersNearAndFallDistanceResets() throws Exception {
        // Start height is 64. The tp to 80 climbs, so no fall is added; the tp to 70 adds 80 - 70
        // = 10 (status 4). The bed is then 20 blocks away with a monster three blocks from it, yet
        // he sleeps and fall resets (status 5). The tp to 60 adds 64.5 - 60 = 4.5 (status 6), and
        // space wakes him with fall 0 (status 7).
        final List<String> lines = play("night", "monster 0 64 3", "tp 20 80 20", "tp 20 70 20", "bed 0 64 0",
                "tp 0.5 60 0.5", "key 57");

        assertTrue(status(lines, 4).contains("fall=10.0"));
        assertTrue(status(lines, 5).contains("sleeping=true pos=0.5,64.5,0.5 yaw=0.0 pitch=0.0 fall=0.0"));
        assertTrue(status(lines, 6).contains("fall=4.5"));
        assertTrue(status(lines, 7).contains("sleeping=false pos=1.5,64.0,0.5 yaw=0.0 pitch=0.0 fall=0.0"));
    }

    @Test
    public void sleepingPlayerIsNotPushedOutOfASolidBlock() throws Exception {
        // Head height is 64.5 + 1 = 65.5, inside the solid block at 0 65 0. The stub's
        // pushOutOfBlocks would lift him by 65 + 1 - 65.5 = 0.5 to 65.0 on this tick, so pos 64.5
        // shows it did not.
        final List<String> lines = play("night", "block 0 65 0", "bed 0 64 0", "tick");

        assertTrue(status(lines, 4).contains("sleeping=true pos=0.5,64.5,0.5"));
    }

    @Test
    public void sleepScreenDoesNotOpenByItself() throws Exception {
        // The stub's runTick opens GuiSleepMP for a sleeping player who has no screen open;
        // screen=none after the tick shows that did not happen.
        final List<String> lines = play("night", "bed 0 64 0", "tick");

        assertTrue(status(lines, 3).contains("sleeping=true"));
        assertTrue(status(lines, 3).endsWith("screen=none"));
    }

    @Test
    public void sleepScreenHasNoButtons() throws Exception {
        // sleepscreen opens GuiSleepMP outside the tick, and the stub's initGui adds a Leave Bed
        // button there; buttons=0 shows that none is left.
        final List<String> lines = play("sleepscreen");

        assertTrue(status(lines, 1).endsWith("screen=GuiSleepMP buttons=0 text=\"\""));
    }

    @Test
    public void bedMessagesAreNeverSent() throws Exception {
        // In daytime the game refuses sleep, which is the path where the stub's BlockBed asks for
        // a chat message.
        final List<String> lines = play("day", "bed 0 64 0");

        assertTrue(status(lines, 2).contains("sleeping=false"));
        assertFalse(lines.stream().anyMatch(line -> line.startsWith("chat")));
    }

    @Test
    public void mouseLookTurnsOnlyAnAwakePlayer() throws Exception {
        // The first look turns the awake player from 0,0 to 30,10. The second look comes after he
        // lies down and leaves the view at 30,10.
        final List<String> lines = play("look 30 10", "night", "bed 0 64 0", "look 30 10");

        assertTrue(status(lines, 1).contains("yaw=30.0 pitch=10.0"));
        assertTrue(status(lines, 4).contains("sleeping=true"));
        assertTrue(status(lines, 4).contains("yaw=30.0 pitch=10.0"));
    }

    @Test
    public void spaceAndEitherShiftWakeThePlayerThroughTheServer() throws Exception {
        // These are LWJGL key codes: 42 is left shift, 54 right shift, 57 space. Each wakes him
        // through a STOP_SLEEPING packet, which the stub's NetHandlerPlayClient answers by waking
        // him with setSpawn true. So the spawn follows the bed he left: 5,64,5 after command 5 and
        // 0,64,0 after command 7.
        final List<String> lines = play("night", "bed 0 64 0", "key 42", "bed 5 64 5", "key 54", "bed 0 64 0", "key 57");

        assertEquals(3, lines.stream().filter("packet C0BPacketEntityAction STOP_SLEEPING"::equals).count());
        assertTrue(status(lines, 3).contains("sleeping=false"));
        assertTrue(status(lines, 5).contains("spawn=5,64,5"));
        assertTrue(status(lines, 7).contains("sleeping=false"));
        assertTrue(status(lines, 7).contains("spawn=0,64,0"));
    }

    @Test
    public void slashAndPeriodOpenChatAndAnOpenScreenKeepsTheKeys() throws Exception {
        // 52 is period, 53 slash and 1 Escape. Period opens chat with "." and Escape closes it;
        // slash opens it with "/". Space with that chat open leaves him asleep (status 6), and
        // only after Escape closes it does space wake him (status 8).
        final List<String> lines = play("night", "bed 0 64 0", "key 52", "key 1", "key 53", "key 57", "key 1", "key 57");

        assertTrue(status(lines, 3).endsWith("screen=GuiChat buttons=0 text=\".\""));
        assertTrue(status(lines, 5).endsWith("screen=GuiChat buttons=0 text=\"/\""));
        assertTrue(status(lines, 6).contains("sleeping=true"));
        assertTrue(status(lines, 8).contains("sleeping=false"));
    }

    @Test
    public void inventoryDropHotbarAndJumpKeysDoNothingAsleep() throws Exception {
        final List<String> awake = play("key 18", "key 16", "key 3", "key 57", "tick");
        final List<String> asleep = play("night", "bed 0 64 0", "key 18", "key 16", "key 3", "tick", "key 57", "tick");

        // Bindings fire in the stub's list order, not in press order, so jump comes before
        // inventory and drop. Key 3 is hotbar 2 because keys 1 to 9 have codes 2 to 10.
        assertEquals(Arrays.asList("action jump", "action inventory", "action drop", "action hotbar 2"), actions(awake));
        // The space that wakes him also fires no jump on the tick that follows.
        assertEquals(Arrays.asList(), actions(asleep));
    }

    @Test
    public void mouseClicksAreCanceledAsleep() throws Exception {
        final List<String> awake = play("click 0", "click 1", "tick");
        final List<String> asleep = play("night", "bed 0 64 0", "click 0", "click 1", "tick");

        // click 0 and click 1 become codes -100 and -99, the attack and use bindings.
        assertEquals(Arrays.asList("action attack", "action use"), actions(awake));
        // Asleep, each MouseEvent is canceled, so no binding is set and the tick fires nothing.
        assertEquals(2, asleep.stream().filter("click canceled"::equals).count());
        assertEquals(Arrays.asList(), actions(asleep));
    }

    @Test
    public void viewIsHeldWhileAsleepAndLetGoAwake() throws Exception {
        final List<String> lines = play("night", "bed 0 64 0", "tick", "tp 0.5 64.5 0.5 90 10", "tick",
                "key 57", "tp 2 64 2 45 5", "tick", "bed 0 64 0", "tick");

        // The tp turned him to 90,10 while he was asleep; after the next tick the view is back at
        // 0,0, the one he had on lying down.
        assertTrue(status(lines, 5).contains("yaw=0.0 pitch=0.0"));
        // The next sleep holds the view he has when it starts, not the one held before.
        assertTrue(status(lines, 10).contains("sleeping=true"));
        assertTrue(status(lines, 10).contains("yaw=45.0 pitch=5.0"));
    }

    @Test
    public void usedBedBecomesTheSpawnPointEvenWhenSleepIsRefused() throws Exception {
        // Command 3: the bed at 0 64 0, refused in the daytime, has become the spawn by the end of
        // that tick. Command 6: he sleeps in the bed at 5 64 5, but the spawn is still 0,64,0
        // because a sleeping player is left to the game. Command 7: waking sets 5,64,5.
        final List<String> lines = play("day", "bed 0 64 0", "tick", "night", "bed 5 64 5", "tick", "key 57");

        assertFalse(lines.stream().anyMatch(line -> line.startsWith("chat")));
        assertTrue(status(lines, 3).contains("sleeping=false"));
        assertTrue(status(lines, 3).contains("spawn=0,64,0"));
        assertTrue(status(lines, 6).contains("sleeping=true"));
        assertTrue(status(lines, 6).contains("spawn=0,64,0"));
        assertTrue(status(lines, 7).contains("spawn=5,64,5"));
    }

    /** Starts the game as Launch does with target/classes as the mod, and returns what it printed. */
    private static List<String> play(final String... commands) throws Exception {
        // The real streams are saved here so the finally block can restore them even if the game
        // throws.
        final InputStream input = System.in;
        final PrintStream output = System.out;
        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Commands go one per line, as the stub reads them; at the end of input its loop ends and
        // main returns.
        System.setIn(new ByteArrayInputStream(String.join("\n", commands).getBytes(StandardCharsets.UTF_8)));
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            // This runs on the test's thread and returns only after the stub has read all of the
            // input.
            Launch.main(new String[] {"target/classes"});
        } finally {
            System.setIn(input);
            System.setOut(output);
        }
        // \R matches any line break, so the split works with any platform's line separator.
        final List<String> lines = Arrays.asList(printed.toString("UTF-8").split("\\R"));
        // The stub prints "error" for any RuntimeException a command throws and then carries on,
        // so without this check a failing command would go unnoticed. The failure message is the
        // whole output.
        assertFalse(String.join("\n", lines), lines.stream().anyMatch(line -> line.startsWith("error")));
        return lines;
    }

    /** The status line printed after the given command; 0 is the one printed at the start. */
    private static String status(final List<String> lines, final int command) {
        // This throws IndexOutOfBoundsException if fewer commands ran than the index asks for.
        return lines.stream().filter(line -> line.startsWith("status ")).collect(Collectors.toList()).get(command);
    }

    private static List<String> actions(final List<String> lines) {
        // These are the lines runTick prints as it clears a binding's presses, in binding-list
        // order.
        return lines.stream().filter(line -> line.startsWith("action ")).collect(Collectors.toList());
    }
}
