/*
 * Builds frame layouts from XML with FrameFactory.createFrame and inspects the Swing components
 * they produce. A frame holding two frames becomes a SplitFrame over a JSplitPane, and tab
 * children become a JTabbedPane. A frame holding a windowlet becomes a WindowletFrame whose
 * component is a WindowletWrapper. Child frames keep links to their parent frame, and a ViewConfig
 * acts as the parent of its view's layout.
 */
package com.miretra.widgets.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.miretra.widgets.views.ViewConfig;
import com.miretra.widgets.windowlet.NamedComponent;

import java.io.StringReader;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

class FrameFactoryTest {

	/**
	 * Parses a literal layout and returns its root element; the single-quoted attributes are valid
	 * XML.
	 */
	private static Element xml(String text) throws Exception {
		return new SAXBuilder().build(new StringReader(text)).getRootElement();
	}

	@Test
	void splitLayoutShowsBothWindowletsAndHandsThemTheirIds() throws Exception {
		// The first child frame becomes the top component and the second the bottom component.
		Element root = xml("<frame orientation='vertical' divide-at='30%'>"
				+ "<frame id='top'><windowlet class='javax.swing.JLabel' title='Top'/></frame>"
				+ "<frame id='bottom'><windowlet class='javax.swing.JTree'/></frame></frame>");
		SplitFrame split = (SplitFrame) new FrameFactory().createFrame(root, null);

		JSplitPane pane = (JSplitPane) split.getComponent();
		assertEquals(JSplitPane.VERTICAL_SPLIT, pane.getOrientation());
		assertEquals(2, split.getChildCount());
		WindowletWrapper top = (WindowletWrapper) pane.getTopComponent();
		assertEquals("Top", top.getTitle());
		// With no title attribute, the wrapper's title falls back to the class's simple name.
		assertEquals("JTree", ((WindowletWrapper) pane.getBottomComponent()).getTitle());
		WindowletFrame topFrame = (WindowletFrame) split.child(0);
		assertSame(top, topFrame.getComponent());
		// The enclosing frame's id attribute is handed to the windowlet as its frame id.
		assertEquals("top", ((NamedComponent) topFrame.getWindowlet()).getFrameId());
		assertSame(split, topFrame.getParentFrame());
	}

	@Test
	void splitDividesAtItsPercentageOnceSized() throws Exception {
		Element root = xml("<frame orientation='horizontal' divide-at='30%'>"
				+ "<frame><windowlet class='javax.swing.JLabel'/></frame>"
				+ "<frame><windowlet class='javax.swing.JLabel'/></frame></frame>");
		JSplitPane pane = (JSplitPane) new FrameFactory().createFrame(root, null).getComponent();
		// Sizing and layout run on the event thread; a further layout pass then runs in a later
		// event before the divider is checked.
		SwingUtilities.invokeAndWait(() -> {
			pane.setSize(1000, 400);
			pane.doLayout();
		});
		SwingUtilities.invokeAndWait(() -> pane.doLayout());
		// With a 10-pixel divider, (1000 − 10) × 0.3 = 297, truncated by the int cast.
		assertEquals((int) ((1000 - pane.getDividerSize()) * 0.3), pane.getDividerLocation());
	}

	@Test
	void failingWindowletIsReplacedByAnErrorPane() throws Exception {
		// An unknown class does not throw; an error windowlet titled "Error" takes its place, with
		// a generated frame id because the frame has none.
		Element root = xml("<frame><windowlet class='no.such.Windowlet'/></frame>");
		WindowletFrame frame = (WindowletFrame) new FrameFactory().createFrame(root, null);
		assertEquals("Error", frame.getWindowlet().getTitle());
		assertTrue(((NamedComponent) frame.getWindowlet()).getFrameId().startsWith("namedcomponent-"));
	}

	@Test
	void tabsAreTitledByName() throws Exception {
		// Each tab's name attribute becomes its title, and its content is the windowlet's wrapper
		// itself.
		Element root = xml("<frame><tab name='One'><frame><windowlet class='javax.swing.JLabel'/></frame></tab>"
				+ "<tab name='Two'><frame><windowlet class='javax.swing.JLabel'/></frame></tab></frame>");
		JTabbedPane tabs = (JTabbedPane) new FrameFactory().createFrame(root, null).getComponent();
		assertEquals(2, tabs.getTabCount());
		assertEquals("Two", tabs.getTitleAt(1));
		assertTrue(tabs.getComponentAt(0) instanceof WindowletWrapper);
	}

	@Test
	void splitNeedsTwoFrames() throws Exception {
		// An explicit split type with only one child frame is rejected.
		Element root = xml("<frame type='split'><frame><windowlet class='javax.swing.JLabel'/></frame></frame>");
		assertThrows(IllegalArgumentException.class, () -> new FrameFactory().createFrame(root, null));
	}

	@Test
	void viewShowsItsFrameLayout() throws Exception {
		// The view's only frame supplies the view's component directly, and its parent link points
		// back to the ViewConfig.
		Element view = xml("<view><frame><windowlet class='javax.swing.JLabel' title='Only'/></frame></view>");
		ViewConfig config = new ViewConfig(view, null, new FrameFactory());
		assertEquals("Only", ((WindowletWrapper) config.getComponent()).getTitle());
		assertSame(config, ((BaseFrame) config.child(0)).getParentFrame());
	}
}
