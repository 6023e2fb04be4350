package shared.strings.util.helpers;

/**
 * Building file names and paths from parts.
 */
public class FileNames {
	public static String concat(String... parts) {
		return String.join("", parts);
	}

	public static StringBuilder newBuilder(String start) {
		return new StringBuilder(start);
	}
}
