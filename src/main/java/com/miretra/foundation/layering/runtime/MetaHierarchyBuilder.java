/*
 * Builds a node tree from the cells of a layout grid and serves it through its own SmartFinder,
 * which acts as the view context. Each cell becomes a CellMetaNode under the finder's root,
 * optionally given kind, depth and id by resolving its matcher in the parent view. The cell's
 * primary entity becomes an EntityProxyNode below it, and the cell's other entities, their
 * children and the nested cells hang under that proxy. SmartFinder looks names up by walking this
 * tree one separator token at a time and falls back to the parent context when it finds no exact
 * match. createView rebuilds the tree only when a different layering is set, and the generator
 * methods of LayoutGenerator are not supported.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.Complexity;
import com.miretra.foundation.hiView.EntityNode;
import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.hiView.LayoutGenerator;
import com.miretra.foundation.hiView.NodeResolver;
import com.miretra.foundation.hiView.ViewRoot;
import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.xb.XbSettings;
import com.miretra.foundation.xb.XbSource;
import com.miretra.util.progress.ProgressJob;
import com.miretra.logging.HeadwayLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class MetaHierarchyBuilder extends LayoutGenerator implements XbSource {

    /**
     * Settings shared with the parent finder, or made from the graph in the graph constructor.
     */
    private final XbSettings rootNode;

    private final SmartFinder finder;
    /**
     * Null in the graph constructor; then meta nodes are not resolved and find has no fallback.
     */
    private final HiViewContext parentFinder;

    private final Labeler metaResolver;
    private final ViewRoot context;

    /**
     * When set, buildMetaNode collapses intermediate nodes up to the depth given by the cell's
     * pattern; this needs context, which only the first constructor provides.
     */
    public final boolean organiseHierarchy;

    /**
     * the separator used for parsing names.
     */
    private final char separator;

  /**
   * Finder over the meta tree: ids and names the base context cannot resolve are looked up among
   * the cell meta nodes.
   */
  class SmartFinder extends HiViewContext {

    /**
     * Maps each cell id to its CellMetaNode; filled by buildMetaNode and cleared by createView
     * before a rebuild.
     */
    public final HashMap<Long, HiViewObject> nodesById = new HashMap<Long, com.miretra.foundation.hiView.HiViewObject>();

    public SmartFinder(XbSettings root, ViewRoot viewRoot) {
      super(root, viewRoot);
    }

    @Override
    public HiViewObject findById ( long nodeId, boolean allowShortcutNode) {
      // The base lookup goes first, so a node known there wins over a meta node registered under
      // the same id.
      HiViewObject node = super.findById(nodeId, allowShortcutNode);

      if ( node == null) {
        node = nodesById.get(nodeId);
      }

      return node;
    }

    /**
     * Resolves a name to a node in the meta tree, reporting whether the match is exact.
     */
    @Override
    public HiViewContext.FindResult find(String name, String contextID, int tokenCount) {

      boolean foundExact = false;

      HiViewObject current = root;

      String searchString = name;

      // For a method or an unknown context, the signature is dropped before tokenizing:
      // "a.B.m(int)" is searched as a, B, m with '.' as separator, while the full name is still
      // passed on for comparisons.
      if(("method".equals(contextID) || contextID == null) && name.lastIndexOf("(") != -1) {
        searchString = name.substring(0, name.lastIndexOf("("));
      }

      HeadwayLogger.info("(Meta Smart) Finding real name of: \""+name + "\"");

      // The literal name root is answered with the root as an exact match.
      if (searchString.equals("root")) {
        HeadwayLogger.info("Root return.");
        return new HiViewContext.FindResult( root, true);

      } else {
        StringTokenizer tokenizer = new StringTokenizer(searchString, builder.getSeparator() + "");
        while (tokenizer.hasMoreTokens()) {

          String token = tokenizer.nextToken();

          HeadwayLogger.debug("findChild searching: " + current + "; class:"+current.getClass().getCanonicalName()+"; token:" + token);

          // Each token descends one level from the current node; findChild also sees the whole
          // name, so it can match a child whose full name is a prefix of it.
          HiViewObject node = findChild(current, name, contextID, token, false);
          HeadwayLogger.info("findChild done: " + node);

          if (node != null) {
            current = node;
          } else {
            // try again, this time skipping wrapper nodes
            foundExact = false;
            // The retry with skipWrappers descends into any default-kind meta node, not only
            // unnamed ones, so a token can match below a named cell.
            node = findChild(current, name, contextID, token, true);
            HeadwayLogger.info("findChild (skipWrappers=true) done: " + node);

            if(node != null) {
              current = node;
            } else {
              // No child matched: the walk stops at the deepest node found so far, as an inexact
              // result.
              break;
            }
          }

          // If there is no current.
          if ( current == null) {
            continue;
          }

          // A method node is compared without the signature, since its names do not carry it.
          String query = name;
          if(current.getKind().equals("method")) {
            query = stripSignature(query);
          }

          // The match is exact if the real name, full name or pattern, with '$' read as the
          // separator, equals the query; the walk ends there even if tokens are left.
          if (current.getRealName(false).replace('$', builder.getSeparator()).equals(query)
              || current.getFullName(false).replace('$', builder.getSeparator()).equals(query)
              || current.getPattern().replace('$', builder.getSeparator()).equals(query)) {
            HeadwayLogger.info("debug: foundExact!");
            foundExact = true;
            break;
          } else {
            HeadwayLogger.debug("debug: foundExact FAILED!");
            HeadwayLogger.debug("++++REAL "+current.getRealName(false));
            HeadwayLogger.debug("++++FULL "+current.getFullName(false));
            HeadwayLogger.debug("++++PATT "+current.getPattern());
            HeadwayLogger.debug("++++TARG "+query);
            HeadwayLogger.debug("++++TYPE "+current.getKind());
          }
        }
      }

      // A non-exact result defers to the parent context, but only an exact answer from it replaces
      // this one.
      if ( !foundExact && parentFinder != null) {
        HiViewContext.FindResult parentResult = parentFinder.find(name, contextID, tokenCount);

        if ( parentResult != null && parentResult.exact) {
          // the parent finder found an exact match, which is not a meta node
          return parentResult;
        }
      }

      // Reaching only the root is reported as no node.
      if ( current == root) {
        current = null;
      }

      return new HiViewContext.FindResult( current, foundExact);
    }

    /**
     * Searches the children of node for one matching the token or the whole name, in child order.
     * It returns the first exact match it accepts, else the last candidate seen, or null.
     */
    private HiViewObject findChild(HiViewObject node, String name, String contextId, String token, boolean skipWrappers) {

      // A cell's entities and sub-cells sit under its primary proxy, so the search moves to that
      // proxy when the cell has one.
      if (node instanceof CellMetaNode) {
        EntityProxyNode metaPathNode = ((CellMetaNode) node).findWrapper();
        if(metaPathNode != null) {
          node = metaPathNode;
        }
      }
      if (!node.isContainer()) {
        return null;
      }

      boolean foundExact = false;
      HiViewObject match = null;

      for (Iterator listIterator = node.getChildren().iterator(); listIterator.hasNext() && !foundExact; ) {

        HiViewObject child = (HiViewObject) listIterator.next();

        HeadwayLogger.debug("    findChild checking: " + child + "; class:"+child.getClass().getCanonicalName()+"; token:" + token);

        if ( child instanceof CellMetaNode) {
          CellMetaNode metaChild = (CellMetaNode) child;

            // Unnamed meta nodes of default kind, or every default-kind one when skipping
            // wrappers, are transparent: the search goes on inside them, and any result found
            // there counts as exact.
            if ((skipWrappers || metaChild.getName(false).equals(""))
                    && metaChild.getKind().equals(metaChild.getDefaultKind())) {
              // unnamed (or skipped) meta node: continue searching inside it

              HiViewObject childNode = findChild( child, name, contextId, token, skipWrappers);

              if ( childNode != null) {
                match = childNode;
                foundExact = true;
              }
            } else if ( metaChild.getName(false).equals( token)) {
              match = child;
              foundExact = true;
            }

        } else if ( child instanceof EntityProxyNode) {
          EntityProxyNode proxyChild = (EntityProxyNode) child;

          // A short-name match with the token is exact.
          if (proxyChild.delegate.getName(false).equals(token)) {
            match = child;
            foundExact = true;
          }

          // Otherwise the longest full name that prefixes the query becomes the candidate. It is
          // exact when it equals the query without signature, or, for a container, the query's
          // parent name; with query "a.B.m(int)", a container named "a.B" is exact by the second
          // rule.
          if ((match == null || !foundExact)) {
            String realName = toRealName(proxyChild.delegate.getFullName(false));
            if (name.startsWith(realName) && isBetterCandidate(match, child)) {
              match = child;
              if (stripSignature(name).equals(realName)
              ){
                foundExact = true;
              }else if (child.isContainer() && getParentName(name).equals(realName)) {
                foundExact = true;
              }
            } else if (name.startsWith(realName) && child.getKind().equals("method")
                    && stripSignature(name).equals(child.getRealName(false).replace("$","."))) {
              if (isBetterCandidate(resolveSignature(child.getRealName(true)), resolveSignature(name))
              ){
                match = child;
                foundExact = true;
              }
              HeadwayLogger.debug("    Compare signatures failed for " + name + " v "+match.getRealName(true));
            }
          }
        } else {
          // Other nodes are matched the same way using their own names instead of the delegate's.
          if (child.getName(false).equals(token)) {
            match = child;
            foundExact = true;
          }

          if (match == null || !foundExact) {
            String realName = toRealName(child.getFullName(false));
            HeadwayLogger.debug("    Entity check "+name+"; rn="+realName+"; child="+child);

            if (name.startsWith(realName) && isBetterCandidate(match, child)) {
              match = child;
              if (stripSignature(name).equals(realName)){
                foundExact = true;

              } else if (child.isContainer() && getParentName(name).equals(realName)) {
                foundExact = true;

              }
            } else if (name.startsWith(realName) && child.getKind().equals("method")
                    && stripSignature(name).equals(child.getRealName(false).replace("$","."))
            ){
              if (isBetterCandidate(resolveSignature(child.getRealName(true)), resolveSignature(name))
              ){
                match = child;
                foundExact = true;
              }
              HeadwayLogger.debug("    Compare signatures failed for " + name + " v "+match.getRealName(true));
            }

          }

        }


        HeadwayLogger.debug("    Checking " + child.getRealName(false) + "; exact="+foundExact+"; match="+match);

        if (match != null && foundExact) {

          // if we're looking for a method, make sure that the found node is also a method node
          if((("method".equals(contextId) || contextId == null) && name.lastIndexOf("(") > 0) && !match.getKind().equals("method")) {
            HeadwayLogger.debug("    Setting exact back to false (method needed, not a method)");
            foundExact = false;
          } else {

            // A method is returned only if its name matches the query without signature and the
            // signature check passes; otherwise it is demoted, so a later child can still match.
            if (match.getKind().equals("method")){
              HeadwayLogger.debug("    Method check "+ stripSignature(name) +" v "+match.getRealName(false));
              if(stripSignature(name).equals(match.getRealName(false).replace("$","."))){
                if (isBetterCandidate(resolveSignature(match.getFullName(true)), resolveSignature(name))){
                  return match;
                }
                HeadwayLogger.debug("    Compare signatures failed for " + name + " v "+match.getRealName(true));

              }

              HeadwayLogger.debug("    Setting exact back to false");
              foundExact = false;

            } else {
              // an exact match that is not a method can be returned immediately
              HeadwayLogger.debug("    Non-method exact match found: "+match);
              return match;
            }


          }

        }

      }

      // No exact match was accepted: the last candidate, possibly null.
      return match;
    }

    /**
     * The name without its signature: up to the last '(' ("a.B.m(int)" gives "a.B.m").
     */
    private String stripSignature(String name) {
      int p = name.lastIndexOf('(');
      return p >= 0 ? name.substring(0, p) : name;
    }

    /**
     * A full name as the queries spell it: '$' (nested) read as the separator.
     */
    private String toRealName(String fullName) {
      return fullName.replace('$', separator);
    }

    /**
     * The name of the parent: the name without signature, up to the last separator; empty at the
     * top.
     */
    private String getParentName(String name) {
      String n = stripSignature(name);
      int p = n.lastIndexOf(separator);
      return p >= 0 ? n.substring(0, p) : "";
    }

    /**
     * A method name with its signature, as a node to compare with {@link #isBetterCandidate}
     * ('$' read as the separator); null for a name without a signature.
     */
    private HiViewObject resolveSignature(String name) {
      return name.lastIndexOf('(') >= 0 ? new VirtualNode(toRealName(name)) : null;
    }

    /**
     * True if child is not null and either match is null or child's text is longer than match's.
     */
    private boolean isBetterCandidate(HiViewObject match, HiViewObject child){
      if (child == null){
        return false;
      }else if (match == null){
        return true;
      } else if(child.toString().length() > match.toString().length()) {

        return true;
      }
      return false;
    }

  }

  /**
   * Shares settings and separator with the parent finder, so names are split the same way in both
   * views, and takes the complexity from the view root.
   */
  public MetaHierarchyBuilder(HiViewContext parentFinder, Labeler metaResolver, ViewRoot context, boolean organise) {
    rootNode = parentFinder.settings;

    this.parentFinder = parentFinder;
    this.metaResolver = metaResolver;
    this.context = context;

    complexity = context.getComplexity();
    this.organiseHierarchy = organise;

    // separator is taken from the parent finder
    separator = parentFinder.getBuilder().getSeparator();

    // create the smart finder, which handles the meta nodes
    finder = new SmartFinder(rootNode, this);
    finder.setProperty("organiseHierarchyBeyondMetas", organise);
  }

  /**
   * A standalone builder over a graph: no parent finder, labeler or view root, no organising, and
   * '?' as separator.
   */
  public MetaHierarchyBuilder(CollabGraph graph) {
    this.rootNode = new XbSettings( graph, this);

    this.parentFinder = null;

    this.metaResolver = null;
    this.context = null;

    // create the smart finder, which handles the meta nodes
    finder = new SmartFinder(rootNode, this);

    organiseHierarchy = false;

    separator = '?';
  }

  /**
   * Only top-level cells are taken here; nested cells are reached through each cell's sub-grid.
   * Every cell must be a LayoutCell or the cast fails.
   */
  public void addCells(Grid grid) {
    List list;
    list = grid.getCells(false);
    for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
      LayoutCell cell = (LayoutCell) iterator.next();

      buildMetaNode(cell, finder.root, "");
    }
  }

  public HiViewObject buildMetaTree(LayoutCell cell){
    return buildMetaNode( cell, finder.root, "");
  }

  /**
   * Builds the subtree for one cell under parentNode. It returns the node below which the cell's
   * content was placed: the primary proxy when the cell has a primary entity, else the meta node.
   */
  private HiViewObject buildMetaNode(LayoutCell upCell, HiViewObject parentNode, String indent) {


    HiViewObject metaNode = new CellMetaNode(upCell);

    HeadwayLogger.debug(indent + "meta node: " + upCell.getMatcher());

    // With a parent view, the labeler resolves the cell's matcher there; a node found lends its
    // kind, depth and id to the meta node.
    if ( parentFinder != null && metaResolver != null) {
      HiViewObject lmm = metaResolver.resolve(upCell.getMatcher(), parentFinder);

      if ( lmm != null) {
        if ( metaNode instanceof CellMetaNode) {
          ((CellMetaNode)metaNode).configure( lmm.getKind(), lmm.getDepth());
        }

        // the meta node takes the id of the resolved node
        metaNode.setId( lmm.getId());
      }
    }

    HeadwayLogger.debug(" >>>> ADDING META: "+metaNode.getId()+", CELL ID: "+upCell.getId());
    parentNode.addChild(metaNode);

    // Registered under the cell's id, which may differ from the node's own id after resolution.
    finder.nodesById.put( Long.valueOf(upCell.getId()), metaNode);

    List foundNodes = new ArrayList();

    NodeKey primaryNode = null;


    // Splits the cell's keys: the first primary entity is kept as primaryNode and later primary
    // ones are dropped; non-primary entities are collected; keys without an EntityNode are only
    // logged.
    for ( Iterator nodes = upCell.getNodes().iterator(); nodes.hasNext();) {

      NodeKey key = (NodeKey)nodes.next();

      if ( key.object instanceof EntityNode) {
        if (!((EntityNode)key.object).isPrimary()){
          foundNodes.add(key);
        }
        else if ( primaryNode == null) {
          primaryNode = key;

        }
      }else{
        if (key.object != null) {
          HeadwayLogger.warning(indent + "    No EntityNode instance found: "+ key.object.getClass().getName());
        } else {
          HeadwayLogger.warning(indent + "    No EntityNode found: node.object is NULL");
        }
      }

    }

    // The primary proxy goes under the meta node and is linked back to it; from here metaNode
    // names the proxy, so the remaining entities and the sub-cells are added beneath it.
    if ( primaryNode != null) {
      EntityProxyNode copy = new EntityProxyNode( primaryNode, (EntityNode) primaryNode.object);
      metaNode.addChild( copy);
      copy.setMetaNode((CellMetaNode) metaNode);

      metaNode = copy;

    }

    for (Iterator e = foundNodes.iterator(); e.hasNext();) {

      NodeKey node = (NodeKey)e.next();

      if ( node.object instanceof EntityNode) {

        EntityNode entity = (EntityNode)node.object;

        // skip entity nodes that are already in the hierarchy
        if (finder.findNode(node)==null){

          EntityProxyNode copy = new EntityProxyNode( node, entity);

          HeadwayLogger.debug(indent + "    entity node: " + entity.getNodeKey().getKey());
          metaNode.addChild( copy);

          // Child entities are copied as standalone proxies too.
          if ( entity.hasChildren()) {
            addEntityChildren(copy, entity);
          }
        }else{
          HeadwayLogger.debug(indent + "    ALREADY ADDED entity node: " + entity.getNodeKey().getKey());
        }

      }

    }

    // Collapses pass-through levels: minDepth starts from the node's level and is replaced by the
    // count of separators in the cell's pattern, e.g. 2 for "a.b.c" with '.'. At most minDepth
    // minus the measured depth times, a lone child that is neither a proxy nor a meta node is
    // removed and its children are moved up to metaNode. The loop stops at the first level with
    // other than one child.
    if (organiseHierarchy){
        // remove unnecessary intermediate nodes
        NodeResolver resolver = context.getResolver(metaNode);
        resolver.resolve(metaNode);
        long minDepth = metaNode.getLevel();

        if (upCell.getMatcher() != null && upCell.getMatcher().getPattern()!= null) {
          minDepth =  upCell.getMatcher().getPattern().chars().filter(ch -> ch == separator).count();
        }

        HiViewObject node;
        long emptyLevels = minDepth - resolver.getMeasure().depthOf(metaNode);
        for (int i= 0;i < emptyLevels;i++){
          List<HiViewObject> main = metaNode.getChildren();
          if(main.size() == 1){
              node = main.get(0);
              if(!(node instanceof EntityProxyNode ||node instanceof CellMetaNode)){
                removeNode(null,node);
                for (HiViewObject n : node.getChildren()) {
                  removeNode(metaNode,n);
                }
              }
          } else {
            break;
          }
        }
    }



    // Nested cells are built recursively under the returned parent, one indent deeper for the log.
    if ( upCell.hasSubGrid()) {
      for (Iterator subCells = upCell.getSubGrid().getCells(false).iterator(); subCells.hasNext();) {

        LayoutCell childCell = (LayoutCell)subCells.next();
        buildMetaNode(childCell, metaNode, indent + "    ");
      }
    }

    return metaNode;
  }

    /**
     * Remove the given node from the hierarchy, re-add the node registered under the same id if it differs,
     * and attach the node to the given parent, if any.
     */
    private void removeNode(HiViewObject parent, HiViewObject node) {
        HiViewObject th = node;

        // The proxy and its entity share an id, so the id lookup may yield a node other than the
        // one being removed.
        HiViewObject registered = finder.findById( th.getId(), true);
        boolean added = false;
        if (registered != th){
            // another node is registered under this id; it is re-added below
            added = true;
        }

        HeadwayLogger.debug(" >>>> REMOVING: "+th.getId()+", "+th.getFullName(false));
        th.remove( true, finder);

        // That other node is removed and added again to its own parent, so it stays in the tree
        // after this node's removal.
        if (added) {
            HeadwayLogger.debug(" >>>> RE-ADDING ID NODE: "+registered.getId());
            HiViewObject registeredParent = registered.getParent();
            registered.remove( true, finder);
            registeredParent.addChild( registered);
        } else {
            HeadwayLogger.debug(" >>>> SKIPPED RE-ADDING ID NODE: "+registered.getId());
        }

        // attach the node to the new parent
        if (parent != null) {
            // Attaching after removal moves the node to the new parent; buildMetaNode passes null
            // for the collapsed node itself, so it is only dropped.
            parent.addChild( node);
        }
    }

    /**
     * Copies the entity's EntityNode children recursively as proxies under upParent; children of
     * other types are left out.
     */
    private void addEntityChildren( EntityProxyNode upParent, EntityNode entity) {
    for (Iterator iterator = entity.getChildren().iterator(); iterator.hasNext();) {

      HiViewObject child = (HiViewObject)iterator.next();

      if ( child instanceof EntityNode) {
        EntityNode entityChild = (EntityNode)child;
        EntityProxyNode childUp = new EntityProxyNode( entityChild.getNodeKey(), entityChild);
        upParent.addChild( childUp);

        if ( entityChild.hasChildren()) {
          addEntityChildren(childUp, entityChild);
        }
      }
    }
  }

  /** The layering whose cells createView turns into meta nodes, and the one last turned. */
  private RuntimeLayering layering = null;
  /**
   * Compared by identity in createView to decide whether a rebuild is needed.
   */
  private RuntimeLayering built = null;

  public void setLayering(RuntimeLayering layering) {
    this.layering = layering;
  }

  /**
   * The view of the layering set: under the root, a meta node for each of its top-level cells
   * (the cells nested in them below it), with names the meta tree lacks found in the parent view.
   * Without a layering the view holds the root alone.
   */
  public HiViewContext createView() {
    // A rebuild happens only when a different layering object is set; setting the same one again
    // returns the existing tree, even if its cells changed. Old meta nodes are removed while
    // iterating a copy of the root's child list, and the id map is cleared, before the new cells
    // are added.
    if (layering != null && layering != built) {
      if (built != null) {
        for (HiViewObject old : new ArrayList<HiViewObject>(finder.root.getChildren())) {
          if (old instanceof CellMetaNode) {
            old.remove( false, finder);
          }
        }
        finder.nodesById.clear();
      }
      addCells(layering);
      built = layering;
    }
    return finder;
  }

  public HiViewContext getFinder() {
    return finder;
  }

    @Override
    public char getSeparator() {
        return separator;
    }

    /**
     * Building, resolvers and descriptions are not offered; this generator produces its view only
     * through createView.
     */
    @Override
    public XbSettings build(XbSettings data, ProgressJob job) {
        throw new UnsupportedOperationException();
    }

    @Override
    public NodeResolver getResolver(HiViewObject node) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getDescription() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isIncremental() {
        return false;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    protected HiViewContext createContext(XbSettings node, HiViewContext parent, ProgressJob job, Complexity complexity) {
      // The complexity is kept before the call fails.
      this.complexity = complexity;
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean isInteractive() {
        return false;
    }
}
