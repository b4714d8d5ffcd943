package ui.Fragments;

import android.app.Fragment;
import android.widget.Button;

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
}
