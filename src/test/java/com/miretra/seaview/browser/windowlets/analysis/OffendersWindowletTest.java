package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.assemblies.seaview.S101Gui;
import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.Hierarchy;
import com.miretra.foundation.hiView.Measure;
import com.miretra.foundation.hiView.Metric;
import com.miretra.foundation.hiView.MetricValue;
import com.miretra.foundation.hiView.ViewFactory;
import com.miretra.foundation.hiView.structure.DefaultNameStrategy;
import com.miretra.foundation.hiView.structure.FolderBuilder;
import com.miretra.foundation.metrics.MetricsConfiguration;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.reports.XsReport;
import com.miretra.foundation.xb.XbElement;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.seaview.application.S101;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.BrowserEvent;
import com.miretra.seaview.browser.JobRunner;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.interaces.ActionProvider;
import com.miretra.seaview.browser.interaces.ClientContext;
import com.miretra.seaview.browser.interaces.ClientLanguagePack;
import com.miretra.seaview.browser.interaces.WindowManager;
import com.miretra.seaview.metrics.config.MetricList;
import com.miretra.widgets.actions.ManagedAction;
import com.miretra.widgets.icons.IconDef;
import com.miretra.widgets.icons.IconFactory;
import com.miretra.widgets.tables.WidgetTable;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import sun.reflect.ReflectionFactory;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The XS report windowlet lists the offenders of the report a navigation carries: with the
 * thresholds of conf/xs.xml (tangled, Gnlc, over 0), package p, whose classes use each other, and
 * not package q, whose classes form no cycle.
 */
class OffendersWindowletTest {

	private static final class Unit implements XbElement {
		final String name;

		Unit(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name.substring(name.lastIndexOf('.') + 1);
		}

		@Override
		public String getQualifiedName() {
			return name;
		}

		@Override
		public boolean isModified() {
			return false;
		}

		@Override
		public boolean isRemoved() {
			return false;
		}

		@Override
		public Object getKey() {
			return name;
		}
	}

	/** An object of the interfaces answering the named methods from the map, defaults as written. */
	private static Object answering(Map<String, Object> answers, Class<?>... types) {
		InvocationHandler h = (proxy, m, args) -> {
			if (answers.containsKey(m.getName()))
				return answers.get(m.getName());
			if (m.isDefault())
				return InvocationHandler.invokeDefault(proxy, m, args);
			if (m.getReturnType() == boolean.class)
				return false;
			if (m.getReturnType() == int.class)
				return 0;
			return null;
		};
		return Proxy.newProxyInstance(OffendersWindowletTest.class.getClassLoader(), types, h);
	}

	/**
	 * The application object of a window, made without its start-up (which loads the options and
	 * checks the licence, none of which this test is about): only its language pack is set.
	 */
	private static S101Gui application(ClientLanguagePack pack) throws Exception {
		Constructor<?> bare = ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(S101Gui.class, Object.class.getDeclaredConstructor());
		S101Gui app = (S101Gui) bare.newInstance();
		Field languagePack = S101.class.getDeclaredField("languagePack");
		languagePack.setAccessible(true);
		languagePack.set(app, pack);
		return app;
	}

	@Test
	void listsTheOffenderOfTheReport() throws Exception {
		Graph graph = new Graph();
		NodeKey a = graph.addNode(new Unit("p.A"));
		NodeKey b = graph.addNode(new Unit("p.B"));
		NodeKey c = graph.addNode(new Unit("q.C"));
		NodeKey d = graph.addNode(new Unit("q.D"));
		a.addEdgeTo(b);
		b.addEdgeTo(a);
		c.addEdgeTo(d);
		HiViewContext context = new HiViewContext(new XbSettings(graph, null), (ViewFactory) null);
		for (NodeKey key : graph.getNodes())
			context.root.addChild(new EntityNode(key));
		new FolderBuilder(new DefaultNameStrategy(), null).build(context);
		HiViewObject tangled = context.findObject(a, false).getParent();

		MetricsConfiguration xs;
		try (InputStream in = getClass().getResourceAsStream("/conf/xs.xml")) {
			xs = new MetricList(null, null, new SAXBuilder().build(in).getRootElement()).get(0).getConfiguration();
		}
		XsReport report = new XsReport() {
			@Override
			public Metric getMetric() {
				return xs;
			}

			@Override
			public Measure getTotal(Hierarchy hierarchy, boolean compute, boolean mark) {
				return new MetricValue(xs, new XsCalculator(xs, 0).compute(hierarchy.context.root, true, mark));
			}
		};
		IconDef icon = (IconDef) answering(Map.of("getImageIcon", new ImageIcon()), IconDef.class);
		IconFactory icons = (IconFactory) answering(Map.of("getIconDef", icon), IconFactory.class);
		ClientLanguagePack pack = (ClientLanguagePack) answering(Map.of("getIconFactory", icons), ClientLanguagePack.class);
		Object navigator = answering(Map.of("getAction", new ManagedAction("navigate")), WindowManager.class, ActionProvider.class);
		ClientContext window = (ClientContext) answering(
				Map.of("getLanguagePack", pack, "getJobRunner", new JobRunner(), "getNavigator", navigator), ClientContext.class);

		S101Gui app = application(pack);
		List<Object> rows = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(() -> {
			BrowserController browser = new BrowserController(app, window, false, null);
			RegionalController region = new RegionalController(browser);
			OffendersWindowlet offenders = new OffendersWindowlet(region, null);
			region.broadcastNavigation(new BrowserEvent(this, context.root, null, report));
			WidgetTable table = offenders.table.getTable();
			for (int i = 0; i < table.getRowCount(); i++)
				rows.add(table.getObjectAtRow(i));
		});
		assertEquals(List.of(tangled), rows);
	}
}
