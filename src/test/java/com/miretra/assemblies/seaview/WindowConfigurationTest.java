package com.miretra.assemblies.seaview;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.windowlets.WindowletFixture;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.util.AppInfo;
import com.miretra.util.Constants;
import com.miretra.util.commandLine.ArgList;
import com.miretra.widgets.actions.DropDownButton;
import com.miretra.widgets.frames.WindowletWrapper;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The application configuration of each mode builds its window as S101Gui does after its licence
 * check (the tabbed host, else the single-window one): every windowlet the file names is made and
 * shown in the main window, none replaced by the error panel the frames put up when one fails.
 */
@ExtendWith(WindowletFixture.FreshPack.class)
class WindowConfigurationTest {

	@TempDir
	Path dir;

	private String modeBefore;

	@BeforeEach
	void keepTheMode() {
		modeBefore = Constants.getMode();
	}

	@AfterEach
	void restoreTheMode() {
		Constants.setMode(modeBefore);
	}

	@ParameterizedTest
	@ValueSource(strings = { "default", "actions", "rules", "rules-physical", "actions-rules" })
	void eachWindowletOfTheModesConfigurationIsShown(String mode) throws Exception {
		Constants.setMode(mode);
		Element root;
		try (InputStream in = S101Gui.class.getClassLoader().getResourceAsStream(Constants.AppFileNameGivenMode(mode))) {
			root = new SAXBuilder().build(in).getRootElement();
		}
		List<String> named = new ArrayList<String>();
		for (Element w : root.getDescendants(Filters.element("windowlet")))
			named.add(w.getAttributeValue("class"));

		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		// The application object without its start-up (options, licence), given what the start-up
		// sets before the window is built, and (on the event thread) its title and main window.
		S101Gui app = WindowletFixture.startedApplication(pack, dir.toFile());
		// In the default mode the start-up also loads the XS metric configurations (S101.loadMetricsConfig).
		if ("default".equals(mode))
			try (InputStream xs = S101Gui.class.getClassLoader().getResourceAsStream("conf/xs.xml")) {
				app.registerService(MetricList.class, new MetricList(pack.getDepotModel(), pack.getViewSet(), new SAXBuilder().build(xs).getRootElement()));
			}

		List<String> shown = new ArrayList<String>(), menus = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			app.setApplicationInfo(new AppInfo(mode, mode, S101.getVersion(), null), true);
			try {
				new MultiWindowHost(root, app, false).show((Object) null);
			} catch (RuntimeException e) {
				try {
					new SingleWindowHost(root, app, false).show((Object) null);
				} catch (RuntimeException single) {
					e.addSuppressed(single);
					throw e;
				}
			}
			collect(app.getMainWindow().getContentPane(), shown, menus);
			app.getMainWindow().dispose();
		});
		assertEquals(named, shown);
		// the windowlets' menus show in their frames: the XS configuration's Change menu (edit mode, apply)
		assertEquals("default".equals(mode), menus.contains("Change"));
	}

	@Test
	void theTagButtonStaysOnWhenItemsAreTaggedAndGoesOffWhenTheProjectCloses() throws Exception {
		Constants.setMode("default");
		Element root;
		try (InputStream in = S101Gui.class.getClassLoader().getResourceAsStream(Constants.AppFileNameGivenMode("default"))) {
			root = new SAXBuilder().build(in).getRootElement();
		}
		ClientLanguagePack pack = (ClientLanguagePack) AppFactory.getDefaultLanguagePack();
		S101Gui app = WindowletFixture.startedApplication(pack, dir.toFile());
		LocalProject made = pack.getProjectLoader().createProject(new ArgList(new String[] { "-classes=" + WindowletFixture.classes(dir).getPath() }));
		MultiWindowHost[] host = new MultiWindowHost[1];
		DropDownButton[] tag = new DropDownButton[1];
		SwingUtilities.invokeAndWait(() -> {
			app.setApplicationInfo(new AppInfo("default", "default", S101.getVersion(), null), true);
			host[0] = new MultiWindowHost(root, app, false);
			tag[0] = WindowletFixture.component(app.getMainWindow().getContentPane(), DropDownButton.class);
			host[0].browserController.openProject(made);
		});
		for (long end = System.currentTimeMillis() + 20_000; host[0].browserController.getModelLoader() == null && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		boolean[] enabled = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			host[0].browserController.fireEvent(BrowserController.PROJECT_TAGGED, true);
			enabled[0] = tag[0].isEnabled();
			host[0].browserController.closeProject(null);
			enabled[1] = tag[0].isEnabled();
			app.getMainWindow().dispose();
		});
		assertEquals(List.of(true, false), List.of(enabled[0], enabled[1]));
	}

	/** The class of each windowlet shown below the component, in layout order, and the menus shown. */
	private static void collect(Component c, List<String> shown, List<String> menus) {
		if (c instanceof WindowletWrapper)
			shown.add(((WindowletWrapper) c).getFrame().getWindowlet().getClass().getName());
		if (c instanceof JMenu)
			menus.add(((JMenu) c).getText());
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, shown, menus);
	}
}
