/*
 * Renders the welcome page HTML by running the "conf/welcome-jfx.xsl" stylesheet over a small XML
 * document built from the recent-project history, the brand logo and a release-notes URL. All the
 * work happens in the constructor, which passes branding and icon values as stylesheet parameters
 * and keeps the result in output. removeMetaTag then edits that result in place and returns it. A
 * stylesheet that cannot be located raises ResourceLoadException, and configuration, transform or
 * IO failures are logged and rethrown as RuntimeException.
 */
package com.miretra.seaview.browser.windowlets.analysis;

import com.miretra.brands.Branding;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.common.ProjectList;
import com.miretra.util.xml.XMLPrinter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class WelcomePageBuilder {
	private URL xslUrl;
	private StringBuffer output;

	public WelcomePageBuilder(BrowserController controller) {
		try {
			xslUrl = controller.getApplication().getResourceURL("conf/welcome-jfx.xsl");
		} catch (FileNotFoundException e) {
			throw new ResourceLoadException();
		} catch (MalformedURLException e) {
			throw new ResourceLoadException();
		}

	    try {
	        TransformerFactory factory = TransformerFactory.newInstance();
	        Source xslSource = new StreamSource(xslUrl.openStream());
	        Transformer transformer = factory.newTransformer(xslSource);

	        String brandType = controller.getWorkspace().getEnvironment().getLanguage();
			// Needs at least four entries: index 0 is the brand logo, then the new-project,
			// Eclipse and Maven icons.
			String[] iconPaths = Branding.getBrand().getWelcomePageIconPath(brandType);

			transformer.setParameter("APP_NAME", Branding.getBrand().getAppName());
			transformer.setParameter("doc_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("doc_32.png").getImageIcon(false));

			transformer.setParameter("brand_logo", controller.getWorkspace().getEnvironment().getIcons().getIconDef(iconPaths[0]).getImageIcon(false));
			transformer.setParameter("project_new_icon_large", controller.getWorkspace().getEnvironment().getIcons().getIconDef(iconPaths[1]).getImageIcon(false));
			transformer.setParameter("eclipse_icon_large", controller.getWorkspace().getEnvironment().getIcons().getIconDef(iconPaths[2]).getImageIcon(false));
			transformer.setParameter("maven_icon_large", controller.getWorkspace().getEnvironment().getIcons().getIconDef(iconPaths[3]).getImageIcon(false));

			transformer.setParameter("java_icon_small", controller.getWorkspace().getEnvironment().getIcons().getIconDef("java-icon-small.png").getImageIcon(false));
			transformer.setParameter("mail_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("mail_32.png").getImageIcon(false));
			transformer.setParameter("phone_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("phone_32.png").getImageIcon(false));
			transformer.setParameter("rope_backdrop", controller.getWorkspace().getEnvironment().getIcons().getIconDef("rope_backdrop.gif").getImageIcon(false));
			transformer.setParameter("rss_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("rss_32.png").getImageIcon(false));
			transformer.setParameter("tweet_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("tweet_32.png").getImageIcon(false));
			transformer.setParameter("video_62", controller.getWorkspace().getEnvironment().getIcons().getIconDef("video_62.png").getImageIcon(false));
			transformer.setParameter("recent_list_icon_16X16", controller.getWorkspace().getEnvironment().getIcons().getIconDef(Branding.getBrand().get16x16LogoPath(controller.getWorkspace().getEnvironment().getLanguage())).getImageIcon(false));
			transformer.setParameter("folder_open_32", controller.getWorkspace().getEnvironment().getIcons().getIconDef("folder-open_32.png").getImageIcon(false));
	        
			//setup output buffer
			StringWriter writer = new StringWriter();
	        // The project list is captured once here, so later history changes appear only in a
	        // newly built page.
	        Source textSource = new StreamSource(new StringReader(buildProjectsXml(controller)));
	        transformer.transform(textSource, new StreamResult(writer));
	        writer.flush();
	        // output is the writer's own buffer, and removeMetaTag modifies it directly.
	        output = writer.getBuffer();
	    } catch(TransformerConfigurationException e) {
			HeadwayLogger.error("TransformerConfigurationException", e);
	        throw new RuntimeException(e);
	    } catch(TransformerFactoryConfigurationError e) {
			HeadwayLogger.error("TransformerFactoryConfigurationError", e);
	        throw new RuntimeException(e);
	    } catch(TransformerException e) {
			HeadwayLogger.error("TransformerException", e);
	        throw new RuntimeException(e);
	    } catch(IOException e) {
			HeadwayLogger.error("IOException", e);
	        throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the first case-sensitive "<META " tag through its closing ">". For "<HTML><META
	 * a=b><BODY>", start is 6 and end is 15, so chars 6..15 are removed. A second call removes the
	 * next such tag. If none is present, start is -1 and delete throws
	 * StringIndexOutOfBoundsException.
	 */
	public StringBuffer removeMetaTag() {
		int start = output.indexOf("<META ");
		int end = output.indexOf(">", start);
		return output.delete(start, end+1);
	}

	/**
	 * Builds one project element per history entry, with the escaped key as the anchor name and
	 * the escaped entry text as its content.
	 */
	private String buildProjectsXml(BrowserController controller) {
		StringBuffer values = new StringBuffer(
				"<?xml version='1.0' encoding=\"ISO-8859-1\"?>");
		values.append("<projects>");
		ProjectList userProjects = controller.getProjectHistory().getRecentProjects();
		for (int i = 0; i < userProjects.size(); i++) {
			values.append("<project>"+
					"<a name=\""+XMLPrinter.escape(String.valueOf(userProjects.getKey(i)))+"\">"+
					XMLPrinter.escape(String.valueOf(userProjects.get(i)))+
					"</a>"+
			"</project>");
		}
		// The image text is the icon's string form and is added without escaping.
		values.append("<image>"+controller.getWorkspace().getEnvironment().getIcons().getIconDef(Branding.getBrand().getLogoPath()).getImageIcon(false)+"</image>");
		values.append("<release-notes><url>");
		String brandType = controller.getWorkspace().getEnvironment().getLanguage();
		// "dotnet" maps to "net", so the URL ends in "/net"; other languages are appended
		// unchanged.
		if (brandType.equals("dotnet"))
			brandType = "net";
		values.append(Branding.getBrand().getCheckForUpdatesURL()+"/"+brandType);
		values.append("</url></release-notes>");
		values.append("</projects>");
		return values.toString();
	}
}
