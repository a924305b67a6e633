/*
 * STAND-IN, not the product's web application. The web repository server that remote publishing
 * uploads to cannot be had here. This small server (the JDK's HTTP server, on this machine only)
 * serves a repository folder by GET below /data/, as RemoteRepository reads it, and takes
 * PublishSnapshotJob's multipart upload at /upload (the key check, then the snapshot) into that
 * folder through the project's own FileRepository.
 */
package com.miretra.webrepository;

import com.miretra.seaview.AppFactory;
import com.miretra.seaview.Depot;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.publish.ArchitectureExporter;
import com.miretra.seaview.publish.PublishSnapshotJob;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;

/**
 * A web repository over a repository folder (made empty when it holds none): start it with the
 * folder, the port and, optionally, the remote publish key it asks for; the repository URL is then
 * http://localhost:port/data/.
 */
public class RepositoryServer {

	private final File folder;
	private final String key;
	private final HttpServer server;

	public RepositoryServer(File folder, int port, String key) throws IOException {
		this.folder = folder.getAbsoluteFile();
		// a folder that holds no repository yet becomes an empty one, as the client's "Create new repository" makes it
		if (!FileRepository.isRepository(this.folder))
			FileRepository.create(AppFactory.getDefaultLanguagePack(), this.folder, new org.jdom2.Element("xs-configuration")).save();
		this.key = key;
		this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/data/", this::get);
		server.createContext("/upload", this::upload);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The port the server listens on (the one given, or the one found for port 0). */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/** A file of the folder, by its path below /data/. */
	private void get(HttpExchange x) throws IOException {
		File f = new File(folder, x.getRequestURI().getPath().substring("/data/".length())).getCanonicalFile();
		if (!f.toPath().startsWith(folder.getCanonicalFile().toPath()) || !f.isFile()) {
			reply(x, 404, "Not found");
			return;
		}
		x.sendResponseHeaders(200, f.length());
		try (OutputStream out = x.getResponseBody()) {
			Files.copy(f.toPath(), out);
		}
	}

	/**
	 * A publish: 400 without multipart content or the publish marker, 401 when the key is wrong; a
	 * key check (part "test") ends there; else the snapshot is written into the folder.
	 */
	private void upload(HttpExchange x) throws IOException {
		String query = x.getRequestURI().getQuery();
		String given = query != null && query.startsWith(PublishSnapshotJob.keyboardPatternKey + "=")
				? query.substring(PublishSnapshotJob.keyboardPatternKey.length() + 1) : null;
		List<FileItem> items;
		try {
			items = new FileUpload(new DiskFileItemFactory()).parseRequest(context(x));
		} catch (Exception e) {
			reply(x, 400, e.getMessage());
			return;
		}
		Map<String, String> fields = new HashMap<>();
		for (FileItem item : items)
			if (item.isFormField())
				fields.put(item.getFieldName(), item.getString("UTF-8"));
		if (!PublishSnapshotJob.successMarker.equals(fields.get(PublishSnapshotJob.remotePublishPart))) {
			reply(x, 400, "Not a publish request");
			return;
		}
		if (key != null && !key.equals(given)) {
			reply(x, 401, "Wrong remote publish key");
			return;
		}
		if ("true".equals(fields.get(PublishSnapshotJob.testPart))) {
			reply(x, 200, "Key accepted");
			return;
		}
		if (!folder.canWrite()) {
			reply(x, 417, "Repository not writable");
			return;
		}
		try {
			publish(fields, items);
		} catch (Exception e) {
			reply(x, 500, String.valueOf(e.getMessage()));
			return;
		}
		reply(x, 200, "Published");
	}

	/**
	 * Writes the upload as the publisher writes into a local repository: the repository project
	 * (made when missing), a new snapshot of the label and date (or the repository's suggestion),
	 * its entries stored plain, the project's diagram, spec and action files as they come.
	 */
	private synchronized void publish(Map<String, String> fields, List<FileItem> items) throws Exception {
		FileRepository repository = new FileRepository(AppFactory.getDefaultLanguagePack(), folder);
		String depotName = fields.get(PublishSnapshotJob.depotPart);
		Depot depot = repository.findDepotByName(depotName);
		if (depot == null)
			depot = repository.createDepot(depotName);
		Snapshot snapshot = null;
		if ("true".equals(fields.get(PublishSnapshotJob.publishSnapshotPart))) {
			String label = fields.get(PublishSnapshotJob.labelPart);
			String date = fields.get(PublishSnapshotJob.datePart);
			snapshot = repository.addSnapshot(depot, label != null ? label : depot.suggestLabel(),
					date != null ? new Date(Long.parseLong(date)) : new Date());
		}
		for (FileItem item : items) {
			if (item.isFormField())
				continue;
			String name = new File(item.getName()).getName();
			if (name.startsWith(Depot.ARCH_FILE_NAME) || name.startsWith(Depot.SPEC_FILE_NAME) || name.startsWith(Depot.ACTIONS_FILE_NAME)) {
				String file = name.startsWith(Depot.ARCH_FILE_NAME) ? Depot.ARCH_FILE_NAME
						: name.startsWith(Depot.SPEC_FILE_NAME) ? Depot.SPEC_FILE_NAME : Depot.ACTIONS_FILE_NAME;
				item.write(new File(repository.getDepotDirectory(depot), file));
			} else if (snapshot != null) {
				int end = name.indexOf(ArchitectureExporter.brandToken);
				if (end == -1)
					end = name.indexOf(ArchitectureExporter.tempFileMarker);
				if (end <= 0)
					throw new IllegalStateException("File \"" + name + "\" is not named as the publisher names its parts");
				try (InputStream in = plain(item.get()); OutputStream out = snapshot.getEntry(name.substring(0, end)).getOutputStream()) {
					in.transferTo(out);
				}
			}
		}
		if (snapshot != null) {
			String size = fields.get(PublishSnapshotJob.collabGraphSizePart);
			snapshot.setAttributes(Boolean.parseBoolean(fields.get(PublishSnapshotJob.litePart)),
					!"false".equals(fields.get(PublishSnapshotJob.goodPart)), size != null ? Integer.parseInt(size) : -1);
		}
		repository.save();
	}

	/** The content as stored: the publisher deflates most snapshot parts (zlib), images and violations not. */
	private static InputStream plain(byte[] data) {
		InputStream in = new ByteArrayInputStream(data);
		boolean zlib = data.length > 1 && (data[0] & 0x0f) == 8 && (((data[0] & 0xff) << 8) | (data[1] & 0xff)) % 31 == 0;
		return zlib ? new InflaterInputStream(in) : in;
	}

	private static RequestContext context(HttpExchange x) {
		return new RequestContext() {
			@Override
			public String getCharacterEncoding() {
				return "UTF-8";
			}

			@Override
			public String getContentType() {
				return x.getRequestHeaders().getFirst("Content-Type");
			}

			@Override
			public int getContentLength() {
				String length = x.getRequestHeaders().getFirst("Content-Length");
				return length != null ? Integer.parseInt(length) : -1;
			}

			@Override
			public InputStream getInputStream() {
				return x.getRequestBody();
			}
		};
	}

	private static void reply(HttpExchange x, int status, String message) throws IOException {
		byte[] body = message.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** Arguments: the repository folder, the port, and optionally the remote publish key. */
	public static void main(String[] args) throws IOException {
		if (args.length < 2) {
			System.err.println("Usage: java " + RepositoryServer.class.getName() + " <repository-folder> <port> [<remote-publish-key>]");
			System.exit(1);
		}
		RepositoryServer server = new RepositoryServer(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? args[2] : null);
		server.start();
		System.out.println("Repository " + server.folder + " at http://localhost:" + server.getPort() + "/data/");
	}
}
