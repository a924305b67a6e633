/*
 * Builds the panel for a group of regions from an XML element, holding a manager of perspective
 * windowlets and a toolbar. `initialize` casts its source to `BrowserController` and wires a
 * private factory into the manager. The factory keeps one shared constructor-argument array:
 * `createWindow` puts the XML element in slot 1, and `createRegion` puts a `RegionalController` in
 * slot 0 for each "perspective" element.
 */
package com.miretra.seaview.browser.windowlets;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.util.xml.tree.XmlNode;
import com.miretra.widgets.windowlet.WindowletFactory;
import com.miretra.widgets.windowlet.WindowletManager;
import com.miretra.widgets.windowlet.WindowletParent;
import com.miretra.widgets.windowlet.WindowletRegion;
import com.miretra.widgets.windows.ManagedWindow;

import java.lang.reflect.Constructor;

import org.jdom2.Element;

/**
 * <p>Slightly misnamed panel that contains the regions set and
 * toolbar for a group of regions.</p>
 *
 */
public class PerspectiveWindowlet extends XmlNode {

  /**
   * The perspectives manager.
   */
  public WindowletManager perspectives;
  public PerspectiveToolbar toolbar;
  
  /**
   *
   * Constructor. Initializes GUI then calls reset.
   */
  public PerspectiveWindowlet ( Element element, XmlNode parent, 
    BrowserController controller) {

    super( element, parent );

    build( controller );
    // Runs after `build`, with the application's settings, so it acts on the parts `build` made.
    reset( controller.getApplication().getSettings() );

  }


  // =====================================================================
  // INITIALIZER
  // ---------------------------------------------------------------------


  @Override
  protected void initialize ( Object source ) {
    
    BrowserController controller = (BrowserController) source;
    
    // create the perspective factory
    Class[] argTypes = new Class[] {RegionalController.class, Element.class };
    // Both slots are overwritten by the factory before each use: slot 0 with a controller, slot 1
    // with the element.
    Object[] args = new Object[] {  null, null };

    WindowletFactory factory = new PerspectiveFactory( argTypes, args, controller );

    perspectives = new WindowletManager( getChildElement( "perspectives" ), this, factory, "main", false );
    perspectives.setActionFactory(controller.getApplication().getActionFactory());

    toolbar = new PerspectiveToolbar( controller, this );

    // Makes sure a "location" child exists, creating it only when it is absent.
    if ( element.getChild( "location" ) == null )
      createChild( element, "location" );

  }


  private class PerspectiveFactory extends WindowletFactory {

    final BrowserController controller;
    
    /**
     * Constructor
     */
    PerspectiveFactory ( Class[] argTypes, Object[] args, BrowserController controller ) {

      super( argTypes, args );
      this.controller = controller;
      
    }


    /**
     * Stores the element as a constructor argument, then makes the window using super.
     */
    @Override
    public ManagedWindow createWindow ( Element f ) {

      // The array is shared across calls, so each window overwrites the element left by the
      // previous one.
      constructorArgs[1] = f;

      return super.createWindow( f );

    }


    /**
     * Makes the perspective region.
     */
    @Override
    public WindowletRegion createRegion ( Element f, WindowletParent parent ) {

      if ( "perspective".equals( f.getName() ) ) {

        // Cleared so a controller made for an earlier region is never reused when this element has
        // no "controller" attribute or loading fails.
        constructorArgs[0] = null;

        String controllerClass = f.getAttributeValue( "controller" );
        if ( controllerClass != null ) {

          try {

            // The named class needs a public constructor taking a `BrowserController`. Any failure
            // is logged and leaves slot 0 null.
            Class cl = Class.forName( controllerClass );
            Constructor cons = cl.getConstructor( new Class[] { BrowserController.class } );
            constructorArgs[0] = cons.newInstance( new Object[] { controller } );

          } catch ( Exception ex ) {
            
            HeadwayLogger.logStackTrace( ex );
            
          }

        }

        // Falls back to a plain `RegionalController` when no class was named or it could not be
        // built.
        if ( constructorArgs[0] == null )
          constructorArgs[0] = new RegionalController( controller );

        RegionalController rc = (RegionalController) constructorArgs[0];
        
        String hierarchyName = f.getAttributeValue("hierarchy");
        if (hierarchyName != null) {
          // The "hierarchy" name is looked up in the browser's hierarchy model and the result is
          // passed on unchecked.
          rc.setHierarchy(controller.getModel().getHierarchyModel().findHierarchy(hierarchyName));
        }

        return new com.miretra.seaview.browser.PerspectiveRegion( f, parent, this, rc );

      }

      // Other elements go to the base factory with `constructorArgs` as last set.
      return super.createRegion( f, parent );

    }
  }
}
