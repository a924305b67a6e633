package com.miretra.lang.java.parse;

import com.miretra.lang.java.MethodDescriptor;
import com.miretra.lang.java.MethodRef;
import com.miretra.lang.java.TypeName;
import com.miretra.lang.java.bytecode.info.ClassFile;
import com.miretra.lang.java.bytecode.model.CodeAttribute;
import com.miretra.lang.java.bytecode.info.MethodInfo;
import com.miretra.util.source.SourceFile;

import java.io.InputStream;

/**
 * Maps the elements of a class model to line numbers in their source file.
 */
public class ClassModelSource {

	// source info
	private final ClassModel classModel;
	private final SourceFile sourceFile;
	private SourceTypeIndex lineIndex;
	private Exception loadError;

	public ClassModelSource(ClassModel classModel, SourceFile sourceFile) {
		this.classModel = classModel;
		this.sourceFile = sourceFile;
	}
	
	public String toString() {
		return sourceFile.toString();
	}
	
	/**
	 * Get the line number from the source file for the given class/member
	 */
	public int getLineNumber(TypeName typeName, MethodRef memberName) {
		
		int result = -1;
		
		// 1. Ask the bytecode for the LineNumberTable
		if (memberName!=null && memberName.isMethod()) {
			result = getBytecodeLineNumber(
				typeName, 
				memberName.getName(), 
				(MethodDescriptor)memberName.getDescriptor());
		}
		// 2. Resort to parsing the source
		if (result==-1 && getLineIndex()!=null) {
			SourceTypeIndex.TypeNode tNode = lineIndex.findType(typeName);
			if (tNode!=null) {
				result = tNode.line;
				if (memberName!=null) {
					SourceTypeIndex.MemberNode mNode = tNode.findMember(memberName.getSignature());
					if (mNode!=null) {
						result = mNode.line;
					}
				}
			}
		}		

		// Lines from the LineNumberTable are shifted down by one
		if (result>0 && memberName!=null && memberName.isMethod()) {
			result--;
		}
		
		return result;
		
	}

    /**
     * -1 when the class was not parsed, the method is absent, or it has no Code attribute.
     */
    public int getBytecodeLineNumber(TypeName typeName, String methodName, MethodDescriptor methodDescriptor) {
		ClassFile classInfo = classModel.getClassInfo(typeName);
		if (classInfo!=null) {
			MethodInfo method = classInfo.findMethod(methodName, methodDescriptor);
			if (method!=null) {
				CodeAttribute codeAttribute = method.getCodeAttribute();
				if (codeAttribute!=null) {
					return codeAttribute.getLineNumbers().getFirstLine();
				}
			}
		}
		
		return -1;		
    }

	/**
	 * Lazy loading of source line indexer
	 */
	public SourceTypeIndex getLineIndex() {
		// Parse the source, mapping classes/methods to line numbers
		if (lineIndex==null && loadError==null) {
			InputStream sourceStream = null;
			try {
				sourceStream = sourceFile.openStream();
				lineIndex = new SourceTypeIndex(sourceStream);
			} catch (Exception ex) {
				loadError = ex;
			} finally {
				try {
					// sourceStream is null when openStream() failed. The resulting exception is
					// swallowed below.
					sourceStream.close();
				} catch (Exception ex) {
					// then this is not a big issue
				}
			}
		}
		return lineIndex;
	}

}
