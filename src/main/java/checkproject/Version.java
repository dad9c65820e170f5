/*
 * Holds the version string shown in Main's banner, which is a number plus a mode suffix.
 */
package checkproject;

public final class Version {

	private static final String MODE = "b";
	public static final String CURRENT = "2.4.0" + MODE;

}
