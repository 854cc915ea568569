/**
 * The high score table, in memory: best first, null in the slots not yet filled
 */
public class HighScores {

	public HighScoreEntry[] entries = new HighScoreEntry[5];

	/**
	 * True when the score is above 0 and a slot is free or it beats the lowest entry
	 */
	public boolean qualifies(int score) {
		HighScoreEntry lowest = entries[entries.length - 1];
		return score > 0 && (lowest == null || score > lowest.score);
	}

	/**
	 * Puts the entry in its place, dropping the lowest when the table is full
	 */
	public void add(String name, int score) {
		for (int i = 0; i < entries.length; i++) {
			// Strictly greater, so an equal score goes below the entries it ties.
			if (entries[i] == null || score > entries[i].score) {
				// Shifts the tail down one slot; the last entry falls off.
				System.arraycopy(entries, i, entries, i + 1, entries.length - i - 1);
				entries[i] = new HighScoreEntry(name, score);
				return;
			}
		}
	}
}
