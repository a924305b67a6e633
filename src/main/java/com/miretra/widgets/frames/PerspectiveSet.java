/*
 * Builds one frame item per perspective child through the factory. The items are kept in a list
 * whose index is also each one's card name, beside a parallel list of titles from which the
 * selector buttons are made. selectPerspective is the single switch: it moves the card, the frame
 * manager's selection and the button together, and the button group calls it with a button's
 * index. The selector panel is built here but not placed; callers get it from getSelector.
 */
package com.miretra.widgets.frames;

import com.miretra.util.xml.scope.XmlScope;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.actions.ActionFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jdom2.Element;

/**
 * The perspectives read from a {@code perspectives} element: one item per {@code perspective}
 * child, made by the factory, shown one at a time in a card panel. A selector of toggle buttons
 * switches between them; the frame manager keeps the shown one selected.
 */
public class PerspectiveSet extends BaseFrame {

	private final String name;

	private final boolean selectorVisible;

	private final List<FrameItem> perspectives = new ArrayList<FrameItem>();

	private final List<String> titles = new ArrayList<String>();

	private final PerspectivePanel panel = new PerspectivePanel();

	private final FrameManager frameManager = new FrameManager(this);

	/**
	 * Index of the shown perspective, or -1 before the first selection.
	 */
	private int current = -1;

	public PerspectiveSet(Element element, Object parent, FrameFactory factory, String name,
			boolean selectorVisible) {
		super(element, parent instanceof XmlScope ? (XmlScope) parent : null);
		this.name = name;
		this.selectorVisible = selectorVisible;
		init(factory);
		// Buttons are made from titles as they stand after init. With no action factory each
		// button gets a bare action that does nothing itself; switching goes through the button
		// group.
		panel.buildSelector(null);
		// Shows the first perspective so the set starts with one on screen.
		if (!perspectives.isEmpty()) {
			selectPerspective(0);
		}
	}

	@Override
	protected void buildChildren(FrameFactory factory) {
		List list = requireChildren("perspective", 1, Integer.MAX_VALUE,
				"A perspectives element requires at least one perspective");
		for (Object o : list) {
			Element e = (Element) o;
			// A reflective factory is asked for an item directly; any other factory makes it as a
			// frame.
			FrameItem item = factory instanceof ReflectiveFrameFactory
					? ((ReflectiveFrameFactory) factory).createItem(e, this) : factory.createFrame(e, this);
			String title = e.getAttributeValue("name");
			// The title is the name attribute, else the id. Titles stay in the order of the
			// perspective children, and buildSelector relies on this to find each button's element
			// by the same index.
			titles.add(title != null ? title : e.getAttributeValue("id"));
			if (!perspectives.contains(item)) {
				addChild(item);
			}
		}
	}

	/** Adds a perspective's component as a card of the panel. */
	@Override
	public void attachChild(FrameItem item) {
		if (perspectives.contains(item)) {
			return;
		}
		perspectives.add(item);
		// The card name is the item's index, e.g. "2" for the third perspective; selectPerspective
		// shows a card by that same string.
		panel.cards.add(item.getComponent(), String.valueOf(perspectives.size() - 1));
	}

	@Override
	public void refresh() {
		for (FrameItem item : perspectives) {
			if (item instanceof BaseFrame) {
				((BaseFrame) item).refresh();
			}
		}
	}

	@Override
	protected String getTypeKey() {
		return name != null ? name : super.getTypeKey();
	}

	@Override
	public Component getComponent() {
		return panel;
	}

	/** Gives the selector buttons actions made by the factory: label, icon and tooltip by name. */
	public void setActionFactory(ActionFactory factory) {
		panel.buildSelector(factory);
	}

	public PerspectivePanel getPerspectivePanel() {
		return panel;
	}

	public int getPerspectiveCount() {
		return perspectives.size();
	}

	public boolean isSelectorVisible() {
		return selectorVisible;
	}

	public FrameManager getFrameManager() {
		return frameManager;
	}

	/** The perspective shown (this set while it shows none). */
	@Override
	public FrameElement getContent() {
		return panel.getRootElement();
	}

	/** The shown perspective, when it is a perspective frame; else null. */
	public PerspectiveFrame getCurrentFrame() {
		if (current < 0) {
			return null;
		}
		FrameItem item = perspectives.get(current);
		return item instanceof PerspectiveFrame ? (PerspectiveFrame) item : null;
	}

	protected FrameItem getPerspective(int index) {
		return perspectives.get(index);
	}

	/** Shows the perspective at the index, selects it in the frame manager and its button. */
	public void selectPerspective(int index) {
		// The index must be from 0 to the count less one; the card name and the button position
		// both equal it.
		current = index;
		((CardLayout) panel.cards.getLayout()).show(panel.cards, String.valueOf(index));
		FrameItem item = perspectives.get(index);
		if (item instanceof FrameElement) {
			frameManager.selectFrame((FrameElement) item);
		}
		if (index < panel.buttons.size()) {
			panel.buttons.get(index).setSelected(true);
		}
	}

	/**
	 * The panel showing the perspectives, with the selector (one toggle button per perspective)
	 * that switches between them.
	 */
	public class PerspectivePanel extends JPanel {

		final JPanel cards = new JPanel(new CardLayout());

		private final JPanel selector = new JPanel();

		private ActionButtonGroup group = newGroup();

		final List<AbstractButton> buttons = new ArrayList<AbstractButton>();

		PerspectivePanel() {
			super(new BorderLayout());
			selector.setLayout(new BoxLayout(selector, BoxLayout.Y_AXIS));
			add(cards, BorderLayout.CENTER);
		}

		private ActionButtonGroup newGroup() {
			// Each button carries its perspective index as value, and the group's callback passes
			// that value to selectPerspective.
			return new ActionButtonGroup(value -> selectPerspective(((Integer) value).intValue()));
		}

		void buildSelector(ActionFactory factory) {
			// Rebuilds from scratch with a new group, so a group got earlier from getButtonGroup
			// no longer holds these buttons. The shown perspective's button is selected again
			// afterwards.
			selector.removeAll();
			buttons.clear();
			group = newGroup();
			for (int i = 0; i < titles.size(); i++) {
				int index = i;
				String title = titles.get(i);
				// The i-th perspective child supplies the icon and tooltip for the i-th title.
				Element e = element.getChildren("perspective").get(i);
				Action action = factory != null
						? factory.createAction(title, e.getAttributeValue("icon"), e.getAttributeValue("tooltip"))
						: new javax.swing.AbstractAction(title) {
							public void actionPerformed(ActionEvent ev) {
							}
						};
				JToggleButton button = new JToggleButton(action);
				group.add(button, Integer.valueOf(index));
				buttons.add(button);
				selector.add(button);
			}
			if (current >= 0 && current < buttons.size()) {
				buttons.get(current).setSelected(true);
			}
			selector.revalidate();
		}

		public JComponent getSelector() {
			return selector;
		}

		/** The selector's buttons, valued by perspective index; menu groups may be linked to it. */
		public ActionButtonGroup getButtonGroup() {
			return group;
		}

		/** The perspective shown, as the root element of the layout on screen. */
		public FrameElement getRootElement() {
			FrameItem item = current < 0 ? null : perspectives.get(current);
			// Falls back to this set when nothing is shown or the shown item is not a
			// FrameElement.
			return item instanceof FrameElement ? (FrameElement) item : PerspectiveSet.this;
		}

		/** Tells the listener each time another perspective is shown. */
		public void attach(FrameListener listener) {
			frameManager.addFrameListener(listener);
		}
	}
}
