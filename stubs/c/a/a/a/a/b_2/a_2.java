/*
 * STAND-IN (not part of the app) for an unidentified third-party abstract callback (shrunk name
 * c.a.a.a.a.b_2.a_2) that delivers one String of coordinates ("lat, lon") through d(String), off
 * the UI thread. ResultCallback extends it. Nothing in the app creates or registers one, so there
 * is no library behind it here; a test calls d(String) itself.
 */
package c.a.a.a.a.b_2;

public abstract class a_2 {

	public a_2() {
	}

	/** The lookup's result: a coordinate text "lat, lon". */
	public abstract void d(String coordinates);
}
