/*
 * Annotates code nodes. The selected cells are mapped to their bound view nodes, or the view
 * model's root is used when nothing is selected. The user is asked for text in a modal dialog, and
 * one annotation restructuring per node goes to the application's restructuring manager. Subjects
 * of accepted annotations are added to the attachments before addLayerItems runs. Refusals and any
 * exception are shown in error dialogs queued with invokeLater, and the inherited finished flag is
 * set on cancel or when no node was accepted.
 */
package com.miretra.seaview.browser.windowlets.codemap.actions;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Model;
import com.miretra.foundation.restructuring.AnnotationAction;
import com.miretra.foundation.restructuring.RestructuringFactory;
import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.browser.windowlets.codemap.BrowserView;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class AnnotateAction extends AbstractLayerAction {

    private final BrowserView browserView;

    /**
     * Raw list whose elements are cast to Cell one by one; null or empty means the root is
     * annotated.
     */
    private final List selection;





    AnnotateAction(BrowserView browserView, List list, Model model) {

        super(model);

        this.browserView = browserView;

        this.selection = list;

    }





    @Override
    public boolean isCreating() {

        return false;

    }





    @Override
    public boolean canApply() {

        return false;

    }





    @Override
    public void applyChanges() {

        try {






            ViewNode[] nodes;

            // Example: two selected cells give a two-element array of their bound nodes; a null or
            // empty selection gives a one-element array holding the root.
            if (this.selection != null && this.selection.size() > 0) {

                nodes = new ViewNode[this.selection.size()];

                for (int i = 0; i < this.selection.size(); i++) {

                    // A non-Cell element throws ClassCastException, which the catch block below
                    // reports in a dialog.
                    Cell cell = (Cell) this.selection.get(i);

                    nodes[i] = cell.getBinding().getNode();

                }

            } else {

                nodes = new ViewNode[1];

                nodes[0] = this.browserView.getViewModel().getRoot();

            }








            // The modal input dialog needs the event dispatch thread; on any other thread this
            // throws, and the catch block reports the message.
            if (!SwingUtilities.isEventDispatchThread()) {

                throw new RuntimeException("Opps, wrong thread");

            }

            String text = JOptionPane.showInputDialog(this.browserView.getApplication().getMainWindow().getFrame(), "Text", "Annotate", JOptionPane.INFORMATION_MESSAGE);





            // Null means the dialog was cancelled; an empty entry is not null and is still applied
            // to every node.
            if (text != null) {

                int annotated = 0;

                for (int i = 0; i < nodes.length; i++) {

                    AnnotationAction action = RestructuringFactory.createAnnotation(nodes[i], text);

                    String refusal = this.browserView.getApplication().getRestructuringManager().apply(action);

                    // A non-null result is the manager's refusal text: that node is skipped and
                    // not counted, and the remaining nodes are still tried.
                    if (refusal != null) {

                        SwingUtilities.invokeLater(new Runnable() {

                            public void run() {

                                JOptionPane.showMessageDialog(AnnotateAction.this.browserView.getApplication().getMainWindow().getFrame(), refusal, "Annotate", JOptionPane.ERROR_MESSAGE);

                            }

                        });

                        continue;

                    }

                    annotated++;

                    getAttachments().add(action.getSubject());

                }

                // Runs even when every node was refused.
                addLayerItems();





                if (annotated == 0) {

                    this.finished = true;

                }

            } else {

                this.finished = true;

            }

        } catch (Exception e) {

            HeadwayLogger.info("[Error] " + e.getMessage());

            HeadwayLogger.logStackTrace(e);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {

                    JOptionPane.showMessageDialog(AnnotateAction.this.browserView.getApplication().getMainWindow().getFrame(), e.getMessage(), "Annotate", JOptionPane.ERROR_MESSAGE);

                }

            });

        }

    }

}
