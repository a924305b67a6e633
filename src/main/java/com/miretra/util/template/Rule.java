/*
 * A named rule with an optional description that compiles itself into a template through its
 * compiler, but only when asked. The template or the error is cached until the name or description
 * changes.
 */
package com.miretra.util.template;

import com.miretra.util.ObjectUtil;

public class Rule {

	private final Compiler compiler;
	
	// EXTERNALS

	private String name;
	private String description;
	protected Template result;
	private TemplateException error = null;	// if the template could not be created for some reason
	private boolean enabled = true;

	public Rule(Compiler compiler, Rule copy) {
		this(compiler);
		copyFrom(copy);
	}
	
	public Rule(Compiler compiler) { this(compiler,null,null); }
	public Rule(Compiler compiler, String name) { this(compiler,name, null); }
	public Rule(Compiler compiler, String name, String description) {
		this.compiler = compiler;
		setName(name);
		setDescription(description);
	}
	
	/**
	 * Copies the name, description and enabled flag, while the compiler stays the one given to
	 * this rule's constructor.
	 */
	public void copyFrom(Rule other) {
		setName(other.getName());
		setDescription(other.getDescription());
		setEnabled(other.enabled);
	}
    
	public final String getName() { return name; }
	public final String getDescription() { return description; }
	public boolean isEnabled() { return enabled; }

	public void setEnabled(boolean b) { this.enabled = b; }

  // if the name or description is empty, make it null instead
	public final void setName(String txt) { name = normalize(txt); }
	public final void setDescription(String txt) { description = normalize(txt); }

  /**
   * Both setters pass through here, so changing either field also drops the cached result and
   * error and forces a recompile on the next access. For example, "  a  " becomes "a", and "   "
   * becomes null.
   */
  private String normalize(String txt) {
    if (txt != null) {
      txt = txt.trim();
      if (txt.length() == 0) { txt = null; }
    }
    result = null;
    error = null;
    return txt;
  }

	public final Template getResult() {
		compute();
		return result;
	}

	
	public final TemplateException getError() {
		compute();
		return error;
	}
	
	/**
	 * Compiles only when neither a result nor an error is cached. A null result is stored as an
	 * error so the compiler is not called again, and any other exception is wrapped in a
	 * TemplateException.
	 */
	private void compute() {
		if(result==null && error==null) {
			try {
				result = compiler.compile(this);
				if(result==null) error = new TemplateException("Unspecified error");
			}catch(TemplateException e) {
				result = null;
				error = e;
			}catch(Exception e) {
				result = null;
				error = new TemplateException("Unspecified error: "+e.toString());
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if(obj==null || !(obj instanceof Rule)) return false;
		
		Rule other = (Rule)obj;
		
		// The compiler is compared by identity, and the cached result and error are left out.
		return compiler==other.compiler
					 && enabled==other.enabled
					 && ObjectUtil.equal(name,other.name)
					 && ObjectUtil.equal(description,other.description);
	}
	
	/**
	 * Translates the contents of this rule to a single record line.
	 * @return The rule in record format.
	 */
  public String toRecord() {
  	// A null name or description is written as the text "null", with the two fields separated by a
  	// tab.
  	StringBuffer sb = new StringBuffer();
  	sb.append(getName());
  	sb.append("\t");
  	sb.append(getDescription());
  	return sb.toString();
  }
}
