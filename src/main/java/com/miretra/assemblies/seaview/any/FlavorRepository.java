/*
 * Loads a catalogue of flavors from an XML file under a base URL, lets callers look flavors up by
 * position or key, and fetches and unpacks a chosen flavor's zip into a directory. The constructor
 * calls load, which reads "<base>/flavors.xml", parses it with the shared static builder and makes
 * one AvailableFlavor per "flavor" child of the root. Each AvailableFlavor is an inner instance
 * that reads its fields from its element and uses the outer base URL to build its zip download
 * address. Repositories compare and hash by base URL alone.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.a.a.FlavorProvider;
import com.miretra.a.a.XmlFlavorProvider;
import com.miretra.logging.HeadwayLogger;
import com.miretra.util.StreamUtil;
import com.miretra.util.Version;
import com.miretra.util.io.ZipUnpacker;
import com.miretra.util.xml.Jdom1ElementReader;
import com.miretra.util.xml.Jdom1Elements;
import com.miretra.util.xml.XmlFormatException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FlavorRepository {
	
	/** name of flavors XML file 
	 */
	
	public static final String FLAVORS_FILE = "flavors.xml";

	/**
	 * Root of both the flavors file URL and every zip URL; each path is appended after an added
	 * "/".
	 */
	private final URL baseUrl;
	
	
	
	/**
	 * Raw list of AvailableFlavor in document order, rebuilt by every load, so positions from
	 * getFlavor(int) and indexOf only hold until the next reload.
	 */
	protected final List flavors = new ArrayList();
	
	/** parsed source 
	 */
	
	protected Document document;
	
	/** builds a new repository from the specified base URL */

	public FlavorRepository(URL baseUrl) throws Exception {
		this.baseUrl = baseUrl;
		// Loading during construction means a failed fetch or parse makes the constructor throw,
		// so no repository object is produced.
		load();
	}
	
	public URL getBaseUrl() {
		return baseUrl;
	}

	/** loads the flavors */

	public final void load() throws Exception {
		
		//clear any previously loaded
		flavors.clear();
		
		URL furl = new URL(getBaseUrl().toString()+"/"+FLAVORS_FILE);
		InputStream in = null;
		
		try {
			
			//read into memory
			URLConnection cx = furl.openConnection();
			// With caching off, a reload reads the current file rather than an earlier response.
			cx.setUseCaches(false);
			
			in = cx.getInputStream();
			// document is only replaced once parsing succeeds, but flavors was already cleared
			// above, so a failed reload leaves an empty list beside the previous document.
			document = builder.build(in);
						
			//create flavors
			for (Iterator i=document.getRootElement().getChildren("flavor").iterator();i.hasNext();) {
				// A flavor element that fails to read throws out of load, keeping only the flavors
				// added before it.
				AvailableFlavor f = new AvailableFlavor((Element)i.next());
				flavors.add(f);
			}
			
		} 
		catch (java.net.UnknownHostException ex) {
			// Rethrown with the full flavors URL in the message; other exceptions pass through
			// unchanged.
			throw new java.net.UnknownHostException("Host \""+furl.toString()+"\" is not available.");
		}
		finally {
			StreamUtil.close(in);
		}
						
	}
	
	/** gets number of flavors in repository */
	
	public final int getFlavorCount() {
		return flavors.size();
	}
	
	/** Same as {@link #getFlavorCount()}. */

	public final int size() {
		return getFlavorCount();
	}

	/** Same as {@link #getFlavor(String)}: the flavor of that key, or null. */

	public final AvailableFlavor findByName(String name) {
		return getFlavor(name);
	}

	/** gets specific flavor */
	
	public final AvailableFlavor getFlavor(int ix) {
		return (AvailableFlavor)flavors.get(ix);
	}
	
	/** gets a specific flavor by name */
	
	public final AvailableFlavor getFlavor(String name) {
		
		// Linear search by key with equals; if two flavors share a key, the first in document
		// order is returned.
		for (int i=0;i<getFlavorCount();i++) {
			AvailableFlavor f = getFlavor(i);
			if (f.name.equals(name))
				return f;
		}
		
		return null;
		
	}
	
	/** gets the index of a particular flavor. Returns -1 if the flavor doesn't
	 * occur in this repositories list */
	
	public final int indexOf(AvailableFlavor f) {
		
		// Compares by identity, so a flavor from another repository or from an earlier load yields
		// -1.
		for (int i=0;i<getFlavorCount();i++)
			if (f==getFlavor(i))
				return i;
		
		return -1;
		
	}
	
	/** gets parsed source document. */
	
	public final Document getDocument() {
		return document;
	}
	
	
	/**
	 * Two repositories on the same base URL are equal even if their loaded flavors differ;
	 * hashCode below uses the same URL so the two stay consistent.
	 */
	public final boolean equals(Object o) {
		if (o instanceof FlavorRepository) {
			return getBaseUrl().equals(((FlavorRepository)o).getBaseUrl());
		}
		else {
			return false;
		}
	}

	public final int hashCode() {
		return getBaseUrl().hashCode();
	}
	
	/** name of this repository. If the repository is from a local file 
	 * URL, file:C:\\blah then a short form is returned. */
	
	public final String getName() {
		return nameOf(getBaseUrl());
	}

	public final String toString() {
		return getName();
	}
	
	public static final String nameOf(URL url) {
		String s = url.toString();
		
		if (s.startsWith("file:/"))
			s = s.substring(6);
			
		if (s.endsWith("/"))
			s = s.substring(0,s.length()-1);
		
		return s;
	}
	
	/** represents an available repository flavor 
	 */

	public class AvailableFlavor  {
				
		/** constant root element */
		
		final Element element;
		
		/** flavor key */
		
		protected final String name;
		
		/** simple description of flavor */
		
		protected final String description;
		
		/** file name of the zip bundle in the repository */
		
		protected final String zipName;
		
		/** a more user friendly version of name */
		
		protected final String displayName;
		
		/** version number */
		
		protected final Version version;
		
		/** provider */
		
		protected final FlavorProvider provider;
				
		protected boolean downloaded = false;
				
		/** builds a flavor instance from given XML element */
		
		public AvailableFlavor(Element root) throws XmlFormatException {
			
			this.element = root;
			
			Jdom1ElementReader in = new Jdom1ElementReader(root);
			
			name = in.getString("name");
			zipName = in.getString("zip");
			
			version = Version.parse(in.getString("version"),true);
			displayName = in.getString("display-name");
			
			// The provider element is read through Jdom1Elements, while the description below uses
			// plain JDOM getChild, which returns null when absent.
			Element provider = Jdom1Elements.getChild(root, "provider");
			this.provider = new XmlFlavorProvider(provider);
			
			Element description = root.getChild("description");
			// Description is optional: without the element the field stays null.
			this.description = description==null ? null : Jdom1Elements.getContent(description);
			
		}
				
		/** returns "display-name" if available otherwise the flavor key (name) */
		
		public String toString() {
			if (displayName!=null)
				return displayName;
			else
				return name;
		}
		
		/** loads the flavor into the specified directory */
		
		public void downloadTo(File destDir) {
			
			FileOutputStream fout = null;
			InputStream in = null;
			GetMethod httpget = null;
			
			HttpClient httpclient = new HttpClient();
			try  { 
				
				String proxyHost = System.getProperty("http.proxyHost");
				String proxyPort = System.getProperty("http.proxyPort");
				
				if (proxyHost!=null && proxyHost.length()>0) {
					// Port -1 is used when no proxy port is set; a non-numeric value throws
					// NumberFormatException, which neither catch below handles.
					int port = (proxyPort==null || proxyPort.trim().length()==0) ? -1 : Integer.parseInt(proxyPort.trim());
					httpclient.getHostConfiguration().setProxy(
						proxyHost, port);
				    // Configure proxy authentication, if necessary
					String proxyUsername = System.getProperty("http.proxyUser");
					String proxyPassword = System.getProperty("http.proxyPassword");
					// Credentials are set only when both user and password properties exist,
					// scoped to the proxy host and port for any scheme.
					if (proxyUsername!=null && proxyPassword!=null) {
						UsernamePasswordCredentials creds = new UsernamePasswordCredentials(
							proxyUsername, proxyPassword);
			            httpclient.getState().setProxyCredentials(
			                new AuthScope(proxyHost, port, AuthScope.ANY_SCHEME),
			                creds);
				    }
				}
				long start = System.currentTimeMillis();
				
			    // Create GET Method
				httpget = new GetMethod(FlavorRepository.this.baseUrl+"/"+zipName);
				int statusCode = httpclient.executeMethod(httpget);
				// A 407 is logged and then also falls into the non-200 failure below.
				if (statusCode == HttpStatus.SC_PROXY_AUTHENTICATION_REQUIRED)
					HeadwayLogger.info("Proxy authentication failed.");
				if (statusCode != HttpStatus.SC_OK) 
					throw new org.apache.commons.httpclient.HttpException("Invalid status code: "+statusCode);
							
				//copy to temp file
				File tmp = File.createTempFile(zipName, ".tmp", destDir);
				// Ensures the temporary file is removed at JVM exit if unpacking fails before the
				// explicit delete.
				tmp.deleteOnExit();
				
				fout = new FileOutputStream(tmp);
				
				//get into stream
				in = httpget.getResponseBodyAsStream();
				
				byte[] buff = new byte[1024];
				int n;
				// Copies in 1024-byte chunks until read returns -1.
				while ((n=in.read(buff))!=-1)
					fout.write(buff,0,n);
				// Closing here flushes the file before it is unpacked; the finally block closes
				// both again.
				in.close();
				fout.close();
				
				// Logs the downloaded byte count and elapsed milliseconds.
				HeadwayLogger.info(" time to download "+name+" flavor ("+tmp.length()+") was "+(System.currentTimeMillis()-start));
								
				ZipUnpacker.unpack(tmp, destDir);
				tmp.delete();
									
			}
			catch (HttpException he){
				HeadwayLogger.logStackTrace(he);
				// HTTP and I/O failures are wrapped in RuntimeException, so downloadTo declares no
				// checked exceptions.
				throw new RuntimeException("Could not download flavor "+name, he);
			}
			catch (IOException ioe){
				HeadwayLogger.logStackTrace(ioe);
				throw new RuntimeException("Could not download flavor "+name, ioe);
			}
			finally {
		
				// Release current connection to the connection pool once you are done
				if (httpget!=null)
					httpget.releaseConnection();				
				
				StreamUtil.close(in);
				StreamUtil.close(fout);
				
			}
			
		}
		
	}
	
	/**
	 * One builder is shared by every repository's load.
	 */
	private static final SAXBuilder builder = createBuilder();

	private static SAXBuilder createBuilder() {
		SAXBuilder sb = new SAXBuilder();
		sb.setEntityResolver(new EntityResolver() {
			public InputSource resolveEntity(String publicId, String systemId) {
				// Every external entity resolves to an empty reader, so DTDs or entities named in
				// flavors.xml are never fetched.
				return new InputSource(new StringReader(""));
			}
		});
		return sb;
	}
}
