/*
 * Hooks package grouping into the Java view builder: its structure step hands the view context to
 * a FolderBuilder, built from the builder's own name scheme and the folder kind "package", which
 * does the grouping.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.lang.java.view.ClassNode;
import com.miretra.lang.java.view.ViewBuilder;

import java.util.List;

/**
 * The Java hierarchy of a model: the class nodes the Java view generator makes, placed in
 * package folders by the dotted prefix of their names.
 */
public class JavaPackageView extends ViewBuilder {

	@Override
	protected void buildStructure(HiViewContext context, List<ClassNode> list) {
		new FolderBuilder(createNameScheme(null), "package").build(context);
	}
}
