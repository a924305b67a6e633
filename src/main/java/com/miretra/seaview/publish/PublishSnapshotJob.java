/*
 * Publishes a model snapshot to a local file repository or, by multipart HTTP upload, to a remote
 * repository, optionally with the architecture, spec and actions documents. execute picks a
 * PublishTarget subclass from the repository type. DepotPublishTarget writes entries straight into
 * the depot's snapshot. RemotePublishTarget writes the same entries into temp files attached to a
 * multipart builder, checks the key with a test request, then posts the builder, trying each proxy
 * candidate in turn. Callers set the depot name and flags through the setters before the job runs;
 * the inner targets read those fields and may fill in label and date. Every progress step goes
 * through startProgress and endProgress, which share one progressTask field.
 */
package com.miretra.seaview.publish;

import com.miretra.brands.Branding;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.GraphSliceWriter;
import com.miretra.foundation.hiView.HiViewComponent;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.metrics.XsCalculator;
import com.miretra.foundation.xb.XBDicer;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.foundation.xb.XbWriter;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.Depot;
import com.miretra.seaview.FileRepository;
import com.miretra.seaview.ItemPersister;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.RemoteRepository;
import com.miretra.seaview.Repository;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.application.SeaviewApplication;
import com.miretra.seaview.pages.PublishConfig;
import com.miretra.seaview.pages.ViewContext;
import com.miretra.util.progress.ProgressJob;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.StreamUtil;
import com.miretra.util.xml.XmlUtil;
import com.miretra.util.io.CopyFile;
import com.miretra.util.properties.Options;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import org.apache.commons.fileupload.FileItem;
import org.apache.http.HttpHost;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.jdom2.Document;
import org.jdom2.Element;

public class PublishSnapshotJob extends ProgressJob {

    /**
     * Names of the multipart form parts sent to the remote server; successMarker is sent as the
     * value of remotePublishPart in both the test request and the upload.
     */
    public static String remotePublishPart = "remote-publish", successMarker = "s101-ok", depotPart = "depot", labelPart = "label", datePart = "date", publishSnapshotPart = "publishSnapshot", publishArchitecturePart = "publishArchitecture",
    publishSpecPart = "publishSpec", publishActionsPart = "publishActions", litePart = "lite", goodPart = "good", testPart = "test", collabGraphSizePart = "collabGraphSize";
    /**
     * Used as the query parameter name that carries remotePublishKey in buildRemotePublishUrl.
     */
    public static String keyboardPatternKey = "zxcvbnmasdfghjkl";
    /**
     * Key under which the remote publish key is read from, and stored back into, the publisher
     * options.
     */
    public static String remotePublishKeyPart = "remote-publish-key";

    /**
     * Prepended to most progress descriptions; never null, as the constructor turns null into an
     * empty string.
     */
    private final String progressPrefix;

    /**
     * Null when the job is built without loading the model; writeModelSnapshot calls apply on it,
     * so the model path needs loadModel true.
     */
    private final PublishConfig publishConfig;

    /**
     * Source of the repository, architecture, spec, actions and model data; null without
     * loadModel, and the write methods then throw IllegalStateException. startProgress and
     * endProgress with a true flag also use its status.
     */
    private final ViewContext context;

    /**
     * Must be set before execute runs, or it throws IllegalStateException; for a file repository a
     * depot of this name is created if missing.
     */
    private String depotName;
    
    /**
     * When null, publishToDepot fills it with the depot's suggested label, and the field keeps
     * that value afterwards.
     */
    private String label;

    /**
     * Defaults to the current time in publishToDepot; for remote publish it is sent as
     * milliseconds since the epoch, and left out when null.
     */
    private Date date;

    /**
     * Only the snapshot is published by default; each flag selects one output for both targets.
     */
    private boolean publishSnapshot = true, publishArchitecture = false, publishSpec = false, publishActions = false;

    /**
     * Task created by the latest startProgress; endProgress removes this one, and the writers pass
     * its monitor to XbWriter and ItemPersister.
     */
    private ProgressTask progressTask;

    /**
     * Raw list of FileItem uploads; when non-null, the writers copy these files instead of
     * building output from the model context.
     */
    private List uploadedFiles;

    /**
     * Sent as the good part and stored in the snapshot attributes; also shown in the model loading
     * progress text.
     */
    private boolean modelGood = true;

    /**
     * Taken from the loader's XbSettings flags during writeModelSnapshot, and decides which node
     * entry receives the elementary data.
     */
    private boolean liteVersion;

    /**
     * Node count of the full collaboration graph, filled during writeModelSnapshot and stored with
     * the snapshot attributes.
     */
    private int collabGraphSize;

    /**
     * Appended to the remote URL when non-null; replaced by the key entered in the prompt after a
     * 401 reply.
     */
    private String remotePublishKey;

    /**
     * When true, the builder settings' files to archive are copied into the snapshot.
     */
    private boolean archiveRequiredFiles = true;

    /**
     * Passed as the isTest flag of checkForRemotePublishKey, so with the default true a 401 reply
     * to the key check opens the key prompt.
     */
    private boolean skipRemoteCheck = true;

    /**
     * Used as the target repository only when context is null.
     */
    private FileRepository repository;
    /**
     * Publisher section of the user options; null when the application has none, in which case an
     * entered key is not stored.
     */
    private Options publisherOptions;

    /**
     * Temp files created for multipart parts during a remote publish; RemotePublishTarget clears
     * the list before writing and deletes every listed file in its finally block.
     */
    private List<File> tempFiles = new ArrayList<File>();

    /**
     * When true, execute returns null at once, before even the depot name check.
     */
    private boolean skipPublish = false;
    /**
     * Passed to updateSnapshot when a snapshot with the same label already exists.
     */
    private boolean overwriteSnapshot = false;
    /**
     * Controls the static report written by ArchitectureExporter near the end of the model
     * snapshot.
     */
    private boolean writeArchitectureData = true;

    /**
     * Project location string captured at construction, passed to toElement when exporting the
     * architecture and the spec.
     */
    private String applicationUrl;
    
    /**
     * Copied from the application's XS setting and passed on to the static report.
     */
    private boolean includeXsData;

    /**
     * Loads the model, with no progress prefix.
     */
    public PublishSnapshotJob(SeaviewApplication app) {
        this(app, null, true);
    }

    public PublishSnapshotJob(SeaviewApplication app, boolean loadModel) {
        this(app, null, loadModel);
    }

    /**
     * Builds the publish config and view context from conf/publish.xml only when loadModel is
     * true; app must then be non-null, since its resources are read without a check, and a null
     * app ends in the wrapped RuntimeException below. The remote publish key is read from the
     * publisher options when they exist. Any failure is logged and rethrown as a RuntimeException,
     * so no partly built job is returned.
     */
    public PublishSnapshotJob(SeaviewApplication app, String progressPrefix, boolean loadModel) {
        super("Publish snapshot", false, false);

        this.progressPrefix = progressPrefix == null ? "" : progressPrefix;

        if (app != null) {
        	this.includeXsData = app.isXsEnabled();
        }
        
        // Store some params before init ..
        if (app != null && app.getProject() != null && app.getProject().getLocation() != null) {
            applicationUrl = app.getProject().getLocation().toString();
        }

        try {
        	
            if (loadModel) {
                this.publishConfig = new PublishConfig(app.getResourceStream("conf/publish.xml"));
                this.context = publishConfig.createContext(app.getProject(), System.out, false);
                // the XS offenders are measured with the first metrics configuration, as the summary is
                if (app.getMetricsConfig() != null)
                    context.setXsCalculator(new XsCalculator(app.getMetricsConfig().getConfig(0).getXsMetric(), 0));
            }
            else {
                this.publishConfig = null;
                this.context = null;
            }
            
        	// The chain of null checks lets a missing options set leave remotePublishKey null
        	// instead of failing.
        	if (app != null && app.getUserOptions() != null && app.getUserOptions().getOptions("publisher") != null) {
        		this.publisherOptions = app.getUserOptions().getOptions("publisher");
        		remotePublishKey = publisherOptions.getProperty(remotePublishKeyPart);
        	}


        } catch (Exception e) {
            HeadwayLogger.logStackTrace(e);
            throw new RuntimeException("Critical exception instantiating PublishJob", e);
        }
    }

    public void setPublishSpec(boolean publishSpec) {
        this.publishSpec = publishSpec;
    }

    public void setPublishArchitecture(boolean publishArchitecture) {
        this.publishArchitecture = publishArchitecture;
    }

    public void setPublishActions(boolean publishActions) {
        this.publishActions = publishActions;
    }

    public void setPublishSnapshot(boolean publishSnapshot) {
        this.publishSnapshot = publishSnapshot;
    }

    public void setDepotName(String depotName) {
        this.depotName = depotName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setArchiveRequiredFiles(boolean archiveRequiredFiles) {
        this.archiveRequiredFiles = archiveRequiredFiles;
    }

    public void setModelGood(boolean modelGood) {
        this.modelGood = modelGood;
    }

    public void setRemotePublishKey(String remotePublishKey) {
        this.remotePublishKey = remotePublishKey;
    }

    public void setSkipRemoteCheck(boolean skipRemoteCheck) {
        this.skipRemoteCheck = skipRemoteCheck;
    }

    public void setSkipPublish(boolean skipPublish) {
        this.skipPublish = skipPublish;
    }

    public void setOverwriteSnapshot(boolean overwriteSnapshot) {
        this.overwriteSnapshot = overwriteSnapshot;
    }

    public void setWriteArchitectureData(boolean writeArchitectureData) {
        this.writeArchitectureData = writeArchitectureData;
    }

    public String getDepotName() {
        return depotName;
    }

    public String getLabel() {
        return label;
    }

    public Date getDate() {
        return date;
    }

    public boolean getPublishArchitecture() {
        return publishArchitecture;
    }

    public boolean getPublishSpec() {
        return publishSpec;
    }

    public boolean getPublishActions() {
        return publishActions;
    }

    public boolean getPublishSnapshot() {
        return publishSnapshot;
    }

    public ViewContext getContext() {
        return context;
    }

    /** Same as {@link #getContext()}: the publish request that callers fill in before execute. */
    public ViewContext getRequest() {
        return context;
    }

    /**
     * Returns the Snapshot written to a file repository; remote publish returns null, since
     * writeModelSnapshot gets no snapshot object there. Also returns null when skipPublish is set
     * or no snapshot was requested.
     */
    @Override
    protected Object execute() {

        if (skipPublish) {
            return null;
        }

        Snapshot targetSnapshot = null;

        if (depotName == null) {
            throw new IllegalStateException("Target depot not set!");
        }

        Repository targetRepo = null;

        // The context's repository takes precedence over the repository field.
        if (context != null) {
            targetRepo = context.getRepository(true);
        }
        else {
            targetRepo = repository;
        }

        PublishTarget t = null;

        // Any other repository type, including null, leaves t null and ends in the
        // IllegalStateException below.
        if (targetRepo instanceof FileRepository) {
            t = new DepotPublishTarget(targetRepo);
        }
        else if (targetRepo instanceof RemoteRepository) {
            t = new RemotePublishTarget(targetRepo);
        }

        if (t != null) {
            return t.publish();
        }
        else {
            throw new IllegalStateException("Target repository type unknown!");
        }
    }

    /**
     * Holds the writers shared by both targets; each writes one XML document to the given stream
     * and closes it, and the subclasses decide whether that stream is a depot entry or a temp
     * multipart part.
     */
    abstract class PublishTarget {

        final Repository repository;

        public PublishTarget(Repository repository) {
            this.repository = repository;
        }

        public abstract Snapshot publish();

        /**
         * SneakyThrows lets checked exceptions from the XML output escape without a throws clause.
         * Exports the architecture with the project location, adds the module icon flag to the
         * root, and closes out even when output fails.
         */
        @SneakyThrows
        protected void writeArchitecture(OutputStream out) {

            // Uses false so that the context status is not touched before the null check below.
            startProgress(progressPrefix + "Publishing architecture", false);

            if (context == null) {
                throw new IllegalStateException("Context not set!");
            }

            Element root = context.getArchitecture(true).toElement(LayeringElement.EXPORT_SAVE, applicationUrl);
            XmlUtil.setAttribute(root, "show-module-icon", context.getModelContext(true).showModuleIcon());

            try {
                XmlUtil.outputter.output(new Document(root), out);
            } finally {
                StreamUtil.close(out);
            }

            endProgress(false);
        }

        /**
         * Same steps as writeArchitecture, applied to the spec document.
         */
        @SneakyThrows
        protected void writeSpec(OutputStream out) {

            startProgress(progressPrefix + "Publishing spec", false);

            if (context == null) {
                throw new IllegalStateException("Context not set!");
            }

            Element root = context.getSpec(true).toElement(LayeringElement.EXPORT_SAVE, applicationUrl);

            XmlUtil.setAttribute(root, "show-module-icon", context.getModelContext(true).showModuleIcon());

            try {
                XmlUtil.outputter.output(new Document(root), out);
            } finally {
                StreamUtil.close(out);
            }

            endProgress(false);
        }

        /**
         * Writes the actions as a restructuring element; unlike the other two writers, it adds no
         * project location or module icon flag.
         */
        @SneakyThrows
        protected void writeActions(OutputStream out) {

            startProgress(progressPrefix + "Publishing actions", false);

            if (context == null) {
                throw new IllegalStateException("Context not set!");
            }

            Element root = context.getActions(true).toElement("restructuring", false);

            try {
                XmlUtil.outputter.output(new Document(root), out);
            } finally {
                StreamUtil.close(out);
            }

            endProgress(false);
        }

        /**
         * Writes each snapshot entry either into the given snapshot, when it is non-null, or into
         * temp files attached as parts of entity, when it is null as in remote publish. With
         * uploadedFiles set, the uploads other than architecture, spec and actions go into the
         * snapshot directory. Otherwise the model is loaded and the elementary data, XS offenders,
         * builder settings, spec, architecture, summary, static report, lite graph and component
         * slices are written in that order. entity must be non-null on the model path. Returns the
         * snapshot argument unchanged.
         */
        @SneakyThrows
        protected Snapshot writeModelSnapshot(FileRepository repository, Depot depot, Snapshot snapshot, MultipartEntityBuilder entity) {

            if (uploadedFiles != null) {

                File snapshotDir = repository.getSnapshotDirectory(snapshot);

                for (int i = 0; i < uploadedFiles.size(); i++) {
                    FileItem item = (FileItem) uploadedFiles.get(i);

                    // Only the last path segment of the uploaded name is used, e.g. a/b/model.hsx
                    // gives model.hsx.
                    String name = new File(item.getName()).getName();
                    // Architecture, spec and actions uploads go to the depot through the depot
                    // writers, not into the snapshot.
                    if (!name.startsWith(Depot.ARCH_FILE_NAME) && !name.startsWith(Depot.SPEC_FILE_NAME) && !name.startsWith(Depot.ACTIONS_FILE_NAME)) {

                        int brandIndex = name.indexOf(ArchitectureExporter.brandToken);
                        if (brandIndex == -1) {
                            // fall back to the alternative file marker
                            brandIndex = name.indexOf(ArchitectureExporter.tempFileMarker);
                        }

                        // Index 0 is rejected too, since the name before the marker would then be
                        // empty. When the marker starts at index 9, only the first 9 characters
                        // are kept as the stored file name.
                        if (brandIndex <= 0) {
                            String msg = "File \"" + name + "\" not saved due to substring \"" + ArchitectureExporter.tempFileMarker + "\" not being found. Are you using the latest publisher?";
                            HeadwayLogger.warning(msg);
                            throw new IllegalStateException(msg);
                        }

                        name = name.substring(0, brandIndex);

                        item.write(new File(snapshotDir, name));
                    }
                }
            }
            else {

                if (context == null) {
                    throw new IllegalStateException("Context not set!");
                }

                startProgress(progressPrefix + "Loading model (good=" + modelGood + ")", true);

                // XB settings from a loader already on the context are copied to the context
                // before the publish config is applied.
                ModelLoader oldLoader = context.getModelLoader(false);
                if (oldLoader != null && oldLoader.getXbSettings() != null) {
					context.setXbSettings(oldLoader.getXbSettings());
                }
                
                publishConfig.apply(context);

                // The summary is built while the model loading step is still open, and written out
                // later in the summary step.
                Document summaryElementReport = buildSummaryDocument(context);

                endProgress(true);

                ModelContext modelContext = context.getModelContext(true);

                ModelLoader modelLoader = context.getModelLoader(true);
                XbSettings xbSettings = modelLoader.getXbSettings();
                // The lite flag and modelGood are sent as text parts holding true or false.
                liteVersion = xbSettings.flags.isLite();
                entity.addPart(litePart, new StringBody("" + liteVersion, ContentType.TEXT_PLAIN));
                entity.addPart(goodPart, new StringBody("" + modelGood, ContentType.TEXT_PLAIN));

                archiveFilesToSnapshot(modelLoader, repository, snapshot, entity);

                startProgress(progressPrefix + "Writing elementary data", true);

                OutputStream out = null;

                // A null snapshot means remote publish, so the data goes into a temp file
                // registered as a multipart part and tracked in tempFiles; the same choice repeats
                // for every entry below.
                if (snapshot != null) {
                    out = snapshot.getNode(liteVersion).getOutputStream();
                }
                else {
                    out = ArchitectureExporter.createTempStream(Snapshot.getXbFileName(liteVersion), entity, tempFiles);
                }

                XbWriter writer = modelContext.getXbFactory().createWriter();

                // The same writer is passed on to the XS offenders write.
                writer.write(xbSettings, out, progressTask.getMonitor());
                StreamUtil.close(out);

                endProgress(true);
                
                writeXsOffenders(modelContext, snapshot, entity, writer);

                startProgress(progressPrefix + "Writing builder data", true);

                if (snapshot != null) {
                    out = snapshot.getEntry("settings." + "hsx").getOutputStream();
                }
                else {
                    out = ArchitectureExporter.createTempStream("settings." + "hsx", entity, tempFiles);
                }

                Element settings = modelLoader.getBuilderSettings().toSnapshotElement(null, false, true);
                XmlUtil.outputter.output(new Document(settings), out);

                StreamUtil.close(out);

                endProgress(true);

                // Write out spec ..
                startProgress(progressPrefix + "Writing spec", true);

                // A spec entry is written when a new spec is requested or the depot already has
                // one, and a new spec wins over copying the existing one. With neither, no spec
                // entry is made.
                if ((depot != null && depot.getSpecReadStream() != null) || (getPublishSpec())) {
                    if (snapshot != null) {
                        out = snapshot.getEntry("spec." + "hsx").getOutputStream();
                    }
                    else {
                        out = ArchitectureExporter.createTempStream("spec." + "hsx", entity, tempFiles);
                    }

                    if (getPublishSpec()) {
                        HeadwayLogger.info("--> Archiving the new spec ...");
                        // writeSpec opens its own progress task and closes out itself.
                        writeSpec(out);
                    }
                    else if (depot != null && depot.getSpecReadStream() != null) {
                        HeadwayLogger.info("--> Archiving the existing depot spec ...");
                        new CopyFile(depot.getSpecReadStream(), out);
                    }

                    StreamUtil.close(out);
                }

                endProgress(true);

                // Write out arch file ..
                startProgress(progressPrefix + "Writing architecture", true);

                // Same rule as for the spec: a requested new architecture wins over the depot's
                // existing diagrams.
                if ((depot != null && depot.getDiagramsReadStream() != null) || getPublishArchitecture()) {
                    if (snapshot != null) {
                        out = snapshot.getEntry("arch." + "hsx").getOutputStream();
                    }
                    else {
                        out = ArchitectureExporter.createTempStream("arch." + "hsx", entity, tempFiles);
                    }

                    if (getPublishArchitecture()) {
                        HeadwayLogger.info("--> Archiving new arch ...");
                        writeArchitecture(out);
                    }
                    else if (depot != null && depot.getDiagramsReadStream() != null) {
                        HeadwayLogger.info("--> Archiving the existing depot arch ...");
                        new CopyFile(depot.getDiagramsReadStream(), out);
                    }

                    StreamUtil.close(out);
                }

                endProgress(true);

                startProgress(progressPrefix + "Writing summary data", true);

                if (snapshot != null) {
                    out = snapshot.getEntry("summary." + "hsx").getOutputStream();
                }
                else {
                    out = ArchitectureExporter.createTempStream("summary." + "hsx", entity, tempFiles);
                }

                XmlUtil.outputter.output(summaryElementReport, out);
                StreamUtil.close(out);

                endProgress(true);

                // Skipped when setWriteArchitectureData(false) was called.
                if (writeArchitectureData) {
                    startProgress(progressPrefix + "Writing architecture data", true);

                    ArchitectureExporter.writeStaticReport(context, snapshot, entity, tempFiles, includeXsData);

                    endProgress(true);
                }

                // Write collab graph ..
                HiViewContext hiViewContext = context.getHiViewContext(true);
                // The full graph is built once and reused for every component slice and for the
                // node count.
                CollabGraph origGraph = hiViewContext.buildGraph(modelContext.getGraphRoot(), true);

                // A lite graph goes to the lite node only when the main data is not already lite
                // and the flags allow it, so such a snapshot holds both versions.
                if (!liteVersion && xbSettings.flags.canWriteLite()) {

                    CollabGraph liteGraph = modelContext.createLiteGraph(hiViewContext, true);

                    startProgress(progressPrefix + "Writing lite version", true);

                    if (snapshot != null) {
                        out = snapshot.getNode(true).getOutputStream();
                    }
                    else {
                        out = ArchitectureExporter.createTempStream(Snapshot.getXbFileName(true), entity, tempFiles);
                    }

                    modelContext.getXbFactory().createWriter().write(liteGraph, out, progressTask.getMonitor());

                    StreamUtil.close(out);

                    endProgress(true);
                }

                // Write out slices ..
                HiViewComponent components[] = modelContext.getComponents();
                // Each component gets its own entry named from its lowercased name, e.g. a
                // component named Core is written to core-slice.hsx.
                for (int i = 0; i < components.length; i++) {

                    XBDicer dicer = components[i];

                    startProgress("Writing " + dicer.getName() + " slice", true);

                    String fileName = dicer.getName().toLowerCase() + "-slice." + "hsx";

                    if (snapshot != null) {
                        out = snapshot.getEntry(fileName).getOutputStream();
                    }
                    else {
                        out = ArchitectureExporter.createTempStream(fileName, entity, tempFiles);
                    }

                    GraphSliceWriter sliceWriter = new GraphSliceWriter(dicer);
                    sliceWriter.write(dicer.slice(origGraph), out);

                    StreamUtil.close(out);

                    endProgress(true);
                }

                // Counted from the full graph, not the lite one.
                collabGraphSize = origGraph.getNodes().size();
                entity.addPart(collabGraphSizePart, new StringBody("" + collabGraphSize, ContentType.TEXT_PLAIN));

            } // End !=null uploaded files ..

            // Write out summary props ..
            if (repository instanceof FileRepository) {
                // Attributes are saved only for a file repository. On the remote path repository
                // is null, which fails the instanceof check, so nothing is saved locally.
                FileRepository repo = repository;

                snapshot.setAttributes(liteVersion, modelGood, collabGraphSize);
                repo.save();
            }

            return snapshot;
        }

		/**
		 * Writes the XS offenders entry only when the model context reports offenders; otherwise
		 * no progress step and no entry are created.
		 */
		private void writeXsOffenders(ModelContext modelContext, Snapshot snapshot, MultipartEntityBuilder entity,
				XbWriter writer) {
			OutputStream out;
			if (modelContext.hasXsOffenders()) {
                startProgress(progressPrefix + "Writing xs offenders", true);
                ItemPersister p = modelContext.createXsOffenders(context.getArtifacts(true), context.getNodes(true));
                if (snapshot != null) {
                    out = snapshot.getEntry("xs-offenders." + "hsx").getOutputStream();
                }
                else {
                    out = ArchitectureExporter.createTempStream("xs-offenders." + "hsx", entity, tempFiles);
                }
                p.write(out, progressTask.getMonitor(), writer);
                StreamUtil.close(out);
                endProgress(true);
            }
		}

		/**
		 * Copies each source file named by the builder settings to its archive name, either in the
		 * snapshot directory or, when snapshot is null, in a temp multipart part. A missing source
		 * stops the publish with a PublishException.
		 */
		private void archiveFilesToSnapshot(ModelLoader modelLoader, FileRepository repository, Snapshot snapshot,
				MultipartEntityBuilder entity) {
			try {
			    if (archiveRequiredFiles) {
    			    // entries come in pairs: source path, then the name to archive it under
    			    String[] requiredFiles = modelLoader.getBuilderSettings().getFilesToArchive();
    
    			    if (requiredFiles != null) {
    
    			        for (int i = 0; i < requiredFiles.length; i++) {
    			            File requiredFile = new File(requiredFiles[i]);
    
    			            if (!requiredFile.exists()) {
    			                throw new PublishException("cannot archive required file: " + requiredFiles[i]);
    			            }
    
    			            HeadwayLogger.info("++ archiving to snapshot: " + requiredFile);
    
    			            if (snapshot != null) {
    			                File destParent = repository.getSnapshotDirectory(snapshot);
    			                // The pre-increment consumes the destination name, so with four
    			                // entries the loop body runs for indexes 0 and 2.
    			                File toFile = new File(destParent, requiredFiles[++i]);
    			                new CopyFile(requiredFile, toFile);
    			            }
    			            else {
    			                OutputStream out = ArchitectureExporter.createTempStream(requiredFiles[++i], entity, tempFiles);
    			                new CopyFile(requiredFile, out);
    			            }
    			        }
    			    }
			    }
			} catch (Throwable t) {
				// rethrow passes the original Throwable on unchanged, checked or not, without
				// wrapping it.
				throw rethrow(t);
			}
		}

		/**
		 * Takes the hiview element of the context's summary report and makes it the root of a new
		 * document with all its attributes removed.
		 */
		private Document buildSummaryDocument(ViewContext context) {
			Document summaryDocument = context.getSummaryReport();

            Element summaryElementReport = XmlUtil.findElement(summaryDocument, "hiview");
            if (summaryElementReport == null) {
                throw new IllegalStateException("Failed to find 'hiview' element in summary report!");
            }

            // A JDOM element that still has a parent cannot become the root of another Document,
            // so it is detached first; this also removes it from the original report.
            summaryElementReport.detach();

            // Strip all attributes from the report root ..
            Iterator i = summaryElementReport.getAttributes().iterator();
            while (i.hasNext()) {
                i.next();
                i.remove();
            }

            return new Document(summaryElementReport);
		}

		/**
		 * The type parameter is inferred as an unchecked type at the call site, so any Throwable
		 * can be thrown without a throws clause. Callers write throw rethrow(t) so the compiler
		 * sees that path end.
		 */
		private <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
			throw (T) t;
		}
    }

    /**
     * Publishes straight into a FileRepository depot; the casts rely on execute creating this
     * target only for a FileRepository.
     */
    class DepotPublishTarget extends PublishTarget {

        public DepotPublishTarget(Repository repository) {
            super(repository);
        }

        @Override
        public Snapshot publish() {

            Snapshot targetSnapshot = null;

            // Confirm whether depot exists ..
            Depot targetDepot = repository.findDepotByName(depotName);

            // A missing depot is created under depotName.
            if (targetDepot == null) {
                targetDepot = ((FileRepository) repository).createDepot(depotName);
            }

            // The snapshot is written before the depot's spec, diagrams and actions. Without the
            // matching flag, the snapshot therefore copies the depot's existing spec and diagrams.
            if (getPublishSnapshot()) {
                targetSnapshot = publishToDepot((FileRepository) repository, targetDepot);
            }

            if (getPublishSpec()) {
                writeSpecToDepot((FileRepository) repository, targetDepot);
            }

            if (getPublishArchitecture()) {
                writeDiagramsToDepot((FileRepository) repository, targetDepot);
            }

            if (getPublishActions()) {
                writeActionsToDepot((FileRepository) repository, targetDepot);
            }

            return targetSnapshot;
        }

        /**
         * Finds or creates the snapshot for label and fills it; an existing label is updated
         * according to overwriteSnapshot, not duplicated.
         */
        protected Snapshot publishToDepot(FileRepository repository, Depot depot) {

            if (label == null) {
                label = depot.suggestLabel();
            }

            if (date == null) {
                date = new Date();
            }

            Snapshot targetSnapshot = depot.findSnapshotByLabel(label);

            if (targetSnapshot == null) {
                targetSnapshot = repository.addSnapshot(depot, label, date);
            }
            else {
                targetSnapshot = repository.updateSnapshot(targetSnapshot, overwriteSnapshot);
            }

            // A fresh builder is passed because writeModelSnapshot adds parts to it on the model
            // path.
            return writeModelSnapshot(repository, depot, targetSnapshot, MultipartEntityBuilder.create());
        }

        /**
         * With uploads, the first upload whose name starts with the architecture file name
         * replaces the depot's architecture file, and if none matches nothing is written. Without
         * uploads, the architecture is exported from the context to the depot's diagrams stream.
         */
        @SneakyThrows
        protected void writeDiagramsToDepot(FileRepository repository, Depot depot) {
            if (uploadedFiles != null) {

                // Copy to depot directory ..
                File directory = repository.getDepotDirectory(depot);

                for (int i = 0; i < uploadedFiles.size(); i++) {
                    FileItem item = (FileItem) uploadedFiles.get(i);

                    String name = new File(item.getName()).getName();

                    if (name.startsWith(Depot.ARCH_FILE_NAME)) {

                        File file = new File(directory, Depot.ARCH_FILE_NAME);

                        // Ensure that the old architecture is removed, to prevent accidental info mixing.
                        if (file.exists()) {
                            file.delete();
                        }

                        item.write(file);

                        // break keeps any later matching upload from replacing this one.
                        break;
                    }
                }

            }
            else {
                writeArchitecture(depot.getDiagramsWriteStream());
            }
        }

        /**
         * Same rule as writeDiagramsToDepot, applied to the spec file.
         */
        @SneakyThrows
        protected void writeSpecToDepot(FileRepository repository, Depot depot) {

            if (uploadedFiles != null) {

                // Copy to depot directory ..
                File directory = repository.getDepotDirectory(depot);

                for (int i = 0; i < uploadedFiles.size(); i++) {
                    FileItem item = (FileItem) uploadedFiles.get(i);

                    String name = new File(item.getName()).getName();

                    if (name.startsWith(Depot.SPEC_FILE_NAME)) {

                        File file = new File(directory, Depot.SPEC_FILE_NAME);

                        // Ensure that the old spec is removed, to prevent accidental info mixing.
                        if (file.exists()) {
                            file.delete();
                        }

                        item.write(file);

                        break;
                    }
                }

            }
            else {
                writeSpec(depot.getSpecWriteStream());
            }
        }

        /**
         * Same rule as the other two depot writers, but a failure while writing an uploaded
         * actions file is only logged, not thrown.
         */
        protected void writeActionsToDepot(FileRepository repository, Depot depot) {

            if (uploadedFiles != null) {
                // Copy to depot directory ..
                File directory = repository.getDepotDirectory(depot);

                for (int i = 0; i < uploadedFiles.size(); i++) {
                    FileItem item = (FileItem) uploadedFiles.get(i);

                    String name = new File(item.getName()).getName();

                    if (name.startsWith(Depot.ACTIONS_FILE_NAME)) {
                        File file = new File(directory, Depot.ACTIONS_FILE_NAME);
                        try {

                            // Ensure that the old actions is removed, to prevent accidental info mixing.
                            if (file.exists()) {
                                file.delete();
                            }

                            item.write(file);
                        }
                        catch (Exception eee) {
                            HeadwayLogger.warning("Could not write actions (992): " + eee.getMessage());
                        }

                        break;
                    }
                }

            }
            else {
                writeActions(depot.getActionsWriteStream());
            }
        }
    }

    /**
     * Publishes by building a multipart request from temp files and posting it to the repository's
     * upload URL.
     */
    class RemotePublishTarget extends PublishTarget {
        public RemotePublishTarget(Repository repository) {
            super(repository);
        }

        @Override
        public Snapshot publish() {

            // Null when the remote repository has no such depot; writeModelSnapshot then skips
            // copying the existing depot spec and diagrams.
            Depot depot = repository.findDepotByName(depotName);
            Snapshot snapshot = null;
            
            // The key check runs first because it may replace remotePublishKey, which
            // buildRemotePublishUrl reads for the upload URL.
            checkForRemotePublishKey((RemoteRepository) repository, skipRemoteCheck);
            
            MultipartEntityBuilder entity = buildFormParts();

            try {
                
            	// Starts from an empty list, so the finally block deletes only the files made by
            	// this publish.
            	tempFiles.clear();
            	
                if (getPublishSnapshot()) {
                    // The null repository and snapshot send every entry into temp parts of entity.
                    snapshot = writeModelSnapshot(null, depot, null, entity);
                }

                if (getPublishArchitecture()) {
                    writeArchitecture(ArchitectureExporter.createTempStream(Depot.ARCH_FILE_NAME, entity, tempFiles));
                }

                if (getPublishSpec()) {
                    writeSpec(ArchitectureExporter.createTempStream(Depot.SPEC_FILE_NAME, entity, tempFiles));
                }

                if (getPublishActions()) {
                    writeActions(ArchitectureExporter.createTempStream(Depot.ACTIONS_FILE_NAME, entity, tempFiles));
                }

                uploadToRemote((RemoteRepository) repository, entity);
                
            } finally {
        		// Temp files are deleted whether the upload succeeded or threw.
        		for (File f : tempFiles) {
        			if (f.exists()) {
        				f.delete();
        			}
        		}
        		
        		tempFiles.clear();
        	}

            return snapshot;
        }

        /**
         * The date is sent as epoch milliseconds, e.g. a Date 1000 ms after the epoch becomes the
         * text 1000. The label and date parts are left out when null, and each flag is sent as
         * true or false.
         */
        private MultipartEntityBuilder buildFormParts() {
            MultipartEntityBuilder entity = MultipartEntityBuilder.create();

            entity.addPart(remotePublishPart, new StringBody(successMarker, ContentType.TEXT_PLAIN));

            entity.addPart(depotPart, new StringBody(depotName, ContentType.TEXT_PLAIN));

            if (label != null) {
                entity.addPart(labelPart, new StringBody(label, ContentType.TEXT_PLAIN));
            }

            if (date != null) {
                entity.addPart(datePart, new StringBody("" + date.getTime(), ContentType.TEXT_PLAIN));
            }

            entity.addPart(publishSnapshotPart, new StringBody("" + getPublishSnapshot(), ContentType.TEXT_PLAIN));
            entity.addPart(publishArchitecturePart, new StringBody("" + getPublishArchitecture(), ContentType.TEXT_PLAIN));
            entity.addPart(publishSpecPart, new StringBody("" + getPublishSpec(), ContentType.TEXT_PLAIN));
            entity.addPart(publishActionsPart, new StringBody("" + getPublishActions(), ContentType.TEXT_PLAIN));

            return entity;
        }

		/**
		 * Posts the entity through each candidate in turn. A candidate with a host and a numeric
		 * port gets a proxy route, and one whose port does not parse keeps the default client. A
		 * request that throws moves on to the next candidate. A reply with any status other than
		 * 200 is logged and also moves on, except on the last candidate, where its exception is
		 * thrown. Returns on the first 200 reply and throws when no candidate gets one, including
		 * when the list is empty.
		 */
		private void uploadToRemote(RemoteRepository repository, MultipartEntityBuilder entity) {
			// Try each proxy candidate in turn until one accepts the upload
			List proxies = com.mibefen.nalplibrary.c.a(com.mibefen.nalplibrary.d.s);
			String remoteUrl = buildRemotePublishUrl(repository);
			boolean isNonProxy = com.mibefen.nalplibrary.c.a(remoteUrl);
			
			for (int i = 0;i<proxies.size();i++) {
			  if (!(isNonProxy && !(((com.mibefen.nalplibrary.c.a)proxies.get(i)).a()))) {

				CloseableHttpClient httpClient = HttpClients.createDefault();
				com.mibefen.nalplibrary.c.a pe = ((com.mibefen.nalplibrary.c.a)proxies.get(i));
				if (pe != null) {
				  HeadwayLogger.info("Trying doRemotePublish connect with: "+pe.toString());
				  if (pe.a != null && !"".equals(pe.a) && pe.b != null) {
					 try {
					   HttpHost req = new HttpHost(pe.a, Integer.parseInt(pe.b));
					   DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(req);
					   HttpClientBuilder builder = HttpClients.custom();
					   builder.setRoutePlanner(routePlanner);
					   // Expect-continue is turned off so the multipart body is sent at once
					   // instead of waiting for a 100 reply.
					   builder.setDefaultRequestConfig(RequestConfig.custom().setExpectContinueEnabled(false).build());
					   httpClient = builder.build();
					 } catch (Exception e) { HeadwayLogger.warning("doRemotePublish: route error: "+e.getMessage()); }
				  }
				}
				
				HttpPost request = new HttpPost(remoteUrl);
				int statusCode;
				
				try {
					// The entity is rebuilt from the same builder on each attempt, so every
					// candidate sends the same parts.
					request.setEntity(entity.build());
					
					HeadwayLogger.info("Executing remote publish request " + request.getMethod() + " " + request.getURI().getPath());

					CloseableHttpResponse response = httpClient.execute(request);
					statusCode = response.getStatusLine().getStatusCode();
				
				} catch (Exception e) { HeadwayLogger.warning("doRemotePublish: execute error: "+e.getMessage());
					continue;
				} finally {
					try { request.releaseConnection(); } catch (Exception eee) { HeadwayLogger.warning("doRemotePublish: release error: "+eee.getMessage()); }
					// The repository is refreshed after every attempt, successful or not.
					repository.refresh();
					try { httpClient.close(); } catch (Exception eee) { HeadwayLogger.warning("doRemotePublish: close error: "+eee.getMessage()); }
				}
				
				try {
				   checkStatusCode(statusCode);
				   return;
				} catch (Exception eee) { HeadwayLogger.warning("doRemotePublish: checkStatusCode error: "+eee.getMessage()); 
				    if ((i + 1) == proxies.size()) {
					   throw eee;
				    }
				}
			  }
			}
			throw new RuntimeException("Could not connect to the remote server. \nPlease ensure that the URL is accessible.");
		}
    }

    /**
     * Sends a test request with only the test and remotePublishPart parts, to check the URL and
     * key before any data is written. With isTest true and a 401 reply, the user is asked for a
     * key; the key is stored in the publisher options when they exist, and the check repeats with
     * the new key in the URL. A cancelled prompt leaves the key null, and checkStatusCode then
     * raises the 401 error. Like any other failing status, that error is thrown only on the last
     * candidate and otherwise moves on. If no candidate gets a response at all, the current key is
     * returned without an error.
     */
    public String checkForRemotePublishKey(RemoteRepository repository, boolean isTest) {
    	
    	// Try each proxy candidate in turn until one answers
    	List proxies = com.mibefen.nalplibrary.c.a(com.mibefen.nalplibrary.d.s);
		String remoteUrl = buildRemotePublishUrl(repository);
		boolean isNonProxy = com.mibefen.nalplibrary.c.a(remoteUrl);
		
		for (int i = 0;i<proxies.size();i++) {
		  if (!(isNonProxy && !(((com.mibefen.nalplibrary.c.a)proxies.get(i)).a()))) {
		  
		    CloseableHttpClient httpClient = HttpClients.createDefault();
		    com.mibefen.nalplibrary.c.a pe = ((com.mibefen.nalplibrary.c.a)proxies.get(i));
			if (pe != null) {
			  HeadwayLogger.info("Trying checkForRemotePublishKey connect with: "+pe.toString());
			  if (pe.a != null && !"".equals(pe.a) && pe.b != null) {
				 try {
				   HttpHost req = new HttpHost(pe.a, Integer.parseInt(pe.b));
				   DefaultProxyRoutePlanner routePlanner = new DefaultProxyRoutePlanner(req);
				   httpClient = HttpClients.custom().setRoutePlanner(routePlanner).build();
				 } catch (Exception e) { HeadwayLogger.warning("checkForRemotePublishKey: route error: "+e.getMessage()); }
			  }
			}
			
			HttpPost request = new HttpPost(remoteUrl);
			
			CloseableHttpResponse response = null;
			try {
				MultipartEntityBuilder entity = MultipartEntityBuilder.create();
				entity.addPart(testPart, new StringBody("true", ContentType.TEXT_PLAIN));
				entity.addPart(remotePublishPart, new StringBody(successMarker, ContentType.TEXT_PLAIN));

				request.setEntity(entity.build());
				
				HeadwayLogger.info("Executing remote publish request " + request.getMethod() + " " + request.getURI().getPath());
				
				response = httpClient.execute(request);
        		
    		} catch (Exception e) { HeadwayLogger.warning("checkForRemotePublishKey: execute error: "+e.getMessage()); }
			  finally {
			  	try { request.releaseConnection(); } catch (Exception eee) { HeadwayLogger.warning("checkForRemotePublishKey: release error: "+eee.getMessage()); }
	        	try { httpClient.close(); } catch (Exception eee) { HeadwayLogger.warning("checkForRemotePublishKey: close error: "+eee.getMessage()); }
	        }
          // response is null when the request threw, and this candidate is then passed over.
          if (response != null) {
  		    try {
				int statusCode = response.getStatusLine().getStatusCode();
				
				if (isTest && statusCode == 401) {
					remotePublishKey = JOptionPane.showInputDialog("Please enter a valid remote publish key:");
					if (publisherOptions != null) {
					   publisherOptions.setProperty(remotePublishKeyPart, remotePublishKey);
					}
					if (remotePublishKey == null) {
						checkStatusCode(statusCode);
						break;
					}
					
					// The recursive call rebuilds the URL, so the newly entered key is sent;
					// prompting goes on for as long as the server replies 401 and a key is
					// entered.
					return checkForRemotePublishKey(repository, true);
				}
				else {
					checkStatusCode(statusCode);
					break;
				}
		    } catch (Exception eee) { HeadwayLogger.warning("checkForRemotePublishKey: checkStatusCode error: "+eee.getMessage()); 
			   if ((i + 1) == proxies.size()) {
				  throw eee;
			   }
			  }
          }
	    }
	  }
	      
  	  return remotePublishKey;   	  
    }

    /**
     * Builds the upload URL from the protocol, the host, any explicit port and the path with every
     * occurrence of data replaced by upload, then adds the key as a query parameter when one is
     * set. A port of -1, meaning none given in the URL, adds no port. Because every match is
     * replaced, a path /metadata/data becomes /metaupload/upload.
     */
    private String buildRemotePublishUrl(RemoteRepository repository) {
        StringBuffer buf = new StringBuffer();

        URL repositoryUrl = repository.getURL();

        if (repositoryUrl.getProtocol() != null)
            buf.append(repositoryUrl.getProtocol()).append("://");

        buf.append(repositoryUrl.getHost());

        if (repositoryUrl.getPort() != -1)
            buf.append(":").append(repositoryUrl.getPort());

        if (repositoryUrl.getPath() != null) {
            buf.append(repositoryUrl.getPath().replaceAll("data", "upload"));
        }
        else {
            buf.append("/" + Branding.getBrand().getAppFilePrefix() + "-java/upload");
        }

        if (remotePublishKey != null) {
            buf.append("?" + keyboardPatternKey + "=" + remotePublishKey);
        }

        return buf.toString();
    }

    /**
     * Turns an HTTP status into a RuntimeException with a user-facing message; only 200 passes.
     * The codes 400, 401, 403, 404, 417 and 500 get specific messages, and any other code, e.g.
     * 302, gets a generic message with the number.
     */
    protected void checkStatusCode(int statusCode) {
        
    	if (statusCode == 400) {
            throw new RuntimeException("Bad server request. \nThe remote publish request did not have multi-part content.");
        }
        else if (statusCode == 401) {
            throw new RuntimeException("Unauthorized access to server. \nPlease ensure that the URL is accessible, and that the \nremote publish key (password) is correct.");
        }
        else if (statusCode == 403) {
            throw new RuntimeException("Access to this server is forbidden. \nPlease ensure that the URL is accessible.");
        }
        else if (statusCode == 404) {
            throw new RuntimeException("Request URL could not be found. \nPlease verify that the web server is available, and that \nthe " + Branding.getBrand().getAppName() + " web application is up-to-date (b114 or higher)");
        }
        else if (statusCode == 500) {
            throw new RuntimeException("Internal error. \nPlease contact support for assistance.");
        }
        else if (statusCode == 417) {
            throw new RuntimeException("Is your repository writable?\nIf so, please contact support for assistance.");
        }
        else if (statusCode != 200) {
            throw new RuntimeException("Error: " + statusCode + ". \nPlease contact support for assistance.");
        }
    }

    /**
     * Replaces progressTask with a new task for this job. With setContext true it also begins a
     * status step on context, which must then be non-null.
     */
    private void startProgress(String description, boolean setContext) {
        progressTask = new ProgressTask(this, description);
        super.addTask(progressTask);

        if (setContext) {
            context.status.begin(description);
        }
    }

    /**
     * Removes the task held in progressTask. Pass true only when the matching startProgress also
     * passed true, so that the status begin and end stay paired.
     */
    private void endProgress(boolean clearContext) {
        super.removeTask(progressTask);

        if (clearContext) {
            context.status.end();
        }
    }
}
