package bromine.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;

/**
 * Tests of the parser's jobs. The test classes are compiled into target/test/bin, so the parser
 * reads its workbooks from target/test/data.
 */
public class ParserTest {

	/**
	 * The path is relative to the working directory, and its trailing slash lets file names be
	 * appended directly.
	 */
	private static final String DATA = "target/test/data/";

	/**
	 * Writes a workbook with jxl's own writer; empty strings are left as blank cells.
	 * 
	 * @param file
	 *            path of the workbook below target/test/data
	 * @param sheets
	 *            pairs of a sheet name and its rows of cells, row 0 and column 0 included
	 */
	private static void write(String file, Object... sheets) throws Exception {
		File f = new File(DATA + file);
		// The uimap or testdata directories are created first, because the workbook file cannot be
		// created in a missing directory.
		f.getParentFile().mkdirs();
		WritableWorkbook w = Workbook.createWorkbook(f);
		for (int k = 0; k < sheets.length; k += 2) {
			// The sheet index k/2 keeps the sheets in argument order, so the pairs at k=0 and k=2
			// become sheets 0 and 1.
			WritableSheet sheet = w.createSheet((String) sheets[k], k / 2);
			String[][] rows = (String[][]) sheets[k + 1];
			for (int j = 0; j < rows.length; j++)
				for (int i = 0; i < rows[j].length; i++)
					if (!rows[j][i].isEmpty())
						sheet.addCell(new Label(i, j, rows[j][i]));
		}
		// Nothing reaches the file until write, and close releases it before any Parser opens it.
		w.write();
		w.close();
	}

	@Test
	public void testGetUI() throws Exception {
		write("uimap/example.com/login.xls", "Login", new String[][] {
				{ "#", "Name", "Locator" },
				{ "1", "UserName", "id=user", "name=user" } });
		Parser parser = new Parser("http://www.example.com/login", ParserTest.class);
		// With two locators in the row, only the first one is returned.
		assertEquals("id=user", parser.getUI("LOGIN", "username"));
	}

	@Test
	public void testGetData() throws Exception {
		write("uimap/example.com/users.xls", "datamap", new String[][] {
				{ "#", "Name", "File" },
				{ "1", "testdata", "data/testdata/users.xls" } });
		write("testdata/users.xls", "Users", new String[][] {
				{ "#", "Name", "First", "Second" },
				{ "1", "Name", "ann", "bob" },
				{ "2", "empty" } });
		Parser parser = new Parser("http://www.example.com/users", ParserTest.class);
		// Without an index the first value is returned, and index 1 picks the second.
		assertEquals("ann", parser.getData("users", "NAME"));
		assertEquals("bob", parser.getData("Users", "name", 1));
		assertEquals(2, parser.getDataLength("USERS", "Name"));
		// A key whose row has no values yields null rather than an empty string.
		assertNull(parser.getData("users", "empty"));
	}

	@Test
	public void testRead() throws Exception {
		write("read.xls", "One", new String[][] {
				{ "#", "Name", "Value" },
				{ "1", "Key", "a", "b" } }, "Two", new String[][] {
				{ "#", "Name", "Value" },
				{ "1", "other", "c" } });
		Parser parser = new Parser("http://none", ParserTest.class);
		parser.setInputFile(DATA + "read.xls");
		HashMap<String, HashMap<String, Vector<String>>> map = parser.read();
		// read lowers the case of both sheet names and row keys, so "One" becomes "one" and "Key"
		// becomes "key".
		assertEquals(Arrays.asList("a", "b"), map.get("one").get("key"));
		assertEquals(Arrays.asList("c"), map.get("two").get("other"));
	}

	@Test
	public void testReadRules() throws Exception {
		write("rules.xls", "rules", new String[][] {
				{ "head", "heading", "title" },
				{ "zero", "kept", "a", "", "b" },
				{ "", "keyed", "x" },
				{ "", "", "c" },
				{ "", "twice", "first" },
				{ "", "twice", "last" },
				{ "9", "", "" } });
		Parser parser = new Parser("http://none", ParserTest.class);
		parser.setInputFile(DATA + "rules.xls");
		HashMap<String, Vector<String>> sheet = parser.read().get("rules");
		// Row 0 and column 0 are skipped, empty cells dropped, and rows with an empty key too.
		assertEquals(3, sheet.size());
		assertEquals(Arrays.asList("a", "b"), sheet.get("kept"));
		assertEquals(Arrays.asList("x"), sheet.get("keyed"));
		// A repeated key keeps only the values of its last row.
		assertEquals(Arrays.asList("last"), sheet.get("twice"));
	}

	@Test
	public void testParseUrl() {
		Parser parser = new Parser("http://none", ParserTest.class);
		assertEquals("example.com/login", parser.parseUrl("HTTP://WWW.Example.com/Login"));
	}

	@Test
	public void testGetPath() throws Exception {
		Parser parser = new Parser("http://none", ParserTest.class);
		String bin = new File("target/test/bin").getAbsolutePath();
		// The expected value is the class's directory, or for a class in a jar the jar's folder,
		// without its first character and with a trailing slash.
		assertEquals(bin.substring(1) + "/", parser.getPath(ParserTest.class));
		String jar = new File(Test.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
		assertEquals(jar.substring(1) + "/", parser.getPath(Test.class));
	}

	@Test
	public void testMissingUI() throws Exception {
		write("uimap/example.com/missing.xls", "login", new String[][] {
				{ "#", "Name", "Locator" },
				{ "1", "username", "id=user" },
				{ "2", "empty" } }, "datamap", new String[][] {
				{ "#", "Name", "File" },
				{ "1", "testdata" } });
		Parser parser = new Parser("http://www.example.com/missing", ParserTest.class);
		assertNull(parser.getUI("login", "empty"));
		// Each miss yields null: a key with no value, an unknown sheet, an unknown key, and a page
		// with no workbook at all.
		assertNull(parser.getUI("other", "username"));
		assertNull(parser.getUI("login", "other"));
		assertNull(new Parser("http://www.example.com/nowhere", ParserTest.class).getUI("login", "username"));
	}
}
