/*
 * Gives fragments the application object while they are attached to a context, and returns null
 * instead of failing when detached.
 */
package app.tfs.ui;

import navigation.BaseFragment;

import android.content.Context;

import app.tfs.MyApp;

public abstract class AppBaseFragment extends BaseFragment {
    public AppBaseFragment() {
    }

    public MyApp getAppOrNull() {
        Context context = this.getContext();
        return context == null ? null : MyApp.getInstance(context);
    }
}
