/*
 * Shows a direct-activation menu as a vertical list and reports item clicks to the host activity.
 * onCreateView builds the adapter and the RecyclerView. onMenuChanged stores each message and
 * passes it to createMenu only when it is of the direct-activation type; createMenu then fills the
 * list and sizes it. The adapter, view, last message and clicked item are static, so every
 * instance shares them, and createMenu needs onCreateView to have run first. onAttach requires the
 * host activity to implement DirectMenuFragmentListener.
 */
package com.peldalix.priority.ui.screens;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peldalix.priority.R;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuAdapter;
import com.peldalix.priority.ui.ui.mainMenu.MainMenuItem;
import android.support.v7.widget.DividerItemDecoration;

import java.util.List;

public class DirectMenuFragment extends Fragment implements MainMenuAdapter.OnMainMenuItemClickListener {

private static final String TAG = DirectMenuFragment.class.getSimpleName();


	DirectMenuFragmentListener mListener;
	/**
	 * Static and replaced on every onCreateView, so the static createMenu always uses the most
	 * recently created view.
	 */
	static MainMenuAdapter mDirectMenuAdapter;


	static RecyclerView mRecyclerView;
	private LinearLayoutManager mLayoutManager;

	static MenuChangedCallbackObject mMenuChangedCallbackObject;
	static MainMenuItem mDirectMenuClickedItem;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.direct_fragment, container, false);

		// Starts with no items; createMenu supplies them later.
		mDirectMenuAdapter = new MainMenuAdapter(null, this);

		mRecyclerView = view.findViewById(R.id.direct_recycle_view);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mDirectMenuAdapter);
		mRecyclerView.setHasFixedSize(true);

		// The divider is inserted at decoration index 0.
		mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL), 0);

		return view;
	}

    public void onMenuChanged(MenuChangedCallbackObject menuChangedCallbackObject) {

		Log.i(TAG, "onMenuChanged type: "+menuChangedCallbackObject.getMenuType());
		Log.i(TAG, "onMenuChanged data: "+menuChangedCallbackObject.getMenuXmlData());
		mMenuChangedCallbackObject = menuChangedCallbackObject;
        // getMenuTypeEnum is set only by parseMenuXmlData, so the message must be parsed before
        // this call; otherwise no menu is built. Messages of other types are stored but not
        // displayed.
        if (menuChangedCallbackObject.getMenuTypeEnum() == MainMenuItem.MenuType.DIRECT_ACTIVATION) {
            createMenu(menuChangedCallbackObject);
        }
    }

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// Fails at attach time with a named message when the activity does not implement the
			// listener.
			mListener = (DirectMenuFragmentListener) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement DirectMenuFragmentListener");
		}
	}

	@Override
	public void onItemClick(View view, int position, MenuChangedCallbackObject menuChangedCallbackObject)
	{
		mMenuChangedCallbackObject = menuChangedCallbackObject;
		// The position indexes the list held by the message. This matches the rows because
		// createMenu fills the adapter from that same list.
		mDirectMenuClickedItem = mMenuChangedCallbackObject.getMainMenuItems().get(position);

		// The host receives the message and the clicked item first, then the plain click
		// notification.
		mListener.onMenuPressed(mMenuChangedCallbackObject, mDirectMenuClickedItem);
		mListener.onDirectMenuItemClicked();
	}

	public static void createMenu(MenuChangedCallbackObject menuChangedCallbackObject) {
		Log.i(TAG, "onMenuChanged type: "+menuChangedCallbackObject.getMenuType());
		Log.i(TAG, "onMenuChanged data: "+menuChangedCallbackObject.getMenuXmlData());

		List<MainMenuItem> menuListItems = menuChangedCallbackObject.getMainMenuItems();

		// An empty or unparsed list leaves the adapter contents and the height unchanged.
		if (menuListItems != null && menuListItems.size() > 0)
		{
			mDirectMenuAdapter.setItemArray(menuListItems, menuChangedCallbackObject);
			mDirectMenuAdapter.notifyDataSetChanged();

			// Set menu height to max 10 items (or less)
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();

			int itemCount;
			// The height is capped at ten rows. If a row plus spacer is 100 px, 15 items give 1000
			// px with the rest scrolling, and 3 items give 300 px. The cast above assumes the
			// RecyclerView's parent is a LinearLayout.
			if (mDirectMenuAdapter.getItemCount() > 10) {
				itemCount = 10;
			} else {
				itemCount = mDirectMenuAdapter.getItemCount();
			}
			int height = mRecyclerView.getResources().getDimensionPixelSize(R.dimen.main_menu_item_height) + mRecyclerView.getResources().getDimensionPixelSize(R.dimen.recycler_spacer_height);
			params.height = height * itemCount;
			mRecyclerView.setLayoutParams(params);

		}
	}

	/**
	 * Consumes Back only while this fragment's view is showing, and reports it to the host the
	 * same way as an item click. The view must exist when this is called.
	 */
	public boolean onBackPressed() {
		if (getView().isShown()) {
			mListener.onDirectMenuItemClicked();
			return true;
		} else {
			return false;
		}
	}

	public interface DirectMenuFragmentListener
	{
		void onMenuPressed(MenuChangedCallbackObject directMenuChangedCallbackObject, MainMenuItem directMenuClickedItem);
		void onDirectMenuItemClicked();
	}

	/**
	 * Pairs a menu message with its clicked item. The constructor leaves menuHeader null.
	 */
	public static class MenuData
	{
		public MainMenuItem clickedItem;
		public MenuChangedCallbackObject menuChangedCallbackObject;
		public String menuHeader;

		public MenuData (MenuChangedCallbackObject menuChangedCallbackObject, MainMenuItem clickedItem)
		{
			this.menuChangedCallbackObject = menuChangedCallbackObject;
			this.clickedItem = clickedItem;
		}
	}

}
