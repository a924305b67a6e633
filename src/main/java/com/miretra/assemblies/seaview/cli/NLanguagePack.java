/*
 * Supplies the base o with the .Net display and symbolic names, UI strings, three view builders,
 * one dicer, key factories built on those builders, an XB reader/writer and an icon provider
 * created in d7. It is also its own pattern provider and maps between dot-separated pattern
 * strings and graph nodes. getTypeFor sorts a pattern into bundle, class, package or metapackage,
 * and newKeyForTypeAndPattern turns that type and the pattern into a lookup key. getHiNodeFor
 * looks that key up in a view, and getPatternFor builds a pattern back from a node. makeWellFormed
 * uses the same sorting to rewrite transformation targets, and generateViolationData sets markers
 * on changed scopes before handing them on; d7 must run before int_.
 */
package com.miretra.assemblies.seaview.cli;

import com.miretra.assemblies.seaview.o;
import com.miretra.foundation.d.a.m;
import com.miretra.foundation.d.a.p;
import com.miretra.foundation.d.a_2;
import com.miretra.foundation.d.ac;
import com.miretra.foundation.d.c_2;
import com.miretra.lang.cli.a.n;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.s;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class NLanguagePack extends o implements com.miretra.foundation.layering.e {

  /**
   * ProjectFactory returned by getProjectFactory().
   */
  private final s projectFactory = new b(this);

  /**
   * Order matters: entry 0 backs both the metapackage and package factories and is the only
   * builder getHiNodeFor accepts, entry 1 backs the folder factory, and entry 2 is the codemap
   * builder; getViewBuilders hands out this same array.
   */
  private final com.miretra.lang.cli.a.a[] viewBuilders = {
      new com.miretra.lang.cli.a.c(),
      new com.miretra.lang.cli.a.g(),
      new n(), };

  /**
   * getDicers returns this array itself, so every caller sees the same single k instance.
   */
  private final com.miretra.foundation.d.p[] dicers = { new com.miretra.lang.cli.a.k()};

  private final p metapackageFactory = new p(viewBuilders[0]);

  private final com.miretra.foundation.d.a.a packageFactory = new com.miretra.foundation.d.a.a(
      viewBuilders[0]);

  private final m folderFactory = new m(viewBuilders[1]);

  private final com.miretra.foundation.xb.a xbReaderWriter = new com.miretra.lang.cli.xb.g();

  /**
   * Stays null until d7 runs; int_ dereferences it without a check, so an icon request before d7
   * throws NullPointerException.
   */
  private k iconProvider;

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#int_(com.miretra.foundation.d.l, boolean)
   */
  @Override
  protected ImageIcon int_(
      com.miretra.foundation.d.l hv,
      boolean is_unqualified) {
    return iconProvider.if_(hv, is_unqualified);
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#d7()
   */
  @Override
  protected void d7() {
    // Each call replaces the provider with a new one built from d6().l3() and this pack.
    iconProvider = new k(d6().l3(), this);
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#flattenToEntityActionName()
   */
  @Override
  public String flattenToEntityActionName() {
    return "Flattened to classes";
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#flattenToLeafFolderActionName()
   */
  @Override
  public String flattenToLeafFolderActionName() {
    return "Flattened to leaf namespaces";
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getCollaborationSlicer()
   */
  @Override
  public a_2 getCollaborationSlicer() {
    // Reads field e of the object f.a() returns; getCodemapSlicer reads field d of it, and
    // getScopeFactory returns that object whole.
    return com.miretra.lang.cli.a.f.a().e;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getCodemapSlicer()
   */
  @Override
  public a_2 getCodemapSlicer() {
    return com.miretra.lang.cli.a.f.a().d;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getCodemapViewBuilder()
   */
  @Override
  public com.miretra.foundation.d.m getCodemapViewBuilder() {
    // The third view builder, an n instance, serves as the codemap builder.
    return viewBuilders[2];
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getDisplayName()
   */
  @Override
  public String getDisplayName() {
    return ".Net";
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getMetricFactory()
   */
  @Override
  public com.miretra.foundation.b.b getMetricFactory() {
    return com.miretra.lang.cli.a.m.a();
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getProjectFactory()
   */
  @Override
  public s getProjectFactory() {
    return projectFactory;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getTransformationsFactory()
   */
  @Override
  public com.miretra.util.filters.FilterFactory getTransformationsFactory() {
    return com.miretra.lang.cli.xb.o.try_();
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getScopeFactory()
   */
  @Override
  public ac getScopeFactory() {
    return com.miretra.lang.cli.a.f.a();
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getExcludesFactory()
   */
  @Override
  public com.miretra.util.filters.FilterFactory getExcludesFactory() {
    return g.a();
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getCustomisedEmptyGraphMessage()
   */
  @Override
  public String getCustomisedEmptyGraphMessage() {
    return "<html>Sorry, graph model is empty. You are probably in normal mode and you need to switch to detail mode to see class internals.";
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getSymbolicName()
   */
  @Override
  public String getSymbolicName() {
    return "dotnet";
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getViewBuilders()
   */
  @Override
  public com.miretra.foundation.d.m[] getViewBuilders() {
    return viewBuilders;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getDicers()
   */
  @Override
  public com.miretra.foundation.d.p[] getDicers() {
    return dicers;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getXBReaderWriter()
   */
  @Override
  public com.miretra.foundation.xb.a getXBReaderWriter() {
    return xbReaderWriter;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#canPersistOffenders()
   */
  @Override
  public boolean canPersistOffenders() {
    return true;
  }

  /* (non-Javadoc)
   * @see com.miretra.assemblies.seaview.o#getOffenders(c_2, com.miretra.foundation.b.e)
   */
  @Override
  public com.miretra.seaview.c getOffenders(
      c_2 hv,
      com.miretra.foundation.b.e me) throws Exception {

    // Returns null when either argument is null or when me.dm() is not a
    // com.miretra.foundation.b.m.
    if (me != null && hv != null) {

      if (me.dm() instanceof com.miretra.foundation.b.m) {
        return new com.miretra.seaview.metrics.analysis.e(me, hv);
      }
    }

    return null;
  }

  /**
   * Creates a new lookup key for specific pattern types in a project.
   * @param h_type Pattern's type string.
   * @param def_root Default root node.
   * @param pattern Pattern to create a key for; its last two characters are dropped when has_wildcards is set.
   * @param has_wildcards 
   * 
   * @return Can be null and it has no default value.
   */
  @Override
  public Object newKeyForTypeAndPattern(String h_type,
                                        com.miretra.foundation.d.l def_root,
                                        String pattern,
                                        boolean has_wildcards) {

    // The branch is picked by the type string that getTypeFor produces. Every path that builds no
    // key returns null: short patterns, a class name that j.a rejects, and unknown types, which
    // are also printed to standard error.
    if (h_type == "bundle") {
      return null;
    } else if ("metapackage".equals(h_type
        .replaceAll("-", ""))) {
      // A pattern of two characters or fewer gets no key. With has_wildcards set, the
      // two-character suffix is cut off, so "Acme.Util.*" becomes "Acme.Util" before it reaches
      // the factory.
      if (pattern.length() > 2) {
        return metapackageFactory.if__3(def_root,
                                    has_wildcards ? pattern.substring(0, pattern
                                        .length() - 2)
                                        : pattern);
      }
    } else if ("folder".equals(h_type)) {
      // This branch follows the same length and suffix rule as the metapackage branch, but it uses
      // the folder factory, which is built on view builder 1.
      if (pattern.length() > 2) {
        return folderFactory.a(def_root,
                               has_wildcards ? pattern.substring(0,
                                                                 pattern
                                                                     .length() -
                                                                     2)
                                   : pattern);
      }
    } else if ("package".equals(h_type)) {
      // This branch follows the same length and suffix rule, but it uses the package factory,
      // which is built on view builder 0.
      if (pattern.length() > 2) {
        return packageFactory.a(def_root,
                                          has_wildcards ? pattern.substring(0,
                                                                            pattern
                                                                                .length() -
                                                                                2)
                                              : pattern);
      }
    } else if ("class".equals(h_type)) {
      // A class pattern is used whole, with no length check and no suffix cut. Any exception from
      // j.a gives a null key instead of propagating.
      try {
        return com.miretra.lang.cli.j.a(pattern);
      } catch (Exception e) {
        return null;
      }
    } else
      System.err
          .println("[NLanguagePack::getHiNodeFor(pattern, hv)] Unknown pattern type '"
              + h_type + "' for pattern '" + pattern + "'!");

    return null;
  }

  /**
   * Reads k() from the settings of ep.lV(), which must be an h. Any exception on the way,
   * including a failed cast, is logged as a warning and gives false.
   */
  public boolean includeJarsInHierarchy() {
    try {
      return ((h) ep.lV().getSettings()).k();
    } catch (Exception e) {
      Logger.getLogger("com.miretra").warning(" " + e.getMessage());
      return false;
    }
  }

  /**
   * The pack implements e itself, so it serves as its own pattern provider.
   */
  @Override
  public com.miretra.foundation.layering.e getPatternProvider() {

    return this;
  }

  /**
   * The dot matches the separator that getTypeFor, getPatternFor and makeWellFormed expect inside
   * patterns.
   */
  @Override
  public char getHStringSeparator() {

    return '.';
  }

  @Override
  public com.miretra.foundation.d.l getHiNodeFor(
      com.miretra.foundation.layering.i hi,
      c_2 view) {
    if (hi == null)
      return null;

    // Only c strings are resolved; any other i type, like null, gives null.
    if (hi instanceof com.miretra.foundation.layering.c) {
      // When if_() is set, do_() supplies the node directly and no key lookup happens.
      if (hi.if_() != null) {
        return hi.do_();
      } else {
        // Key building below relies on builder 0's factories, so a view built by any other builder
        // is logged and gets null.
        if (view.new_ != viewBuilders[0]) {
          HeadwayLogger
              .info("[NLanguagePack::getHiNodeFor(pattern, hv)] Didn't expect anyone to call this for a builder other than NVBPackage!");
          return null;
        }

        if (hi.int_().equals("*") || hi.int_().equals("?"))
          // bare wildcards resolve to the root node of the view
          return view.byte_;

        // has_wildcards is passed as true, so for_() loses its two-character suffix before the
        // factory sees it.
        Object new_key = newKeyForTypeAndPattern(getTypeFor(hi),
                                                 view.byte_,
                                                 (String) hi.for_(),
                                                 true);

        // A null key, from a short pattern, an unknown type or a rejected class name, skips the
        // key lookup, and so does a miss; both fall back to the lookup below.
        if (new_key != null) {
          com.miretra.foundation.d.l hv = view.a(new_key,
                                                              false);

          if (hv != null) {
            return hv;
          }
        }

        /* 
         * fall back to finding this HIString in the map by its string encoding only
         */
        
        return view.a(hi.int_(),
                                          view.new_.P());

      }
    }

    return null;
  }

  @Override
  public String getPatternFor(com.miretra.foundation.d.l node) {
    // The instanceof checks are tried in order and the first match decides the pattern. A node
    // matching none of them gives "*" only when A() holds, and null otherwise.
    if (node instanceof com.miretra.foundation.d.a.b) {
      com.miretra.foundation.d.a.b f_node = (com.miretra.foundation.d.a.b) node;

      // the default namespace is matched by a simple wildcard
      if ("(default)".equals(f_node.b(false))) {
        // With no parent x(), or when x().A() holds, the default namespace becomes "?". Otherwise
        // a parent named "Acme" yields "Acme.?".
        if (f_node.x() == null || f_node.x().A())
          return "?";
        else
          return f_node.x().byte_(false)
              + ".?";
      }

      // b6() picks ".*", which getTypeFor reads as metapackage, over ".?", which it reads as
      // package. For example, "Acme.Util" becomes either "Acme.Util.*" or "Acme.Util.?".
      String wildcard = f_node.b6() ? ".*" : ".?";

      return node.b(false) + wildcard;
    } else if (node instanceof com.miretra.foundation.d.a.d) {
      return node.b(false);
    } else if (node instanceof com.miretra.lang.cli.a.b) {
      return node.b(false);
    } else if (node instanceof com.miretra.lang.cli.a.h) {
      // These nodes always get a metapackage pattern built from byte_(false).
      return node.byte_(false) + ".*";
    } else if (node instanceof com.miretra.lang.cli.a.e) {
      return node.b(false) ;
    } else if (node != null && node.A())
      return "*";

    return null;
  }

  @Override
  public String getExcludesPatternFor(com.miretra.foundation.d.l node) {
    // For com.miretra.lang.cli.a.b nodes the excludes pattern comes from bM().c4().for__2() rather
    // than getPatternFor.
    if (node instanceof com.miretra.lang.cli.a.b)
      return ((com.miretra.lang.cli.a.b) node).bM().c4().for__2();
    else
      return getPatternFor(node);
  }

  /**
   * Gets the HIString type for the given QName.
   * 
   * @param s_qname QName to get an HIString type for.
   */
  public String getTypeFor(String s_qname) {
    // Wraps the name in a c so that it goes through the same sorting as the other overload;
    // because of this, the result is never null.
    return getTypeFor(new com.miretra.foundation.layering.c(s_qname));
  }

  @Override
  public String getTypeFor(com.miretra.foundation.layering.i h_string) {
    if (h_string instanceof com.miretra.foundation.layering.c) {

      String pattern = h_string.int_();

      // A null or empty pattern counts as a bundle.
      if (pattern == null || pattern.length() == 0) {
        return "bundle";
      }

      // The scan stops at the first wildcard. A comma before that point makes a bundle, and a
      // pattern with neither a comma nor a wildcard is a class.
      int index = 0;

      for (; index < pattern.length(); index++) {

        char ch = pattern.charAt(index);

        if (ch == ',') {
          return "bundle";
        }

        else if (ch == '*' || ch == '?') {
          break;
        }

      }

      // neither a comma nor a wildcard: a plain class name
      if (index >= pattern.length()) {
        return "class";
      }

      boolean has_wildcard_at_end = false;

      // A wildcard counts only if it is the last character and is either the whole pattern or
      // preceded by a dot. So "A.B.*" and "*" are metapackages, "A.B.?" and "?" are packages, and
      // "A.B*" or "A.*.C" are bundles.
      if (index == (pattern.length() - 1)) {
        if (pattern.length() > 1) {
          if (pattern.charAt(pattern.length() - 2) == '.')
            has_wildcard_at_end = true;
        } else
          has_wildcard_at_end = true;
      }

      if (has_wildcard_at_end) {
        if (pattern.charAt(index) == '*') {
          return "metapackage";
        } else {
          return "package";
        }

      } else {
        return "bundle";
      }

    }

    // Any HIString other than com.miretra.foundation.layering.c has no type.
    return null;
  }

  @Override
  public com.miretra.util.transform.Transformation makeWellFormed(com.miretra.util.transform.Transformation transform) {
    if (transform.a() == null) {
      return transform;
    }

    try {
      // Any exception while rewriting is printed, and the transform is returned with its target
      // untouched, since do_ is only called at the end.
      String source_type = getTypeFor(transform.for_());
      String target_type = getTypeFor(transform.int_());

      // Only package and class sources are rewritten, and only when the target is not a bundle; a
      // metapackage source is left untouched.
      if (!source_type.equals("bundle") && !target_type.equals("bundle")
          && !"metapackage".equals(source_type)) {
        if ("package".equals(source_type)) {
          String target = transform.int_();

          // a namespace moved into a namespace hierarchy keeps its last name part
          if ("metapackage".equals(target_type)) {
            // The last name part of the source is kept under the target's prefix. For example,
            // "Acme.Util.?" moved to "Lib.*" becomes "Lib.Util.?", and a source with no dot,
            // "Util.?", also becomes "Lib.Util.?".
            String target_prefix = target.substring(0, target.length() - 2);
            String source = transform.for_();
            String source_name = source.substring(0, source.length() - 2);

            // The substring from lastIndexOf keeps its leading dot, which is why this branch adds
            // no "." of its own.
            if (source_name.lastIndexOf(".") > -1) {
              target = target_prefix
                  + source_name.substring(source_name.lastIndexOf("."),
                                          source_name.length()) + ".?";
            } else {
              target = target_prefix + "." + source_name + ".?";
            }
          }

          // When the target is a package, its value is written back as it was.
          transform.do_(target);
        } else if ("class".equals(source_type)) {
          String target = transform.int_();

          // a class moved into a namespace keeps its simple name
          if ("metapackage".equals(target_type) || "package".equals(target_type)) {
            String source = transform.for_();

            // The class keeps its simple name under the target prefix. For example,
            // "Acme.Util.Parser" moved to "Lib.?" or to "Lib.*" becomes "Lib.Parser".
            if (source.lastIndexOf(".") > -1) {
              source = source.substring(source.lastIndexOf(".") + 1, source.length());
            }

            String target_prefix = target.substring(0, target.length() - 2);
            target = target_prefix + "." + source;
          }

          transform.do_(target);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return transform;
  }

  @Override
  public String[] getAddFolderStrings() {
    return new String[] {
        "Namespace", "dotnet/namespace.gif",
        "Namespaces"};
  }

  @Override
  public String[] getAddEntityStrings() {
    return new String[] {
        "Class", "dotnet/class.gif",
        "Classes"};
  }

  @Override
  public String[][] getCompositionBreakoutStrings() {
    return new String[][] {
        {
            "Namespace Hierarchy", "dotnet/metanamespace.gif",
            "Show namespace hierarchy"},
        {
            "Leaf namespace slice", "dotnet/namespace-slice.gif",
            "Show leaf namespace slice"},
        {
            "Outer class slice", "dotnet/class-slice.gif",
            "Show outer classes slice"}, };
  }

  @Override
  public String getTransformationsLabel() {
    return "classes";
  }

  /**
   * Applies the show/hide and post-transform markers to each changed scope
   * and passes the scopes on together with the baseline file.
   *
   * @param hv the graph
   * @param changed_dis_scopes a List of {@link com.miretra.foundation.layering.runtime.i}
   *
   * @return always <code>false</code>
   */
  @Override
  public boolean generateViolationData(
      c_2 hv,
      List changed_dis_scopes,
      String baseline_view_name,
      String latest_view_name,
      String comments,
      String view_name,
      String abs_violations_name,
      String show_hide_name,
      String post_trans_markers_name) {

	  // One builder, made from the two marker names, is reused for every scope in the list.
	  com.miretra.assemblies.seaview.a.k arch_cp_builder = new com.miretra.assemblies.seaview.a.k(
	      show_hide_name, post_trans_markers_name);
	    
    // Every element must be a com.miretra.foundation.layering.runtime.i. A different type throws
    // ClassCastException outside both try blocks and aborts the whole call.
    for (Iterator i = changed_dis_scopes.iterator(); i.hasNext();) {
      com.miretra.foundation.layering.runtime.i olddisScope = (com.miretra.foundation.layering.runtime.i) i.next();
      
      // If building or applying the show/hide rules throws, int_ is reset from the scope's own
      // byte_() and the if_ flag is left unset. A null a() result falls back to goto_.aK().
      try {
        // show and hide rules
       
        com.miretra.assemblies.seaview.a.l mres_show = arch_cp_builder.a(olddisScope.a()
            .byte_());
        
        olddisScope.a().int_(mres_show.a()!= null ? mres_show.a()
            : olddisScope.a().goto_.aK());
        
        olddisScope.a().if_(mres_show.if_());

      } 
      catch (Exception ex) {
          olddisScope.a().int_(olddisScope.a().byte_());
      }
      
      // Post-transform markers work the same way: on failure if__2 takes try_(), and a null a()
      // result falls back to goto_.aI(). A failure in one block does not stop the other.
      try {
        
        // post-transform markers
        
        com.miretra.assemblies.seaview.a.l mres_trans = arch_cp_builder.a(olddisScope.a().try_());		
        
        olddisScope.a().if__2(mres_trans.a() != null ? mres_trans.a()
            : olddisScope.a().goto_.aI());
        
        olddisScope.a().a(mres_trans.if_());

      } 
      catch (Exception ex) {
 
        olddisScope.a().if__2(olddisScope.a().try_());

      }
    }
    
    
    // This runs only after the loop, so it sees every scope with both marker settings applied. An
    // exception thrown here propagates out of the method.
    com.miretra.assemblies.seaview.a.a.a(changed_dis_scopes, new File(
        baseline_view_name), comments, abs_violations_name);
    return false;
    
  }

  @Override
  public String getNativeIcon() {
    return "dotnet/namespace.gif";
  }
  
}
