/**
 * One line of the high score table
 */
public class HighScoreEntry {

	/**
	 * Kept as given; the table may hold a blank name.
	 */
	public String name;

	public int score;

	public HighScoreEntry(String name, int score) {
		this.name = name;
		this.score = score;
	}
}
