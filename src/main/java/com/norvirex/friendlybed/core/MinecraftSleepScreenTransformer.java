/*
 * Patches Minecraft.runTick so the client no longer opens GuiSleepMP by itself while the player
 * sleeps. findOpeningSleepingCall finds the first NEW of the sleep screen that has a sleeping
 * check within 30 instructions before it. transform then forces that check's result to false. Only
 * the first runTick match is patched, and a missing method or call throws an
 * IllegalStateException.
 */
package com.norvirex.friendlybed.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;

public final class MinecraftSleepScreenTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.client.Minecraft";
    private static final String TARGET_OBFUSCATED = "ave";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        for (MethodNode methodNode : classNode.methods) {
            if (!isRunTick(methodNode)) {
                continue;
            }

            MethodInsnNode sleeping = findOpeningSleepingCall(methodNode);

            if (sleeping == null) {
                throw new IllegalStateException("Friendly Bed could not locate the automatic GuiSleepMP opening");
            }

            // Replace the sleeping result with false so the sleep screen is never opened automatically
            InsnList replacement = new InsnList();
            replacement.add(new InsnNode(Opcodes.POP));
            replacement.add(new InsnNode(Opcodes.ICONST_0));
            // Inserted after the call: POP discards its boolean and ICONST_0 pushes false. The
            // call still runs, but the following branch always sees an awake player.
            methodNode.instructions.insert(sleeping, replacement);

            // The patch leaves one int on the stack as before, so the frames read from the
            // original class still fit.
            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(classWriter);
            return classWriter.toByteArray();
        }

        throw new IllegalStateException("Friendly Bed could not find Minecraft#runTick()");
    }

    /**
     * Scans each NEW of GuiSleepMP in order, looking back at most 30 instructions. It returns the
     * first qualifying call found, or null.
     */
    private static MethodInsnNode findOpeningSleepingCall(MethodNode methodNode) {
        for (AbstractInsnNode instruction : methodNode.instructions.toArray()) {
            if (!(instruction instanceof TypeInsnNode)
                    || instruction.getOpcode() != Opcodes.NEW
                    || !isSleepGui(((TypeInsnNode) instruction).desc)) {
                continue;
            }

            AbstractInsnNode cursor = instruction.getPrevious();
            int seenInstructions = 0;

            while (cursor != null && seenInstructions < 30) {
                if (cursor instanceof MethodInsnNode) {
                    MethodInsnNode methodInsn = (MethodInsnNode) cursor;

                    // Only ()Z calls with one of the three sleeping names count, whatever their
                    // owner class.
                    if ("()Z".equals(methodInsn.desc) && isSleepingName(methodInsn.name)) {
                        return methodInsn;
                    }
                }

                cursor = cursor.getPrevious();
                seenInstructions++;
            }
        }

        return null;
    }

    /**
     * Compares internal slash-separated names, the form used by type instruction operands.
     */
    private static boolean isSleepGui(String owner) {
        return "net/minecraft/client/gui/GuiSleepMP".equals(owner) || "axk".equals(owner);
    }

    private static boolean isSleepingName(String name) {
        return "isPlayerSleeping".equals(name) || "func_70608_bn".equals(name) || "bJ".equals(name);
    }

    private static boolean isRunTick(MethodNode methodNode) {
        return "()V".equals(methodNode.desc) && (
                "runTick".equals(methodNode.name)
                        || "func_71407_l".equals(methodNode.name)
                        || "s".equals(methodNode.name)
        );
    }
}
