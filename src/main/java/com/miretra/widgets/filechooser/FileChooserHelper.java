package com.miretra.widgets.filechooser;

import com.miretra.logging.HeadwayLogger;
import com.miretra.seaview.application.AppPaths;
import com.miretra.util.HostUtils;
import com.miretra.util.io.ExtensionSpec;
import com.miretra.util.properties.Options;
import com.miretra.widgets.ExtensionFileFilter;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;
import javax.swing.plaf.FileChooserUI;

/**
 * Keeps chooser settings between runs (directory, file, filter, modes, names) and applies them to
 * a new JFileChooser on each call to createChooser.
 */
public class FileChooserHelper {
  
  private final ChooserFactory factory;
  
  private final java.util.List filters = new java.util.ArrayList();
  
  private int fileSelectionMode = JFileChooser.FILES_ONLY;
  private boolean acceptAllFileFilter;
  private boolean saveMode = false;
  private String approveText = null;//set null for default, e.g. Save, Open etc

  private File currentDirectory = null;
  private File selectedFile = null;
  private FileFilter fileFilter;
  private Options options;
  
  private String fileName;

  private javax.swing.JButton approveButton, cancelButton;
  
  FileChooserHelper(ChooserFactory factory) {
    this.factory = factory;
    initDirectories();
  }
  
  /**
   * Drops remembered paths that no longer exist. A missing directory also clears the file, because
   * the file was remembered relative to it.
   */
  private void initDirectories() {
    if (currentDirectory != null) {
      if (!currentDirectory.exists()) {
        currentDirectory = null;
        selectedFile = null;
      }
    }
    
    if (selectedFile != null) {
      if (!selectedFile.exists())
        selectedFile = null;
    }
    
    if (currentDirectory == null) {
      // The default directory stays only if building the home-directory File throws. Otherwise the
      // next call replaces it with user.home.
      currentDirectory = AppPaths.getDefaultDirectory();
      try {
        setCurrentDirectory(new File(System.getProperty("user.home")));


      } catch (Exception e) {
        HeadwayLogger.logStackTrace(e);
      }
    }
  }
  
  /**
   * This is the selection mode we want it to come up with next time.
   */
  public void setFileSelectionMode(int mode) {
    fileSelectionMode = mode;
  }
  
  public int getFileSelectionMode() {
    return fileSelectionMode;
  }
  
  /**
   * This is the "accept all" status to be next time.
   */
  public void setAcceptAllFileFilterUsed(boolean used) {
    acceptAllFileFilter = used;
  }
  
  /**
   * Set this to true to run the chooser as a save dialog.
   */
  public void setSaveMode(boolean save) {
    saveMode = save;
  }

  /**
   * Set this to change the text on the the approve button for a save mode or open mode chooser
   * Set to null for default.
   */
  public void setApproveText(String s) {
    approveText = s;
  }
  
  /**
   * Set the name of the file for this chooser (may be more appropriate 
   * than the selected file)...
   */
  public void setFileName(String str) {
    fileName = str;
  }
  
  /**
   * Get the name of the file for this chooser (may be different than the selected file)...
   * @return String file name
   */
  public String getFileName() {
    return fileName;
  }
  
  public void clearFilters() {
    filters.clear();
  }
  
  public void addFilter(FileFilter filter) {
    // Only the first filter added becomes the selected filter. clearFilters leaves the selected
    // filter as it was.
    filters.add(filter);
    if (filters.size() == 1)
      setFileFilter(filter);
  }
  
  /* Run chooser dialog with this filter, use the supplied extension when 
   * saving if none is given.
  */
  public void addExtensionFilter(String extensions, String defaultExt) {
    addFilterEntry(new ExtensionSpec(true, false, extensions), defaultExt);
  }

  /**
   * Add this filter spec.
   */
  private void addFilterEntry(ExtensionSpec spec, String defaultExt) {
    addFilter(new ExtensionFileFilter(spec, defaultExt));
  }
  
  /**
   * Defaults to the user's home directory.
   */
  public File getCurrentDirectory() {
    return currentDirectory;
  }
  
  public void setCurrentDirectory(File dir) {
    currentDirectory = dir;
  }
  
  public File getSelectedFile() {
    return selectedFile;
  }
  
  public void setSelectedFile(File file) {
    selectedFile = file;
  }

  public void setFileFilter(FileFilter filter) {
    fileFilter = filter;
  }

  public FileFilter getFileFilter() {
    return fileFilter;
  }
  
  public JFileChooser createChooser() {
    JFileChooser chooser = factory.createFileChooser();
    configureChooser(chooser);
    return chooser;
  }

  /**
   * Searches the container and its children for a button with the given text.
   */
  private JButton findButton(Container chooser, String buttonText) {
    javax.swing.JButton btn = null;
    for (Component component : chooser.getComponents()) {
      if (component == null) {
        continue;
      }
      if (component instanceof javax.swing.JButton && (btn = (JButton) component).getText() != null && btn.getText().equals(buttonText)) {
        return btn;
      }
      if (component instanceof Container){
        btn = findButton((Container) component, buttonText);
        if (btn != null)
          return btn;
      }
    }
    // This is always null here. Every JButton is also a Container, so btn is overwritten by each
    // recursive result, and a non-null result has already been returned.
    return btn;
  }

  /**
   * For the chooser we're about to run, set the select mode and attach the filters.
   */
  public void configureChooser(final JFileChooser chooser) {
    
    // Clears what the chooser already holds, so only this helper's remembered values apply below.
    chooser.setCurrentDirectory(null);
    chooser.setSelectedFile(null);
    chooser.setFileFilter(null);
    chooser.setFileSelectionMode(getFileSelectionMode());
    
    // Remove the filters the chooser already has.
    javax.swing.filechooser.FileFilter[] f = chooser.getChoosableFileFilters();
    for (int i = 0; i < f.length; i++)
      chooser.removeChoosableFileFilter(f[i]);

    // Add the filters I already have.
    for (int i = 0; i < filters.size(); i++)
      chooser.addChoosableFileFilter((FileFilter) (filters.get(i)));
    // Accept-all is always offered when no filters were added, so the filter list is never empty.
    chooser.setAcceptAllFileFilterUsed(filters.isEmpty() || acceptAllFileFilter);
    // Single selection only, because rememberSelection stores one file.
    chooser.setMultiSelectionEnabled(false);
    
    // Checks again here because remembered paths may have been deleted since they were stored.
    initDirectories();   
    if (currentDirectory != null) //Remember last directory
      chooser.setCurrentDirectory(currentDirectory);
    
    if (selectedFile != null) //Remember last file
      chooser.setSelectedFile(selectedFile);

    if (fileFilter != null) //Remember last filetype
      chooser.setFileFilter(fileFilter);

    
    //Get the save & cancel buttons, change enabled states
    if (!saveMode) {
      // In open mode, the buttons are located by their texts in each new chooser and kept in the
      // fields. Approve starts disabled until a file is selected.
      approveButton = findButton(chooser, chooser.getUI().getApproveButtonText(chooser));
      cancelButton = findButton(chooser, UIManager.getString("FileChooser.cancelButtonText"));
      if (approveButton != null && chooser.getSelectedFile() == null)
        approveButton.setEnabled(false);
    } else if (saveMode) {
      // Clearing both fields at the end of this branch means the directory and selection listeners
      // below are never added in save mode.
      if (approveButton == null) {
        approveButton = findButton(chooser, chooser.getUI().getApproveButtonText(chooser));
        if (approveButton != null)
          approveButton.setEnabled(true);
        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
      }
      //in save mode, do not try to find/store the buttons
      approveButton = cancelButton = null;
    }

    //listen to filtered change and set selection appropriately
    chooser.addPropertyChangeListener("fileFilterChanged",
      new PropertyChangeListener() {

    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if (chooser == null || chooser.getFileFilter() == null) {
        return;
      }
      if (chooser.getFileFilter() instanceof com.miretra.widgets.filechooser.DirectoryFilter) {
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      }
      else if (chooser.getFileFilter() instanceof com.miretra.widgets.filechooser.FileOnlyFilter) {
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      }
    }
      });
    
    /*
     * On Windows, clear the selection when the directory changes and
     * disable the approve button of an open dialog.
     */
    if (approveButton != null) {
      // On Windows, a directory change replaces the selection. An open dialog's approve button
      // stays disabled until ApproveButtonListener sees a new selection.
      chooser.addPropertyChangeListener(JFileChooser.DIRECTORY_CHANGED_PROPERTY, new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent e) {
          if (HostUtils.getInstance().isWindows()) {
            chooser.setSelectedFile(new File(""));
            if (approveButton != null && chooser.getDialogType() == JFileChooser.OPEN_DIALOG) {
              approveButton.setEnabled(false);
            }
          }
        }
      });
    }
    
    //listen to selection change and change open button
    //accordingly: Opens have to have a selection
    if (approveButton != null) {
      ApproveButtonListener listener = new ApproveButtonListener(chooser);
      chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, listener);
      chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILES_CHANGED_PROPERTY, listener);
    }
  }

  /**
   * Acts only on open dialogs: approve is enabled exactly when a file is selected. It reads
   * approveButton when the event fires, so a cleared field makes it do nothing.
   */
  class ApproveButtonListener implements PropertyChangeListener {
    final JFileChooser chooser;
    ApproveButtonListener(JFileChooser chooser) {
      this.chooser = chooser;
    }
    @Override
    public void propertyChange(PropertyChangeEvent e) {
      if (approveButton == null || chooser.getDialogType() != JFileChooser.OPEN_DIALOG) {
        return;
      }
      if (chooser.getSelectedFile() != null) {
        approveButton.setEnabled(true);
      }
      else {
        approveButton.setEnabled(false);
      }
    }
  }
  
  /**
   * Puts up a chooser for user to choose a file.  Remembers the current directory
   * and allows for filters that can apply to the dialog.
   */
  public File chooseFile(Component parent, String title) {
    JFileChooser chooser = createChooser();
    chooser.setDialogTitle(title);
    int r = -1;
    File result = null;
    
    // approveText is used only on macOS. Elsewhere the standard open or save dialog runs. Only an
    // approved choice is remembered; otherwise null is returned.
    if (approveText != null && HostUtils.getInstance().isMACosx()) {
      r = chooser.showDialog(parent, approveText);
    } else if (saveMode){
      r = chooser.showSaveDialog(parent);
    } else {
      r = chooser.showOpenDialog(parent);
    }
    
    if (r == JFileChooser.APPROVE_OPTION) {
      rememberSelection(chooser);
      result = chooser.getSelectedFile();
    }
    
    return result;
  }
  
  /**
   * Always appends the filter's default extension where needed.
   */
  public File chooseSaveFile(Component parent, String title) {
    return runSaveDialog(parent, title, true);
  }

  private File runSaveDialog(Component parent, String title, boolean appendExt) {
    JFileChooser chooser = createChooser();
    chooser.setDialogTitle(title);
    
    File result = saveWithOverwriteCheck(parent, chooser, appendExt);
    if (result != null)
      rememberSelection(chooser);

    return result;
  }
  
  /**
   * Presets the file name inside the chooser's current directory. Otherwise it clears the
   * selection and, if the UI has setFileName, calls it; any failure there is only logged.
   */
  private File saveWithOverwriteCheck(Component parent, JFileChooser chooser, boolean appendExt) {
    
    // preset the filename, or clear it when none is set
    if(getFileName()!=null){
      chooser.setSelectedFile(new File(chooser.getCurrentDirectory(),getFileName()));
    } else {
      try { 
        chooser.setSelectedFile(null);
        FileChooserUI fcui = chooser.getUI();
        Method method = fcui.getClass().getMethod("setFileName", String.class);
        method.invoke(fcui, "");
      } catch (Exception e) {
        HeadwayLogger.warning("Could not call setFileName via reflection on FileChooserUI (ignore)");
      }
    }
    
    if (chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION) {
      File f = appendDefaultExtension(chooser.getSelectedFile(), chooser, appendExt);
      if (!f.exists())
        return f;
      
      int r = JOptionPane.showConfirmDialog(parent, "File " + f + " already exists. Overwrite?", chooser.getDialogTitle(), JOptionPane.YES_NO_CANCEL_OPTION);
      
      // "No" shows the same chooser again, one call deeper each time.
      if (r == JOptionPane.NO_OPTION)
        return saveWithOverwriteCheck(parent, chooser, appendExt);
      
      if (r == JOptionPane.CANCEL_OPTION)
        return null;
      
      // overwriting... go with this one
      return f;     
    } else return null;

  }
  
  /**
   * Returns the selection unchanged unless the current filter is an ExtensionFileFilter. The
   * extension is normalised to start with a dot.
   */
  private File appendDefaultExtension(File result, JFileChooser chooser, boolean appendMode) {
    File f = chooser.getSelectedFile();
    if (chooser.getFileFilter() instanceof ExtensionFileFilter) {
      String ext = ((ExtensionFileFilter) chooser.getFileFilter()).getDefaultExtension();
      if (ext.charAt(0) != '.')
        ext = "." + ext;
      
      if (appendMode) {
        // append the trailing part of the extension that the name is missing,
        // e.g. for .ppt.zip the name foo.ppt becomes foo.ppt.zip
        
        String fname = f.getName();
        StringBuffer suffix = new StringBuffer();
        
        // Moves characters from the end of ext into suffix until the name ends with what remains.
        // With ".ppt.zip", "foo" gets the whole extension and becomes "foo.ppt.zip".
        while (ext.length() > 0 && !fname.endsWith(ext)) {
          suffix.insert(0, ext.charAt(ext.length() - 1));
          ext = ext.substring(0, ext.length() - 1);
        }
        
        if (suffix.length() > 0) {
          f = new File(result.getParentFile(), result.getName() + suffix);
          chooser.setSelectedFile(result);
        }
        
        
      } else if (result.getName().indexOf('.') == -1) {
        f = new File(result.getParentFile(), result.getName() + ext);
        chooser.setSelectedFile(result);
      }
    }
    
    return f;
  }
  
  /**
   * Stores the choice in three places: this helper, the factory and the options.
   */
  private void rememberSelection(JFileChooser chooser) {
    setSelectedFile(chooser.getSelectedFile());
    setCurrentDirectory(chooser.getCurrentDirectory());
    factory.setLastDirectory(chooser.getCurrentDirectory());
    setFileFilter(chooser.getFileFilter());
    persistLastLocation();
  }
  
  /**
   * last-dir is used only if it is an existing directory. last-file is resolved inside it and used
   * only if it exists. Any exception is ignored, keeping earlier values. A null opts disables
   * persistence.
   */
  public void loadOptions(Options opts) {
    options = opts;
    
    if(opts != null) {
      try {
        if(opts.getProperty("last-dir") != null) {
          File file = new File( opts.getProperty("last-dir") );
          if(file.exists() && file.isDirectory()) {
            this.setCurrentDirectory(file);
            String fname = opts.getProperty("last-file");
            if(fname != null) {
              File lastFile = new File(file, fname);
              if(lastFile.exists())
                this.setSelectedFile(lastFile);
            }
          }
        }
      } catch (Exception ex) { }
    }
  }
  
  private void persistLastLocation() {
    if(options == null) return;
    
    try {
      // If no file is selected, the second line throws after last-dir has been written, so
      // last-file keeps its old value.
      options.setProperty("last-dir", this.getCurrentDirectory().getAbsolutePath());
      options.setProperty("last-file", this.getSelectedFile().getName());
    } catch (Exception e) { }

  }


}
