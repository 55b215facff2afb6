/*
 * Maps the choices in the grid-or-list popup onto the fragment's view model. List stores
 * options.listSpanCount with grid saved as false, and grid stores gridSpanCount with grid saved as
 * true; the fragment's observer then reloads. Other items are consumed without any change.
 */
package app.tfs.fragment;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

import app.tfs.AppResources;

class ViewModeMenuCallback implements MenuBuilder.Callback {
    final EndlessListFragment fragment;
    ViewModeMenuCallback(EndlessListFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onMenuModeChange(MenuBuilder menu) {
    }
    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        if (item.getItemId() == AppResources.Id.menu_list) {
            this.fragment.viewModel.setViewMode(this.fragment.options.listSpanCount, false);
        } else if (item.getItemId() == AppResources.Id.menu_grid) {
            this.fragment.viewModel.setViewMode(this.fragment.options.gridSpanCount, true);
        }
        return true;
    }
}
