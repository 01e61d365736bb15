/*
 * Lets an EntityPlayer sleep at any distance from the bed and with monsters nearby, and resets
 * fall distance on falling asleep and on waking. In trySleep the 3.0 and 2.0 constants become
 * positive infinity and the List.isEmpty monster check becomes a constant true. A fall distance
 * reset is also placed after the sleeping field is set. wakeUpPlayer gets the same reset at its
 * start. Both methods must be patched and the counts must match exactly, or an
 * IllegalStateException stops loading.
 */
package com.norvirex.friendlybed.core;

import net.minecraft.launchwrapper.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class PlayerSleepRestrictionTransformer implements IClassTransformer {

    private static final String TARGET = "net.minecraft.entity.player.EntityPlayer";
    private static final String TARGET_OBFUSCATED = "wn";

    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (bytes == null || !(TARGET.equals(transformedName) || TARGET_OBFUSCATED.equals(transformedName) || TARGET_OBFUSCATED.equals(name))) {
            return bytes;
        }

        ClassNode classNode = new ClassNode();
        new ClassReader(bytes).accept(classNode, 0);

        boolean patchedTrySleep = false;
        boolean patchedWakePlayer = false;

        for (MethodNode methodNode : classNode.methods) {
            if (isTrySleep(methodNode)) {
                int expansions = 0;
                int safetyChecks = 0;
                FieldInsnNode sleepingAssignment = null;

                for (AbstractInsnNode instruction : methodNode.instructions.toArray()) {
                    if (instruction instanceof LdcInsnNode) {
                        Object constant = ((LdcInsnNode) instruction).cst;

                        // Bed distance limits become unlimited
                        if (Double.valueOf(3.0D).equals(constant) || Double.valueOf(2.0D).equals(constant)) {
                            ((LdcInsnNode) instruction).cst = Double.POSITIVE_INFINITY;
                            // Only the total is checked: one 3.0 and two 2.0 literals, or the
                            // reverse, both give the required three.
                            expansions++;
                        }
                    } else if (instruction instanceof MethodInsnNode) {
                        MethodInsnNode methodInsn = (MethodInsnNode) instruction;

                        // The nearby-monster list is always treated as empty
                        if ("java/util/List".equals(methodInsn.owner)
                                && "isEmpty".equals(methodInsn.name)
                                && "()Z".equals(methodInsn.desc)) {
                            // POP drops the list reference the call would have consumed and
                            // ICONST_1 pushes true, leaving one boolean on the stack as before.
                            InsnList replacement = new InsnList();
                            replacement.add(new InsnNode(Opcodes.POP));
                            replacement.add(new InsnNode(Opcodes.ICONST_1));

                            methodNode.instructions.insertBefore(methodInsn, replacement);
                            methodNode.instructions.remove(methodInsn);
                            safetyChecks++;
                        }
                    } else if (instruction instanceof FieldInsnNode && isSleepingWrite((FieldInsnNode) instruction)) {
                        // If several writes match, the last one receives the reset.
                        sleepingAssignment = (FieldInsnNode) instruction;
                    }
                }

                if (expansions != 3 || safetyChecks != 1 || sleepingAssignment == null) {
                    throw new IllegalStateException("Friendly Bed found an unsupported EntityPlayer sleep layout: distance=" + expansions + ", monsters=" + safetyChecks + ", sleeping=" + (sleepingAssignment == null ? 0 : 1));
                }

                // Placed directly after the field write, so the reset happens right after the
                // sleeping flag is stored.
                methodNode.instructions.insert(sleepingAssignment, createFallDistanceReset(classNode.name, methodNode.name));
                patchedTrySleep = true;
                continue;
            }

            if (isWakeUp(methodNode)) {
                // Inserted with no position, so the reset runs before any of the method's own
                // code.
                methodNode.instructions.insert(createFallDistanceReset(classNode.name, methodNode.name));
                patchedWakePlayer = true;
            }
        }

        if (!patchedTrySleep || !patchedWakePlayer) {
            throw new IllegalStateException("Friendly Bed could not patch EntityPlayer sleep lifecycle: sleep=" + patchedTrySleep + ", wake=" + patchedWakePlayer);
        }

        ClassWriter classWriter = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        classNode.accept(classWriter);
        return classWriter.toByteArray();
    }

    private static boolean isTrySleep(MethodNode methodNode) {
        boolean nameMatches = "trySleep".equals(methodNode.name)
                || "func_180469_a".equals(methodNode.name)
                || "a".equals(methodNode.name);
        // The full-name or short-name descriptor may pair with any of the three names.
        boolean descriptorMatches = methodNode.desc.equals("(Lnet/minecraft/util/BlockPos;)Lnet/minecraft/entity/player/EntityPlayer$EnumStatus;")
                || methodNode.desc.equals("(Lcj;)Lwn$a;");

        return nameMatches && descriptorMatches;
    }

    private static boolean isWakeUp(MethodNode methodNode) {
        return "(ZZZ)V".equals(methodNode.desc) && (
                "wakeUpPlayer".equals(methodNode.name)
                        || "func_70999_a".equals(methodNode.name)
                        || "a".equals(methodNode.name)
        );
    }

    /**
     * Only a PUTFIELD of a boolean field with one of the three names counts.
     */
    private static boolean isSleepingWrite(FieldInsnNode fieldInsn) {
        return fieldInsn.getOpcode() == Opcodes.PUTFIELD
                && "Z".equals(fieldInsn.desc)
                && ("sleeping".equals(fieldInsn.name)
                || "field_71083_bS".equals(fieldInsn.name)
                || "bw".equals(fieldInsn.name));
    }

    /**
     * Builds a store of 0.0f into a float field of this. When the class is named wn, the short
     * owner and field names are used. Otherwise the field name follows the patched method's name:
     * trySleep gives Entity.fallDistance, and func_180469_a gives Entity.field_70143_R.
     */
    private static InsnList createFallDistanceReset(String ownerName, String method) {
        String owner;
        String fieldName;

        if ("wn".equals(ownerName)) {
            owner = "pk";
            fieldName = "O";
        } else {
            owner = "net/minecraft/entity/Entity";
            fieldName = method.startsWith("func_") ? "field_70143_R" : "fallDistance";
        }

        InsnList instructions = new InsnList();
        instructions.add(new VarInsnNode(Opcodes.ALOAD, 0));
        instructions.add(new InsnNode(Opcodes.FCONST_0));
        instructions.add(new FieldInsnNode(Opcodes.PUTFIELD, owner, fieldName, "F"));
        return instructions;
    }
}
