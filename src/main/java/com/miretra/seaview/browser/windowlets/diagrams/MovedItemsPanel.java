/*
 * Lists the moves found by MovedItemFinder in a two-column table. A toolbar copies the list or
 * turns it into transformation rules, and radio buttons choose all diagrams or only the selected
 * one. refresh recomputes moves through currentMoves and passes them to setItems, which swaps the
 * table for an "empty" label and back when the list empties or fills. refresh runs from onSelect
 * (the panel is the ActionButtonGroup's listener) and each time showDialog runs. The panel can be
 * hosted in a non-modal MovedItemsDialog, created on first use, whose visibility changes reach the
 * VisibilityListener.
 */
package com.miretra.seaview.browser.windowlets.diagrams;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Labeler;
import com.miretra.foundation.layering.runtime.LayeringSet;
import com.miretra.foundation.layering.runtime.LayoutCell;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelLoader;
import com.miretra.seaview.ModelSettings;
import com.miretra.seaview.Snapshot;
import com.miretra.seaview.browser.BrowserController;
import com.miretra.seaview.browser.RegionalController;
import com.miretra.util.ObjectUtil;
import com.miretra.util.pattern.ParsedLine;
import com.miretra.util.pattern.Rule;
import com.miretra.widgets.CellLabelDecorator;
import com.miretra.widgets.DialogDecorator;
import com.miretra.widgets.LabelCellRenderer;
import com.miretra.widgets.actions.ActionButtonGroup;
import com.miretra.widgets.layering.CellIconFactory;
import com.miretra.widgets.rules.PatternRulePanel;
import com.miretra.widgets.rules.RuleEditorPanel;
import com.miretra.widgets.tables.ColumnSpec;
import com.miretra.widgets.tables.ColumnTableModel;
import com.miretra.widgets.tables.WidgetTable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

public class MovedItemsPanel extends JPanel implements com.miretra.widgets.actions.SelectionListener {

  /**
   * Called by MovedItemsDialog.setVisible with the new visibility on every show and hide.
   */
  interface VisibilityListener {
    void onVisibilityChanged(boolean isVisible);
  }

  /**
   * EndpointColumn compares its header to these labels with equals. Reassigning them after the
   * columns are built makes computeValue fall back to String.valueOf.
   */
  public static String FROM_LABEL = "From";
  public static String TO_LABEL   = "To";
  
  private JPanel                  optionsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
  private final JScrollPane       scrollPane;
  private final JLabel            emptyLabel;

  protected final ColumnTableModel   model;
  
  private final WidgetTable       table;
  /**
   * Records whether scrollPane (true) or emptyLabel (false) is currently in the centre, so
   * setItems knows which one to remove.
   */
  private boolean                 hasItems     = false;
  /**
   * Created on the first showDialog and reused afterwards.
   */
  private JDialog                 dialog        = null;

  private final CellIconFactory       iconSource;
  private final Labeler           layeringModel;
  private final String            title;
  final VisibilityListener         listener;
  
  final com.miretra.widgets.actions.ActionFactory actionFactory;
  final DiagramSelectionTracker            windowlet;
  final RegionalController      controller;
  
  private JRadioButton allDiagramsButton;
  private JRadioButton currentDiagramButton;
  
  /**
   * When false, refresh passes null instead of computing moves.
   */
  private boolean                 enabled = true; 
  

  public MovedItemsPanel(RegionalController controller, CellIconFactory iconSource, DiagramSelectionTracker windowlet,
        String title, VisibilityListener listener) {
    super(new BorderLayout());
    this.iconSource = iconSource;

    this.actionFactory = controller.getController().getApplication().getActionFactory();
    this.layeringModel = controller.getController().getWorkspace().getContext().getLabeler();
    this.title = title;
    this.listener = listener;
    this.windowlet = windowlet;
    this.controller = controller;

    // The model must exist before initColumns, which adds the columns to it.
    model = new ColumnTableModel(false);
    initColumns();
    table = new WidgetTable(false);
    table.setModel(model);
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    scrollPane = new JScrollPane(table);
    scrollPane.setBackground(Color.WHITE);
    scrollPane.getViewport().setBackground(table.getBackground());
    // Matches the scrollPane added next, which setItems relies on when it first swaps components.
    hasItems = true;

    // add to the panel: the content
    this.add(scrollPane, BorderLayout.CENTER);

    // the content when no items exist
    emptyLabel = new JLabel("<html>No moved items found.</html>");
    // The label is opaque so its white background is actually painted.
    emptyLabel.setBackground(Color.WHITE);
    emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
    emptyLabel.setVerticalAlignment(SwingConstants.CENTER);
    emptyLabel.setOpaque(true);
    

    buildToolbar();

    add(optionsPanel,BorderLayout.NORTH);
  }

  // Add toolbar for windowlet actions
  private void buildToolbar() {
    optionsPanel.setOpaque(false);
    optionsPanel.setBorder(null);
    JToolBar bar = new JToolBar();
    bar.setOpaque(false);
    bar.setBorder(null);
    bar.setFloatable(false);
    // copy
    bar.add(new CopyAction().getAction());
    bar.addSeparator();
    // transform
    bar.add(new TransformAction().getAction());
    bar.addSeparator();
    optionsPanel.add(bar);
    optionsPanel.add(new JLabel("Show moved items in "));
    // The panel itself is the group's listener, so radio changes reach onSelect.
    ActionButtonGroup group = new ActionButtonGroup(this);
    allDiagramsButton = new JRadioButton("all diagrams");
    group.add(allDiagramsButton, allDiagramsButton);
    optionsPanel.add(allDiagramsButton);
    currentDiagramButton = 
      new JRadioButton("current diagram");
    group.add(currentDiagramButton, currentDiagramButton);
    optionsPanel.add(currentDiagramButton);
    // "all diagrams" starts selected, and currentMoves reads that state through allDiagramsButton.
    group.select(allDiagramsButton);

  }

  protected void initColumns() {
    
    // Created first, so the From column is leftmost.
    EndpointColumn fromC = createColumn(FROM_LABEL);
    EndpointColumn toC   = createColumn(TO_LABEL);
    
    model.addColumn(fromC);
    model.addColumn(toC);
  }

  /**
   * Hook that lets subclasses supply their own column type.
   */
  protected EndpointColumn createColumn(String name) {
    return new EndpointColumn(name);
  }
  
  /**
   * Add this listener to the WidgetTable of this panel.
   * 
   * @param ml MouseListener
   */
  @Override
  public void addMouseListener(MouseListener ml) {
    table.addMouseListener(ml);
  }

  /**
   * Rows are always replaced, but components are swapped only when emptiness changes. For example,
   * with hasItems true and an empty or null list, scrollPane is removed and emptyLabel goes to the
   * BorderLayout centre, the default for add without a constraint.
   */
  public void setItems(List data) {
    model.setRows(data);

    if (hasItems && (data == null || data.size() == 0)) {
      hasItems = false;
      // remove existing scrollPane component
      remove(scrollPane);
      // add emptyLabel component
      add(emptyLabel);
      // update display
      revalidate();
      repaint();
    }

    else if (!hasItems && data != null && data.size() > 0) {
      hasItems = true;
      // remove existing emptyLabel component
      remove(emptyLabel);
      // add scrollPane component
      add(scrollPane);
      // update display
      revalidate();
      repaint();
    }

  }

  public class EndpointColumn extends ColumnSpec implements CellLabelDecorator {

      public EndpointColumn(String name) {
        setHeader(name);
        setPreferredWidth(400);
        setCellRenderer(new LabelCellRenderer(this));
    }

    @Override
    public Object computeValue(Object data) {
      // The From column shows the entry's to cell (the cell found), and the To column shows its
      // from cell (the container).
      if (data instanceof MovedItemFinder.MoveEntry) {
        if (getHeader().equals(MovedItemsPanel.FROM_LABEL))
          return ((MovedItemFinder.MoveEntry)data).getTo();
        else if (getHeader().equals(MovedItemsPanel.TO_LABEL))
          return ((MovedItemFinder.MoveEntry)data).getFrom();
        
      }
      
      // Other data, or a header that matches neither label, becomes String.valueOf text, which is
      // "null" for null.
      return String.valueOf(data);
    }

    @Override
    public String getDisplayText(Object data) {
      return textOf(data);
      
    }

    /**
     * The sort key is the displayed text, so sorting is alphabetical by node text.
     */
    @Override
    public Comparable getSortKey(Object data) {
      return textOf(data);
    }

    @Override
    public void decorate(JLabel c, Object value, boolean isSelected) {
      c.setText(textOf(value));
      // Only Cell values get an icon, looked up for the controller's HiView; for other values the
      // icon is left as it was.
      if (value instanceof Cell) {
        Cell cell = (Cell) value;
        c.setIcon(iconSource.getIcon(cell,controller
            .getHiView()));
        
      }
    }

    /**
     * The value must be a LayoutCell; the text is the string form of its node.
     */
    @Override
    public String textOf(Object value) {
      return ((LayoutCell)value).getNode().toString();
    }
  }

  
  /* Private methods */
  
  private List collectAllMoves() {
    
    // collect for all diagrams
    LayeringSet model = windowlet.model; 
    // A new finder per diagram, because each finder keeps its diagram in its target field.
    MovedItemFinder finder;
    List moves = new ArrayList();
    // A null set, or one with no diagrams, yields an empty list.
    for (int i=0; model != null && i<model.getCount(); i++) {
      RuntimeLayering diagram = model.getLayering(i);
      finder = new MovedItemFinder(controller);
      moves.addAll(finder.findMoves(diagram));
      
    }
    // The moves from all diagrams are combined first and then sorted together by
    // MoveEntry.compareTo, descending by the moved cell's node text.
    Collections.sort(moves);

    return moves;

  }
  
  private List collectCurrentMoves() {
    
    // get element
    // and collect moves
    List moves = new ArrayList();
    // With no selected diagram the result is an empty list.
    if (windowlet.getSelectedElement()!=null) {
      MovedItemFinder finder = new MovedItemFinder(controller);
      moves.addAll(finder.findMoves(windowlet.getSelectedElement()));
    }
    Collections.sort(moves);

    return moves;
    
  }
  
  private List currentMoves() {
  
    // Reads the radio state at call time, so the same call serves both refresh and
    // TransformAction.
    if (allDiagramsButton.isSelected())
      return collectAllMoves();
    
    else
      return collectCurrentMoves();
    
  }


/* Public methods */
  
  public void refresh() {
    // When disabled, null reaches setItems, which clears the rows and shows emptyLabel.
    setItems(enabled? currentMoves() : 
      null);
  }
  
  
  public void enablePanel() {
    setPanelEnabled(true);
  }
  
  
  public void disablePanel() {
    setPanelEnabled(false);
  }
  
  /**
   * Enables or disables panel
   * by enabling or disabling all of its graphic elements. 
   * 
   * @param enable
   */
  public void setPanelEnabled(boolean enable) {

    // Stored first so later refresh calls honour it.
    enabled = enable;
    
    if(optionsPanel!=null) 
      optionsPanel.setEnabled(enabled);
    
    if(scrollPane!=null) 
      scrollPane.setEnabled(enabled);
    
    if(emptyLabel!=null) 
      emptyLabel.setEnabled(enabled);

    if(table!=null) 
      table.setEnabled(enabled);
    
    // Stays null until showDialog has run once.
    if(dialog!=null) 
      dialog.setEnabled(enabled);

    if(allDiagramsButton!=null) 
      allDiagramsButton.setEnabled(enabled);
        
    if(currentDiagramButton!=null)
      currentDiagramButton.setEnabled(enabled);
    
  }
  
  public boolean isDialogShowing() {
  
    // True only when the dialog exists and is visible.
    if (dialog!=null && dialog.isVisible())
      return true;
    return false;

  }
  
  public void hideDialog() {
    
    if(isDialogShowing())
      dialog.setVisible(false);
    
  }
  
  /**
   * 
   * @param owner
   */
  public void showDialog(JFrame owner) {
  
    // Built once with the first owner; later calls reuse it and ignore their owner argument.
    if (dialog==null)
      dialog= new MovedItemsDialog(owner);
    // Recomputed before showing so the list reflects the current selection and radio choice.
    refresh();
    dialog.setVisible(true);
    
  }
    
  
  class MovedItemsDialog extends JDialog {

    public MovedItemsDialog(JFrame owner) {
      // false makes the dialog non-modal, and the panel's title becomes the dialog title.
      super(owner,title,false); 
      
      // Sized to 60% of the owner: an owner of 1000 by 800 gives 600 by 480.
      setSize((int)(getOwner().getWidth()*0.6), (int)(getOwner().getHeight()*0.6));
      setLocationRelativeTo(getOwner());

      // Closing hides instead of disposing, so the same dialog and panel are reused. The window
      // listener goes through the overridden setVisible, so the listener is notified.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      addWindowListener (
          new WindowAdapter() {
              public void windowClosing(WindowEvent evt) {
                dialog.setVisible(false);
              }
          }
      );
      
      DialogDecorator.decorate(this);
      getContentPane().setLayout(new BorderLayout());
      // Adding the panel here moves it out of any container that held it before, because a Swing
      // component has one parent.
      getContentPane().add(MovedItemsPanel.this,
          BorderLayout.CENTER);
    }
    
    @Override
    public void setVisible(boolean b) {
      // Focus goes to the table only when the dialog is shown, but the listener hears both shows
      // and hides.
      super.setVisible(b);
      // set focus on table
      if (b) table.grabFocus();
      if(listener!=null) listener.onVisibilityChanged(b);
    }
    

  }

  
  public class CopyAction extends com.miretra.widgets.actions.BoundActionHandler {
    public CopyAction() {
        
      super(actionFactory.create("Copy items to clipboard...", "copy.gif"));

    }

    @Override
    public void perform(Action action) {
     
      // Copies the table's contents and then confirms with a message dialog.
      new com.miretra.widgets.clipboard.TableCopier(table, "Copy to clipboard").copy();
      
      JOptionPane.showMessageDialog(MovedItemsPanel.this,
          "Moved items list copied to clipboard.", "Copied...",
          JOptionPane.INFORMATION_MESSAGE);

    }

  }
  
  public class TransformAction extends com.miretra.widgets.actions.BoundActionHandler {
    public TransformAction() {
      super(actionFactory.create("Create transformations...",
      "transforms.gif"));
    }

    @Override
    public void perform(Action action) {

      // Loads the existing transformations into the editor and adds one rule per current move that
      // is not already present. After editing, if the dialog is not cancelled and the rules
      // changed, it saves them and marks the project modified.
      RuleEditorPanel re = controller.getController()
          .getWorkspace().getContext().getTransformationEditor();

      // set labels for the pattern and replacement columns
      try {
        // Any failure while relabelling, such as an editor panel that is not a PatternRulePanel,
        // is swallowed so the action carries on.
        PatternRulePanel p = (PatternRulePanel) re.ruleTable.getEditorPanel();
        p.getLabel(0).setText("<html>Pattern to match:");
        p.getLabel(1).setText("<html>Output pattern to apply to matches:");
      } catch (Exception ex) {// defensive paranoia...
      }

      // transformations
      ModelLoader modelLoader = controller.getController().getModelLoader();

      // settings...
      ModelSettings settings = null;
      // If reading the settings fails, settings stays null and nothing further happens.
      try {
        settings = modelLoader.getSettings();
      } catch (Exception ex) {
      }

      if (settings != null)

      {
        List filters = settings.getTransformations();

        // preexisting transformations
        re.ruleTable.getRuleModel().setRules(filters);
        // A copy used for duplicate checks. It grows as rules are added, so two moves giving the
        // same pattern and output add only one rule.
        List originalRules = new ArrayList(filters);

        // moved items to build transformations from
        List movedItems = currentMoves();

        // add rules for moved items that are not yet present
        final Rule rule = controller.getController()
            .getWorkspace().getContext().getRule();
        for (int i = 0; i < movedItems.size(); i++) {
          MovedItemFinder.MoveEntry moveTransform = (MovedItemFinder.MoveEntry) movedItems
              .get(i);
          // From has to match: To
          // To has to match: From

          ParsedLine pl = new ParsedLine(rule, moveTransform.getToName(),
              moveTransform.getFromName());

          // A move whose line does not resolve (null) is skipped.
          pl = layeringModel.resolve(pl);
          if (pl != null) {
            if (!isDuplicate(originalRules, pl)) {
              // add rule to dialog

              re.ruleTable.getRuleModel().addRule(pl);
              // remember it so later duplicates are skipped
              originalRules.add(pl);

            }
          }
        }

        com.miretra.widgets.settings.RuleEditorDialog dialog = new com.miretra.widgets.settings.RuleEditorDialog(
            controller.getController().getApplication().getMainWindow(), 
            re);
        
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Opens the editor with a null argument, and the result is read afterwards through
        // isCancelled.
        dialog.open((Object) null);
        if (!dialog.isCancelled()) {
          List newFilters = re.ruleTable.getRuleModel()
              .getRules();

          // Compares the edited rules with the settings' list using List.equals, so unchanged
          // rules cause no save and no event.
          if (!newFilters.equals(filters)) {
            settings.setTransformations(newFilters);

            // A LocalProject is marked changed; any other loader is cast to Snapshot and marked
            // latest.
            if (modelLoader instanceof LocalProject)
              modelLoader.setChanged(true);
            else
              ((Snapshot) modelLoader).setLatest(true);

            controller.getController().fireEvent(
                BrowserController.PROJECT_MODIFIED, true);
          }
        }
      }
    }
    
    /**
     * Two rules are duplicates only when both pattern and output are equal by ObjectUtil.equal.
     */
    private boolean isDuplicate(List rules, ParsedLine pl1) {
      for (int i=0; i<rules.size(); i++) {
        ParsedLine pl2 = (ParsedLine)rules.get(i);
        if (ObjectUtil.equal(pl1.getPattern(), pl2.getPattern())
          && ObjectUtil.equal(pl1.getOutput(), pl2.getOutput()))
          return true;
      }
      return false;
    }

  }
  /**
   * Refreshes whatever the selection argument is, so the list follows both radio changes and
   * diagram selection.
   */
  @Override
  public void onSelect(Object selection) {
    // refresh panel data
    // when selection changes
    refresh();
      
  }
  
}
