/*
 * Swing panel for editing an ordered list of classpath entries held in a ClasspathModel. Each add
 * button first sets up the shared picker's filter and mode, then hands the chosen files to a
 * background ClasspathScanner. The scanner reads that same filter to decide whether to expand
 * folders into jars or into workspace output directories, or to take the choices as they are. When
 * it finishes, the panel, acting as its ThreadListener, passes the collected files to the list
 * model. The list model wraps the ClasspathModel, fires change events after each edit, and the
 * actions enable themselves from the list selection.
 */
package com.miretra.classpath.ui;

import com.miretra.logging.HeadwayLogger;
import com.miretra.util.threads.ListenableThread;
import com.miretra.util.threads.ThreadListener;
import com.miretra.widgets.ComponentUtils;
import com.miretra.widgets.filepicker.FilePicker;
import com.miretra.widgets.filepicker.FilePickerFactory;
import com.miretra.widgets.layout.ButtonBoxes;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class ClasspathPanel extends JPanel implements ThreadListener{

	/**
	 * Set from canProvideStructures; it decides whether the tip label is shown and whether the
	 * jar-folder and workspace filters are installed.
	 */
	private final boolean filterEnabled;
	private final JList classpathList;
	private final ClasspathListModel model;
	/**
	 * Shared by all add actions; the filter an action installs here is also what the scanner
	 * inspects later, so it carries the chosen mode into the background thread.
	 */
	private final FilePicker chooser;
	/**
	 * Kept apart from chooser so that an edit's save mode and archive filter never replace the
	 * filter an add action set on chooser.
	 */
	private final FilePicker editChooser;
	
    /**
     * Shared filter instances; the scanner tests only their class with instanceof, not their
     * identity.
     */
    private static final ArchiveFileFilter archiveFilter=new ArchiveFileFilter();
    private static final JarFolderFilter  jarFolderFilter=new JarFolderFilter();
    private static final WorkspaceDirFilter workspaceFilter = new WorkspaceDirFilter();
	
	public ClasspathPanel(boolean canProvideStructures) {
		this(canProvideStructures, null);
	}
	
	/**
	 * Only the add chooser is created with owner; the edit chooser uses the factory's no-argument
	 * picker.
	 */
	public ClasspathPanel(boolean canProvideStructures, String owner) {
		super(new BorderLayout());
		
		this.filterEnabled=canProvideStructures;
		
		model=new ClasspathListModel();
		classpathList=new JList(model);
		
		chooser=FilePickerFactory.getInstance().createPicker(owner);
		editChooser=FilePickerFactory.getInstance().createPicker();
		
		add(new JScrollPane(classpathList), BorderLayout.CENTER);
		add(createButtons(), BorderLayout.EAST);
		
		if (canProvideStructures) {
			JLabel tip = new JLabel("<html><b>Tip: </b><br>"
					+ "<b>Add Archives...</b> load bytecode from any ear, jar, war, zip file. "
					+ "<b>Add Class Folder...</b> search folder recursively for .class files. "
					+ "<b>Add Jar Folder...</b> search folder recursively for .jar files. "
					+ "<b>Add from Workspace...</b> search workspace folder for .class files in bin, build, classes sub-directories.");
			tip.setBorder(BorderFactory.createEmptyBorder(10,0,0,0));
			add(tip, BorderLayout.SOUTH);
		}
		// Double-clicking a row opens the same edit dialog as the Edit button.
		classpathList.addMouseListener(new ListClickHandler());
	}
	
	private Box createButtons() {
		// Each action's constructor registers it as a selection listener on classpathList, so
		// building these buttons also wires their enabled state.
		JButton[] buttons=new JButton[] {
				new JButton(new AddArchivesAction()),
				new JButton(new AddClassFolderAction()),
				new JButton(new AddJarFolderAction()),
				new JButton(new AddWorkspaceAction()),
				new JButton(new EditAction()),
				new JButton(new RemoveAction()),
				new JButton(new MoveUpAction()),
				new JButton(new MoveDownAction()),
				null
		};
		
		return ButtonBoxes.createButtonBox(buttons, 1);
	}

	/**
	 * Returns the model's current ClasspathModel object itself, not a snapshot taken at call time.
	 */
	public ClasspathModel getClasspath() {
		return model.classpath;
	}

	/**
	 * A null argument is replaced by a fresh default model; either way the list and any listeners
	 * from addModelListener are then told the whole contents changed.
	 */
	public void setClasspath(ClasspathModel classpath) {
        if(classpath != null) {
            model.classpath = classpath;
        } else {
            model.classpath = ClasspathModel.createDefault();
        }
        
		model.fireModelChanged();
	}

	public void addModelListener(ListDataListener listener) {
		model.addListDataListener(listener);
	}
	
	public void removeModelListener(ListDataListener listener) {
		model.removeListDataListener(listener);
	}
	
	/**
	 * The picker is reset on every call because its filters persist between dialogs; the current
	 * entry's file is preselected so the dialog opens on it.
	 */
	private void editEntry(int index) {
		try {
			editChooser.clearFilters();
			editChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			editChooser.setSaveMode(true);
			editChooser.setAcceptAllFileFilterUsed(false);
			editChooser.addFileFilter(archiveFilter);

			File file=model.classpath.get(index).getFile();
			editChooser.setSelectedFile(file);
			
			file=editChooser.showDialog(ComponentUtils.findOwner(classpathList), "Modify");
			if(file!=null) {
				// replaceEntry does nothing if the new file is already in the classpath, so
				// choosing the same file again leaves the list unchanged.
				model.replaceEntry(index, file);
				// Also moves the add chooser to the new file, so the next add dialog starts near
				// it.
				chooser.setSelectedFile(file);
			}
			
		}catch(Exception ex) {

		}
	}

	//********* ClasspathScanner
	
	// Collects classpath entries from the chosen files in the background.
	private class ClasspathScanner extends ListenableThread {
		
		/**
		 * The files chosen in the dialog; results go into jarFiles, which threadCompleted reads
		 * once the run ends and which may also hold class folders and workspace directories.
		 */
		final File[] files;
		final List jarFiles=new ArrayList();
		
		/**
		 * Once one chosen directory has been found to contain classes, later directories in the
		 * same run are added without being checked; e.g. choosing A with classes and then B
		 * without adds both.
		 */
		private boolean foundClasses=false;
		
		ClasspathScanner(File[] files) {
			super(ClasspathPanel.this);
			this.files=files;		
		}

		@Override
		public void runTask() {
			for (int i = 0; i<files.length; i++) {
				
				File chosen = files[i];
				// For a missing path such as /x/lib/lib, the existing /x/lib is used instead.
				if(! chosen.exists() && chosen.getName().equals(chosen.getParentFile().getName())) {
					// fall back to the parent when the path repeats its parent's name
					chosen = chosen.getParentFile();
				}
				// Paths that still do not exist are skipped with no message.
				if (chosen.exists()) {
				    // The expansion mode comes from whichever filter the starting action left on
				    // the shared chooser.
				    if(chooser.getFileFilter() instanceof JarFolderFilter) {
				        collectJars(chosen, 0, new ArrayList());
				    } else if (chooser.getFileFilter() instanceof WorkspaceDirFilter){
				    	collectWorkspaceDirs(chosen, 0);
				    }
				    else {
    					jarFiles.add(chosen);
    					if(foundClasses) {
    					}
    					else {
    						// check if the directory contains classes
    						if(chosen.isDirectory()) {
	    						foundClasses = containsClass(chosen);
    							// Captured as a final local so the anonymous Runnable can use it.
    							final String path = chosen.getAbsolutePath();
	    						if(!foundClasses) {
    								// A directory with no class files is taken back out, so it
    								// never reaches the classpath.
    								jarFiles.remove(chosen);
		    						// The scanner runs off the event thread, so the error dialog
		    						// is queued onto it.
		    						SwingUtilities.invokeLater(new Runnable() {
		    							public void run() {
					    					JOptionPane.showMessageDialog(classpathList, path, "Classes not found in", 
					    							JOptionPane.ERROR_MESSAGE);
		    							}
		    						});
	    						}
    						}
    					}
				    }
				}
			}
		}
		
		/**
		 * Depth-first search that stops at the first file ending in .class (case-sensitive); an
		 * unreadable directory, where listFiles returns null, counts as empty.
		 */
		private boolean containsClass(File f) {
			if(f.isDirectory()) {
				File[] subFile = f.listFiles();
				if(subFile != null) {
					for (File file : subFile) {
						if(containsClass(file)) {
							return true;
						}
					}
				}
			} 
			else {
				if(f.getName().endsWith(".class")) {
					return true;
				}
			}
			return false;
		}
		
	    /**
	     * stack holds canonical paths of directories already entered, so a symlinked loop back to
	     * an ancestor is skipped instead of recursed forever; a jar is added in canonical form
	     * only if that form is not already collected.
	     */
	    private void collectJars(File searchDir, int level, List stack) {
	            File[] children=searchDir.listFiles();
	            try {
					stack.add(searchDir.getCanonicalFile());
				} catch (IOException ignore) {
					
				}    		
	            if(children != null) {
	            	for(int i=0; i<children.length; i++) { 
	            		if(children[i].isDirectory()) {
	            			try {
								if(stack.contains(children[i].getCanonicalFile())) {
									continue;
								}
								stack.add(children[i].getCanonicalFile());
							} catch (IOException ignore) {
								
							}
	            			collectJars(children[i], level+1, stack);
	            		} 
	            		else {
	            			// The .jar suffix test is case-insensitive, so LIB.JAR matches.
	            			if(children[i].getName().toLowerCase().endsWith(".jar")) {
		            			try {
									if(!jarFiles.contains(children[i].getCanonicalFile())) {							
										jarFiles.add(children[i].getCanonicalFile());
									}
								} catch (IOException e) {
									if(children[i] != null) {									
										HeadwayLogger.info("cannot create canonical form of file " + children[i].getAbsolutePath());
									}
								}
	            			}
	            		}
	            	}
	            }
	    }		
		
		/**
		 * A child named bin, classes or build (any case) is collected and not searched further;
		 * other directories are searched while level is below 3, so starting at 0 names are
		 * matched from one to four levels under the chosen folder.
		 */
		private void collectWorkspaceDirs(File searchDir, int level) {
			File []children = searchDir.listFiles();
			if(children != null) {
				for (int i = 0; i < children.length; i++) {
					if(children[i].isDirectory()) {
						String name = children[i].getName().toLowerCase();
						if("bin".equals(name) || "classes".equals(name) || "build".equals(name)) {
							jarFiles.add(children[i]);
						}
						else {
							if(level < 3) {
								collectWorkspaceDirs(children[i], level + 1);
							}
						}
					}
				}
			}		}
		
	}
	
	//********* Actions
	
	private abstract class ClasspathAction extends AbstractAction implements ListSelectionListener {
		
		/**
		 * Registering in the constructor means updateState runs on every settled selection change
		 * for the panel's lifetime.
		 */
		ClasspathAction(String name) {
			super(name);
			classpathList.addListSelectionListener(this);
		}
		
		public final void actionPerformed(ActionEvent e) {
			perform();
		}
		
		public final void valueChanged(ListSelectionEvent e) {
			// Events fired mid-drag are ignored; only the final selection updates the enabled
			// state.
			if (!e.getValueIsAdjusting()) {
				updateState(classpathList.getSelectedIndices(), classpathList.getModel().getSize());
			}
		}

		abstract void perform();
		
		abstract void updateState(int[] selectedIndices, int listLength);
	}
	
	private class AddArchivesAction extends ClasspathAction {
		
		AddArchivesAction() {
			super("Add Archives...");
			super.putValue(SHORT_DESCRIPTION, "load bytecode from any ear, jar, war, zip file.");
		}
		
		/**
		 * Empty, so adding archives stays enabled whatever is selected.
		 */
		void updateState(int[] selectedIndices, int listLength) {
			
		}
		
		void perform() {
			chooser.clearFilters();
			// Files only: the scanner's default branch then adds each archive as it is, since the
			// class check applies only to directories.
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.addFileFilter(new ArchiveFileFilter());
			
			File[] newFiles=chooser.chooseMultipleFiles(ComponentUtils.findOwner(classpathList), "Classpath");
			if(newFiles!=null) {
				// A null result means the dialog was cancelled, and no scan starts.
				new ClasspathScanner(newFiles).start();				
			}
		}
	}
	
	private class AddClassFolderAction extends ClasspathAction {
		
		AddClassFolderAction() {
			super("Add Class Folder...");
			super.putValue(SHORT_DESCRIPTION, "search folder recursively for .class files.");
		}
		
		void updateState(int[] selectedIndices, int listLength) {
			
		}
		
		void perform() {
			chooser.clearFilters();
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setAcceptAllFileFilterUsed(false);
			// ClassDirFilter matches neither special case in the scanner, so each chosen directory
			// goes through the class-file check.
			chooser.addFileFilter(new ClassDirFilter());
			
			File[] newFiles=chooser.chooseMultipleFiles(ComponentUtils.findOwner(classpathList), "Classpath");
			if(newFiles!=null) {
				new ClasspathScanner(newFiles).start();
			}
		}
	}
	
	private class AddJarFolderAction extends ClasspathAction {
		
		AddJarFolderAction() {
			super("Add Jar Folder...");
			super.putValue(SHORT_DESCRIPTION, "search folder recursively for .jar files.");
		}
		
		void updateState(int[] selectedIndices, int listLength) {
			
		}
		
		void perform() {
			chooser.clearFilters();
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setAcceptAllFileFilterUsed(false);
			// Jar expansion happens in the scanner only when this filter is the chooser's current
			// filter.
			if(filterEnabled) {
			    chooser.addFileFilter(jarFolderFilter);
			}
			
			File[] newFiles=chooser.chooseMultipleFiles(ComponentUtils.findOwner(classpathList), "Classpath");
			if(newFiles!=null) {
				new ClasspathScanner(newFiles).start();
			}
		}
	}
	
	private class AddWorkspaceAction extends ClasspathAction {
		
		AddWorkspaceAction() {
			super("Add from Workspace..");
			super.putValue(SHORT_DESCRIPTION, "search workspace folder for .class files in bin, build, classes sub-directories.");
		}
		
		void updateState(int[] selectedIndices, int listLength) {
			
		}
		
		void perform() {
			chooser.clearFilters();
			chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			chooser.setAcceptAllFileFilterUsed(false);
			if(filterEnabled) {
			    chooser.addFileFilter(workspaceFilter);
			}
			
			File[] newFiles=chooser.chooseMultipleFiles(ComponentUtils.findOwner(classpathList), "Classpath");
			if(newFiles!=null) {
				new ClasspathScanner(newFiles).start();
			}
		}
	}
	
	private class EditAction extends ClasspathAction {

		EditAction() {
			super("Edit...");
			// Disabled until valueChanged reports a selection; like the other selection-based
			// actions it starts off.
			setEnabled(false);
		}
		
		void updateState(int[] selectedIndices, int listLength) {
			// Exactly one row must be selected, since editEntry replaces a single index.
			setEnabled(selectedIndices.length==1);
		}
		
		void perform() {
			editEntry(classpathList.getSelectedIndex());
			
		}

	}
	
	private class RemoveAction extends ClasspathAction {

		RemoveAction() {
			super("Remove");
			setEnabled(false);
		}
		
		void updateState(int[] selectedIndices, int listLength) {
			setEnabled(selectedIndices.length>0);
		}

		void perform() {
			model.removeSelected();
		}
	}
	
	private class MoveUpAction extends ClasspathAction {

		MoveUpAction() {
			super("Move up");
			setEnabled(false);
		}

		void updateState(int[] selectedIndices, int listLength) {
			// Needs a single selection that is not the first row, so moveSelected never moves to
			// index -1.
			setEnabled(selectedIndices.length==1 && selectedIndices[0]>0);
		}

		void perform() {
			model.moveSelected(true);
		}

	}
	
	private class MoveDownAction extends ClasspathAction {

		MoveDownAction() {
			super("Move down");
			setEnabled(false);
		}

		void updateState(int[] selectedIndices, int listLength) {
			// Needs a single selection that is not the last row; e.g. with 4 rows, index 3
			// disables it.
			setEnabled(selectedIndices.length==1 && selectedIndices[0]<(listLength-1));
		}

		void perform() {
			model.moveSelected(false);
		}

	}
	
	//********* ListClickHandler
	
	private class ListClickHandler extends MouseAdapter {
		
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount()==2) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					
					// locationToIndex returns -1 for an empty list and otherwise the nearest row,
					// so a double-click below the last row edits that row.
					int index=classpathList.locationToIndex(e.getPoint());
					if (index>=0)
						editEntry(index);
				}
			}
		}
	}
	
	
	//********* FileFilters
	
	private static class ArchiveFileFilter extends FileFilter {

		public boolean accept(File f) {
			// Directories are accepted so the user can navigate into them in the dialog.
			if(f.isDirectory()) return true;
			
			String fname=f.getName().toLowerCase();
			
			// Accepts more suffixes than the description names; the test is on the lower-cased
			// name, so App.JAR matches.
			return 	fname.endsWith(".jar") ||
					fname.endsWith(".ear") ||
					fname.endsWith(".war") ||
					fname.endsWith(".zip") ||
					fname.endsWith(".sar") ||
					fname.endsWith(".hpi") ||
					fname.endsWith(".rar");
		}

		public String getDescription() {
			return "Directories and/or archives (*.jar, *.war, *.ear, *.zip) containing .class files";
		}
		
	}
	
	private static class ClassDirFilter extends FileFilter {

		public boolean accept(File f) {
			return f.isDirectory();
		}

		public String getDescription() {
			return "Directories containing .class files";
		}
		
	}
	
	private static class JarFolderFilter extends FileFilter {

		public boolean accept(File f) {
			return f.isDirectory();
		}

		public String getDescription() {
			return "Directory for jar search";
		}
	}
	
	private static class WorkspaceDirFilter extends FileFilter {
		public boolean accept(File f) {
			return f.isDirectory();
		}
		public String getDescription() {
			return "Workspace directory";
		}
	}

	private class ClasspathListModel extends AbstractListModel {
		
		ClasspathModel classpath=ClasspathModel.createDefault();
		
		public int getSize() {
			return classpath.size();
		}
		
		public ClasspathEntry getElementAt(int i) {
			return classpath.get(i);
		}
		
		/**
		 * Removes and reinserts the entry, then reselects it; e.g. moving index 2 up inserts at 1
		 * and selects 1, which reruns updateState for the move buttons.
		 */
		void moveSelected(boolean up) {
			int from=classpathList.getSelectedIndex();
			int to=up ? from-1 : from+1;
			
			ClasspathEntry entry=getElementAt(from);
			classpath.remove(entry);
			classpath.insert(to, entry);
			
			fireModelChanged();
			
			classpathList.setSelectedIndex(to);
		}
		
		void removeSelected() {
			// Values are captured before removal, so changes in the model's indices during the
			// loop do not affect which entries go.
			Object[] objects=classpathList.getSelectedValues();
			
			for(int i=0;i<objects.length;i++) {
				classpath.remove(objects[i]);
			}
			
			fireModelChanged();
			
			classpathList.getSelectionModel().clearSelection();			
		}
		
		void replaceEntry(int index, File newFile) {
			// Guard against duplicates: if newFile is already present, including being the entry
			// at index itself, nothing changes.
			if(!classpath.contains(newFile)) {
				classpath.remove(classpath.get(index));
				classpath.insert(index, newFile);
				
				fireModelChanged();
			}
		}
		
		/**
		 * Files the classpath already contains are skipped and count tracks how many were added;
		 * e.g. if the list reaches 5 rows after adding 2, rows 3 to 4 are selected.
		 */
		void addFiles(Collection files) {
			int count=0;
			Iterator it=files.iterator();
			while(it.hasNext()) {
				File f = (File)it.next();
				if(!classpath.contains(f)) {
					classpath.add(f);
					count++;
				}
			}
			
			if(count > 0) {
				fireModelChanged();
				classpathList.getSelectionModel().setSelectionInterval(getSize()-count, getSize()-1);
			}
			
		}
		
		/**
		 * Reports the whole list as changed, which repaints the JList and notifies every listener
		 * added through addModelListener.
		 */
		void fireModelChanged() {
			fireContentsChanged(this, 0, getSize());
		}
	}

	/**
	 * Start, messages, failure and cancellation are ignored, so a failed or cancelled scan adds
	 * nothing.
	 */
	public void threadStarted(ListenableThread t) {
	}
	public void threadMessage(ListenableThread t, String message) {
	}
	public void threadFailed(ListenableThread t, Throwable ex) {
	}
	public void threadCancelled(ListenableThread t) {
	}

	public void threadCompleted(ListenableThread t) {
		// Only ClasspathScanner passes this panel as its listener in this code, which the cast
		// relies on.
		ClasspathScanner scanner=(ClasspathScanner)t;		
		model.addFiles(scanner.jarFiles);				
	}
}
