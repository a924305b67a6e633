/*
 * Parses the runner's XML output, a tree of module and submodule elements with dependency records,
 * into a Graph of ModuleNode elements. The constructor runs the whole load. readDataFile drives
 * the parse callbacks, which track nesting by chaining ParamDef and ModuleNode parents and by a
 * stack of open nodes; resolveDependencies then links the depends-on entries deferred during the
 * parse, and a summary of counts is logged. Dependency elements are resolved at once against nodes
 * already read, while depends-on entries wait until every node exists, so only they may refer
 * forward.
 */
package com.miretra.license.runner;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.Node;
import com.miretra.logging.HeadwayLogger;
import com.miretra.flavor.Flavor;
import com.miretra.flavor.IconRef;
import com.miretra.flavor.ParamDef;
import com.miretra.util.progress.CountedTask;
import com.miretra.util.progress.IndeterminateTask;
import com.miretra.util.progress.ProgressMonitor;
import com.miretra.util.properties.PropertyMap;
import com.miretra.util.xml.XMLHandler;
import com.miretra.util.xml.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public class GraphXmlReader implements XMLHandler {
	/**
	 * Maps the optional state attribute to the byte passed to setState. Any other value, or no
	 * attribute at all, leaves the node's state untouched.
	 */
	private static final Map stateCodes = new HashMap();
	final ProgressMonitor progressMonitor;
	final FlavorRunner runner;
	final Flavor flavor;
	final Graph graph = new Graph();
	/**
	 * Holds PendingDependency entries added during the parse; they are consumed only after the
	 * parse ends.
	 */
	final List pendingDependencies = new ArrayList();
	/**
	 * Open module nodes with the innermost last. It mirrors the currentData and currentModule
	 * parent chains.
	 */
	private final List nodeStack = new ArrayList();
	private ParamDef currentModule;
	private ModuleNode currentData;
	private Node currentNode;
	/**
	 * Counters with Proxy in the name cover deferred depends-on links; the others cover immediate
	 * dependency elements. loadedDependencyCount counts both kinds.
	 */
	private int sameSourceProxyCount;
	private int sourceNotFoundProxyCount;
	private int targetNotFoundProxyCount;
	private int proxyUnresolvedCount;
	private int sameSourceUnresolvedCount;
	private int sourceNotFoundUnresolvedCount;
	private int targetNotFoundUnresolvedCount;
	private int unresolvedCount;
	private int loadedNodeCount;
	private int loadedDependencyCount;

	static {
		stateCodes.put("error", new Byte((byte) 2));
		stateCodes.put("unresolved", new Byte((byte) 1));
	}

	public GraphXmlReader(ProgressMonitor monitor, FlavorRunner runner) throws Exception {
		super();
		this.progressMonitor = monitor;
		this.runner = runner;
		// Reads the runner's flavor field directly, so it must already be set; load throws before
		// reaching here when it is not.
		this.flavor = runner.flavor;
		unresolvedCount = 0;
		targetNotFoundUnresolvedCount = 0;
		sourceNotFoundUnresolvedCount = 0;
		sameSourceUnresolvedCount = 0;
		proxyUnresolvedCount = 0;
		targetNotFoundProxyCount = 0;
		sourceNotFoundProxyCount = 0;
		sameSourceProxyCount = 0;
		loadedDependencyCount = 0;
		loadedNodeCount = 0;
		// The parse must come first, because it fills pendingDependencies and creates every node
		// the resolution looks up.
		readDataFile();
		resolveDependencies();
		HeadwayLogger.info("XXXXXXXXXXXXXXXXXXX SUMMARY XXXXXXXXXXXXXXXXXXXXX");
		HeadwayLogger.info("Loaded nodes: " + loadedNodeCount);
		HeadwayLogger.info("Loaded dependencies: " + loadedDependencyCount);
		HeadwayLogger.info("Unresolved proxy dependencies (source and target the same): " + sameSourceProxyCount);
		HeadwayLogger.info("Unresolved proxy dependencies (source not found): " + sourceNotFoundProxyCount);
		HeadwayLogger.info("Unresolved proxy dependencies (target not found): " + targetNotFoundProxyCount);
		HeadwayLogger.info("Unresolved proxy dependencies: " + proxyUnresolvedCount);
		HeadwayLogger.info("Unresolved dependencies (source and target the same): " + sameSourceUnresolvedCount);
		HeadwayLogger.info("Unresolved dependencies (source not found): " + sourceNotFoundUnresolvedCount);
		HeadwayLogger.info("Unresolved dependencies (target not found): " + targetNotFoundUnresolvedCount);
		HeadwayLogger.info("Unresolved dependencies: " + unresolvedCount);
		HeadwayLogger.info("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
	}

	private void readDataFile() throws Exception {
		IndeterminateTask action = new IndeterminateTask(this.progressMonitor, "Reading data file");
		this.progressMonitor.beginTask(action);
		try {
			// The file parsed is the one named by the runner's flavorId, the same path the runner
			// writes to.
			XMLParser.parse(this.runner.flavorId, this);
		}
		catch (SAXException e) {
			// When the SAXException wraps another exception, that one is rethrown instead, so
			// callers see the original cause.
			if (e.getException() != null) {
				throw e.getException();
			}
			else {
				throw e;
			}
		}
		this.progressMonitor.endTask(action);
	}

	private void resolveDependencies() {
		// One progress step and one cancel check per pending entry.
		CountedTask action = new CountedTask(progressMonitor, "Reading data file", pendingDependencies.size());
		progressMonitor.beginTask(action);

		Iterator i = pendingDependencies.iterator();
		while (i.hasNext()) {
			PendingDependency pd = (PendingDependency) i.next();
			Node targetNode = graph.findNode(pd.targetId, false);
			// Success needs a found target that differs from the source. Otherwise self-link,
			// missing source and missing target are checked in that order, and the first match is
			// counted.
			if (targetNode != null && targetNode != pd.node) {
				pd.node.addEdge(targetNode).addType(pd.dependencyType);
				loadedDependencyCount++;
			}
			else if (targetNode == pd.node && targetNode != null) {
				logWarning("Unresolved proxy dependency (source and target the same) from " + pd.node + " to " + pd.targetId);
				sameSourceProxyCount++;
			}
			else if (pd.node == null) {
				logWarning("Unresolved proxy dependency (source not found) from " + pd.node);
				sourceNotFoundProxyCount++;
			}
			else if (targetNode == null) {
				logWarning("Unresolved proxy dependency (target not found) to " + pd.targetId);
				targetNotFoundProxyCount++;
			}
			else {
				logWarning("Unresolved proxy dependency from " + pd.node + " to " + pd.targetId);
				proxyUnresolvedCount++;
			}

			progressMonitor.advance(action, true);
			progressMonitor.checkCanceled();
		}

		progressMonitor.endTask(action);
	}

	@Override
	public void startElement(String localName, PropertyMap attributes) {
		progressMonitor.checkCanceled();
		// The root element carries nothing, so it only needs to be skipped.
		if ("modules".equals(localName)) {
			// ignore root modules element
		}
		else if (isModuleElement(localName)) {
			String key = attributes.getRequired("id");
			String label = attributes.getRequired("name");
			String type = attributes.getRequired("type");

			String signature = attributes.getOptional("signature");
			String num = attributes.getOptional("size");
			String fat = attributes.getOptional("fat");
			String tag = attributes.getOptional("cbtav");
			String vis = attributes.getOptional("cn");

			IconRef kind = flavor.getEntityType(type);
			// The previous currentModule becomes the new descriptor's parent and the previous
			// currentData becomes the node's parent, so a submodule inside a module points to that
			// module.
			currentModule = new ParamDef(flavor, currentModule, key, label, kind, signature, num, fat, localName, tag, vis);
			currentData = new ModuleNode(currentModule, currentData);

			String state = attributes.getOptional("state");
			Byte stateCode = (Byte) stateCodes.get(state);
			if (stateCode != null) {
				currentData.setState(stateCode.byteValue());
			}

			// currentNode is restored by endElement, so a later depends-on attaches to the
			// enclosing module that is still open.
			currentNode = graph.addNode(currentData);
			// Pushed so endElement can restore the enclosing node when this module closes.
			nodeStack.add(currentNode);
			loadedNodeCount++;
		}
		else if ("dependencies".equals(localName)) {
			// ignore
		}
		else if ("dependency".equals(localName)) {
			String from = attributes.getOptional("from");
			String to = attributes.getOptional("to");
			String type = attributes.getOptional("type");

			// All three attributes are required; if any is missing, the element is only logged.
			if (from != null && to != null && type != null) {
				Node nodeFrom = graph.findNode(from, false);
				Node nodeTo = graph.findNode(to, false);

				// Example: from='a' to='b', where b appears only later in the file, gives nodeTo
				// null and counts as target not found. The same link written as depends-on inside
				// a would resolve.
				if (nodeFrom != null && nodeTo != null && nodeFrom != nodeTo) {
					nodeFrom.addEdge(nodeTo).addType(flavor.getDependencyType(type));
					loadedDependencyCount++;
				}
				else if (nodeFrom == nodeTo && nodeFrom != null) {
					logWarning("Unresolved dependency (source and target the same) from " + from + " to " + to);
					sameSourceUnresolvedCount++;
				}
				else if (nodeFrom == null) {
					logWarning("Unresolved dependency (source not found) from " + from);
					sourceNotFoundUnresolvedCount++;
				}
				else if (nodeTo == null) {
					logWarning("Unresolved dependency (target not found) to " + to);
					targetNotFoundUnresolvedCount++;
				}
				else {
					logWarning("Unresolved dependency from " + from + " to " + to);
					unresolvedCount++;
				}
			}
			else {
				logWarning("Bad dependency element: from='" + from + "'; to='" + to + "'; type='" + type + "'");
			}
		}
		else if ("depends-on".equals(localName)) {
			// Attaches to the innermost open module. A depends-on outside any module is only
			// logged.
			if (currentNode != null) {
				String to = attributes.getOptional("id");
				String type = attributes.getOptional("type");

				if (to != null && type != null) {
					// The dependency type is converted now, but the target id stays as text until
					// resolveDependencies.
					pendingDependencies.add(new PendingDependency(currentNode, to,
							flavor.getDependencyType(type)));
				}
				else {
					logWarning("Bad depends-on element: id='" + to + "'; type='" + type + "'");
				}
			}
			else {
				logWarning("Got a depends-on element but no current node!?");
			}
		}
	}

	private void logWarning(String s) {
		HeadwayLogger.warning(s);
	}

	@Override
	public void endElement(String localName) {
		// Pops one level for each closing module or submodule, restoring the enclosing parents.
		// Both names are matched case-insensitively here and in startElement.
		if (isModuleElement(localName)) {
			currentData = currentData.getParent();
			currentModule = currentModule.parent;
			nodeStack.remove(nodeStack.size() - 1);
			// After the outermost module closes there is no current node, so a later depends-on is
			// reported as having none.
			currentNode = nodeStack.isEmpty() ? null : (Node) nodeStack.get(nodeStack.size() - 1);
		}
	}

	private boolean isModuleElement(String qName) {
		return "module".equalsIgnoreCase(qName) || "submodule".equalsIgnoreCase(qName);
	}

	/**
	 * A depends-on link recorded during the parse, holding its source node and the target id to
	 * look up later.
	 */
	private class PendingDependency {

		final Node node;
		final String targetId;
		final int dependencyType;

		PendingDependency(Node node, String targetId, int dependencyType) {
			this.node = node;
			this.targetId = targetId;
			this.dependencyType = dependencyType;
		}
	}

}
