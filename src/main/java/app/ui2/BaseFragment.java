/*
 * Base fragment whose helpers forward progress, message, dialog and help calls to the hosting
 * BaseActivity, casting the host and skipping the call while the fragment has no activity. The
 * helpers act by what they call, not by their names: reloadData hides progress, resetState shows
 * it, setSubtitle shows progress with a message and setToolbarTitle shows an info message.
 * Subclasses must assign rootView in onCreateView, since onActivityCreated styles it.
 */
package app.ui2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.ui.WidgetUtil;

import au.com.alrirex.activity.BaseActivity;

public class BaseFragment extends Fragment {
    protected View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so a rootView set there is styled
        // here.
        WidgetUtil.applyViewStyling(rootView);
    }

    protected void reloadData() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgress();
        }
    }

    protected void showConfirmDialog(int resourceId, DialogInterface.OnClickListener okListener) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showErrorResDialog(resourceId, okListener);
        }
    }

    protected void showMessage(String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showError(message);
        }
    }

    public void setToolbarTitle(int resourceId) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showInfoRes(resourceId);
        }
    }

    protected void resetState() {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgress();
        }
    }

    protected void setSubtitle(String message) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).showProgressWithMessage(message);
        }
    }

    /**
     * Page refresh hook called by TermDataActivity after it loads the term data; each page
     * overrides it, the base throws.
     */
    public void refreshView () {
        throw new RuntimeException();
    }

    /**
     * Resolves the string resource and shows it through the host's error display.
     */
    public void showMessageRes(int resouceId){
        showMessage(getString(resouceId));
    }

    protected void selectById (long id) {
        ((BaseActivity) getActivity()).openHelp(id);
    }
}
