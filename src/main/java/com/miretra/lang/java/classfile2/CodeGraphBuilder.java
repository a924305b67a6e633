package com.miretra.lang.java.classfile2;

import com.miretra.lang.java.model.ReferenceSet;
import com.miretra.logging.HeadwayLogger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds a graph while instructions are being read from code.
 *
 */
public class CodeGraphBuilder
{
  /**
   * Static, so it affects every builder. When set, CC counts every conditional branch and every
   * switch target; when clear, it counts distinct branch targets and distinct non-default switch
   * targets.
   */
  public static boolean enabled = false;
  
  /**
   * If this is true, we do extra work to detect code patterns regarded as trivial and reduce 
   * their impact on CC/NI.
   */
  private final boolean patternDriven;

  /**
   * Reference entries we've found, keyed on full class/member name
   */
  private final Map entries = new HashMap();

  /**
   * ReferenceSet version of {@link #entries}.
   */
  private final ReferenceSet refs = new ReferenceSet();

  /**
   * Set of pattern adjusters.
   */
  private final PatternAdjuster[] adjusters = {new CallPatternAdjuster(this),
      new SwitchPatternAdjuster(this),};

  /**
   * Count of number of instructions found
   */
  private int instructionCount = 0;

  /**
   * Set of target addresses observed in conditional branch instructions. Used in CC when
   * {@link #enabled} is not set.
   */
  private Set targets = new HashSet();

  /**
   * Count of conditional branch instructions. Used in CC when {@link #enabled} is set.
   */
  private int branchCount = 0;

  /**
   * Count of tableswitch/lookupswitch instructions. Used in CC when simple switches are requested.
   */
  private int switchCount = 0;

  /**
   * Total number of targets in all switches. Used in CC when simple switches are not requested.
   */
  private int switchEntries = 0;

  /**
   * Exception handler count
   */
  private int exceptionCount;

  CodeGraphBuilder(boolean patternDriven)
  {
    this.patternDriven = patternDriven;
  }

  /**
   * Calls all pattern adjusters and does internal bookkeeping to support legacy metrics
   */
  void addInstruction(int opcode, Instruction i)
  {
    instructionCount++;

    recordBranch(opcode, i);

    // Entries is keyed by getClassName, so a repeated reference to the same class or member
    // replaces the earlier one.
    TypeRef ref = i.getRef();
    if(ref != null)
    {
      entries.put(ref.getClassName(), ref);
      refs.addReference(ref.toReference());
    }

    // Every adjuster sees every instruction, in order.
    for(int j = 0; j < adjusters.length; j++)
    {
      adjusters[j].onInstruction(opcode, i);
    }
  }

  /**
   * A catch type counts as a reference and adds one to CC.
   */
  void addException(TypeRef ref)
  {
    entries.put(ref.getClassName(), ref);
    refs.addReference(ref.toReference());
    exceptionCount++;
  }

  /**
   * Records data needed for computing costs: conditional branches and switch entries
   */
  private void recordBranch(int opcode, Instruction i)
  {
    switch (opcode)
    {
      // Only the conditional if-family opcodes count here; goto and the switches are handled
      // separately or not at all.
      case 198: // ifnull
      case 199: // ifnonnull
      case 153: // ifeq
      case 154: // ifne
      case 155: // iflt
      case 156: // ifge
      case 157: // ifgt
      case 158: // ifle
      case 159: // if_icmpeq
      case 160: // if_icmpne
      case 161: // if_icmplt
      case 162: // if_icmpge
      case 163: // if_icmpgt
      case 164: // if_icmple
      case 165: // if_acmpeq
      case 166: // if_acmpne
      {
        branchCount++;
        // record branch target ...
        int bt = ((Instruction.BranchInstruction)i).getTarget();
        // The set removes duplicates, so two branches to one address add 1 to CC when enabled is
        // clear.
        targets.add(new Integer(bt));

        break;
      }
      case 170: // tableswitch
      case 171: // lookupswitch
      {
        switchCount++;
        Instruction.SwitchInstruction switchIns = (Instruction.SwitchInstruction)i;
        switchEntries += countSwitchTargets(switchIns);
        break;
      }
    }
  }

  /**
   * Counts switch targets for purposes of computing CC. Unless {@link #enabled} is set, only
   * distinct targets other than the default one are counted.
   * 
   * @param switchIns
   * @return Count
   */
  private int countSwitchTargets(Instruction.SwitchInstruction switchIns)
  {
    int[] targets = switchIns.getTargets();
    
    if(enabled) 
    {
      return targets.length;
    }
    else
    {
      // Default is added first so that cases jumping to it are not counted; the final -1 removes
      // default itself. For default 40 and cases [20, 20, 40, 60], the set is {40, 20, 60} and the
      // result is 2.
      Set distinctTargets = new HashSet(targets.length);
      distinctTargets.add(new Integer(switchIns.getDefaultTarget()));
      for(int i = 0; i < targets.length; i++)
      {
        distinctTargets.add(new Integer(targets[i]));
      }
      return distinctTargets.size() - 1;
    }
  }

  /**
   * Computes NI metric
   * 
   * @return NI metric
   */
  public int computeNi()
  {
    int ni = 0;

    // NI stays 0 unless pattern-driven.
    if(patternDriven)
    {
      ni = instructionCount;
      /* Use instruction count, then adjust with pattern    */
      int xni = ni;
      // Adjusters may lower the count for trivial patterns. A result of 0 or less is logged and
      // the raw count is kept.
      for(int i = 0; i < adjusters.length; i++)
      {
        xni = adjusters[i].adjustNi(xni);
      }

      // cc/number of instructions should never be -ve
      if(xni > 0)
      {
        ni = xni;
      }
      else
      {
        HeadwayLogger.info("Logic error in pattern-driven NI adjustment. Ignoring...");
      }
    }

    return ni;
  }

  public int computeCc(boolean simpleSwitches)
  {
    // CC stays 0 unless pattern-driven.
    int cc = 0; // base CC of function
    if(patternDriven)
    {
      // Example with enabled clear: 3 conditional branches to 2 distinct targets, 1 handler, and
      // one switch with 2 distinct non-default targets. With simpleSwitches false, CC = 2 + 1 + 2
      // + 1 = 6; with it true, CC = 2 + 1 + 1 + 1 = 5.
      int ss = enabled ? branchCount : targets.size();
      cc += ss + exceptionCount + (simpleSwitches ? switchCount : switchEntries);
      
      cc++; // add 1 as the base
      
      int xcc = cc;
      for(int i = 0; i < adjusters.length; i++)
      {
        xcc = adjusters[i].adjustCc(xcc);
      }

      // cc/number of instructions should never be -ve
      if(xcc > 0)
      {
        cc = xcc;
      }
      else
      {
        HeadwayLogger.info("Logic error in pattern-driven CC adjustment. Ignoring...");
      }
    }

    return cc;
  }

  /**
   * @return All referenced classes/class refs (all expressed in the TypeName view)
   */
  public ReferenceSet getRefs()
  {
    // This returns the builder's own set, so changes by the caller show up here.
    return refs;
  }

}
