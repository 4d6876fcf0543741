// Stand-in for Mixin's org.spongepowered.asm.mixin.transformer.MixinApplicatorStandard: merges one mixin class into its target class (members, initializers, injectors).
package org.spongepowered.asm.mixin.transformer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.Handle;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.IincInsnNode;
import org.objectweb.asm.tree.InnerClassNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.LdcInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.LocalVariableNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.MultiANewArrayInsnNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/**
 * Merges one mixin into its target, supporting only what the mod's mixins use: added interfaces,
 * new fields and their initializers, merged methods and lambdas, @Shadow, @Inject at HEAD/RETURN/TAIL,
 * @ModifyVariable(argsOnly) at HEAD, @Redirect of an INVOKE and @ModifyConstant(floatValue).
 * Anything else fails loudly instead of being half applied.
 */
final class MixinMerger implements Opcodes {
    private static final String MIXIN_PKG = "Lorg/spongepowered/asm/mixin/";
    private static final String SHADOW = MIXIN_PKG + "Shadow;";
    private static final String UNIQUE = MIXIN_PKG + "Unique;";
    private static final String INJECT = MIXIN_PKG + "injection/Inject;";
    private static final String MODIFY_VARIABLE = MIXIN_PKG + "injection/ModifyVariable;";
    private static final String REDIRECT = MIXIN_PKG + "injection/Redirect;";
    private static final String MODIFY_CONSTANT = MIXIN_PKG + "injection/ModifyConstant;";
    private static final List<String> INJECTORS = List.of(INJECT, MODIFY_VARIABLE, REDIRECT, MODIFY_CONSTANT);
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo";
    private static final String CIR = CI + "Returnable";

    private final ClassNode mixin;
    private final ClassNode target;
    /** Every mixin class of the config mapped to its target: references to any of them are rewritten. */
    private final Map<String, String> classes;
    /** This mixin's refmap: annotation string to "Lowner;name(desc)". */
    private final Map<String, String> refmap;
    private final int require;
    private final Map<String, String> lambdaNames = new HashMap<>();
    private final Set<MethodNode> merged = new HashSet<>();
    /** Each target method's instructions before any injection, so injection points are the original ones. */
    private final Map<MethodNode, AbstractInsnNode[]> original = new HashMap<>();

    MixinMerger(ClassNode mixin, ClassNode target, Map<String, String> classes, Map<String, String> refmap, int require) {
        this.mixin = mixin;
        this.target = target;
        this.classes = classes;
        this.refmap = refmap;
        this.require = require;
    }

    void merge() {
        renameClashingLambdas();
        for (String itf : mixin.interfaces) {
            if (!target.interfaces.contains(itf)) target.interfaces.add(itf);
        }
        mergeFields();
        mergeInitializers();
        // Handlers are applied in declaration order, so several handlers at one point run in that order.
        for (MethodNode handler : mergeMethods()) inject(handler);
        for (InnerClassNode inner : mixin.innerClasses) {
            boolean known = target.innerClasses.stream().anyMatch(ic -> ic.name.equals(inner.name));
            if (!known && !inner.name.startsWith(mixin.name + "$")) target.innerClasses.add(inner);
        }
        target.invisibleAnnotations = mark(target.invisibleAnnotations);
    }

    // ---- members ----

    private void renameClashingLambdas() {
        Set<String> names = new HashSet<>();
        for (MethodNode m : target.methods) names.add(m.name);
        String simpleName = mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        for (MethodNode m : mixin.methods) {
            if ((m.access & ACC_SYNTHETIC) == 0 || !m.name.startsWith("lambda$") || !names.contains(m.name)) continue;
            String name = "lambda$" + simpleName + m.name.substring("lambda".length());
            while (names.contains(name)) name += "$";
            names.add(name);
            lambdaNames.put(m.name, name);
        }
    }

    private void mergeFields() {
        for (FieldNode f : mixin.fields) {
            if (has(f.invisibleAnnotations, SHADOW)) continue;
            for (FieldNode own : target.fields) {
                if (own.name.equals(f.name)) throw fail("field " + f.name + " already exists in the target");
            }
            f.desc = desc(f.desc);
            f.signature = desc(f.signature);
            f.invisibleAnnotations = mark(f.invisibleAnnotations);
            target.fields.add(f);
        }
    }

    /**
     * The mixin constructor's code after its super(...) call goes after the super(...) call of every
     * target constructor (not those calling this(...)); the mixin's static initializer goes before
     * every return of the target's, which is created if missing.
     */
    private void mergeInitializers() {
        for (MethodNode ctor : mixin.methods) {
            if (!ctor.name.equals("<init>")) continue;
            MethodInsnNode superCall = superCall(ctor);
            if (superCall.owner.equals(mixin.name)) continue;
            InsnList init = body(ctor, superCall);
            if (init.size() == 0) break;
            for (MethodNode own : target.methods) {
                if (!own.name.equals("<init>")) continue;
                MethodInsnNode call = superCall(own);
                if (!call.owner.equals(target.name)) own.instructions.insert(call, copy(init.getFirst(), null));
            }
            break;
        }
        MethodNode clinit = find(mixin, "<clinit>", "()V");
        if (clinit == null) return;
        InsnList init = body(clinit, null);
        MethodNode own = find(target, "<clinit>", "()V");
        if (own == null) {
            own = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null);
            own.instructions.add(new InsnNode(RETURN));
            target.methods.add(own);
        }
        for (AbstractInsnNode i : own.instructions.toArray()) {
            if (i.getOpcode() == RETURN) own.instructions.insertBefore(i, copy(init.getFirst(), null));
        }
    }

    /** The constructor's super(...) or this(...) call: the first <init> call that is not for a NEW. */
    private MethodInsnNode superCall(MethodNode ctor) {
        int pendingNews = 0;
        for (AbstractInsnNode i : ctor.instructions) {
            if (i.getOpcode() == NEW) pendingNews++;
            if (i instanceof MethodInsnNode m && m.getOpcode() == INVOKESPECIAL && m.name.equals("<init>") && pendingNews-- == 0) return m;
        }
        throw fail("no super(...) call in a constructor");
    }

    /** A copy of the method's code after {@code after} (or from the start) up to its last return, remapped. */
    private InsnList body(MethodNode m, AbstractInsnNode after) {
        if (!m.tryCatchBlocks.isEmpty()) throw fail(m.name + ": initializers with try/catch are not supported");
        AbstractInsnNode end = m.instructions.getLast();
        while (end.getOpcode() != RETURN) end = end.getPrevious();
        AbstractInsnNode from = after == null ? m.instructions.getFirst() : after.getNext();
        for (AbstractInsnNode i = from; i != end; i = i.getNext()) {
            boolean local = i instanceof VarInsnNode v && (v.var != 0 || after == null) || i instanceof IincInsnNode;
            if (local || i.getOpcode() == RETURN) throw fail(m.name + ": initializers using locals or returning early are not supported");
        }
        InsnList body = copy(from, end);
        remap(body);
        return body;
    }

    /** Clones the instructions from {@code from} up to {@code end} (exclusive; null = to the end), without frames and line numbers. */
    private static InsnList copy(AbstractInsnNode from, AbstractInsnNode end) {
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode i = from; i != end; i = i.getNext()) {
            if (i instanceof LabelNode label) labels.put(label, new LabelNode());
        }
        InsnList out = new InsnList();
        for (AbstractInsnNode i = from; i != end; i = i.getNext()) {
            if (!(i instanceof FrameNode || i instanceof LineNumberNode)) out.add(i.clone(labels));
        }
        return out;
    }

    /**
     * Moves every concrete, non-shadow method into the target. A plain method replaces a target
     * method of the same name and descriptor (Mixin's merge does the same); handlers, lambdas and
     * @Unique methods must not clash. Returns the injector handlers in declaration order.
     */
    private List<MethodNode> mergeMethods() {
        List<MethodNode> handlers = new ArrayList<>();
        for (MethodNode m : mixin.methods) {
            if (m.name.startsWith("<") || (m.access & ACC_ABSTRACT) != 0 || has(m.invisibleAnnotations, SHADOW)) continue;
            m.name = lambdaNames.getOrDefault(m.name, m.name);
            remap(m);
            boolean handler = injector(m) != null;
            // Mixin renames handlers so they cannot clash; the stand-in keeps their names, so only private ones are safe.
            if (handler && (m.access & ACC_PRIVATE) == 0) throw fail("handler " + m.name + m.desc + " must be private");
            MethodNode own = find(target, m.name, m.desc);
            if (own != null) {
                if (handler || (m.access & ACC_SYNTHETIC) != 0 || has(m.invisibleAnnotations, UNIQUE)) {
                    throw fail("method " + m.name + m.desc + " already exists in the target");
                }
                target.methods.remove(own);
            }
            m.invisibleAnnotations = mark(m.invisibleAnnotations);
            target.methods.add(m);
            merged.add(m);
            if (handler) handlers.add(m);
        }
        return handlers;
    }

    // ---- references to the mixin class ----

    private void remap(MethodNode m) {
        m.desc = desc(m.desc);
        m.signature = desc(m.signature);
        remap(m.instructions);
        if (m.localVariables == null) return;
        for (LocalVariableNode v : m.localVariables) {
            v.desc = desc(v.desc);
            v.signature = desc(v.signature);
        }
    }

    private void remap(InsnList insns) {
        for (AbstractInsnNode i : insns) {
            if (i instanceof FieldInsnNode f) {
                f.owner = type(f.owner);
                f.desc = desc(f.desc);
            } else if (i instanceof MethodInsnNode m) {
                if (m.owner.equals(mixin.name)) m.name = lambdaNames.getOrDefault(m.name, m.name);
                m.owner = type(m.owner);
                m.desc = desc(m.desc);
            } else if (i instanceof TypeInsnNode t) {
                t.desc = type(t.desc);
            } else if (i instanceof LdcInsnNode ldc) {
                ldc.cst = constant(ldc.cst);
            } else if (i instanceof InvokeDynamicInsnNode indy) {
                indy.desc = desc(indy.desc);
                indy.bsm = (Handle) constant(indy.bsm);
                for (int k = 0; k < indy.bsmArgs.length; k++) indy.bsmArgs[k] = constant(indy.bsmArgs[k]);
            } else if (i instanceof MultiANewArrayInsnNode array) {
                array.desc = desc(array.desc);
            }
        }
    }

    private Object constant(Object c) {
        if (c instanceof Type t) return Type.getType(desc(t.getDescriptor()));
        if (c instanceof Handle h) {
            String name = h.getOwner().equals(mixin.name) ? lambdaNames.getOrDefault(h.getName(), h.getName()) : h.getName();
            return new Handle(h.getTag(), type(h.getOwner()), name, desc(h.getDesc()), h.isInterface());
        }
        return c;
    }

    /** An internal name (or array descriptor) with mixin classes replaced by their targets. */
    private String type(String name) {
        return name.startsWith("[") ? desc(name) : classes.getOrDefault(name, name);
    }

    /** A descriptor or generic signature with mixin classes replaced by their targets. */
    private String desc(String desc) {
        if (desc == null) return null;
        for (Map.Entry<String, String> e : classes.entrySet()) {
            desc = desc.replace("L" + e.getKey() + ";", "L" + e.getValue() + ";").replace("L" + e.getKey() + "<", "L" + e.getValue() + "<");
        }
        return desc;
    }

    // ---- injectors ----

    private void inject(MethodNode h) {
        AnnotationNode a = injector(h);
        int found = 0;
        for (MethodNode t : targets(h, a)) {
            switch (a.desc) {
                case INJECT -> {
                    for (Object at : (List<?>) value(a, "at")) {
                        found += callback(t, h, (AnnotationNode) at, Boolean.TRUE.equals(value(a, "cancellable")));
                    }
                }
                case MODIFY_VARIABLE -> found += modifyArgument(t, h, a);
                case REDIRECT -> found += redirect(t, h, (AnnotationNode) value(a, "at"));
                default -> {
                    for (Object c : (List<?>) value(a, "constant")) {
                        if (!(value((AnnotationNode) c, "floatValue") instanceof Float f)) throw fail(h.name + ": only @Constant(floatValue) is supported");
                        found += modifyConstant(t, h, f);
                    }
                }
            }
        }
        // Mixin checks each injector's own require (and expect) against the points found, falling
        // back to defaultRequire. Here the annotation's require is not read, so only the config
        // default applies.
        if (found < require) throw fail(h.name + " found " + found + " injection points, " + require + " required");
    }

    /** The target methods an injector's {@code method} selectors name, mapped through the refmap. */
    private List<MethodNode> targets(MethodNode h, AnnotationNode a) {
        List<MethodNode> out = new ArrayList<>();
        for (Object selector : (List<?>) value(a, "method")) {
            String[] ref = resolve((String) selector);
            List<MethodNode> found = new ArrayList<>();
            for (MethodNode m : target.methods) {
                if (!merged.contains(m) && m.name.equals(ref[1]) && (ref[2] == null || m.desc.equals(ref[2]))) found.add(m);
            }
            // A bare name matching overloads selects the one whose arguments the @Inject handler takes.
            if (found.size() > 1 && a.desc.equals(INJECT)) found.removeIf(m -> !takesArguments(h, m));
            if (found.isEmpty()) throw fail("no target method " + selector + " (" + ref[1] + (ref[2] == null ? "" : ref[2]) + ") for " + h.name);
            out.addAll(found);
        }
        return out;
    }

    /** {owner or null, name, descriptor or null} of a selector or its refmap entry "Lowner;name(desc)". */
    private String[] resolve(String selector) {
        String s = refmap.getOrDefault(selector, selector);
        String owner = null;
        int semicolon = s.indexOf(';');
        if (s.startsWith("L") && semicolon > 0 && (s.indexOf('(') < 0 || semicolon < s.indexOf('('))) {
            owner = s.substring(1, semicolon);
            s = s.substring(semicolon + 1);
        }
        int paren = s.indexOf('(');
        return paren < 0 ? new String[] {owner, s, null} : new String[] {owner, s.substring(0, paren), s.substring(paren)};
    }

    private static boolean takesArguments(MethodNode handler, MethodNode t) {
        Type[] h = Type.getArgumentTypes(handler.desc);
        Type[] args = Type.getArgumentTypes(t.desc);
        return h.length == args.length + 1 && Arrays.equals(args, Arrays.copyOf(h, args.length));
    }

    /** HEAD = first instruction, RETURN = every return, TAIL = the last return; all of the original code. */
    private List<AbstractInsnNode> points(MethodNode t, AnnotationNode at) {
        AbstractInsnNode[] insns = original.computeIfAbsent(t, m -> m.instructions.toArray());
        String where = (String) value(at, "value");
        if (where.equals("HEAD")) return List.of(insns[0]);
        List<AbstractInsnNode> returns = new ArrayList<>();
        for (AbstractInsnNode i : insns) {
            if (i.getOpcode() >= IRETURN && i.getOpcode() <= RETURN) returns.add(i);
        }
        if (where.equals("RETURN")) return returns;
        if (where.equals("TAIL")) return returns.isEmpty() ? returns : List.of(returns.get(returns.size() - 1));
        throw fail("@At(\"" + where + "\") is not supported");
    }

    /**
     * @Inject: at each point, creates the CallbackInfo(Returnable) (at RETURN/TAIL of a non-void
     * method it carries the value being returned), calls the handler with this, the target's
     * arguments (unless the handler takes only the callback) and the callback, then, if cancellable
     * and cancelled, returns (the callback's return value for a non-void method).
     */
    private int callback(MethodNode t, MethodNode h, AnnotationNode at, boolean cancellable) {
        Type ret = Type.getReturnType(t.desc);
        Type[] handlerArgs = Type.getArgumentTypes(h.desc);
        String info = ret.getSort() == Type.VOID ? CI : CIR;
        boolean withArgs = handlerArgs.length > 1;
        if (handlerArgs.length == 0 || !handlerArgs[handlerArgs.length - 1].getInternalName().equals(info) || withArgs && !takesArguments(h, t)) {
            throw fail(h.name + h.desc + " does not fit " + t.name + t.desc);
        }
        if (isPrimitive(ret) && "ZIF".indexOf(ret.getDescriptor().charAt(0)) < 0) {
            throw fail(h.name + ": the stand-in's CallbackInfoReturnable carries no " + ret.getClassName() + " (" + t.name + t.desc + ")");
        }
        boolean atReturn = !value(at, "value").equals("HEAD") && ret.getSort() != Type.VOID;
        List<AbstractInsnNode> points = points(t, at);
        for (AbstractInsnNode point : points) {
            InsnList c = new InsnList();
            String ctor = "(Ljava/lang/String;Z)V";
            int returnValue = -1;
            if (atReturn) {
                // The value stays on the stack for the original return; a copy goes into the callback.
                returnValue = newLocal(t, ret);
                c.add(new InsnNode(ret.getSize() == 2 ? DUP2 : DUP));
                c.add(new VarInsnNode(ret.getOpcode(ISTORE), returnValue));
                ctor = "(Ljava/lang/String;Z" + (isPrimitive(ret) ? ret.getDescriptor() : "Ljava/lang/Object;") + ")V";
            }
            c.add(new TypeInsnNode(NEW, info));
            c.add(new InsnNode(DUP));
            c.add(new LdcInsnNode(t.name));
            c.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
            if (atReturn) c.add(new VarInsnNode(ret.getOpcode(ILOAD), returnValue));
            c.add(new MethodInsnNode(INVOKESPECIAL, info, "<init>", ctor, false));
            int callbackInfo = newLocal(t, Type.getObjectType(info));
            c.add(new VarInsnNode(ASTORE, callbackInfo));
            loadThis(c, h);
            if (withArgs) loadArguments(c, t, handlerArgs.length - 1);
            c.add(new VarInsnNode(ALOAD, callbackInfo));
            c.add(call(h));
            if (cancellable) {
                LabelNode proceed = new LabelNode();
                c.add(new VarInsnNode(ALOAD, callbackInfo));
                c.add(new MethodInsnNode(INVOKEVIRTUAL, info, "isCancelled", "()Z", false));
                c.add(new JumpInsnNode(IFEQ, proceed));
                if (ret.getSort() != Type.VOID) {
                    c.add(new VarInsnNode(ALOAD, callbackInfo));
                    if (isPrimitive(ret)) {
                        c.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue" + ret.getDescriptor(), "()" + ret.getDescriptor(), false));
                    } else {
                        c.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;", false));
                        c.add(new TypeInsnNode(CHECKCAST, ret.getInternalName()));
                    }
                }
                c.add(new InsnNode(ret.getOpcode(IRETURN)));
                c.add(proceed);
            }
            t.instructions.insertBefore(point, c);
        }
        return points.size();
    }

    /**
     * @ModifyVariable(argsOnly = true) at HEAD: the variable is the only target argument of the
     * handler's type; the handler gets it, then the target's arguments from the first on for as
     * many further parameters as it has, and its result is stored back into the argument.
     */
    private int modifyArgument(MethodNode t, MethodNode h, AnnotationNode a) {
        AnnotationNode at = (AnnotationNode) value(a, "at");
        if (!Boolean.TRUE.equals(value(a, "argsOnly")) || !"HEAD".equals(value(at, "value"))) {
            throw fail(h.name + ": only @ModifyVariable(argsOnly = true, at = HEAD) is supported");
        }
        Type variable = Type.getReturnType(h.desc);
        Type[] args = Type.getArgumentTypes(t.desc);
        Type[] handlerArgs = Type.getArgumentTypes(h.desc);
        int slot = -1;
        int next = (t.access & ACC_STATIC) != 0 ? 0 : 1;
        for (Type arg : args) {
            if (arg.equals(variable)) {
                if (slot >= 0) throw fail(h.name + ": more than one " + variable + " argument in " + t.name + t.desc);
                slot = next;
            }
            next += arg.getSize();
        }
        int captured = handlerArgs.length - 1;
        if (slot < 0 || captured < 0 || !handlerArgs[0].equals(variable) || captured > args.length
                || !Arrays.equals(Arrays.copyOfRange(handlerArgs, 1, handlerArgs.length), Arrays.copyOf(args, captured))) {
            throw fail(h.name + h.desc + " does not fit " + t.name + t.desc);
        }
        InsnList c = new InsnList();
        loadThis(c, h);
        c.add(new VarInsnNode(variable.getOpcode(ILOAD), slot));
        loadArguments(c, t, captured);
        c.add(call(h));
        c.add(new VarInsnNode(variable.getOpcode(ISTORE), slot));
        t.instructions.insertBefore(points(t, at).get(0), c);
        return 1;
    }

    /** @Redirect of an INVOKE: each matching call becomes a handler call taking the receiver and the arguments. */
    private int redirect(MethodNode t, MethodNode h, AnnotationNode at) {
        String[] ref = resolve((String) value(at, "target"));
        if (!"INVOKE".equals(value(at, "value")) || ref[0] == null || ref[2] == null) {
            throw fail(h.name + ": only @At(value = \"INVOKE\", target = \"Lowner;name(desc)\") is supported");
        }
        int found = 0;
        for (AbstractInsnNode i : t.instructions.toArray()) {
            if (!(i instanceof MethodInsnNode m && m.owner.equals(ref[0]) && m.name.equals(ref[1]) && m.desc.equals(ref[2]))) continue;
            List<Type> operands = new ArrayList<>();
            if (m.getOpcode() != INVOKESTATIC) operands.add(Type.getObjectType(m.owner));
            operands.addAll(Arrays.asList(Type.getArgumentTypes(m.desc)));
            // Mixin also lets a redirect handler take the target method's arguments after the
            // call's operands; here the parameters must be exactly the operands.
            if (!operands.equals(Arrays.asList(Type.getArgumentTypes(h.desc))) || !Type.getReturnType(h.desc).equals(Type.getReturnType(m.desc))) {
                throw fail(h.name + h.desc + " does not fit the call " + m.name + m.desc);
            }
            // The operands go into new locals so this can be pushed under them.
            InsnList c = new InsnList();
            int[] slots = new int[operands.size()];
            for (int k = operands.size() - 1; k >= 0; k--) {
                slots[k] = newLocal(t, operands.get(k));
                c.add(new VarInsnNode(operands.get(k).getOpcode(ISTORE), slots[k]));
            }
            loadThis(c, h);
            for (int k = 0; k < slots.length; k++) c.add(new VarInsnNode(operands.get(k).getOpcode(ILOAD), slots[k]));
            c.add(call(h));
            t.instructions.insert(m, c);
            t.instructions.remove(m);
            found++;
        }
        return found;
    }

    /** @ModifyConstant(floatValue): each matching float constant is passed through the handler. */
    private int modifyConstant(MethodNode t, MethodNode h, float value) {
        if (!h.desc.equals("(F)F")) throw fail(h.name + h.desc + ": a float constant handler must be (F)F");
        int found = 0;
        for (AbstractInsnNode i : t.instructions.toArray()) {
            Object constant = i instanceof LdcInsnNode ldc ? ldc.cst : null;
            if (i.getOpcode() >= FCONST_0 && i.getOpcode() <= FCONST_2) constant = (float) (i.getOpcode() - FCONST_0);
            if (!(constant instanceof Float f && Float.compare(f, value) == 0)) continue;
            InsnList before = new InsnList();
            loadThis(before, h);
            t.instructions.insertBefore(i, before);
            t.instructions.insert(i, call(h));
            found++;
        }
        return found;
    }

    // ---- helpers ----

    private static int newLocal(MethodNode m, Type type) {
        int slot = m.maxLocals;
        m.maxLocals += type.getSize();
        return slot;
    }

    private static void loadThis(InsnList c, MethodNode handler) {
        if ((handler.access & ACC_STATIC) == 0) c.add(new VarInsnNode(ALOAD, 0));
    }

    /** Loads the first {@code count} arguments of the target method. */
    private static void loadArguments(InsnList c, MethodNode t, int count) {
        int slot = (t.access & ACC_STATIC) != 0 ? 0 : 1;
        Type[] args = Type.getArgumentTypes(t.desc);
        for (int k = 0; k < count; k++) {
            c.add(new VarInsnNode(args[k].getOpcode(ILOAD), slot));
            slot += args[k].getSize();
        }
    }

    private MethodInsnNode call(MethodNode handler) {
        int opcode = (handler.access & ACC_STATIC) != 0 ? INVOKESTATIC : (handler.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        return new MethodInsnNode(opcode, target.name, handler.name, handler.desc, false);
    }

    private static boolean isPrimitive(Type type) {
        return type.getSort() >= Type.BOOLEAN && type.getSort() <= Type.DOUBLE;
    }

    private static AnnotationNode injector(MethodNode m) {
        for (AnnotationNode a : MixinApplier.annotations(m.invisibleAnnotations)) {
            if (INJECTORS.contains(a.desc)) return a;
        }
        return null;
    }

    private static boolean has(List<AnnotationNode> annotations, String desc) {
        return MixinApplier.annotations(annotations).stream().anyMatch(a -> a.desc.equals(desc));
    }

    static Object value(AnnotationNode a, String key) {
        if (a.values != null) {
            for (int k = 0; k < a.values.size(); k += 2) {
                if (a.values.get(k).equals(key)) return a.values.get(k + 1);
            }
        }
        return null;
    }

    private static MethodNode find(ClassNode cn, String name, String desc) {
        for (MethodNode m : cn.methods) {
            if (m.name.equals(name) && m.desc.equals(desc)) return m;
        }
        return null;
    }

    /** Adds Mixin's invisible @MixinMerged(mixin = ...) marker. */
    private List<AnnotationNode> mark(List<AnnotationNode> annotations) {
        List<AnnotationNode> out = annotations == null ? new ArrayList<>() : annotations;
        AnnotationNode merged = new AnnotationNode(MixinApplier.MERGED);
        // Mixin's @MixinMerged also records priority and sessionId; only mixin is written here.
        merged.values = new ArrayList<>(List.of("mixin", mixin.name.replace('/', '.')));
        out.add(merged);
        return out;
    }

    private IllegalStateException fail(String message) {
        // Mixin reports such errors as InvalidMixinException or InvalidInjectionException; here
        // every failure is an IllegalStateException.
        return new IllegalStateException(mixin.name + " -> " + target.name + ": " + message);
    }
}
