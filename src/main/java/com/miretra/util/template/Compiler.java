/*
 * Compiles a rule into a Template, throwing TemplateException for bad text.
 */
package com.miretra.util.template;

/**
 * Turns the text of a {@link Rule} into a template.
 */
public interface Compiler {

	Template compile(Rule rule) throws TemplateException;
}
