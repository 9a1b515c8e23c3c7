package be.mitator.magazine;

/**
 * Static container class for holding a reference to the developer key.
 */
public class DeveloperKey {

	/**
	 * A compile-time constant, so callers inline its value when compiled.
	 */
	public static final String DEVELOPER_KEY = "YOUR_DEVELOPER_KEY";

}
