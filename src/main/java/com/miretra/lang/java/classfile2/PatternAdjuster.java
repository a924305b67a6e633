package com.miretra.lang.java.classfile2;

/**
 * Mechanism for spotting and adjusting NI,CC for code patterns. Subclasses will implement
 * specific pattern detection.
 * 
 * 
 */
abstract class PatternAdjuster
{
  /**
   * Builder whose instruction stream this adjuster watches.
   */
  final CodeGraphBuilder owner;

  /**
   * Position within patterns
   */
  int position = -1;

  /**
   * Current pattern version - we use this to invalidate a pattern when we detect a (possibly 
   * false start) and to restart by searching for first instruction again
   */
  int version=0;
  
  PatternAdjuster(CodeGraphBuilder owner)
  {
    this.owner = owner;
  }

  /**
   * Called when pattern is invalidated (bumps version and resets position)
   */
  void reset()
  {
    // Bumping version lets a subclass tell a restarted match from an abandoned one; position -1
    // means no pattern instruction has matched yet.
    version++;
    position = -1;
  }

  /**
   * Called by {@link CodeGraphBuilder} to let us keep track of instructions and detect patterns
   * 
   * @param opcode Instruction opcode
   * @param insn Instruction instance
   */
  abstract void onInstruction(int opcode, Instruction insn);

  /**
   * Adjusts given CC metric for current patterns
   * 
   * @param cc Current CC to be adjusted
   * @return Adjusted CC
   */
  abstract int adjustCc(int cc);

  /**
   * Adjusts given NI metric for current patterns
   * 
   * @param ni Current NI to be adjusted
   * @return Adjusted NI
   */
  abstract int adjustNi(int ni);

}
