/*
 * STAND-IN (not part of the app) for the ACS USB smart-card reader library's reader class
 * (shrunk name b.a.a.j, com.acs.smartcard.Reader). The app's code uses only its state-change
 * listener b.a.a.j.a_2 (MainActivityCallback implements it), so only that is here; there is no
 * reader behind it. A test drives the listener by calling a(slotNum, prevState, currState).
 */
package b.a.a;

public class j {

	private j() {
	}

	/** The reader's state-change listener: the card state of a slot went from one state to another. */
	public interface a_2 {
		void a(int slotNum, int prevState, int currState);
	}
}
