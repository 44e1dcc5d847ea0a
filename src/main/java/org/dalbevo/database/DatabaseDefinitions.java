package org.dalbevo.database;

import java.io.File;

import org.openide.modules.Places;

public class DatabaseDefinitions {

	// Yahoo's exchange codes, as used by the shipped website data
	public enum Exchange {
		NYQ, NMS, LSE
	}

	/**
	 * The file in which the window with the given window-system id keeps its state.
	 */
	public File getSerializeDirectory(String id) {
		// mkdirs creates the folder on first use and its result is ignored; the file itself is not
		// created here.
		File folder = new File(Places.getUserDirectory(), "var/instantbrowser");
		folder.mkdirs();
		return new File(folder, id + ".ser");
	}
}
