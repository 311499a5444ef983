/*
 * A single no-argument callback, so nothing is passed in with the refresh.
 */
package app.res;

/**
 * Told when the member header has been refreshed from the server.
 */
public interface ListViewProvider {
	void onMemberRefreshed();
}
