/*
 * Maps an opcode to a new Instruction of the right kind and length; a new object is made each time
 * because read stores per-instruction state in it.
 */
package com.miretra.lang.java.classfile2;

/**
 * The instruction set of the Java virtual machine: makes the instruction for an opcode.
 */
final class Opcodes
{

  private Opcodes()
  {
  }

  /**
   * @return A new instruction for the opcode, or null when the opcode is not defined
   */
  static Instruction lookup(int opcode)
  {
    switch (opcode)
    {
      case 16: // bipush
      case 21: case 22: case 23: case 24: case 25: // iload .. aload
      case 54: case 55: case 56: case 57: case 58: // istore .. astore
      case 169: // ret
      case 188: // newarray
        // The opcode plus one operand byte: an immediate value, a local index or an array type.
        return new Instruction.Simple(2);
      case 17: // sipush
      case 132: // iinc
        return new Instruction.Simple(3);
      case 18: // ldc
        return new Instruction.PoolInstruction(2);
      case 19: case 20: // ldc_w, ldc2_w
      case 178: case 179: case 180: case 181: // getstatic .. putfield
      case 182: case 183: case 184: // invokevirtual, invokespecial, invokestatic
      case 187: // new
      case 189: // anewarray
      case 192: case 193: // checkcast, instanceof
        return new Instruction.PoolInstruction(3);
      case 185: // invokeinterface
        return new Instruction.PoolInstruction(5);
      case 197: // multianewarray
        return new Instruction.PoolInstruction(4);
      case 186: // invokedynamic: its call site entry is not read from the pool
        // Five bytes long but typed Simple, so it gives no constant pool reference.
        return new Instruction.Simple(5);
      case 170: case 171: // tableswitch, lookupswitch
        return new Instruction.SwitchInstruction();
      case 196: // wide
        return new Instruction.WideInstruction();
      case 200: case 201: // goto_w, jsr_w
        return new Instruction.BranchInstruction(5);
      default:
        // 153 to 168 covers the if comparisons, goto and jsr; 198 and 199 are ifnull and
        // ifnonnull. All of them take a two-byte offset.
        if((opcode >= 153 && opcode <= 168) || opcode == 198 || opcode == 199) // if*, goto, jsr
          return new Instruction.BranchInstruction(3);
        // Every other opcode up to 201 has no operands; anything outside 0..201 gives null.
        if(opcode >= 0 && opcode <= 201)
          return new Instruction.Simple(1);
        return null;
    }
  }

}
