/*
 * Passes a data file and the absolute paths of an optional reference file and an optional
 * auxiliary file into project settings when the inherited helper applies them. Paths are resolved
 * once, at construction.
 */
package com.miretra.assemblies.seaview.any;

import com.miretra.seaview.ClientHelper;
import com.miretra.seaview.DepotProxy;
import com.miretra.seaview.ModelSettings;

import java.io.File;
import java.net.MalformedURLException;

public class AnyClientHelper extends ClientHelper {

	private final File dataFile;

	private final String referencePath;

	private final String auxiliaryPath;

	public AnyClientHelper(File f, File data, File reference, File auxiliary, String newconn) {

		super(f, newconn);

		this.dataFile = data;

		// A null reference stays null, so applyProjectSettings skips setting it.
		this.referencePath = reference != null ? reference.getAbsolutePath() : null;

		this.auxiliaryPath = auxiliary != null ? auxiliary.getAbsolutePath() : null;

	}

	@Override
	protected void applyProjectSettings(ModelSettings settings) throws MalformedURLException {

		// Any other ModelSettings type fails here with ClassCastException.
		AnyProjectSettings ps = (AnyProjectSettings) settings;

		// dataFile must be non-null, or this throws NullPointerException.
		ps.setProperty("datafile", dataFile.getAbsolutePath());

		if (referencePath != null)

			ps.setReferencePath(referencePath, true);

		if (auxiliaryPath != null)

			ps.setAuxiliaryPath(auxiliaryPath, true);

		// With no depot location the associate is set to null, so no associate stays from earlier
		// settings.
		if (depotLocation != null)

			ps.setAssociate(new DepotProxy(depotLocation));

		else

			ps.setAssociate(null);

	}

}
