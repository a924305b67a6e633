/*
 * Shows the progress of a publishing task in a non-modal dialog by overriding the reporting hooks
 * that PublishTask's run calls from the task thread. Each hook passes its Swing changes through
 * EdtUtil.runLater rather than touching the list or dialog directly. The running flag is shared
 * with the close listener: while it is set, closing asks for confirmation and interrupts the task.
 * A right-click popup copies every listed line to the system clipboard.
 */
package com.miretra.seaview.pages.publishing;

import com.miretra.seaview.Repository;
import com.miretra.seaview.application.ApplicationContext;
import com.miretra.seaview.scripts.Script;
import com.miretra.widgets.EdtUtil;
import com.miretra.widgets.WindowRegistry;
import com.miretra.widgets.dialogs.ConfirmDialog;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

/**
 * A task to publish a script, reporting its progress in a dialog.
 */
public class PublishDialog extends PublishTask {

  private final JDialog dialog;
  private final JList list;
  private final DefaultListModel listModel;
  /**
   * Stays true until onComplete clears it, and the close listener reads it to decide whether to
   * ask first.
   */
  private boolean running = true;

  public PublishDialog(
      ApplicationContext application, Class pageClass,
      Repository repository, Script script, int heapMb, int stackKb,
      JFrame frame, String rpKey, boolean simulate) {
    super(application, pageClass, repository, script, heapMb, stackKb, rpKey, simulate);

    listModel = new DefaultListModel();
    list = new JList(listModel);
    dialog = new JDialog(
        frame, "Publishing script...", false);
    dialog.getContentPane().add(new JScrollPane(list));
    dialog.setSize(500, 400);
    dialog.setLocationRelativeTo(frame);
    // The list's mouse events reach CopyAction, which opens its popup menu on the list.
    list.addMouseListener(new CopyAction());

    // With DO_NOTHING_ON_CLOSE the listener decides. Declining the confirmation leaves the dialog
    // open, and confirming stops the task, with its child process, and disposes it.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    dialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        // Once onComplete has cleared the flag, closing disposes the dialog without asking.
        if (running) {
          ConfirmDialog dia = new ConfirmDialog();
          dia.setTitle("Publishing script...");
          if (!dia.confirm("Stop publishing?")) {
            return;
          }
          // Interrupts this task thread: the item loop in run starts no further item, and a wait
          // on a child process destroys that process.
          interrupt();
        }
        dialog.dispose();
      }
    });
    dialog.setVisible(true);
    dialog.toFront();
    dialog.requestFocusInWindow();
    dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    WindowRegistry.register(dialog);
  }

  /**
   * We convert the dialog to "closeable" when the report is over.
   */
  protected void onComplete() {
    // Cleared at once on the task thread, before the queued cursor and title changes take effect.
    running = false;
    EdtUtil.runLater(new Runnable() {
      public void run() {
        dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setTitle("Publishing complete");
      }
    });
  }

  protected void reportItem(final Script.Item item, final int index,
                            final int count) {
    EdtUtil.runLater(new Runnable() {
      public void run() {
        // The index is one-based, so the second of five items shows "Publishing 2 of 5...".
        dialog.setTitle("Publishing " + index + " of " + count + "...");
        // A blank row separates items, but none is added before the very first row; earlier log
        // rows also count toward the size.
        if (listModel.size() > 0) {
          listModel.addElement(" ");
        }
        listModel.addElement(item.getRepositoryProject().getName() + "/" + item.getLabel());
      }
    });
  }

  protected void log(final String message) {
    EdtUtil.runLater(new Runnable() {
      public void run() {
        listModel.addElement(message);
        // Keeps the newest row in view as output arrives.
        list.ensureIndexIsVisible(listModel.size() - 1);
      }
    });
  }

  /**
   * Popup menu to copy list contents to the clipboard
   */
  private class CopyAction extends AbstractAction implements ClipboardOwner, MouseListener {

    private final JPopupMenu menu = new JPopupMenu();

    CopyAction() {
      super("Copy to clipboard");
      menu.add(this);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
      // nothing to do
    }

    @Override
    public void mousePressed(MouseEvent e) {
      // Popup triggers arrive on press on some platforms and on release on others, so both events
      // are checked.
      showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      showPopup(e);
    }

    private void showPopup(MouseEvent e) {
      if (e.isPopupTrigger()) {
        menu.show(e.getComponent(), e.getX(), e.getY());
      }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // Joins the rows with newlines and adds none at the end, so rows "a", " ", "b" become "a\n
      // \nb".
      Object[] os = listModel.toArray();
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < os.length; i++) {
        if (i > 0) {
          sb.append("\n");
        }
        sb.append(os[i]);
      }
      StringSelection clipString = new StringSelection(sb.toString());
      // Passing this as owner means lostOwnership is called when another selection replaces this
      // one, and it does nothing then.
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString, this);
    }

    @Override
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
      // do nothing - interface implementation
    }
  }
}
