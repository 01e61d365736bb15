/*
 * Empties GuiSleepMP.initGui so it only calls the superclass method of the same name, and no
 * buttons are added to the sleep screen. The first method matching by descriptor and one of three
 * names is rewritten and the class is returned. If none exists, loading stops with an
 * IllegalStateException.
 */
package com.norvirex.friendlybed.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class SleepGuiButtonTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.client.gui.GuiSleepMP";
    private static final String TARGET_OBFUSCATED = "axk";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        for (MethodNode methodNode : classNode.methods) {
            if (!isInitGui(methodNode)) {
                continue;
            }

            // The body only delegates to the superclass, so no buttons are added
            InsnList replacement = new InsnList();
            replacement.add(new VarInsnNode(Opcodes.ALOAD, 0));
            // Uses superName and the method's current name, so the call keeps whichever naming the
            // class was loaded under.
            replacement.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, classNode.superName, methodNode.name, "()V", false));
            replacement.add(new InsnNode(Opcodes.RETURN));

            methodNode.instructions.clear();
            methodNode.instructions.add(replacement);
            // Try-catch blocks and local variable entries refer to labels of the old body, so they
            // are dropped with it.
            methodNode.tryCatchBlocks.clear();
            if (methodNode.localVariables != null) {
                methodNode.localVariables.clear();
            }
            // Only this is loaded, so one stack slot and one local suffice; COMPUTE_MAXS
            // recomputes both on writing anyway.
            methodNode.maxStack = 1;
            methodNode.maxLocals = 1;

            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(classWriter);
            return classWriter.toByteArray();
        }

        throw new IllegalStateException("Friendly Bed could not find GuiSleepMP#initGui()");
    }

    private static boolean isInitGui(MethodNode methodNode) {
        return "()V".equals(methodNode.desc) && (
                "initGui".equals(methodNode.name)
                        || "func_73866_w_".equals(methodNode.name)
                        || "b".equals(methodNode.name)
        );
    }
}
