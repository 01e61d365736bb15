/*
 * Guards EntityPlayerSP.pushOutOfBlocks so a sleeping player stays in place. A check inserted at
 * the start calls the sleeping method and returns false at once when it reports true. The sleeping
 * method's name follows the naming of the patched method. Only the first match is patched, and if
 * none exists, loading stops with an IllegalStateException.
 */
package com.norvirex.friendlybed.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class SleepingPushOutTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.client.entity.EntityPlayerSP";
    private static final String TARGET_OBFUSCATED = "bew";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        for (MethodNode methodNode : classNode.methods) {
            if (!isPushOutOfBlocks(methodNode)) {
                continue;
            }

            // A sleeping player is never pushed out of blocks
            LabelNode continueNormally = new LabelNode();
            InsnList guard = new InsnList();
            guard.add(new VarInsnNode(Opcodes.ALOAD, 0));
            // The call is resolved from this class upward; IFEQ skips the early return when it
            // yields false.
            guard.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, classNode.name, sleepingMethodName(methodNode.name), "()Z", false));
            guard.add(new JumpInsnNode(Opcodes.IFEQ, continueNormally));
            guard.add(new InsnNode(Opcodes.ICONST_0));
            guard.add(new InsnNode(Opcodes.IRETURN));
            guard.add(continueNormally);
            // COMPUTE_MAXS does not compute frames, so the new jump target needs one. F_SAME fits
            // because the locals are the unchanged arguments and the stack is empty.
            guard.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));

            // Inserted with no position, so the guard runs before the original first instruction.
            methodNode.instructions.insert(guard);

            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(classWriter);
            return classWriter.toByteArray();
        }

        throw new IllegalStateException("Friendly Bed could not find EntityPlayerSP#pushOutOfBlocks()");
    }

    private static boolean isPushOutOfBlocks(MethodNode methodNode) {
        return "(DDD)Z".equals(methodNode.desc) && (
                "pushOutOfBlocks".equals(methodNode.name)
                        || "func_145771_j".equals(methodNode.name)
                        || "j".equals(methodNode.name)
        );
    }

    /**
     * Maps j to bJ and func_145771_j to func_70608_bn; pushOutOfBlocks or any other name maps to
     * isPlayerSleeping.
     */
    private static String sleepingMethodName(String pushOutMethodName) {
        if ("j".equals(pushOutMethodName)) {
            return "bJ";
        }

        if ("func_145771_j".equals(pushOutMethodName)) {
            return "func_70608_bn";
        }

        return "isPlayerSleeping";
    }
}
