/*
 * Models one decoded bytecode instruction: Opcodes.lookup makes a fresh instance for an opcode,
 * then read fills in its offset and operands from the code array. Fixed-size kinds get their
 * length from the constructor, while switch and wide work it out in read, so getLength means
 * something only after read. The subclasses add the constant pool reference or the jump targets.
 */
package com.miretra.lang.java.classfile2;

/**
 * One bytecode instruction of a Code attribute, read in place from the code array: its length,
 * and the class or member it refers to, if any.
 */
abstract class Instruction
{

  int opcode;

  /**
   * Offset of the instruction in the code
   */
  int pc;

  int length;

  /**
   * Reads the operands of the instruction at offset pc.
   */
  void read(int opcode, byte[] code, int pc, ConstantPool pool)
  {
    this.opcode = opcode;
    this.pc = pc;
  }

  int getLength()
  {
    return length;
  }

  /**
   * @return Class or member referred to, or null
   */
  TypeRef getRef()
  {
    return null;
  }

  static int s2(byte[] code, int i)
  {
    // Signed two-byte operand: the cast to short turns 65534 into -2, so backward offsets come out
    // negative.
    return (short)AttributeTable.readU2(code, i);
  }

  static int s4(byte[] code, int i)
  {
    // Big-endian signed four bytes; FF FF FF FC gives -4.
    return (code[i] & 0xff) << 24 | (code[i + 1] & 0xff) << 16 | (code[i + 2] & 0xff) << 8 | code[i + 3] & 0xff;
  }

  /**
   * An instruction of a fixed length without constant pool operands
   */
  static class Simple extends Instruction
  {
    Simple(int length)
    {
      this.length = length;
    }
  }

  /**
   * An instruction whose u2 operand indexes a class, field or method in the constant pool
   * (ldc_w of a class literal included).
   */
  static class PoolInstruction extends Instruction
  {
    private TypeRef ref;

    PoolInstruction(int length)
    {
      this.length = length;
    }

    @Override
    void read(int opcode, byte[] code, int pc, ConstantPool pool)
    {
      super.read(opcode, code, pc, pool);
      // ldc has a one-byte index; every other instruction here a two-byte one.
      int index = opcode == 18 ? code[pc + 1] & 0xff : AttributeTable.readU2(code, pc + 1);
      // An entry that is not a class, field or method reference, such as an ldc string constant,
      // leaves ref null.
      ConstantInfo entry = pool.getEntry(index);
      if(entry instanceof ConstantInfo.ClassInfo)
        ref = new TypeRef((ConstantInfo.ClassInfo)entry);
      else if(entry instanceof ConstantInfo.FieldRefInfo)
        ref = new TypedRef((ConstantInfo.FieldRefInfo)entry);
      else if(entry instanceof ConstantInfo.MethodRefInfo)
        ref = new NamedRef((ConstantInfo.MethodRefInfo)entry) {};
      else
        ref = null;
    }

    @Override
    TypeRef getRef()
    {
      return ref;
    }
  }

  /**
   * A jump: conditional branches, goto and jsr, with a two- or four-byte offset
   */
  static class BranchInstruction extends Instruction
  {
    private int target;

    BranchInstruction(int length)
    {
      this.length = length;
    }

    @Override
    void read(int opcode, byte[] code, int pc, ConstantPool pool)
    {
      super.read(opcode, code, pc, pool);
      // Offsets count from the branch's own pc: a goto at 10 with offset -4 targets 6. Only the
      // five-byte forms, goto_w and jsr_w, carry a four-byte offset.
      target = pc + (length == 5 ? s4(code, pc + 1) : s2(code, pc + 1));
    }

    /**
     * @return Code offset jumped to
     */
    int getTarget()
    {
      return target;
    }
  }

  /**
   * tableswitch or lookupswitch: operands start at the next multiple of four
   */
  static class SwitchInstruction extends Instruction
  {
    private int defaultTarget;
    private int[] targets;

    @Override
    void read(int opcode, byte[] code, int pc, ConstantPool pool)
    {
      super.read(opcode, code, pc, pool);
      int i = pc + 1;
      // Pads to a multiple of four counted from the start of the code: at pc 10, i goes from 11 to
      // 12.
      i += (4 - i % 4) % 4;
      defaultTarget = pc + s4(code, i);
      if(opcode == 170)
      {
        int low = s4(code, i + 4);
        int high = s4(code, i + 8);
        targets = new int[high - low + 1];
        // tableswitch holds low and high, then high-low+1 offsets; at pc 10 with low 1 and high 3
        // the offsets end at 36, which gives length 26.
        i += 12;
        for(int j = 0; j < targets.length; j++, i += 4)
          targets[j] = pc + s4(code, i);
      }
      else
      {
        targets = new int[s4(code, i + 4)];
        i += 8;
        // pairs of match value and offset
        for(int j = 0; j < targets.length; j++, i += 8)
          targets[j] = pc + s4(code, i + 4);
      }
      // The length covers the opcode, the padding and every operand, up to where i stops.
      length = i - pc;
    }

    int[] getTargets()
    {
      return targets;
    }

    int getDefaultTarget()
    {
      return defaultTarget;
    }
  }

  /**
   * wide: widens the local index of the next instruction (and the increment of iinc)
   */
  static class WideInstruction extends Instruction
  {
    @Override
    void read(int opcode, byte[] code, int pc, ConstantPool pool)
    {
      super.read(opcode, code, pc, pool);
      // wide iinc carries a two-byte index and a two-byte increment, six bytes in all; any other
      // widened instruction has four.
      length = (code[pc + 1] & 0xff) == 132 ? 6 : 4;
    }
  }

}
