import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The game's texts, read from a text resource in the MIDlet's jar.
 * The file is UTF-8 with one <code>key=value</code> a line; a multi-line
 * entry separates its lines with '|', the title first
 * (<code>menu=Menu|High scores|Options</code>).
 */
public class TextResources {

	private final Hashtable texts = new Hashtable();

	/**
	 * Reads the texts at <code>path</code>
	 * @throws Exception when the MIDlet's jar holds no such resource
	 */
	public TextResources(MIDlet midlet, String path) throws Exception {
		InputStream in = midlet.getClass().getResourceAsStream(path);
		if (in == null) {
			throw new Exception("no text resource " + path);
		}
		InputStreamReader reader = new InputStreamReader(in, "UTF-8");
		StringBuffer line = new StringBuffer();
		int ch;
		do {
			ch = reader.read();
			// -1 also ends the last line, so a file without a final newline keeps its last entry.
			if (ch == '\n' || ch == -1) {
				// trim also drops the '\r' of a CRLF line ending.
				String s = line.toString().trim();
				int eq = s.indexOf('=');
				// eq > 0 skips blank lines, lines without '=' and lines with an empty key; a later
				// duplicate key replaces the earlier one.
				if (eq > 0) {
					texts.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
				}
				line.setLength(0);
			} else {
				line.append((char) ch);
			}
		} while (ch != -1);
		reader.close();
	}

	public String getText(String key) {
		return (String) texts.get(key);
	}

	/**
	 * Returns a multi-line entry, title first
	 */
	public String[] getLines(String key) {
		// The key must exist: a missing one gives null here.
		String s = getText(key);
		Vector lines = new Vector();
		int start = 0;
		int bar;
		// Empty parts are kept: "a||b" gives three lines.
		while ((bar = s.indexOf('|', start)) != -1) {
			lines.addElement(s.substring(start, bar));
			start = bar + 1;
		}
		lines.addElement(s.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
