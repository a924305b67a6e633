/*
 * Names one source file and its encoding for the report's sources list. Equality and ordering use
 * only the file name.
 */
package com.miretra.assemblies.seaview.architecture;

public class SourceFile extends JsonElement implements Comparable{

	private String file;
	private String encoding;

	public SourceFile(String file, String encoding) {
		
		this.file = file;
		// A null encoding is stored as "ASCII".
		if (encoding == null)
			this.encoding = "ASCII";
		else
			this.encoding = encoding;

	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("{");
		sb.append(quote("file")+ " : " + quote(file));
		sb.append(" , ");
		sb.append(quote("encoding")+ " : " + quote(encoding));
		sb.append("}");
		sb.append('\n');
		return sb.toString();
	}

	public int compareByFile(SourceFile other) {
		// Compares the other file name against this one, so a TreeSet lists names in descending
		// order, e.g. "b/Y.java" before "a/X.java".
		return other.file.compareTo(this.file);
	}

	public boolean equals(Object o) {
		if(o instanceof SourceFile &&
				((SourceFile)o).file.equals(this.file)){
			return true;
		}else return false;
	}

	public int compareTo(Object o) {
		return this.compareByFile((SourceFile)o);
	}

}
