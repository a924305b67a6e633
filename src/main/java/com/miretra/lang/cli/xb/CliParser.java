/*
 * Turns callbacks that describe a CLI assembly (its assembly name, classes, fields, methods,
 * parameters, calls, field references and exception handlers) into graph nodes fetched through the
 * NNodeRetriever, joined by typed links. The callbacks depend on call order. classDefined or
 * classVisited sets the current class node that classImplementsInterface and classExtendsBase link
 * from. methodVisited sets the current method node that methodHasParam, methodCalls,
 * methodReferencesField and exceptionHandlers link from. assemblyVisited stores the assembly that
 * later classDefined calls attach to their class.
 */
package com.miretra.lang.cli.xb;

import com.miretra.foundation.graph.g_2;
import com.miretra.lang.cli.c_2;
import com.miretra.lang.cli.j;
import com.miretra.lang.cli.b.a;
import com.miretra.lang.cli.c.e;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class CliParser implements a {
	

	public abstract void init(String assemblyPath) throws Exception;
	public abstract void releaseAssemblyLoader(String fileName);
	public abstract void parseItCpp(String filePath) ;
	public abstract void getClassList(String filePath, String methodName);


	
	private NNodeRetriever retriever;
	private g_2 classNode;
	private g_2 methodNode;
	private e assembly;
	

	private Map classMap;


	public CliParser(NNodeRetriever retriever) {
		this.retriever = retriever;
		
	}





	/**
	 * Stores the map before calling the abstract getClassList with the name "addClassName", so
	 * that callback can fill this map while the listing runs.
	 */
	public void getClassList(String fileName, Map classMap) {
		c_2.a(classMap != null);
		this.classMap = classMap;
		getClassList(fileName, "addClassName");

	}

	/**
	 * Needs classMap set by getClassList first. The key and value are the same object, and a name
	 * already present keeps its first entry.
	 */
	public void addClassName(String type, String mask) {
		j name = j.if_(type);
		if (!this.classMap.containsKey(name))
			this.classMap.put(name, name);
	}

	public void assemblyVisited(String attrs, String full) {
		// Assembly (mscorlib, Version=4.0.0.0, Culture=neutral,
		// PublicKeyToken=b77a5c561934e089):"

		assembly = e.a(parseAssemblyName(attrs));

	}
	
	private String parseAssemblyName(String assemblyDetils){
        String result = null;
        int pos = assemblyDetils.indexOf(",");
        if (pos > -1){
              result = assemblyDetils.substring(0, pos);
        }
        return result;	
	}

	public void moduleVisited(String attrs, String full) {
	}




	public void message(String mn, String msg) {
	}

	/**
	 * Passing true fetches the node even if the name is filtered and marks it as defined. If no
	 * node comes back, flags and assembly are not set and classNode stays null for the links that
	 * follow.
	 */
	public void classDefined(String mn, String args) {
		j classname = j.if_(mn);
		h cls = new h(classname);
		this.classNode = retriever.retrieve(cls, true);
		if (this.classNode == null)
			return;

		int flags = accessFlags(args);
		((h) classNode.a6).k(flags);

		((h) this.classNode.a6).a(this.assembly);

	}

	/**
	 * The assembly here is built from the raw attrs, not through parseAssemblyName. Passing false
	 * means a filtered name yields no node, and the result is not kept.
	 */
	public void classExternalReference(String mn, String attrs) {
		j classname = j.if_(mn);
		h cls = new h(classname);

		cls.a(e.a(attrs));
		retriever.retrieve(cls, false);

	}

	/**
	 * The bit values match the JVM access flags; a type without "Public;" is marked private (2).
	 * For example, "Interface;Abstract;" gives 2 | 0x200 | 0x400 = 0x602.
	 */
	private int accessFlags(String values) {
		int accessFlags = 0;

		if (values.contains("Public;")) {
			accessFlags = accessFlags | 1;
		} else {
			accessFlags = accessFlags | 2;
		}
		if (values.contains("Interface;")) {
			accessFlags = accessFlags | 0x200;
		}
		if (values.contains("Abstract;")) {
			accessFlags = accessFlags | 0x400;
		}
		if (values.contains("Final;")) {
			accessFlags = accessFlags | 0x10;
		}
		if (values.contains("Static;")) {
			accessFlags = accessFlags | 8;
		}
		return accessFlags;
	}

	/**
	 * Sets the current class node without touching its flags or assembly.
	 */
	public void classVisited(String mn, String atrs) {
		j classname = j.if_(mn);
		h cls = new h(classname);
		classNode = retriever.retrieve(cls, true);
	}

	public void classImplementsInterface(String intfName, String mn) {
		j implement = j.if_(intfName);
		h cls1 = new h(implement);
		g_2 baseNode1 = retriever.retrieve(cls1, false);
		retriever.link(this.classNode, baseNode1, 2);
	}

	public void classExtendsBase(String baseTypeMn, String mn) {
		j baseType = j.if_(baseTypeMn);
		h cls = new h(baseType);
		g_2 baseNode = retriever.retrieve(cls, false);
		retriever.link(this.classNode, baseNode, 1);
	}

	/**
	 * The field node is linked to its declaring type with kind 512. The type's member count du
	 * grows only when both nodes exist, the name has no '$', and addedMembers does not already
	 * hold the field. Each type name from c8() is then linked with kind 4.
	 */
	public void classContainsField(String fieldMn, String flags) {
		f field = new f(fieldMn);
		field.k(accessFlags(flags));
		g_2 fieldNode = retriever.retrieve(field, true);
		j type = field.c4();
		h cls = new h(type);
		g_2 baseNode = retriever.retrieve(cls, false);
		retriever.link(fieldNode, baseNode, 512);
		if (fieldNode != null &&
		addedMembers.a(field) == null
				&& field.dn.int_().indexOf("$") == -1 && baseNode != null) {
			((h) baseNode.a6).du++;
			this.addedMembers.if_(field);
		}
		linkAll(fieldNode, field.c8());

	}

	public void fieldVisited(String mn, String atrs) {
	}

	public void propertyVisited(String mn, String atrs) {
	}

	/**
	 * Stores CC in both ds and dq and NI in dr. On the first counting, it also adds NI to the
	 * declaring type's dv and increments its du.
	 */
	public void methodVisited(String mn, String atrs) {
		k method = new k(mn);
		this.methodNode = retriever.retrieve(method, true);
		if (this.methodNode != null) {
			int ni = parseNI(atrs);
			int cc = parseCC(atrs);
			String sourceFile = parseSourceFile(atrs);
			this.methodNode.try__2(sourceFile);
			if (this.methodNode.a6 instanceof k) {
				((k) this.methodNode.a6).k(accessFlags(atrs));
				((k) this.methodNode.a6).ds = cc;
				((k) this.methodNode.a6).dq = cc;
				((k) this.methodNode.a6).dr = ni;
			}
			if (this.addedMembers.a(method) == null
					&& method.dn.int_().indexOf("$") == -1) {
				j type = method.c4();
				h cls = new h(type);
				g_2 baseNode = retriever.retrieve(cls, false);
				if (baseNode != null) {
					((h) baseNode.a6).du++;
					((h) baseNode.a6).dv = ((h) baseNode.a6).dv + ni;
					this.addedMembers.if_(method);
				}
			}
			// Links the method to the type reached through da() with kind 16; any exception in
			// that lookup skips this link.
			try {
				j classnameFromStarget = method.da().int_().do_();
				h cls1 = new h(classnameFromStarget);
				g_2 baseNode1 = retriever.retrieve(cls1, false);
				retriever.link(this.methodNode, baseNode1, 16);
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Needs exactly one "SRC:" and drops the last character after it, so "CC:3;SRC:Foo.cs;" gives
	 * "Foo.cs". Without "SRC:", the result is null.
	 */
	private String parseSourceFile(String attr) {
		String res = null;
		try {
			if (attr == null)
				return null;
			String[] arr = attr.split("SRC:");
			if (arr != null && arr.length==2 && arr[1] != null && arr[1].length() > 0) {
				res = arr[1].substring(0, (arr[1].length() - 1));
			}
		} catch (Exception ex) {

		}
		return res;
	}

	private int parseNI(String atrs) {
		return parseIntValue("NI:", atrs);
	}
	private int parseCC(String atrs) {
		return parseIntValue("CC:", atrs);
	}

	/**
	 * A missing key makes indexOf return -1, so i ends up below the key length and the result is
	 * 0. For "NI:12;CC:3;" with "CC:", i is 9 and j is 10, giving 3. Non-numeric text throws
	 * NumberFormatException.
	 */
	private int parseIntValue(String startString, String atrs) {
		int val = 0;
		int i = atrs.indexOf(startString)+startString.length();
		if (i>=startString.length()) {

			int j = atrs.indexOf(";",i);
			if (j>i) {
				String str = atrs.substring(i, j);
				val = Integer.parseInt(str);
			}
		}
		return val;
	}

	public void methodHasParam(String paramType, String mn) {
		j type = j.if_(paramType);
		h cls = new h(type);
		g_2 baseNode = retriever.retrieve(cls, false);
		retriever.link(this.methodNode, baseNode, 32);
	}

	/**
	 * Links the current method to the callee with kind 256. The text from after the first '<' up
	 * to the first '>' is split on commas, so "<A,B>" links A and B with kind 4.
	 */
	public void methodCalls(String mn, String args) {
		k method = new k(mn);
		g_2 methodNode = retriever.retrieve(method, false);
		retriever.link(this.methodNode, methodNode, 256);
		if (args != null) {
			int i = args.indexOf('<') + 1;
			int j = args.indexOf('>');
			if (i == -1 || j == -1 ) {
				return;
			}
			args = args.substring(i, j);
			linkAll(this.methodNode, Arrays.asList(args.split(",")));
		}

	}

	public void methodReferencesField(String fn, String mn) {
		f field = new f(fn);
		g_2 fieldNode = retriever.retrieve(field, false);
		retriever.link(this.methodNode, fieldNode, 128);
		linkAll(this.methodNode, field.c8());
	}

	/**
	 * Exception types use the same link kind, 128, as field references.
	 */
	public void exceptionHandlers(String exceptionType, String mn) {
		h exception = new h(j.if_(exceptionType));
		g_2 fieldNode = retriever.retrieve(exception, false);
		retriever.link(this.methodNode, fieldNode, 128);
	}

	/**
	 * Names are converted with j.a rather than j.if_ and fetched without being marked as defined.
	 * Each item must be a String.
	 */
	private void linkAll(g_2 fromNode, List items) {

		for (Iterator it = items.iterator(); it.hasNext();) {
			String item = (String) it.next();
			j type = j.a(item);
			h cls = new h(type);
			g_2 baseNode = retriever.retrieve(cls, false);
			retriever.link(fromNode, baseNode, 4);

		}
	}
	
	/**
	 * Holds fields and methods already counted toward their declaring type's du, so a repeated
	 * callback does not count them twice.
	 */
	private com.miretra.util.collections.LookupSet addedMembers = new com.miretra.util.collections.LookupSet();

}
