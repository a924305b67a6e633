/*
 * A wizard page that explains the directory layout expected for snapshot discovery. The
 * constructor stacks a top hint, a row that puts a sample tree beside a bulleted label, and a
 * bottom hint. The sample tree is made of plain DefaultMutableTreeNodes with two snapshots
 * expanded. init, checkSettings and commitTo neither read nor change any settings, so the page can
 * always be passed.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.brands.Branding;
import com.miretra.widgets.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class IntroductionPanel extends WizardPanel {

	public IntroductionPanel() {
		super(true);

		setLayout(new BorderLayout());

		add(
				createHintLabel(
						"This wizard presupposes that you have a organized the snapshots (build history) "
								+ "for a project in a particular scheme in the filesystem",
						0, 10), BorderLayout.NORTH);

		JPanel comp = new JPanel(new GridLayout(1, 2));
		comp.add(new JScrollPane(createSampleTree()));
		comp.add(createLabel("<ul>"
				+ "<li>Some root directory corresponds to a project"
				+ "<li>Each subdirectory corresponds to a snapshot, and contains one or more "
				+ "jar files (or directories containing .class files), possiby nested in subdirectories."
				+ "<li>Ideally, the names and dates of the snapshot directories correspond to the build labels and dates"
				+ "</ul>"));

		add(comp, BorderLayout.CENTER);

		add(
				createHintLabel(
						"If this applies to you straight off, great! Choose \"Next\" to continue"
								+ "<br><br>If not, you'll need to some to do some scripting somewhere, e.g. "
								+ "to generate the XML file yourself or to produce a filesystem "
								+ "mirror as described above. See the Help for more details", 10,
						0), BorderLayout.SOUTH);

	}

	/**
	 * Pads the label only at the top and bottom by the given pixel counts; the left and right
	 * borders are zero.
	 */
	private JLabel createHintLabel(String text, int top, int bot) {
		JLabel l = WizardPanel.createLabel(text);
		l.setBorder(BorderFactory.createEmptyBorder(top, 0, bot, 0));
		return l;
	}

	/**
	 * Builds "...some path" > "my project" > "1.1" and "1.2", each snapshot holding first.jar,
	 * second.jar and "etc.". Expanding both snapshot paths also expands their ancestors, so every
	 * leaf shows without a click.
	 */
	private JTree createSampleTree() {

		DefaultMutableTreeNode root = new DefaultMutableTreeNode(
				"...some path");
		DefaultMutableTreeNode proj = addChildNode(root, "my project");
		DefaultMutableTreeNode snap1 = addChildNode(proj, "1.1");
		addChildNode(snap1, "first.jar");
		addChildNode(snap1, "second.jar");
		addChildNode(snap1, "etc.");
		DefaultMutableTreeNode snap2 = addChildNode(proj, "1.2");
		addChildNode(snap2, "first.jar");
		addChildNode(snap2, "second.jar");
		addChildNode(snap2, "etc.");
		DefaultTreeModel model = new DefaultTreeModel(root);
		JTree res = new JTree(model);

		res.expandPath(new TreePath(snap1.getPath()));
		res.expandPath(new TreePath(snap2.getPath()));
		return res;
	}

	/**
	 * Appends a new node named name to the given parent and returns it, so callers can chain the
	 * next level.
	 */
	private DefaultMutableTreeNode addChildNode(DefaultMutableTreeNode root,
			String name) {
		DefaultMutableTreeNode n = new DefaultMutableTreeNode(name);
		root.add(n);
		return n;
	}

	public String getTitle() {
		return "Introduction";
	}

	/**
	 * The application name comes from the current brand each time this is called.
	 */
	public String getDescription() {
		return "This wizard helps you to generate an XML script file to publish multiple"
				+ " snapshots to a "
				+ Branding.getBrand().getAppName()
				+ " repository. It is primarily intended for scenarios where you wish to"
				+ " <i>retrospectively</i> publish a code-base history";
	}

	public void init(Object settings) {
	}

	public String checkSettings() {
		// we're OK
		return null;
	}

	public boolean commitTo(Object settings) {
		// nothing to update
		return true;
	}
}
