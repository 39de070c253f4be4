package bromine.parser;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.util.HashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WriteException;

/**
 * Parses XLS files into nested maps. Used to parse the UIMAP files and the test data files.
 */
public class Parser {

	private String inputFile;
	private HashMap<String, HashMap<String, Vector<String>>> uimap;
	private HashMap<String, HashMap<String, Vector<String>>> datamap;

	public Parser(String url, Class clazz) {
		String file = null;

		try {
			String path = getPath(clazz);
			// Drops the last four characters of the directory from getPath, so the data folder is
			// looked up beside it; a shorter path throws StringIndexOutOfBoundsException, which
			// neither catch handles.
			path = path.substring(0, path.length()-4);

			url = parseUrl(url);

			// A leading slash is added back because getPath strips one.
			file = "/" + path + "data/uimap/" + url + ".xls";

			// Read UIMAP into HashMap
			setInputFile(file);
			// A read failure is caught below and leaves uimap null, so every later getUI call only
			// logs and returns null.
			uimap = read();

			// Read DATAMAP into HashMap if exists
			if ((getUI("datamap", "testdata") != null) && (!(getUI("datamap", "testdata").length() == 0))) {

				String datafile = getUI("datamap", "testdata");
				file = "/" + path + datafile;

				setInputFile(file);
				datamap = read();

			}

		} catch (IOException ex) {
			System.out.println("IO Exception tried to get this file: " + file);
			ex.printStackTrace(System.out);
		} catch (WriteException ex) {
			System.out.println("Writer Exception");
			ex.printStackTrace(System.out);
		} 
	}

	/**
	 * Strip the protocol and www prefix from a web URL for use as a file name
	 * 
	 * @param url
	 *            {@link String}
	 * @return {@link String} URL without the http:// or https:// and www. prefixes
	 */
	public String parseUrl(String url) {

		url = url.toLowerCase();
		url = url.replaceFirst("^https?://", "");
		url = url.replaceFirst("^www\\.", "");
		return url;

	}

	/**
	 * Retrieve a specific UI field
	 * 
	 * @param sheet
	 *            sheet name in the UIMAP.xls file
	 * @param name
	 *            cell name in the UIMAP.xls file
	 * @return {@link String} value of the UI element
	 */
	public String getUI(String sheet, String name) {

		sheet = sheet.toLowerCase();
		name = name.toLowerCase();

		String s = null;
		try {
			// A missing sheet or name, or an empty value list, yields null.
			s = uimap.get(sheet).get(name).firstElement();
		} catch (NullPointerException | NoSuchElementException ex) {
			System.out.println("ERROR: Sheet: " + sheet + " Name: " + name + " Not Found");
			ex.printStackTrace(System.out);
		}
		return s;
	}

	/**
	 * Retrieve a specific TestData field
	 * 
	 * @param sheet
	 *            sheet name in the TESTDATA.xls file
	 * @param name
	 *            cell name in the TESTDATA.xls file
	 * @return {@link String} value of the Data element
	 */
	public String getData(String sheet, String name) {

		sheet = sheet.toLowerCase();
		name = name.toLowerCase();

		String s = null;
		try {
			s = datamap.get(sheet).get(name).firstElement();
		} catch (NullPointerException | NoSuchElementException ex) {
			System.out.println("ERROR: Sheet: " + sheet + " Name: " + name + " Not Found");
			ex.printStackTrace(System.out);
		}
		return s;
	}

	public String getData(String sheet, String name, int index) {

		sheet = sheet.toLowerCase();
		name = name.toLowerCase();

		String s = null;
		try {
			// An index past the end throws ArrayIndexOutOfBoundsException, which is not caught
			// here.
			s = datamap.get(sheet).get(name).get(index);
		} catch (NullPointerException ex) {
			System.out.println("ERROR: Sheet: " + sheet + " Name: " + name + " Index:" + index + " Not Found");
			ex.printStackTrace(System.out);
		}
		return s;

	}

	public int getDataLength(String sheet, String name) {
		sheet = sheet.toLowerCase();
		name = name.toLowerCase();
		// Unlike getData, a missing sheet or name throws NullPointerException to the caller.
		return datamap.get(sheet).get(name).size();
	}

	public void setInputFile(String inputFile) {
		this.inputFile = inputFile;
	}

	/**
	 * Reads the specified XLS file into a HashMap.
	 * 
	 * @return HashMap data structure representation of the XLS file.
	 * @throws IOException
	 *             {@link IOException}
	 * @throws WriteException
	 *             {@link WriteException}
	 */
	public HashMap<String, HashMap<String, Vector<String>>> read() throws IOException, WriteException {

		HashMap<String, HashMap<String, Vector<String>>> map = new HashMap<String, HashMap<String, Vector<String>>>();

		File inputWorkbook = new File(inputFile);
		Workbook w;
		try {
			w = Workbook.getWorkbook(inputWorkbook);
			Sheet sheet = null;
			for (String s : w.getSheetNames()) {

				HashMap<String, Vector<String>> map2 = new HashMap<String, Vector<String>>();
				sheet = w.getSheet(s);

				Cell cell1 = null;
				Cell cell2 = null;
				String key = null;
				String c = null;
				// Row 0 and column 0 are skipped; column 1 holds the key and later columns hold
				// the values.
				for (int j = 1; j < sheet.getRows(); j++) {
					Vector<String> list = new Vector<String>();
					for (int i = 1; i < sheet.getColumns(); i++) {
						if (i > 1) { // read remaining columns into list
							cell2 = sheet.getCell(i, j);
							c = cell2.getContents();
							if (!c.isEmpty())
								list.add(c);
						} else if (i == 1) { // read second column into key
							cell1 = sheet.getCell(i, j);
							c = cell1.getContents();
							// A row with an empty key cell is skipped.
							key = c.isEmpty() ? null : c.toLowerCase();

						}
					}
					// Duplicate keys in one sheet keep only the last row.
					if (key != null)
						map2.put(key, list);
				}
				s = s.toLowerCase();
				map.put(s, map2);
			}
			w.close();
		} catch (BiffException ex) {
			throw new IOException(ex);
		}
		
		return map;
	}

	/**
	 * Gets the directory containing the code source location of a class
	 * 
	 * @param clazz
	 *            {@link Class}
	 * @return directory path without the leading slash {@link String}
	 */
	public String getPath(Class clazz) {
		// Grab System path of the file
		ProtectionDomain protectionDomain = clazz.getProtectionDomain();
		CodeSource codeSource = protectionDomain.getCodeSource();
		URL classLocation = codeSource.getLocation();

		String rawFilePath = classLocation.getFile();
		String result;
		try {
			result = URLDecoder.decode(rawFilePath, "UTF-8");
		} catch (Exception e) {
			result = rawFilePath;

		}

		// Drops the leading slash, and the file name of a jar, leaving the code source's
		// directory.
		result = result.replaceFirst("/", "");
		int i = result.lastIndexOf("/");
		result = result.substring(0, i + 1);

		return result;

	}
}
