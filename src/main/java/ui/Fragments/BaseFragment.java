package ui.Fragments;

import android.app.Fragment;
import android.widget.Button;

import tools.Session.SessionManager;

/**
 * The appearance hooks do nothing by default. buttonBack stays null until a subclass inflates its
 * view.
 */
public class BaseFragment extends Fragment {
    protected Button buttonBack;

    public void viewWillAppear() {

	}
	
	public void viewDidAppear() {
		
	}

	@Override
	public void onDestroyView() {
		// A screen that adds itself as login listener in onCreateView stops listening with its view.
		if (this instanceof SessionManager.LoginListener) {
			SessionManager.getInstance().removeLoggedListener((SessionManager.LoginListener) this);
		}
		super.onDestroyView();
	}
}
