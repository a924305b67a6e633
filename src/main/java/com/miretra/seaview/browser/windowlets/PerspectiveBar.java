/*
 * Reads the "perspectives" child of its configuration into a PerspectiveSet and then builds the
 * MainWindow around it. Each perspective gets a RegionalController, built reflectively or by
 * default. init runs from the constructor after setOwner, with the application's controller cast
 * to BrowserController. The window must be built after the set, because its constructor reads the
 * perspectives field.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.seaview.browser.RegionalViewConfig;
import com.miretra.util.xml.config.XmlConfigNode;
import com.miretra.widgets.frames.BaseFrame;
import com.miretra.widgets.frames.FrameItem;
import com.miretra.widgets.frames.PerspectiveSet;
import com.miretra.widgets.frames.ReflectivePanelFactory;
import com.miretra.widgets.windowing.Windowlet;

import java.lang.reflect.Constructor;

import org.jdom2.Element;

public class PerspectiveBar extends XmlConfigNode {
  public PerspectiveSet perspectives;

  public MainWindow frame;

  public PerspectiveBar(Element e, XmlConfigNode parent, BrowserController controller) {
    super(e, parent);
    setOwner(controller);
    init(controller.getApplication().getController());
  }

  @Override
  protected void init(Object arg) {
    BrowserController msc = (BrowserController) arg;
    Class[] classes = new Class[] { RegionalController.class, Element.class };
    // The two slots match the parameter types in classes (controller, element). The factory
    // methods below write into them before each panel is made.
    Object[] args = new Object[] { null, null };

    PerspectiveFactory pfactory = new PerspectiveFactory(classes, args, msc);

    perspectives = new PerspectiveSet(getChildElement("perspectives"), this, pfactory,
        "main", false);

    perspectives.setActionFactory(msc.getApplication().getActionFactory());

    frame = new MainWindow(msc, this);

    // A missing "location" child is created, so later readers of the configuration find one.
    if (config.getChild("location") == null) {
      createChild(config, "location");
    }
  }

  private class PerspectiveFactory extends ReflectivePanelFactory {

    final BrowserController controller;

    PerspectiveFactory(Class[] classes, Object[] objects,
        BrowserController controller) {
      super(classes, objects);
      this.controller = controller;
    }

    @Override
    public Windowlet createPanel(Element conf) {
      // Panels are built with the element passed in and whatever controller is currently in slot
      // 0.
      args[1] = conf;
      return super.createPanel(conf);
    }

    @Override
    public FrameItem createPerspective(Element conf, BaseFrame frame) {
      // The "controller" attribute names a class with a BrowserController constructor, and its
      // instance must be a RegionalController or the cast below throws. If loading or construction
      // fails, the error is logged and slot 0 stays null.
      if ("perspective".equals(conf.getName())) {
        args[0] = null;
        String ctrlName = conf.getAttributeValue("controller");
        if (ctrlName != null) {
          try {
            Constructor<?> constructor = Class.forName(ctrlName)
                .getConstructor(new Class[] { BrowserController.class });
            args[0] = constructor
                .newInstance(new Object[] { controller });
          } catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
          }
        }
        // A perspective with no controller attribute, or one whose controller failed to build,
        // gets a plain RegionalController.
        if (args[0] == null) {
          args[0] = new RegionalController(controller);
        }
        RegionalController ccoord = (RegionalController) args[0];
        String hvcSpec = conf.getAttributeValue("hierarchy");
        // The "hierarchy" attribute is resolved by name through the language pack, and the result
        // becomes the controller's view specification.
        if (hvcSpec != null) {
          ccoord.setHiViewSpec(controller.getClientContext().getLanguagePack().findHierarchy(
              hvcSpec));
        }
        return new RegionalViewConfig(conf, frame, this, ccoord);
      }
      return super.createPerspective(conf, frame);
    }
  }

}
