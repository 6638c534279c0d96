package com.galratix.games.goddess_kiss.resources;

/** Manifest of the application "com.galratix.games.goddess_kiss".
 *
 *  Gathers the attributes of the Manifest-tags in the namespaces below.
 */
public final class Manifest {
	/** Makes a new Manifest instance */
	public Manifest() {}

	/** Manifest.permission namespace */
	public static final class permission {
		/** Makes a new permission instance */
		public permission() {}

		/** Permission value */
		public static final String C2D_MESSAGE = "com.galratix.games.goddess_kiss.permission.C2D_MESSAGE";
	}

}
