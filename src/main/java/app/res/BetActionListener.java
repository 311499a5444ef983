package app.res;

/**
 * List screen configuration: the layouts and list view a list screen uses.
 */
public interface BetActionListener {
	int getItemLayout();nn	int getContentLayout();nn	int getListViewId();
}
