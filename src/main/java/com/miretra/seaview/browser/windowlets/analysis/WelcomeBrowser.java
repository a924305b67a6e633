/*
 * Hosts an off-screen JxBrowser (Chromium) browser that shows the welcome page and turns clicks on
 * its links into workspace actions. The constructor builds a dedicated engine, serves "jar" URLs
 * straight from the classpath through a request interceptor, and stops any navigation whose URL
 * lacks the "S101WelcomeJxb" marker. After each main-frame load it attaches a click listener to
 * every anchor that has an href. loadHtml writes the page to a temp file carrying that marker, so
 * the page passes the filter, and clicks reach handleAction on the Swing event thread. The static
 * engine and controller are shared by all instances, and shutdown closes the engine and deletes
 * its directory.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.ProjectList;
import com.miretra.seaview.ModelFactory;
import com.miretra.seaview.ModelLoader;
import com.miretra.util.BrowserLauncher;
import com.miretra.widgets.actions.WidgetAction;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.browser.callback.InjectCssCallback;
import com.teamdev.jxbrowser.dom.Document;
import com.teamdev.jxbrowser.dom.Element;
import com.teamdev.jxbrowser.dom.event.EventType;
import com.teamdev.jxbrowser.engine.Engine;
import com.teamdev.jxbrowser.engine.EngineOptions;
import com.teamdev.jxbrowser.engine.RenderingMode;
import com.teamdev.jxbrowser.frame.Frame;
import com.teamdev.jxbrowser.internal.FileUtil;
import com.teamdev.jxbrowser.logging.Level;
import com.teamdev.jxbrowser.logging.Logger;
import com.teamdev.jxbrowser.navigation.event.FrameLoadFinished;
import com.teamdev.jxbrowser.navigation.event.NavigationStarted;
import com.teamdev.jxbrowser.net.HttpHeader;
import com.teamdev.jxbrowser.net.HttpStatus;
import com.teamdev.jxbrowser.net.Network;
import com.teamdev.jxbrowser.net.UrlRequest;
import com.teamdev.jxbrowser.net.UrlRequestJob;
import com.teamdev.jxbrowser.net.callback.InterceptRequestCallback;
import com.teamdev.jxbrowser.os.Environment;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.file.Paths;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

public class WelcomeBrowser {
	
	Browser browser = null;
	BrowserView browserView = null;
	/**
	 * Must be assigned before construction and before any click, since both the constructor and
	 * handleAction read it.
	 */
	static BrowserController controller; 
	/**
	 * Each construction replaces this, so shutdown acts on the engine created last.
	 */
	static Engine engine = null;
	
	public WelcomeBrowser() {
		// a temporary engine supplies the default Chromium directory that the welcome page's own directory is derived from
		EngineOptions options = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN).licenseKey("YOUR_JXBROWSER_LICENSE_KEY").build();
		Engine tempEngine = Engine.newInstance(options);
		// Appends ".<ini prefix>.<language>.WelcomeJxb" to the default directory, giving each
		// brand and language combination its own Chromium profile.
		options = EngineOptions.newBuilder(RenderingMode.OFF_SCREEN)
			 	  .chromiumDir(Paths.get(tempEngine.options().chromiumDir()+"."+Branding.getBrand().getINIFilePrefix()+"."+controller.getWorkspace().getEnvironment().getLanguage()+".WelcomeJxb"))
		.disableGpu()
			 	  .licenseKey("YOUR_JXBROWSER_LICENSE_KEY").build();
		
		// The temporary engine was only needed for its default directory.
		tempEngine.close();
		engine = Engine.newInstance(options);
		
		Network network = engine.network();
		// Runs for every request made by this engine.
		network.set(InterceptRequestCallback.class, (params) -> {
			InterceptRequestCallback.Response response = null;
	          UrlRequest urlRequest = params.urlRequest();
	          // resources required for the main page are loaded from the JAR archive.
	          if (urlRequest.url().startsWith("jar")) {
		          URL url = null;
				  InputStream inputStream;
				  byte[] urlContent = null;
				  try {
						url = new URL(urlRequest.url());
						inputStream = url.openStream();
						DataInputStream dis = new DataInputStream(inputStream);
						// The buffer is sized from available(), and readFully then reads exactly
						// that many bytes.
						urlContent = new byte[dis.available()];
						dis.readFully(urlContent);
				  } catch (Exception e) {
					e.printStackTrace();
				  }
				  // response start:
	              UrlRequestJob.Options jobOptions = UrlRequestJob.Options.newBuilder(urlRequest.id(), HttpStatus.OK)
		                .addHttpHeader(HttpHeader.of("Content-Type", mimeTypeFor(url.toString())))
		                .build();
	              // The job is written and completed before intercept returns it, so the browser
	              // gets the resource bytes instead of a network fetch; mimeTypeFor picks the
	              // Content-Type from the extension.
	              UrlRequestJob urlRequestJob = network.newUrlRequestJob(jobOptions);
	              urlRequestJob.write(urlContent);
	              urlRequestJob.complete();
	              response = InterceptRequestCallback.Response.intercept(urlRequestJob);
	          } else {
	              // all other requests are allowed as is.
	              response = InterceptRequestCallback.Response.proceed();
	          }
	          return response;
		});
		
		// The completion callback is empty, so nothing here waits on the cache clear.
		engine.httpCache().clearDiskCache(() -> {
			});
	    
	    HeadwayLogger.info("Setting ChromiumDir: "+engine.options().chromiumDir());
		browser = engine.newBrowser();
	    // Silences JxBrowser's own logging; the application logger is used instead.
	    Logger.level(Level.OFF);
		
		browserView = BrowserView.newInstance(browser);
		browserView.setDoubleBuffered(true);
		browserView.setIgnoreRepaint(false);
		
		// Navigations that lead away from the welcome temp file, such as a link click to a web
		// address, are stopped here; the click listener routes them to handleAction instead.
		this.browser.navigation().on(NavigationStarted.class, event -> {
			if(!event.url().contains("S101WelcomeJxb")){
				event.navigation().stop();
			}
		});
		
		this.browser.navigation().on(FrameLoadFinished.class, event -> {
			Frame mainFrame = event.frame();
			// Each load of the main frame replaces the DOM, so listeners are attached again after
			// every load; subframes are ignored.
			if (mainFrame.isMain()) {
				mainFrame.document().ifPresent(new Consumer<Document>() {
		            public void accept(Document document) {
		                // Get all "A" elements from DOM.
		            	document.findElementsByTagName("a").forEach(new Consumer<Element>() {
		                    public void accept(Element e) {
		                		final String itemHRef = e.attributeValue("href");
				                // Anchors without an href get no listener.
				                if (itemHRef != null) {
				                	e.addEventListener(EventType.CLICK, clickEvent -> {
										try {
											// JxBrowser delivers DOM events off the Swing event
											// thread, and handleAction runs Swing actions, so the
											// call is moved onto that thread.
											SwingUtilities.invokeLater(new Runnable() {
												@Override
												public void run() {
													handleAction(itemHRef);
												}
											});
										} catch (Exception ex) {
											HeadwayLogger.logStackTrace(ex);
										}
				                	}, false);          
				                }
		                    }
		                });
		            }
		        });
			}
		});
	}
	
	public void handleAction(String itemHRef) {
		if (itemHRef.startsWith("command_")) { //check list that has prebuilt commands
			if (itemHRef.contains("command_project_new")) { //if create new project command
				WidgetAction actionToExecute = controller.getWorkspace().getActions().getAction("new");
				String action = itemHRef;
				// Keeps the text before the first "__"; for example, "command_project_new__demo"
				// gives "command_project_new".
				String project = action.split("__")[0];
				actionToExecute.setArgument((Object)project);
				actionToExecute.execute();
			} else if (itemHRef.contains("command_project_open")) {
				WidgetAction actionToExecute = controller.getWorkspace().getActions().getAction("open");
				actionToExecute.execute();
			}
		} else if (itemHRef.startsWith("recent_")) {
			// Skips the 7 characters of "recent_"; for example, "recent_Alpha" gives "Alpha".
			String projectName = itemHRef.substring(7, itemHRef.length());
			ProjectList projects = controller.getProjectHistory().getRecentProjects();
			Object project = null;
			// Matches on the entry's toString, and the first match wins; when nothing matches, the
			// click does nothing.
			for (int i = 0; i < projects.size(); i++) {
				if (projects.get(i).toString().equals(projectName)) {
					project = projects.get(i);
					break;
				}
			}
			if (project != null) {
				controller.setModelLoader( (ModelLoader) null);
				// The history entry is cast to ModelFactory, so recent projects must be
				// ModelFactory instances or a ClassCastException is thrown.
				controller.setModelFactory( (ModelFactory) project);
			}
		} else if (itemHRef.equalsIgnoreCase("help")) {
			WidgetAction actionToExecute = controller.getWorkspace().getActions().getAction("help");
			actionToExecute.execute();
		} else {
			BrowserLauncher.openUrl(controller.getApplication().getMainWindow(), itemHRef.replaceAll("fx_", ""));
		}
	}
	
	/**
	 * Matches the suffix case-sensitively, and unknown suffixes fall back to text/html. For
	 * example, "a.gif", "A.PNG" and "a.css?v=1" all give text/html.
	 */
	private static String mimeTypeFor(String url) {
		if (url.endsWith(".html")) {
			return "text/html";
		} else if (url.endsWith(".css")) {
			return "text/css";
		} else if (url.endsWith(".js")) {
			return "text/javascript";
		} else if (url.endsWith(".jpg")) {
			return "image/jpeg";
		} else if (url.endsWith(".png")) {
			return "image/png";
		} else {
       		// set the default content-type to text/html
       		return "text/html";
		}
	}
	
	/**
	 * Reads with the default charset and appends the platform line separator after every line,
	 * including the last, so "a\r\nb" becomes "a\nb\n" on Linux. Closing the reader in the finally
	 * block also closes the given stream.
	 */
	private String readStream(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		BufferedReader bufferedReader = null;
		StringBuilder lines = new StringBuilder();
		String separator = System.getProperty("line.separator");
		try {
			bufferedReader = reader;
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				lines.append(line);
				lines.append(separator);
			}
			return lines.toString();
		} finally {
			reader.close();
		}
	}
	
	/**
	 * Injects the CSS resource at the given path into loaded pages and loads the
	 * given HTML through a temporary file.
	 * 
	 * @param filePath resource path of the CSS to inject
	 * @param htmlString HTML content to show
	 */
	@SneakyThrows
	public void loadHtml(String filePath, String htmlString) {
		// The CSS callback is registered only when a main frame exists, and it re-reads the
		// resource each time it is invoked.
		browser.mainFrame().ifPresent(frame -> {
			browser.set(InjectCssCallback.class, params -> {
			    try {
			    	return InjectCssCallback.Response.inject(readStream(controller.getApplication().getResourceStream(filePath)));
			    } catch (IOException e) {
					e.printStackTrace();
			    	return null;
			    }
			});
		});
		
		File f;
		// The temp file name starts with the marker that the NavigationStarted filter requires;
		// without it, the load would be stopped.
		f = File.createTempFile("S101WelcomeJxb", ".html");
		f.deleteOnExit();
		// PrintWriter uses the default charset.
		PrintWriter out = new PrintWriter(f.getAbsolutePath());
		out.print(htmlString);
		out.close();
		try {
			browser.navigation().loadUrl("file://"+f.getAbsolutePath());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Closing is optional, but deleting the directory is attempted either way; each step has its
	 * own try, so a failed close still allows the cleanup.
	 */
	public static void shutdown(boolean CloseEngine) {
		try {
			if (CloseEngine) {
				engine.close();
				if (Environment.isMac()) {
					
				}
			}
		} catch (Exception e) {
			HeadwayLogger.info("Problem shutting down JXB: "+e.getMessage());
		}
		try {
			if (engine.options().chromiumDir() != null) {
				File chromiumTempDir = new File(engine.options().chromiumDir().toString());
				if (chromiumTempDir.exists()) {
					HeadwayLogger.info("Zapping JXB area:" + engine.options().chromiumDir());
					FileUtil.deleteDir(chromiumTempDir.toPath());
				}
			}
		} catch (Exception e ) {
			HeadwayLogger.info("Problem tidying JXB area!", e);
		}

	}
}
