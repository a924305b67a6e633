/*
 * Provides one shared '.'-separated name format whose elements recognise the {assembly} token in
 * any letter case and render it as the name of an AssemblyNode's assembly.
 */
package com.miretra.lang.cli.parser;

public class AssemblyNameFormat extends com.miretra.util.format.NameFormat {

	private AssemblyNameFormat() {
		super('.');

		addDescription("{assembly} = name of assembly");
	}

	private static final AssemblyNameFormat instance = new AssemblyNameFormat();

	public static AssemblyNameFormat getInstance() {
		return instance;
	}

	@Override
	protected com.miretra.util.format.FormatElement createElement(com.miretra.util.format.FormatToken stok)
			throws com.miretra.util.format.FormatException {
		return new AssemblyNameElement(stok.getToken(), stok.getDescription(), getSeparator());
	}

	private class AssemblyNameElement extends com.miretra.util.format.TokenElement {

		AssemblyNameElement(String tok, String desc, char chr) throws com.miretra.util.format.FormatException {
			super(tok, desc, chr);
		}

		@Override
		protected boolean matches(String tok) {
			return "assembly".equalsIgnoreCase(tok);
		}

		@Override
		protected String format(String tok, Object o) {
			try {
				// A null object, an object that is not an AssemblyNode, or a null assembly throws
				// here, and the catch below turns that into "(unknown)" so one bad node does not
				// fail the whole format.
				AssemblyNode ass = (AssemblyNode) o;
				return ass.getAssembly().getName();
			}
			catch (Exception e) {
				return "(unknown)";
			}
		}
	}
}
