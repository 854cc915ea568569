/*
 * Walks the menu from the title: switches sound off in Options and checks the saved record, opens
 * Instructions and About and goes back from each, returns to the title and finally quits.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MenuTest extends GameDriver {

	/**
	 * Selects an entry as the phone does and waits for any screen other than the menu, which it
	 * returns.
	 */
	private static Displayable open(List menu, int entry) {
		menu.setSelectedIndex(entry, true);
		fire(List.SELECT_COMMAND);
		waitUntil(() -> current() != menu);
		return current();
	}

	private static void back(Displayable to) {
		fire(new Command("Back", Command.BACK, 1));
		waitUntil(() -> current() == to);
	}

	@Test
	public void optionsTextsBackAndQuit() throws Exception {
		start();
		press(RIGHT_SOFT);
		waitUntil(() -> current() instanceof List);
		List menu = (List) current();
		assertEquals("Menu", menu.getTitle());
		assertEquals(5, menu.size());

		List options = (List) open(menu, 1);
		assertEquals("Sound", options.getString(0));
		options.setSelectedFlags(new boolean[] {false});
		back(menu);
		// Going back from Options wrote record 3 of the "Maja" store, whose first byte is 0 with
		// sound off.
		assertEquals(0, RecordStore.openRecordStore("Maja", false).getRecord(3)[0]);
		// Turning sound on in memory first shows that loadSaveData really reads the off setting
		// back from the store.
		GameCanvas.setSoundOn(game, true);
		game.loadSaveData();
		assertFalse(GameCanvas.isSoundOn(game));

		Form instructions = (Form) open(menu, 2);
		assertEquals("Instructions", instructions.getTitle());
		// The form's first item is the second part of the instruction entry, the one after its
		// title, ending in a newline.
		assertEquals(GameCanvas.getResources().getLines("instruction")[1] + "\n",
				((StringItem) instructions.get(0)).getText());
		back(menu);
		Form about = (Form) open(menu, 3);
		assertEquals("About", about.getTitle());
		back(menu);

		fire(new Command("Title", Command.BACK, 1));
		waitUntil(() -> current() == game);
		int ticks = state[1];
		// Waits, as start does, for a few more ticks in state[1] with state[0] at 1 before the
		// softkeys are used again.
		waitUntil(() -> state[1] > ticks + 2 && state[0] == 1);

		press(RIGHT_SOFT);
		waitUntil(() -> current() instanceof List);
		((List) current()).setSelectedIndex(4, true);
		fire(List.SELECT_COMMAND);
		// Quit is entry 4; the test ends once the emulator no longer runs the game's MIDlet.
		waitUntil(() -> org.microemu.MIDletBridge.getCurrentMIDlet() != GameCanvas.getMidlet());
	}
}
