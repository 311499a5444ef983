/*
 * Callbacks from UpdateChecker: onUpdateSkipped when no newer version is found, and onUpdateChoice
 * with the user's dialog answer.
 */
package app.media;

public interface UpdateListener {

	public void onUpdateSkipped();
	public void onUpdateChoice(boolean update);
}
