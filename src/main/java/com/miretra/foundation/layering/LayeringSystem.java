package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

import com.miretra.foundation.data.model.ModelLoader;
import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.hiView.DependencyFilter;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.LayerDependency;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.xb.XbModel;
import com.miretra.foundation.metadata.Metadata;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.progress.ProgressTask;
import com.miretra.util.progress.SimpleProgressMonitor;
import com.miretra.util.xml.XmlUtil;

/**
 *
 * This is the main class in the layering system data model. Contains a set of models.
 *
 */
public class LayeringSystem extends LayeringElement implements LayeringEditor,
        XmlExportable, LayeringConfiguration {
    /**
     * The list of models in the system
     */
    protected final List models = new ArrayList();

    /**
     * Whether the system was loaded in 'enforced only' mode
     */
    private final boolean onlyEnforced;

    /**
     * The character used to separate packages in this system
     */
    private char separator;

    /**
     * The list of objects ({@link EditListener})'s which will have editListener.editPerformed
     * called on them once an edit has been applied to this system
     */
    private final List editListeners = new ArrayList();

    /**
     * The listeners told of each event applied by {@link #apply(LayeringEvent)}
     */
    private final List<LayeringListener> layeringListeners = new ArrayList<LayeringListener>();

    /**
     * Whether this system has been modified since the flag was last cleared
     */
    private boolean modified = false;

    /**
     * Defines whether the system should update automatically when an edit is applied
     */
    protected boolean autoUpdate = true;

    /**
     * Only the XML constructor sets this; the other constructors leave it false.
     */
    private boolean showModuleIcon = false;

    /**
     * When set, applyEdit hands every edit to this editor, and this system neither processes the
     * edit nor notifies its listeners.
     */
    private LayeringEditor delegate = null;

    /**
     * Constructor, creates a system with a given char as its package separator. The flag indicates
     * whether the system should only load enforced elements.
     */
    public LayeringSystem(char separator, boolean onlyEnforced) {
        super();
        this.separator = separator;
        this.onlyEnforced = onlyEnforced;
    }

    /**
     * Constructor, creates a system with a given char as its package separator. 
     */
    public LayeringSystem(char separator) {
        this(separator, false);
    }

    /**
     * An empty, editable system for the models laid out under the given settings (an application
     * context), separating packages as their naming does ('.' when they name none).
     */
    public LayeringSystem(LayoutSettings settings) {
        this(settings != null && settings.getNaming() != null ? settings.getNaming().getSeparator() : '.', false);
    }

    public LayeringSystem(Element source, boolean only_enforced) {
        super();
        // Must be assigned before loadModels below, which reads it to drop models that are not
        // enforced.
        this.onlyEnforced = only_enforced;

        String sep = source.getAttributeValue("sep");
        // Falls back to '.' when the attribute is missing or is not exactly one character, e.g.
        // "::" gives '.'.
        separator = (sep == null) || (sep.length() != 1) ? '.' : sep.charAt(0);

        String mi = source.getAttributeValue("show-module-icon");
        // Any value other than "true", in any letter case, reads as false.
        showModuleIcon = mi != null ? Boolean.parseBoolean(mi) : false;

        loadModels(source);
    }


    public final boolean isShowModuleIcon() {
        return showModuleIcon;
    }

    public final int getModelCount() {
        return models.size();
    }

    /**
     * The diagrams of a system are its models.
     */
    public final int getDiagramCount() {
        return models.size();
    }

    public final Model getModel(int i) {
        return (Model) models.get(i);
    }

    public int getLayeringCount() {
        return getModelCount();
    }

    /**
     * The number of layers of the system: those of its diagrams (their top-level grids), in order.
     */
    public int getLayerCount() {
        int n = 0;
        for (int i = 0; i < getModelCount(); i++)
            n += getModel(i).getLayerCount();
        return n;
    }

    public Layering getLayering(int i) {
        return getModel(i);
    }

    public int size() {
        return getModelCount();
    }

    /**
     * The diagrams are the overlays laid over a model view.
     */
    public int getOverlayCount() {
        return getModelCount();
    }

    public PackageNode getOverlay(int i) {
        return getModel(i);
    }

    public final boolean isModified() {
        return modified;
    }

    public final boolean isOnlyEnforced() {
        return onlyEnforced;
    }

    public void clearModels(boolean keep_focus) {
        // Each model is cleared before the list is emptied, so the removed models are left without
        // content.
        for (int i = 0; i < getModelCount(); i++) {
            getModel(i).clear();
        }
        models.clear();
    }

    private LayeringContext context;

    /** The session context the system is used in (the views and models of a browser window). */
    public void setContext(LayeringContext context) {
        this.context = context;
    }

    /** The session context, or null when the system is used outside a browser window. */
    public LayeringContext getLayeringContext() {
        return context;
    }

    public final char getSeparator() {
        return separator;
    }

    public final void setSeparator(char sep) {
        separator = sep;
    }

    /**
     * Takes the settings of the model laid out: the package separator its naming uses. Null
     * settings, or settings naming nothing, leave the system as it is.
     */
    public void applySettings(LayoutSettings settings) {
        if (settings != null && settings.getNaming() != null)
            setSeparator(settings.getNaming().getSeparator());
    }

    public boolean supportsNesting() {
        return false;
    }

    public Metadata getMetadata() {
        return null;
    }

    public ModelLoader getModelLoader() {
        return null;
    }

    public final Model addModel() {
        Model model = createModel();
        models.add(model);
        return model;
    }

    public final Model addModel(boolean add_to_sys, Element source) {

        Model model = createModel();
        // With add_to_sys false the model is built and loaded but not listed in this system, and
        // the caller keeps it. With true it is already listed while its rows load.
        if (add_to_sys) {
            models.add(model);
        }

        model.loadRows(source);

        return model;
    }


    /**
     * Whether or not the given model can be moved up or down.
     *
     * @return true if the model can be moved
     */
    public final boolean canMoveModel(Model model, boolean isUp) {
        int index = models.indexOf(model);
        // Up needs an index above 0 and down needs one before the last. With three models, only
        // the first cannot go up and only the third cannot go down.
        if (index > 0 && isUp) return true;
        if (index < models.size() - 1 && !isUp) return true;
        return false;
    }

    public final void moveModel(Model model, boolean isUp) {
        if (isUp && canMoveModel(model, isUp)) {
            // Removing the model and reinserting it at its index minus or plus one swaps it with
            // its neighbour. Nothing happens when canMoveModel says no.
            int index = models.indexOf(model);
            models.remove(model);
            models.add(index - 1, model);
        } else if (!isUp && canMoveModel(model, isUp)) {
            int index = models.indexOf(model);
            models.remove(model);
            models.add(index + 1, model);
        }
    }


    /*-------------------------------------------------------------------------------
     * Creational methods
     *------------------------------------------------------------------------------*/

    protected Model createModel() {
        return new Model(this);
    }

    protected Row createRow(Grid grid) {
        return new Row(grid);
    }

    protected Cell createCell(Row row) {
        return new Cell(this, row);
    }

    protected CellFilter createPattern(Cell cell) {
        return new CellFilter(cell);
    }

    protected Override createOverride(Cell s, Cell t) {
        return new Override(s, t);
    }

    protected Cell createEmptyCell() {
        return new Cell(this, null);
    }


    /*-------------------------------------------------------------------------------
     * Layering system update methods
     */
    /**
     * Refreshes every model in this system. */
    protected void refreshModels() {
        for (int m = 0; m < getModelCount(); m++) {
            getModel(m).refresh();
        }
    }

    /** Applies an edit to the layering system, or hands it to the delegate if one is set */
    public final void applyEdit(LayeringEdit edit) {
        if (delegate == null)
            performEdit(edit);
        else
            delegate.applyEdit(edit);
    }

    public final void performEdit(LayeringEdit edit) {
        // Uses a plain monitor with both flags off. Listeners are notified only after process
        // returns, so an exception from the edit skips notification.
        process(new SimpleProgressMonitor("Editing model", false, false), edit);
        notifyEdited(edit);
    }

    public final void notifyEdited(LayeringEdit e) {
        // The system and the edit's model are flagged before listeners run, so listeners see the
        // modified state. Listeners are called in the order they were added.
        modified = true;
        if (e.getModel() != null) e.getModel().modified = true;
        for (int l = 0; l < editListeners.size(); l++)
            ((EditListener) editListeners.get(l)).editPerformed(e);
    }

    /**
     * Applies an event to this system: an edit as {@link #applyEdit(LayeringEdit)}, any other
     * event by validating and executing it. The layering listeners are told of an event that was
     * applied.
     *
     * @return the problem that stopped the event, or null
     */
    public String apply(LayeringEvent event) {
        return applyWith(new SimpleProgressMonitor("Editing model", false, false), event);
    }

    /**
     * Applies an event as {@link #apply(LayeringEvent)}, reporting an edit's progress to the
     * given job.
     */
    public String applyInJob(ProgressMonitor job, LayeringEvent event) {
        return applyWith(job, event);
    }

    private String applyWith(ProgressMonitor monitor, LayeringEvent event) {
        String problem = event.validate();
        if (problem == null) {
            if (event instanceof LayeringEdit && delegate != null) {
                delegate.applyEdit((LayeringEdit) event);
            } else if (event instanceof LayeringEdit) {
                process(monitor, (LayeringEdit) event);
                notifyEdited((LayeringEdit) event);
            } else {
                problem = event.execute();
                if (problem == null) modified = true;
            }
        }
        event.setApplied(problem == null);
        if (problem == null)
            for (LayeringListener l : new ArrayList<LayeringListener>(layeringListeners))
                l.onChange(event);
        return problem;
    }

    public void addListener(LayeringListener l) {
        if (!layeringListeners.contains(l)) layeringListeners.add(l);
    }

    public void removeListener(LayeringListener l) {
        layeringListeners.remove(l);
    }

    public void setDelegate(LayeringEditor delegate) {
        this.delegate = delegate;
    }

    public LayeringEditor getEditor() {
        // Callers should edit through this, so that edits reach the delegate when one is set.
        return delegate != null ? delegate : this;
    }

    public void process(ProgressMonitor monitor, LayeringEdit e) {

        ProgressTask task = new ProgressTask(monitor, "Updating model");
        monitor.startTask(task);

        Model m = null;
        // The model is prepared before the edit and fixed up after it only when autoUpdate is on
        // and the edit reports a model. An edit whose shouldFixUp is false is applied without
        // fix-up.
        if (autoUpdate) {
            m = e.hasModel() ? e.getModel() : null;
            if (m != null) m.prepareUpdate();
        }

        e.applyChanges();
        if (autoUpdate && m != null && e.shouldFixUp()) m.fixUp();

        monitor.endTask(task);
    }

    public void clearModified() {
        modified = false;
        for (int m = 0; m < getModelCount(); m++)
            getModel(m).modified = false;
    }

    public void addEditListener(EditListener l) {
        // Duplicates by equals are ignored, so a listener is called once per edit.
        if (!editListeners.contains(l)) editListeners.add(l);
    }

    public void removeEditListener(EditListener l) {
        editListeners.remove(l);
    }

    public void clearEditListeners() {
        editListeners.clear();
    }


    /*-------------------------------------------------------------------------------
     * Runtime: the diagrams checked against the dependencies of a model
     *------------------------------------------------------------------------------*/

    /** The runtime layerings of the diagrams, as last checked; null until the first check. */
    private CellContainer runtime = null;
    /** The view whose dependencies are checked, and the configuration choosing them. */
    private HiViewContext boundView = null;
    private Object viewConfig = null;
    /** The model given to {@link #build(XbModel, HiViewContext)}, checked when no view is bound. */
    private XbModel builtModel = null;

    /**
     * Binds the view whose dependencies {@link #recalculate()} checks. A configuration that is a
     * {@link DependencyFilter} chooses the dependencies; any other takes all of the view's model.
     */
    public void bindView(Object config, HiViewContext view) {
        this.viewConfig = config;
        this.boundView = view;
    }

    /**
     * Checks the diagrams against the given model, within the given view, and keeps both for
     * later refreshes.
     */
    public void build(XbModel model, HiViewContext view) {
        this.builtModel = model;
        if (view != null) this.boundView = view;
        recalculate();
    }

    /**
     * Checks the diagrams again against the model last built or bound.
     */
    public void refresh() {
        recalculate();
    }

    /**
     * Makes the runtime layerings of the diagrams anew and checks every dependency of the bound
     * view (else of the built model) against them. Without a view or model the layerings are made
     * and left unchecked.
     */
    public void recalculate() {
        CellContainer container = new CellContainer(this, false);
        CollabGraph graph = null;
        if (boundView != null && viewConfig instanceof DependencyFilter) {
            graph = boundView.getGraph((DependencyFilter) viewConfig, true);
        } else if (boundView != null && boundView.getModel() != null) {
            graph = boundView.getModel().graph;
        } else if (builtModel != null) {
            graph = builtModel.graph;
        }
        if (graph != null) {
            for (EdgeIterator it = graph.getEdges(); it.hasNext();) {
                container.checkDependency(new LayerDependency(it.next()), boundView);
            }
        }
        runtime = container;
    }

    /** The runtime layerings of the diagrams as last checked; made (unchecked) on first use. */
    public CellContainer getRuntime() {
        if (runtime == null) recalculate();
        return runtime;
    }

    /** Drops the runtime layerings: the next use checks the diagrams again against the model as it now is. */
    public void markStale() {
        runtime = null;
    }

    /** Lets go of the view and model last checked; with detach, of the listeners too. */
    public void release(boolean detach) {
        runtime = null;
        boundView = null;
        viewConfig = null;
        builtModel = null;
        if (detach) layeringListeners.clear();
    }

    /** Brings the runtime layerings up to date with an event a background job applied. */
    public void applyResult(LayeringEvent event) {
        recalculate();
    }

    /**
     * The runtime layering of diagram i as last checked; the layerings are made (unchecked) on
     * first use.
     */
    public RuntimeLayering getRuntimeLayering(int i) {
        if (runtime == null || runtime.getLayeringCount() != getModelCount()) recalculate();
        return runtime.getLayering(i);
    }

    /*-------------------------------------------------------------------------------
     * IO
     *------------------------------------------------------------------------------*/
    public void loadModels(Element source) {
        for (Iterator iterator = source.getChildren("grid").iterator(); iterator.hasNext();) {
            Element grid = (Element) iterator.next();
            // The model is listed and fully parsed before the enforced check, and is then removed
            // again if it is not enforced.
            Model model = addModel(true, grid);

            if (isOnlyEnforced()) {
                if (!model.isEnforced())
                    models.remove(model);
            }
        }
    }

    /**
     * Loads the diagrams of a <code>grid-set</code> element, as {@link #loadModels(Element)}.
     */
    public void loadDiagrams(Element source) {
        loadModels(source);
    }

    @java.lang.Override
    public Element toElement(int export_type) {
        return saveXml(export_type, null);
    }

    /**
     * The system as a <code>grid-set</code> element of the given version, for documents written
     * with JDOM 2.
     */
    public org.jdom2.Element toElement(int export_type, String version) {
        try {
            String xml = new org.jdom.output.XMLOutputter().outputString(saveXml(export_type, version));
            return new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(xml)).detachRootElement();
        } catch (Exception x) {
            throw new IllegalStateException("Cannot convert the grid set: " + x.getMessage(), x);
        }
    }

    /**
     * Adds the diagrams of a <code>grid-set</code> element read with JDOM 2.
     */
    public void read(org.jdom2.Element source) {
        try {
            String xml = new org.jdom2.output.XMLOutputter().outputString(source);
            loadModels(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(xml)).getRootElement());
        } catch (Exception x) {
            throw new IllegalArgumentException("Unreadable grid set: " + x.getMessage(), x);
        }
    }

    /**
     * The model at the index as a <code>grid-set</code> of its own (JDOM 2), with this system's
     * separator; null when there is no such model.
     */
    public org.jdom2.Element getElement(int i) {
        if (i < 0 || i >= getModelCount()) return null;
        Element set = new Element("grid-set");
        XmlUtil.setAttribute(set, "sep", String.valueOf(separator));
        XmlUtil.setAttribute(set, "show-module-icon", String.valueOf(showModuleIcon));
        set.getChildren().add(getModel(i).toElement(EXPORT_SAVE));
        try {
            String xml = new org.jdom.output.XMLOutputter().outputString(set);
            return new org.jdom2.input.SAXBuilder().build(new java.io.StringReader(xml)).detachRootElement();
        } catch (Exception x) {
            throw new IllegalStateException("Cannot convert the grid: " + x.getMessage(), x);
        }
    }

    public Element saveXml(int export_type, String version) {
        // Models that were not enforced were dropped at load, so saving would write only part of
        // the system.
        if (isOnlyEnforced()) throw new RuntimeException("Cannot save a layering system loaded as onlyEnforced");

        Element result = new Element("grid-set");
        XmlUtil.setAttribute(result, "sep", String.valueOf(separator));
        XmlUtil.setAttribute(result, "show-module-icon", String.valueOf(showModuleIcon));

        // The version attribute is always written. It is "unknown" when no version is given, as
        // from toElement.
        if (version != null) {
            XmlUtil.setAttribute(result, "version", version);
        } else {
            XmlUtil.setAttribute(result, "version", "unknown");
        }

        //add all the models in this system
        for (int m = 0; m < getModelCount(); m++)
            result.getChildren().add(getModel(m).toElement(export_type));

        return result;
    }

    /**
     * Removes a given model from this system.
     *
     * @param model the model to remove
     */
    public final void removeModel(Model model) {
        models.remove(model);
    }

    /*-------------------------------------------------------------------------------
     * Misc calculation methods
     *------------------------------------------------------------------------------*/

    /** 
     * Produces a unique model name for this system, like 'Diagram 1', 'Diagram 2' etc. Uses {@link #uniqueModelName} 
     */
    public String newModelName() {
        return uniqueModelName(null);
    }

    public String uniqueModelName(String prefix) {
        if (prefix == null) prefix = "Diagram ";
        // Counts up from 1 until no model has the name prefix+n. With "Diagram 1" and "Diagram 3"
        // present, the result is "Diagram 2". No space is added to a given prefix, so "Layer"
        // gives "Layer1". Names compare exactly and case-sensitively.
        int n = 1;
        while (true) {
            boolean ok = true;
            String s = prefix + n;
            for (int m = 0; m < getModelCount(); m++)
                if (s.equals(getModel(m).getName())) {
                    ok = false;
                    break;
                }

            if (ok) break;
            n++;
        }

        return prefix + n;
    }

    public boolean supportsEditing() {
        return true;
    }

    public boolean supportsSaving() {
        return true;
    }

}
