package com.miretra.widgets.filepicker;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.Resources;
import com.miretra.util.license.LicenseSpace;
import com.miretra.util.options.Options;
import com.miretra.util.options.PersistentWindow;
import com.miretra.widgets.mvc.Controller;
import com.miretra.widgets.mvc.View;
import com.miretra.widgets.theme.ImageTheme;
import com.miretra.widgets.theme.Theme;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

/**
 * Holds the objects that make up a running application
 * 
 *
 */
public class ApplicationContext implements ApplicationHost {
    
    
    /** Application object */
    private Application application; 
    
    /** user preferences */
    private Options options;   
    
    /** this application's resources */
    private Resources resources;
        
    /** the visual theme for this application */
    private Theme theme;  
    
    /** the view of this application */
    private View view;
    
    /** the packaged application controller */
    private Controller controller;  
    
    /** whatever information was collected during startup */
    private MessageLog appInfo;
    
    /** the directory from where the application runs */
    private File applicationDir;

    /** the frame */
    private JFrame frame;

    /** generic attribute space */
    private Map attributes = new HashMap();
                
    /** has this application been licensed for this feature */
    private boolean licensed = false;
    
    /** has a license check already been done */
    private boolean licenseChecked = false;
    
    /**
     * Constructs a context for an untitled application
     */
    public ApplicationContext() {
        // Set here so setup steps can record messages before an application is given.
        appInfo = new MessageLog();
        appInfo.setTitle("<Untitled Application>");
    }
        
    /**
     * The application object
     */
    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application, boolean init) {
        this.application = application;
        if (application!=null && init) {
            // Only with init. The frame is read into appInfo after the loader has been built.
            appInfo.setTitle(application.getTitle());
            getAttribute(new ApplicationLoader(this));            
            appInfo.setFrame(getFrame());
        }
    }
    /**
     * @return the application directory
     */
    public File getApplicationDir() {
        return applicationDir;
    }
    
    
    /**
     * Sets the application directory, and optionally initialises the resources
     */
    public void setApplicationDir(File dir, boolean init) {
        // A missing directory is logged as a startup error, but it is still stored and published
        // in the system property.
        if (!dir.isDirectory() || !dir.exists()) {
            appInfo.addError("A critical error has occurred during startup - the application program directory " +
                       "could not be located!"); 
        }
        this.applicationDir = dir;
        System.setProperty("structure101.app.dir", dir.getAbsolutePath());

        if (dir != null && init) {
            // With init this starts a chain: the resources create a theme from "/images/", the
            // theme creates the view, and the view creates the controller.
            setResources(Resources.fromDirectory(dir), true);                
        }
    }
    
    /** 
     * The default directory
     */
    public static File getDefaultDirectory() {
        // The working directory at call time, as a new File on each call.
        return new File(System.getProperty("user.dir"));
    }
    
    /**
     * Sets the user preferences, attaching them to the frame if it supports that
     */
    public void setOptions(Options options) {
        this.options = options;
        
        // The window is attached only if the frame is already set, so the frame has to be set
        // before the options.
        if (options!=null && frame != null && frame instanceof PersistentWindow) {
            options.attachWindow((PersistentWindow)frame);
        }
    }
    /**
     * The user preferences structure for this application. This may be null
     */
    public Options getOptions() {
        return options;
    }


    /**
     * @return whether the application is licensed
     */
    public boolean isLicensed() {
        // Checked once and then cached. If the feature is absent the result stays false. A missing
        // "licenses" attribute throws before the flag is set, so the next call checks again.
        if (!licenseChecked) {
            LicenseSpace l = (LicenseSpace)getAttribute("licenses");
            if (l==null)
                throw new IllegalStateException("No license space!?");
            String feature = Branding.getBrand().getBrandedFeature(Branding.getBrand().getClientFeature());
            if (l.hasFeature(feature))           
                licensed = l.isLicensed(feature, 90);
            licenseChecked=true;
        }
        
        return licensed;
    }
    
    /**
     * The resources of this application; may be null
     */
    public Resources getResources() {
        return resources;
    }
    
    /**
     * Setting null, or passing init as false, starts none of the chained setup.
     */
    public void setResources(Resources resources, boolean init) {
        this.resources = resources;
        if (resources!=null && init) {
            setTheme(new ImageTheme(resources.forPath("/images/")), true); 
        }
    }

    /**
     * Opens a named config file stored in the application dir, or available as a resource.
     */
    public InputStream openConfigStream(String name)throws FileNotFoundException {
                
        // if config file is in the app dir, use that
        File f = new File(getApplicationDir(),name);
        // A file in the application directory wins over a resource with the same name. With no
        // application directory, the name is resolved against the working directory.
        if (f.exists()) { 
        	HeadwayLogger.info("Config file "+f+" found on application path");
            return new FileInputStream(f);
        }
       
        // use a resource file instead
        if (resources==null)
        	throw new FileNotFoundException(name);
        return resources.openStream(name);
    }
    
    /**
     * Finds a named config file stored in the application dir, or available as a resource.
     */
    public URL openConfigUrl(String name) throws FileNotFoundException, MalformedURLException {
                
        // if config file is in the app dir, use that
        File f = new File(getApplicationDir(),name);
        // Same lookup order as openConfigStream.
        if (f.exists()) { 
        	HeadwayLogger.info("Config URL "+f+" found on application path");
            return f.toURI().toURL();
        }
       
        // use a resource file instead
        if (resources!=null)            
            return resources.getUrl(name);                
       
        throw new FileNotFoundException(name);
    }    

    /**
     * The visual theme for this application. This may be null
     */
    public Theme getTheme() {
        return theme;
    }
    
    public void setTheme(Theme theme, boolean init) {
        this.theme = theme;
        if (theme != null && init) {
            setView(new View(theme), true);                       
        }
    }

    /**
     * The view for the application.
     */
    public View getView() {
        return view;
    }
    
    public void setView(View l, boolean init) {
        this.view = l;        
        if (l!=null && init) setController(new Controller());        
    }
    
    /** 
     * The controller for the application.
     */
    public Controller getController() {
        return controller;
    }    
    
    public void setController(Controller controller) {
        this.controller = controller;
    }
    
    /** 
     * Information collected about this application
     */
    public MessageLog getAppInfo() {
        return this.appInfo;
    }  
    
    public void setAppInfo(MessageLog appInfo) {
        this.appInfo = appInfo;
    }

    public JFrame getFrame() {
        return frame; 
    }
    public void setFrame(JFrame f) {
        this.frame = f;
    }    
    
    public void putAttribute(Object id, Object value) {
        // Keys match by equals, and a null key or value is accepted.
        attributes.put(id, value);
    }

    public Object getAttribute(Object id) {
        return attributes.get(id);
    }    
}
