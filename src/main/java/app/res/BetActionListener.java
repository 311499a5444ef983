/*
 * FriendPaymentList and StatisticsList implement this and register themselves with setConfig.
 */
package app.res;

/**
 * List screen configuration: the layouts and list view a list screen uses.
 */
public interface BetActionListener {
	int getItemLayout();

	int getContentLayout();

	int getListViewId();
}
