/*
 * Binds MainMenuItem rows to RecyclerView rows, each showing a title, a colored icon-type code or
 * a check mark, and a next-menu arrow for submenu entries. setItemArray swaps in the items carried
 * by a MenuChangedCallbackObject and keeps that object, and each row click forwards the clicked
 * view, its position and that object to the OnMainMenuItemClickListener given at construction.
 * onBindViewHolder stores each item as its row view's tag, which the click handler set up in
 * onCreateViewHolder reads back to decide the pressed state of the row's icons.
 */
package com.peldalix.priority.ui.ui.mainMenu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldalix.priority.R;
import com.peldalix.priority.network.data.MenuChangedCallbackObject;

import java.util.List;

public class MainMenuAdapter extends RecyclerView.Adapter {
    private List<MainMenuItem> mItemArray;
    OnMainMenuItemClickListener mListener;
    /**
     * Null until setItemArray runs, so clicks before that pass null to the listener.
     */
    MenuChangedCallbackObject mMenuChangedCallbackObject;

    public interface OnMainMenuItemClickListener {
        void onItemClick(View view, int position, MenuChangedCallbackObject menuChangedCallbackObject);
    }

    public MainMenuAdapter(List<MainMenuItem> itemsArray, OnMainMenuItemClickListener listener) {
        mItemArray = itemsArray;
        mListener = listener;
    }

    /**
     * The rows come from menuChangedCallbackObject.getMainMenuItems(), so that object must not be
     * null; it is kept so later clicks can hand it to the listener.
     */
    public void setItemArray(List<MainMenuItem> itemsArray, MenuChangedCallbackObject menuChangedCallbackObject) {
        mItemArray = menuChangedCallbackObject.getMainMenuItems();
        mMenuChangedCallbackObject = menuChangedCallbackObject;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_item, parent, false);
        MenuViewHolder menuViewHolder = new MenuViewHolder(v);
        // The views are looked up once here and cached on the holder, so binding never searches
        // the row again.
        menuViewHolder.imageType = (TextView) v.findViewById(R.id.menu_type);
        menuViewHolder.menuTitle = (TextView) v.findViewById(R.id.menu_title);
        menuViewHolder.nextMenuButton = (ImageView) v.findViewById(R.id.next_menu);

        // The item is read from the view tag rather than captured, because the holder is rebound
        // to other positions as rows recycle.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainMenuItem menuItem = (MainMenuItem) v.getTag();
                // The listener runs before the pressed state changes and gets whichever callback
                // object is current at click time.
                mListener.onItemClick(v, menuViewHolder.getPosition(), mMenuChangedCallbackObject);

                // Null icon type clears the pressed state, "M" sets it, and any other code leaves
                // both views as they were.
                if (menuItem.getIconType() == null) {
                    menuViewHolder.nextMenuButton.setPressed(false);
                    menuViewHolder.imageType.setPressed(false);
                } else if (menuItem.getIconType().contentEquals("M")) {
                    menuViewHolder.nextMenuButton.setPressed(true);
                    menuViewHolder.imageType.setPressed(true);
                }

            }
        });

        return menuViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        Context context = ((MenuViewHolder) viewHolder).imageType.getContext();

        ((MenuViewHolder) viewHolder).menuTitle.setText(mItemArray.get(position).getTitle());
        ((MenuViewHolder) viewHolder).itemView.setTag(mItemArray.get(position));
        ((MenuViewHolder) viewHolder).imageType.setText(mItemArray.get(position).getIconType());

        // Without an icon type, only submenus ("M"/"Menu") show the next-menu arrow
        if (mItemArray.get(position).getIconType() == null) {

            // Type "M" or "Menu" shows only the arrow; any other type hides both views. Type must
            // be non-null here, since contentEquals is called on it.
            if (!mItemArray.get(position).getType().contentEquals("M") && !mItemArray.get(position).getType().contentEquals("Menu")) {
                ((MenuViewHolder) viewHolder).imageType.setVisibility(View.INVISIBLE);
                ((MenuViewHolder) viewHolder).nextMenuButton.setVisibility(View.INVISIBLE);

            } else {
                ((MenuViewHolder) viewHolder).imageType.setVisibility(View.INVISIBLE);
                ((MenuViewHolder) viewHolder).nextMenuButton.setVisibility(View.VISIBLE);
            }

        } else if (mItemArray.get(position).getIconType() != null) {

            // P, O and H share menu_icon_p; codes not listed here, "M" included, keep whatever
            // text color the view already had.
            if (mItemArray.get(position).getIconType().contentEquals("W")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_w));
            } else if (mItemArray.get(position).getIconType().contentEquals("D")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_d));
            } else if (mItemArray.get(position).getIconType().contentEquals("P")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_p));
            } else if (mItemArray.get(position).getIconType().contentEquals("F")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_f));
            } else if (mItemArray.get(position).getIconType().contentEquals("R")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_r));
            } else if (mItemArray.get(position).getIconType().contentEquals("O")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_p));
            } else if (mItemArray.get(position).getIconType().contentEquals("H")) {
                ((MenuViewHolder) viewHolder).imageType.setTextColor(context.getResources().getColor(R.color.menu_icon_p));
            }

            ((MenuViewHolder) viewHolder).nextMenuButton.setVisibility(View.INVISIBLE);
            ((MenuViewHolder) viewHolder).imageType.setVisibility(View.VISIBLE);

            // A submenu code overrides the visibility just set, so icontype "M" ends with the code
            // text hidden and only the arrow shown.
            if (mItemArray.get(position).getIconType().contentEquals("M") || mItemArray.get(position).getIconType().contentEquals("Menu")) {
                ((MenuViewHolder) viewHolder).imageType.setVisibility(View.INVISIBLE);
                ((MenuViewHolder) viewHolder).nextMenuButton.setVisibility(View.VISIBLE);
            }

        }

        // Only an exact 0 dims the title; an item with no enabled element keeps the default 1 and
        // reads as enabled.
        if (mItemArray.get(position).getEnabled() == 0) {
            ((MenuViewHolder) viewHolder).menuTitle.setTextColor(context.getResources().getColor(R.color.edit_text_text_color));
        } else {
            ((MenuViewHolder) viewHolder).menuTitle.setTextColor(context.getResources().getColor(R.color.menu_text_color));
        }

        // Checked rows show the icon view with the check drawable, overriding the visibility
        // chosen above. Other rows clear it, since a reused view may still carry it.
        if (mItemArray.get(position).getChecked() == 1) {
            ((MenuViewHolder) viewHolder).imageType.setVisibility(View.VISIBLE);
            ((MenuViewHolder) viewHolder).imageType.setBackground(context.getResources().getDrawable(R.drawable.toolsmenu_check));
        } else {
            ((MenuViewHolder) viewHolder).imageType.setBackground(null);
        }

        // The cast requires the title's parent to be a RelativeLayout, and removeRule needs API 17
        // or later.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((MenuViewHolder) viewHolder).menuTitle.getLayoutParams();
        params.removeRule(RelativeLayout.ALIGN_PARENT_START);
    }

    @Override
    public int getItemCount() {
        // A null list, possible when null is passed to the constructor, shows as an empty menu.
        return mItemArray == null ? 0 : mItemArray.size();
    }

    /**
     * The view fields stay null until onCreateViewHolder fills them right after construction.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {

        public TextView imageType;
        public ImageView nextMenuButton;
        public TextView menuTitle;

        public MenuViewHolder(View itemView) {
            super(itemView);
        }
    }
}
