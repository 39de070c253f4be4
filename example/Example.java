import bromine.parser.Parser;

/**
 * Opens the UI map of a login page, prints the locators of its UI elements and every user of the
 * test data that the UI map names.
 */
public class Example {

	public static void main(String[] args) {
		Parser parser = new Parser("http://www.example.com/login", Example.class);

		for (String name : new String[] { "username", "password", "submit" }) {
			System.out.println(name + ": " + parser.getUI("login", name));
		}

		// Users are indexed through the name column, and each password is read at the same index.
		for (int i = 0; i < parser.getDataLength("users", "name"); i++) {
			System.out.println("user " + parser.getData("users", "name", i) + ", password "
					+ parser.getData("users", "password", i));
		}
	}
}
