package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.model.InvalidCodeException;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Process bytes of code attribute and populate CC/NI metrics.
 * 
 * 
 */
public class CodeAttribute extends Attribute
{

  private final byte[] code;
  private final Set handlers;
  private final AttributeTable attributes;

  public CodeAttribute(DataInputStream in, ConstantPool pool, String name, int length)
      throws IOException
  {
    super(in, pool, name, length, false);

    // Read and store the code, after max_stack and max_locals
    in.skipBytes(4);
    int codeLength = in.readInt();
    // Rejects a negative length, one longer than the whole attribute, or one above 65535 before
    // allocating. A corrupt value then fails here instead of sizing a huge array.
    if(codeLength < 0 || codeLength > length || codeLength > 65535)
      throw new IOException("Invalid code length " + codeLength + " in " + name + " attribute");
    this.code = new byte[codeLength];
    in.readFully(code);

    // Read exception handlers
    handlers = new HashSet();
    int elen = in.readUnsignedShort();
    for(int i = 0; i < elen; i++)
    {
      // Get the catch type, after start_pc, end_pc and handler_pc
      in.skipBytes(6);
      int cti = in.readUnsignedShort();
      // A catch type of 0 names no class, so it adds neither a reference nor a CC increment.
      if(cti != 0)
      {
        ConstantInfo.ClassInfo ci = (ConstantInfo.ClassInfo)pool.getEntry(cti);
        handlers.add(new TypeRef(ci));
      }
    }

    // Read attributes
    attributes = new AttributeTable(in, pool);
  }

  /**
   * Produces a graph by wading through instructions
   * 
   * @return Graph builder populated with the code's instructions and exception handlers
   * @throws InvalidCodeException
   */
  public CodeGraphBuilder toGraph() throws InvalidCodeException
  {
    CodeGraphBuilder graph = new CodeGraphBuilder(true);

    // i advances by each instruction's own length. A length below 1 throws, so the loop always
    // makes progress.
    for(int i = 0; i < code.length;)
    {
      int cd = code[i] & 0xff;
      Instruction instruction = Opcodes.lookup(cd);
      if(instruction == null)
        throw new InvalidCodeException("No instruction for opcode " + Integer.toHexString(cd));

      instruction.read(cd, code, i, pool);
      // Instructions reach the builder in code order, which the pattern adjusters rely on to track
      // their position.
      graph.addInstruction(cd, instruction);

      int len = instruction.getLength();
      if(len < 1)
        throw new InvalidCodeException("Size error in instruction " + Integer.toHexString(cd));

      i += len;
    }

    // Handlers are added after all instructions; each adds one to CC through exceptionCount.
    for(Iterator i = handlers.iterator(); i.hasNext();)
    {
      graph.addException((TypeRef)i.next());
    }

    return graph;
  }

  /**
   * @return Attributes within code
   */
  public AttributeTable getAttributes()
  {
    return attributes;
  }

}
