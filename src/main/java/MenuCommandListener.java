/*
 * Handles commands from the main menu list. A select action opens the screen for the chosen row
 * (scores, options, instructions or about) or quits, and each opened screen's back command returns
 * to that same menu list. Any other command goes back to the game canvas and unpauses it. All
 * texts come from the GameCanvas resources, and display changes go through the MIDlet that
 * GameCanvas holds.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 *  Komentokuuntelija päävalikoille
 */
public class MenuCommandListener implements CommandListener {

	private final GameCanvas owner;
	private final List menuList;

	public MenuCommandListener(GameCanvas owner, List menuList) {
		this.owner = owner;
		this.menuList = menuList;
	}

	public void commandAction(Command c, Displayable s) {
		String label = c.getLabel();
		// Both the list's implicit select and a softkey whose label equals the localized select
		// text count as a selection. Row indexes 0 to 4 pick a branch, and any other index does
		// nothing.
		if (c == List.SELECT_COMMAND || label.equals(GameCanvas.getResources().getText("softkey.select"))) {
			switch (menuList.getSelectedIndex()) {
				case 0: //High scores
                    String[] scorestexts = GameCanvas.getResources().getLines("highscores");
					Form scores = new Form(scorestexts[0]);
					HighScoreEntry[] ents = GameCanvas.getHighScores().entries;
					// Rows are numbered by array position, so a null entry leaves a gap: entries
					// at 0 and 2 print as "1." and "3.". A name that is null or only spaces shows
					// just the score.
					for (int i = 0; i < ents.length; i++) {
						if (ents[i] != null) {
							if (ents[i].name == null || ents[i].name.trim().length() == 0) {
								scores.append((i + 1) + ". " + ents[i].score + "\n");
							} else {
								scores.append((i + 1) + ". " + ents[i].name +
								" " + ents[i].score + "\n");
							}
						}
					}
					// When no entry was appended, the second line of the highscores text is shown
					// instead.
					if (scores.size() == 0) {
						scores.append(scorestexts[1]);
					}
					scores.addCommand(new Command(GameCanvas.getResources().getText("softkey.back"), Command.BACK, 1));
					scores.setCommandListener(new CommandListener() {
						public void commandAction(Command cmd, Displayable disp) {
							Display.getDisplay(GameCanvas.getMidlet()).setCurrent(menuList);
						}
					});
					Display.getDisplay(GameCanvas.getMidlet()).setCurrent(scores);
					break;
				case 1: //Options
					String[] options = GameCanvas.getResources().getLines("options");
					List optionslist = new List(options[0], List.MULTIPLE);
					// Only options[1] becomes a row, which matches the one-element flag array
					// below that preselects it from the sound setting.
					for (int i = 1; i < 2; i++) {
						optionslist.append(options[i], null);
					}
					boolean[] selarr = new boolean[] {GameCanvas.isSoundOn(owner)};
					optionslist.setSelectedFlags(selarr);
					optionslist.addCommand(new Command(GameCanvas.getResources().getText("softkey.back"), Command.BACK, 1));
					optionslist.setCommandListener(new CommandListener() {
						public void commandAction(Command cmd, Displayable disp) {
							// On leaving, the checked state of that single row becomes the sound
							// setting. The canvas is then reinitialised and its data saved before
							// the menu returns.
							if (disp instanceof List) {
								List l = (List) disp;
								boolean[] flags = new boolean[1];
								l.getSelectedFlags(flags);
								GameCanvas.setSoundOn(owner, flags[0]);
								owner.init();
								owner.saveData();
							}
							Display.getDisplay(GameCanvas.getMidlet()).setCurrent(menuList);
						}
					});
					Display.getDisplay(GameCanvas.getMidlet()).setCurrent(optionslist);
					break;
				case 2: //Instructions
                   
					String[] instructionstexts = GameCanvas.getResources().getLines("instruction");
					Form instructions = new Form(instructionstexts[0]);
					// The first line is the form title, and every later line becomes its own text
					// item.
					for (int i = 1; i < instructionstexts.length; i++) {
						instructions.append(instructionstexts[i]+'\n');
						
					}
					instructions.addCommand(new Command(GameCanvas.getResources().getText("softkey.back"), Command.BACK, 1));
					instructions.setCommandListener(new CommandListener() {
						public void commandAction(Command cmd, Displayable disp) {
							Display.getDisplay(GameCanvas.getMidlet()).setCurrent(menuList);
						}
					});
					Display.getDisplay(GameCanvas.getMidlet()).setCurrent(instructions);
					break;
				case 3: //About
					String[] abouttexts = GameCanvas.getResources().getLines("about");
					Form about = new Form(abouttexts[0]);
					for (int i = 1; i < abouttexts.length; i++) {
						about.append(abouttexts[i] + "\n");
					}
					about.addCommand(new Command(GameCanvas.getResources().getText("softkey.back"), Command.BACK, 1));
					about.setCommandListener(new CommandListener() {
						public void commandAction(Command cmd, Displayable disp) {
							Display.getDisplay(GameCanvas.getMidlet()).setCurrent(menuList);
						}
					});
					Display.getDisplay(GameCanvas.getMidlet()).setCurrent(about);
					break;
				case 4: //Quit
					GameCanvas.getMidlet().quit();
					break;
			}
		} else {
			// Any non-select command, such as a back softkey, resumes the game.
			Display.getDisplay(GameCanvas.getMidlet()).setCurrent(owner);
			GameCanvas.setPaused(owner, false);
		}
	}
}
