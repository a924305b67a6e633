/*
 * Builds a method or constructor from ASM visit data and measures its body. ASM drives the
 * MethodBodyVisitor from newMethodVisitor. Annotation callbacks feed the member's own ReferenceSet
 * and flags. Instruction callbacks count instructions, conditional jump targets, typed catch
 * blocks and switch branches, and gather body references into the visitor's separate set. On
 * visitEnd, computeMetrics turns those counts into ComplexityMetrics, so methods without code keep
 * null metrics.
 */
package com.miretra.lang.java.model.asm;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.model.ComplexityMetrics;
import com.miretra.lang.java.model.MethodMember;
import com.miretra.lang.java.model.MethodReference;
import com.miretra.lang.java.model.ReferenceSet;
import com.miretra.logging.HeadwayLogger;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.Attribute;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

public class AsmMethodMember extends MethodMember {

	AsmMethodMember(int access, String name, String descriptor, String[] exceptions) {
		super(access, name, descriptor);
		super.setExceptions(TypeName.of(null, exceptions, false));
	}
	
	MethodVisitor newMethodVisitor(){
		return new MethodBodyVisitor();
	}
	
	private void computeMetrics(MethodBodyVisitor visitor){

		// hasCode is set only by visitCode, which ASM calls only when a Code attribute exists, so
		// abstract and native methods get no metrics.
		if (visitor.hasCode){
			// Both counts add one per distinct conditional jump target and one per typed catch
			// block; they differ only in switches. Example: 2 targets, 1 catch and a switch with 4
			// distinct targets including the default give complexCC 1+2+1+3 = 7 and cyclomaticCC
			// 1+2+1+1 = 5.
			int
				complexCC = 1 + visitor.jumpTargets.size() + visitor.tryCatchCount + visitor.caseBranches,
				cyclomaticCC = 1 + visitor.jumpTargets.size() + visitor.tryCatchCount + visitor.switchCount;
		
			ComplexityMetrics
				metrics = new ComplexityMetrics(visitor.references, visitor.instructionCount, 
						complexCC, cyclomaticCC);
			
			super.setMetrics(metrics);
		}
	}

	private class MethodBodyVisitor extends MethodVisitor {

		boolean 
			hasCode = false;
		
		ReferenceSet 
			references = new ReferenceSet();
	    
	    /**
	     * Starts as the shared immutable empty set and is replaced by a HashSet before the first
	     * add, since adding to EMPTY_SET would throw.
	     */
	    Set
	    	jumpTargets = Collections.EMPTY_SET;
	    
	    int 
	    	instructionCount,
	    	tryCatchCount,
	    	switchCount,
	    	caseBranches;

	    
		public MethodBodyVisitor() {
		  	super(AsmTypes.ASM_API_LEVEL);
		}

		public AnnotationVisitor visitAnnotationDefault() {
				return new AsmAnnotationVisitor(getReferences(), null);
		}

		public AnnotationVisitor visitAnnotation(String annotation, boolean result) {
			markFlagsFromAnnotation(annotation);
			return new AsmAnnotationVisitor(getReferences(), annotation);
		}

		public AnnotationVisitor visitParameterAnnotation(int parameter, String annotation, boolean visible) {
				return new AsmAnnotationVisitor(getReferences(), annotation);
		}

		public void visitAttribute(Attribute attribute) {}

		public void visitCode() {
			hasCode = true;
		}

		public void visitEnd() {
			computeMetrics(this);
		}

		public void visitInvokeDynamicInsn(String name, String descriptor, Handle bsmhandle, Object[] args) {
			
			try{
			    
			    // Only the first Handle among the bootstrap arguments is recorded, as a
			    // MethodReference to the method it names. No type references are added for its
			    // descriptor, and any failure is only logged.
			    for(int i = 0; i < args.length; i++){
					Object
						arg = args[i];
				
					if(arg instanceof Handle){
						org.objectweb.asm.Handle
							handle = (org.objectweb.asm.Handle)arg;
						
						String
							handleName = handle.getName(),
							handleOwner = handle.getOwner(),
							handleDesc = handle.getDesc();
						
						TypeName
							owner = TypeName.of(null, handleOwner);
						
						MethodDescriptor
							desc = MethodDescriptor.of(handleDesc);
						
						MethodReference
							ref = new MethodReference(owner, handleName, desc);
						
						references.addReference(ref);
						
						break;
					}
				}		    
			}catch(Exception e){
				HeadwayLogger.info("Error visitDynamic " + e);
			}
		}
		
		
		public void visitInsn(int opcode) {
			instructionCount++;
		}

		public void visitFieldInsn(int opcode, String owner, String name, String desc) {
			instructionCount++;
	        // Owners starting with '[' are array types and are skipped. An owner ending in ';' is
	        // a descriptor and is first reduced to its internal name.
	        if (!owner.startsWith("[")) {
	            references.addFieldReference(toInternalName(owner), name, desc);
	        }
		}

		public void visitIntInsn(int opcode, int operand) {
			instructionCount++;
		}
		

		public void visitJumpInsn(int opcode, Label label) {

			instructionCount++;
			
			// Only the conditional branches listed here add their target label; other jumps are
			// just counted as instructions. Labels go into a set, so several branches to one label
			// count once.
			switch(opcode){
				
				case Opcodes.IFNULL:
				case Opcodes.IFNONNULL:
					
				case Opcodes.IF_ACMPEQ:
				case Opcodes.IF_ACMPNE:
					
				case Opcodes.IF_ICMPEQ:
				case Opcodes.IF_ICMPNE:
				case Opcodes.IF_ICMPLT:
				case Opcodes.IF_ICMPGE:
				case Opcodes.IF_ICMPGT:
				case Opcodes.IF_ICMPLE:
					
				case Opcodes.IFEQ:
				case Opcodes.IFNE:
				case Opcodes.IFLT:
				case Opcodes.IFGE:
				case Opcodes.IFGT:
				case Opcodes.IFLE:
					
					if (jumpTargets == Collections.EMPTY_SET){
						jumpTargets = new HashSet();
					}
					
					jumpTargets.add(label);
					break;
			}
		}

		public void visitTypeInsn(int opcode, String desc){
			instructionCount++;
			
			// A '[' descriptor names an array, so its element type is recorded instead; arrays of
			// primitives yield no reference.
			if(desc.charAt(0) == '['){ 
				AsmTypes.addDescriptorRef(references, desc);
			} else {
				AsmTypes.addClassRef(references, desc);
			}
		}
		
		public void visitVarInsn(int opcode, int var) {
			instructionCount++;
		}

		public void visitMethodInsn(int opcode, String owner, String name, String desc, boolean itf) {
	        instructionCount++;
			if (!owner.startsWith("[")) {
	            references.addMethodReference(toInternalName(owner), name, desc);
			}
		}

		private String toInternalName(String owner){
			return (owner.endsWith(";")) 
					? AsmTypes.descriptorToInternalName(owner)
					: owner;
		}

		public void visitIincInsn(int varIndex, int increment) {
			instructionCount++;
		}
		
		public void visitLdcInsn(Object cst) {
			instructionCount++;
			if(cst instanceof Type){
				Type type = (Type)cst;
				AsmTypes.addTypeRef(references, type);
			}
			
		}

		public void visitMultiANewArrayInsn(String desc, int numDimensions) {
			instructionCount++;
			AsmTypes.addDescriptorRef(references, desc);
		}
		
		public void visitLookupSwitchInsn(Label dlft, int[] keys, Label[] other) {
			countSwitchTargets(other, null);
		}

		public void visitTableSwitchInsn(int min, int max, Label dlft, Label[] other) {
			countSwitchTargets(other, dlft);
		}
		
		/**
		 * Lookup switches pass null as the default, and the null entry takes the default's place.
		 * Example: a table switch with default D and targets A, B, A gives the set {D, A, B}, so
		 * caseBranches grows by 2.
		 */
		private void countSwitchTargets(Label[] other, Label dlft ){
			
			instructionCount++;
			
			switchCount++;
	
			Set
				labels = new HashSet();
			
			labels.add(dlft);
			for(int i = 0; i < other.length; i++)
				labels.add(other[i]);
			
			caseBranches += labels.size() - 1;
			
		}
		
		public void visitLabel(Label label) {}

		public void visitLocalVariable(String name, String desc, String signature, Label start, Label end, int index) {
			AsmTypes.addDescriptorRef(references, desc);
		}

		public void visitLineNumber(int line, Label start) {}

		public void visitTryCatchBlock(Label start, Label end, Label handler, String type) {
			 
			// A null type marks a catch-all handler, such as one for a finally block; it is not
			// counted, and addClassRef ignores it.
			if (type != null){
				tryCatchCount++;
			}
			
			AsmTypes.addClassRef(references, type);
		}

		public void visitMaxs(int maxStack, int maxLocals) {}

		public void visitFrame(int type, int numLocal, Object[] local, int numStack, Object[] stack) {}
		
	}

}
