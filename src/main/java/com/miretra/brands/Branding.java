/*
 * Lazily creates and caches the single Brand instance for the process. Because the getter is
 * synchronized, concurrent first calls still create only one.
 */
package com.miretra.brands;

/**
 * Gives access to the brand of this build. The brand class is named by the BRAND field of the
 * environment class; without one, the default brand is used.
 */
public class Branding {

	private static Brand brand;

	/**
	 * Resolved once. A missing environment class, a missing BRAND field, or a named class that
	 * cannot be made into a Brand falls back to HeadwayBrand.
	 */
	public static synchronized Brand getBrand() {
		if (brand == null) {
			try {
				// BRAND is read as a static field (get(null)), and its value's toString is taken
				// as the brand class name.
				String brandClassName = Class.forName("com.miretra.assemblies.seaview.S101Environment").getField("BRAND").get(null).toString();
				brand = (Brand) Class.forName(brandClassName).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				// Any exception, including a named class that is not a Brand, caches this default,
				// so later calls do not retry the lookup.
				brand = new HeadwayBrand();
			}
		}
		return brand;
	}
}
