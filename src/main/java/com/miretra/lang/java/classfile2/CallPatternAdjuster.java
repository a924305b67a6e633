/*
 * Sees the instruction stream one instruction at a time and counts the instructions of
 * StringBuilder or StringBuffer use, so that adjustNi can subtract them from NI; cc passes through
 * unchanged.
 */
package com.miretra.lang.java.classfile2;

/**
 * Spots the calls the compiler makes for string concatenation (a + b): new StringBuilder, dup,
 * the constructor call, the append calls and the final toString. They are not the programmer's
 * calls, so they leave NI.
 */
class CallPatternAdjuster extends PatternAdjuster
{

  /**
   * Instructions of concatenations seen so far that do not count in NI
   */
  private int trivial = 0;

  CallPatternAdjuster(CodeGraphBuilder owner)
  {
    super(owner);
  }

  @Override
  void onInstruction(int opcode, Instruction insn)
  {
    TypeRef ref = insn.getRef();
    // 187 is new; position 0 arms the check for the dup that follows.
    if(opcode == 187 && ref != null && isBuilder(ref))
    {
      // new StringBuilder: its dup follows
      position = 0;
      trivial++;
      return;
    }
    if(position == 0 && opcode == 89) // dup
    {
      trivial++;
      reset();
      return;
    }
    reset();
    // Counts invokevirtual or invokespecial of <init>, append or toString on a builder type. For
    // "a" + b that is new, dup, <init>, two appends and toString, six in all; the loads between
    // them still count.
    if((opcode == 182 || opcode == 183) && ref instanceof NamedRef && isBuilder(ref))
    {
      String member = ((NamedRef)ref).getMemberName();
      if("<init>".equals(member) || "append".equals(member) || "toString".equals(member))
        trivial++;
    }
  }

  private static boolean isBuilder(TypeRef ref)
  {
    String type = ref.getType().toString();
    return "java.lang.StringBuilder".equals(type) || "java.lang.StringBuffer".equals(type);
  }

  @Override
  int adjustCc(int cc)
  {
    return cc;
  }

  @Override
  int adjustNi(int ni)
  {
    return ni - trivial;
  }

}
