/*
 * Rewrites the BlockBed class as it loads so the two bed chat messages keyed by tile.bed.noSleep
 * and tile.bed.notSafe are never sent. For each of those string constants, transform walks back to
 * the nearest jump and replaces that reference comparison with an unconditional jump to its
 * target. Any other layout throws an IllegalStateException instead of writing a partly patched
 * class.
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
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class BedMessageTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.block.BlockBed";
    private static final String TARGET_OBFUSCATED = "afg";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        // Any other class, or null bytes, passes through unchanged; the class is matched by its
        // full name or its short name.
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        int patched = 0;

        for (MethodNode methodNode : classNode.methods) {
            // toArray takes a snapshot, so inserting and removing nodes inside the loop does not
            // disturb the iteration.
            for (AbstractInsnNode instruction : methodNode.instructions.toArray()) {
                if (!(instruction instanceof LdcInsnNode) || !isHiddenMessage(((LdcInsnNode) instruction).cst)) {
                    continue;
                }

                JumpInsnNode condition = findPreviousCondition(instruction);

                if (condition == null || condition.getOpcode() != Opcodes.IF_ACMPNE) {
                    throw new IllegalStateException("Friendly Bed found an unsupported BlockBed message layout");
                }

                // Drop the compared references and always take the branch that skips the chat message
                InsnList messageBypass = new InsnList();
                // IF_ACMPNE pops two references, so POP2 drops the same two and the stack depth at
                // the jump target stays as before.
                messageBypass.add(new InsnNode(Opcodes.POP2));
                messageBypass.add(new JumpInsnNode(Opcodes.GOTO, condition.label));

                methodNode.instructions.insertBefore(condition, messageBypass);
                methodNode.instructions.remove(condition);
                patched++;
            }
        }

        // Counted across all methods, so a key found more than once or not at all also fails here.
        if (patched != 2) {
            throw new IllegalStateException("Friendly Bed expected two BlockBed messages, found " + patched);
        }

        ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        classNode.accept(classWriter);
        return classWriter.toByteArray();
    }

    private static boolean isHiddenMessage(Object constant) {
        return "tile.bed.noSleep".equals(constant) || "tile.bed.notSafe".equals(constant);
    }

    /**
     * Returns the nearest jump before the constant, looking at most 16 instructions back (labels
     * and frames count toward the 16), or null.
     */
    private static JumpInsnNode findPreviousCondition(AbstractInsnNode instruction) {
        AbstractInsnNode cursor = instruction.getPrevious();
        int seenInstructions = 0;

        while (cursor != null && seenInstructions < 16) {
            if (cursor instanceof JumpInsnNode) {
                return (JumpInsnNode) cursor;
            }

            cursor = cursor.getPrevious();
            seenInstructions++;
        }

        return null;
    }
}
