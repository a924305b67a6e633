/*
 * Tracks the enum-switch lookup with position as a small state machine and adds up the
 * instructions of each completed match, which adjustNi takes off NI; cc is returned unchanged.
 */
package com.miretra.lang.java.classfile2;

/**
 * Spots the lookup the compiler puts before a switch on an enum: getstatic of the synthetic
 * $SwitchMap$ array, the load of the value, invokevirtual ordinal(), iaload, then the switch. The
 * getstatic, the ordinal call and the array load are not the programmer's: they leave NI.
 */
class SwitchPatternAdjuster extends PatternAdjuster
{

  /**
   * Instructions of completed patterns that do not count in NI
   */
  private int trivial = 0;

  SwitchPatternAdjuster(CodeGraphBuilder owner)
  {
    super(owner);
  }

  @Override
  void onInstruction(int opcode, Instruction insn)
  {
    switch (position)
    {
      // The steps run 0 load, 1 ordinal call, 2 iaload, 3 switch. Only a switch at step 3 adds 3,
      // for the getstatic, the ordinal call and the iaload; the load and the switch still count.
      case 0: // the enum value is loaded, whatever the instruction
        position = 1;
        return;
      case 1:
        if(opcode == 182 && insn.getRef() instanceof NamedRef
            && "ordinal".equals(((NamedRef)insn.getRef()).getMemberName()))
        {
          position = 2;
          return;
        }
        break;
      case 2:
        if(opcode == 46) // iaload
        {
          position = 3;
          return;
        }
        break;
      case 3:
        if(opcode == 170 || opcode == 171)
        {
          trivial += 3;
          reset();
          return;
        }
        break;
    }
    // A mismatch at any step drops the partial match, yet the same instruction may still start a
    // new one.
    reset();
    // a new pattern starts with the getstatic of the switch map
    if(opcode == 178 && insn.getRef() instanceof NamedRef
        && ((NamedRef)insn.getRef()).getMemberName().startsWith("$SwitchMap$"))
      position = 0;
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
