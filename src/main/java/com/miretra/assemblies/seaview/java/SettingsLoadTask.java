/*
 * Loads the workspace file of a WorkspaceLocationPanel into a BytecodeProjectSettings object and
 * stores it on the panel. The busy indicator is on during the read. Then the panel's fields are
 * refreshed and one of two notifier dialogs may be queued on the event thread. The panel's
 * workspaceFile must be set before run is called.
 */
package com.miretra.assemblies.seaview.java;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.SeaviewContext;

import javax.swing.SwingUtilities;

class SettingsLoadTask implements Runnable {

   final WorkspaceLocationPanel panel;

   SettingsLoadTask(WorkspaceLocationPanel enclosingInstance) {
      this.panel = enclosingInstance;
   }

   public void run() {

      // Any exception clears both workspaceFile and settings. The check after the refresh relies
      // on the null workspaceFile to tell a read failure apart from a read that worked.
      try {
         if (this.panel.wizard.getBusyIndicator() != null)
            this.panel.wizard.getBusyIndicator().setBusy(true);
         this.panel.settings = (BytecodeProjectSettings)SeaviewContext.getInstance().getSettingsReader()
               .read(this.panel.workspaceFile);
      } catch (Exception e) {
         HeadwayLogger.logStackTrace(e);
         this.panel.workspaceFile = null;
         this.panel.settings = null;
      } finally {
         if (this.panel.wizard.getBusyIndicator() != null)
            this.panel.wizard.getBusyIndicator().setBusy(false);
      }

      this.panel.updateFields();

      // A failed read shows the invalid-file error. A read that worked but gave null settings or
      // zero classpath entries shows the no-classpath notice.
      if (this.panel.workspaceFile == null)
         SwingUtilities.invokeLater(new InvalidSettingsNotifier(this));
      else if (this.panel.settings == null
            || this.panel.settings.getClasspath().getEntryCount() == 0)
         SwingUtilities.invokeLater(new NoClasspathNotifier(this));

   }

}
