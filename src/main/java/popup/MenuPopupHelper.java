package popup;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * A popup menu anchored to a view: fill menu, set itemClickListener, then popup.tryShow().
 * A clicked item goes to itemClickListener.
 */
public class MenuPopupHelper implements MenuBuilder.Callback {

    public Context menuContext;
    public MenuBuilder menu;
    public MenuItem.OnMenuItemClickListener itemClickListener;
    public androidx.appcompat.view.menu.MenuPopupHelper popup;

    public MenuPopupHelper(Context context, View anchor) {
        menuContext = context;
        menu = new MenuBuilder(context);
        menu.setCallback(this);
        popup = new androidx.appcompat.view.menu.MenuPopupHelper(context, menu, anchor);
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return itemClickListener.onMenuItemClick(item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {

    }
}
