/*
 * Renames Entity's two-float setAngles method to friendlyBed$setAnglesOriginal and adds a new
 * method under the old name. The new method only passes the entity and both floats to
 * BedRotationHooks.applyRotation, so calls to the old name reach that hook. Only the first
 * matching method is patched, and if none matches, loading stops.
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

public final class EntityRotationTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.entity.Entity";
    private static final String TARGET_OBFUSCATED = "pk";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        for (MethodNode methodNode : classNode.methods) {
            // Both the (FF)V descriptor and one of the three names must match.
            if (!"(FF)V".equals(methodNode.desc) || !("setAngles".equals(methodNode.name) || "func_70082_c".equals(methodNode.name) || "c".equals(methodNode.name))) {
                continue;
            }

            // Keep the original body under a new name and route the original name through the hook
            String originalName = methodNode.name;
            methodNode.name = "friendlyBed$setAnglesOriginal";

            // Access flags, signature and declared exceptions are copied, so the new method can
            // stand in for the renamed one.
            MethodNode injectedMethod = new MethodNode(
                    methodNode.access,
                    originalName,
                    methodNode.desc,
                    methodNode.signature,
                    methodNode.exceptions == null ? null : methodNode.exceptions.toArray(new String[0])
            );

            InsnList instructions = injectedMethod.instructions;
            // Slot 0 is this and slots 1 and 2 are the two floats. The entity is passed as Object
            // to the static hook.
            instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
            instructions.add(new VarInsnNode(Opcodes.FLOAD, 1));
            instructions.add(new VarInsnNode(Opcodes.FLOAD, 2));
            instructions.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/norvirex/friendlybed/client/BedRotationHooks", "applyRotation", "(Ljava/lang/Object;FF)V", false));
            instructions.add(new InsnNode(Opcodes.RETURN));

            classNode.methods.add(injectedMethod);

            // The class is written and returned on the first match, so the loop never reaches the
            // method just added.
            ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
            classNode.accept(classWriter);
            return classWriter.toByteArray();
        }

        throw new IllegalStateException("Friendly Bed could not find Entity#setAngles(float, float)");
    }
}
