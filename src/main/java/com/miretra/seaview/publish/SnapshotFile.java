/*
 * Parses an XML file of projects, each holding snapshots with a label, a date and settings, into
 * Project and Snapshot objects, and drops projects that have no snapshots. Before each risky step
 * the parser sets the shared errorMessage field. The constructor can then wrap any unexpected
 * exception in an InvalidDataException that names the step that failed. Project names across the
 * file, and snapshot labels and dates within a project, must be unique. isAvailableIn then checks
 * a snapshot against the depots already in a repository.
 */
package com.miretra.seaview.publish;

import com.miretra.seaview.Depot;
import com.miretra.seaview.LocalProject;
import com.miretra.seaview.ModelContext;
import com.miretra.seaview.Repository;
import com.miretra.util.Constants;
import com.miretra.util.InvalidDataException;
import com.miretra.util.xml.XmlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * Holds the contents of a file containing snapshots to publish.
 * A file contains a number of projects, each of which contains a number of snapshots.
 *
 */
public class SnapshotFile {

    private final ModelContext context;

    private final List projects = new ArrayList();

    /**
     * Shared by all instances; the parser is configured to skip external general entities,
     * external parameter entities and external DTD loading.
     */
    private static final SAXBuilder builder = createBuilder();

    private static SAXBuilder createBuilder() {
        SAXBuilder b = new SAXBuilder();
        b.setFeature("http://xml.org/sax/features/external-general-entities", false);
        b.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        b.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return b;
    }

    /**
     * Updated just before each parsing step, so a generic failure can be reported with the message
     * of the step that was running.
     */
    private String errorMessage;

    /**
     * An InvalidDataException from the checks is rethrown as is. Any other exception becomes an
     * InvalidDataException carrying the latest errorMessage; a bad date, for example, yields
     * "Error parsing date string '...'".
     */
    @SneakyThrows
    public SnapshotFile(ModelContext context, File f) {
        this.context = context;

        try {
            errorMessage = "The file '" + f + "' is not a valid XML file";

            Document doc = builder.build(f);

            // A root element without a language attribute gives null here, which never equals the
            // context language, so the file is rejected.
            if (!context.getLanguage().equals(doc.getRootElement().getAttributeValue("language")))
                throw new InvalidDataException("The file '" + f + "' does not define any valid snapshots");

            for (Iterator it = doc.getRootElement().getChildren("project").iterator(); it.hasNext();) {
                Project p = new Project((Element) it.next());
                // Projects without snapshots are silently skipped; if none remain, the file is
                // rejected below.
                if (p.getSnapshotCount() > 0)
                    projects.add(p);
            } // for [each project]

            if (projects.size() == 0)
                throw new InvalidDataException("The file '" + f + "' does not define any valid snapshots");

            Set projectNames = new HashSet();

            // Project names are compared as strings, and the first duplicate throws.
            for (int i = 0; i < size(); i++)
                checkUnique(projectNames, getProject(i).depotName, getProject(i).depotName, "Project name");

        } catch (InvalidDataException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidDataException(errorMessage, e);
        }
    }

    public int size() {
        return projects.size();
    }

    public Project getProject(int p) {
        return (Project) projects.get(p);
    }

    /**
     * Flattens all snapshots in file order, project by project.
     */
    public List getAllSnapshots() {
        List list = new ArrayList();

        for (int i = 0; i < size(); i++)
            for (int j = 0; j < getProject(i).getSnapshotCount(); j++)
                list.add(getProject(i).getSnapshot(j));

        return list;
    }

    /**
     * Lists at most three labels per project: five snapshots a to e give "a; b; c; etc...".
     */
    public String toHtml() {
        StringBuffer sb = new StringBuffer("<html>");

        for (int i = 0; i < size(); i++) {
            Project p = getProject(i);
            sb.append("Project ").append(p.depotName);
            sb.append(" defines ");
            sb.append(p.getSnapshotCount()).append(" snapshot(s): ");

            for (int j = 0; j < p.getSnapshotCount(); j++) {
                Snapshot s = p.getSnapshot(j);
                if (j > 0)
                    sb.append("; ");

                if (j >= 3) {
                    sb.append("etc...");
                    break;
                } else
                    sb.append(s.getLabel());
            } // for [each snapshot]

            sb.append("<br>");
        } // for [each project]

        return sb.toString();
    }

    public class Project {

        private final String depotName;

        private final List snapshots = new ArrayList();

        /**
         * As an inner class, this writes the enclosing file's errorMessage. It throws on a missing
         * name attribute, on any invalid snapshot, and on a duplicate label or date within this
         * project.
         */
        Project(Element pe) {
            errorMessage = "Missing mandatory depot attribute 'name'";
            depotName = XmlUtil.getRequiredAttribute(pe, "name").getValue();

            for (Iterator it = pe.getChildren("snapshot").iterator(); it.hasNext();)
                snapshots.add(new Snapshot(this, (Element) it.next()));

            Set labels = new HashSet();
            Set dates = new HashSet();

            for (int i = 0; i < getSnapshotCount(); i++) {
                Snapshot s = getSnapshot(i);

                checkUnique(labels, s.label, s.label, "Snapshot label");
                // Dates are compared as parsed Date values, so two differently written strings for
                // the same instant count as duplicates; the message shows the original text.
                checkUnique(dates, s.date, s.dateText, "Snapshot date");
            } // for [each snapshot]
        }

        public String getName() {
            return depotName;
        }

        public int getSnapshotCount() {
            return snapshots.size();
        }

        public Snapshot getSnapshot(int s) {
            return (Snapshot) snapshots.get(s);
        }

    } // class Project

    public class Snapshot {

        private final Project project;

        // The mandatory label ...

        private final String label;

        // The mandatory timestamp ...

        private final String dateText;

        private final Date date;

        // The mandatory settings tag ...

        private final LocalProject settings;

        @SneakyThrows
        Snapshot(Project p, Element se) {
            this.project = p;

            errorMessage = "Missing mandatory snapshot attribute 'label'";
            label = XmlUtil.getRequiredAttribute(se, "label").getValue();

            errorMessage = "Missing mandatory snapshot attribute 'timestamp'";
            dateText = XmlUtil.getRequiredAttribute(se, "date").getValue();

            errorMessage = "Error parsing date string '" + dateText + "'";
            date = Constants.DATE_FORMAT.parse(dateText);

            // The context's settings reader reads the settings from the snapshot element itself.
            errorMessage = "Error in project settings for snapshot with label '" + label + "'";
            settings = SnapshotFile.this.context.getSettingsReader().read(se);

        }

        public String getLabel() {
            return label;
        }

        public Date getDate() {
            return date;
        }

        public LocalProject getSettings() {
            return settings;
        }

        public Project getProject() {
            return project;
        }

        /**
         * Available when the repository has no depot named after the project. Otherwise, a
         * snapshot in that depot with the same label or the same date makes it unavailable.
         */
        public boolean isAvailableIn(Repository repository) {
            // If a depot of the same name does not exist, then the snapshot is available ...

            Depot depot = repository.findDepotByName(project.getName());
            if (depot == null)
                return true;

            // If the depot contains a snapshot with the same label, the snapshot is not available ...

            if (depot.findSnapshotByLabel(label) != null)
                return false;

            // If the depot contains a snapshot of the same date, the snapshot is not available ...

            if (depot.findSnapshotByDate(date) != null)
                return false;

            // OK, available!

            return true;
        }

    } // class Snapshot

    @SneakyThrows
    private void checkUnique(Set set, Object object, String label, String desc) {
        if (!set.add(object)) {
            throw new InvalidDataException(desc + " '" + label + "' is not unique");
        }
    }

    /**
     * Empties the project list, so afterwards size() returns 0 and getAllSnapshots returns an
     * empty list.
     */
    public void clear() {
        projects.clear();
    }

}
