/*
 * Builds the about screen: it inflates the layout, applies two asset fonts, picks the app title
 * from the app type held by SettingsManager, and sends the two contact buttons to EmailManager.
 * viewWillAppear depends on onCreateView having stored the root view and the inherited buttonBack
 * field. Until that has run, its null checks make it do nothing.
 */
package ui.Fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import background.EmailManager;
import background.SettingsManager;

import com.brinovik.brinovik.R;

import tools.Enumerators.AppType;

import ui.Activities.BaseActivity;

public class AboutUsFragment extends BaseFragment {

	/**
	 * Root of the inflated layout, kept so viewWillAppear can find the scroll view later; it stays
	 * null until onCreateView runs.
	 */
	private View view = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_about_us, container, false);
		
		
		TextView navigationBarTitle = (TextView) view.findViewById(R.id.navigationbar_title);
	    
		
		// Define navigation bar
	    Typeface fontNavigationBar = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Book.ttf");
	    
	    navigationBarTitle.setTypeface(fontNavigationBar);
	    
	    
	    buttonBack = (Button) view.findViewById(R.id.button_back);
		
		buttonBack.setTypeface(fontNavigationBar);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Back only acts when the activity reports there is somewhere to return to;
				// otherwise a tap does nothing.
				if (BaseActivity.getInstance().canGoBack()) {
					
					BaseActivity.getInstance().goBack();
				}
			}
		});
	    
	    
	    
	    
		
		Typeface font = Typeface.createFromAsset(BaseActivity.getInstance().getAssets(), "ApexNew-Medium.ttf");
		
		

		
		TextView textViewTitle1   = (TextView) view.findViewById(R.id.textView_app_name);
	    TextView textViewTitle2   = (TextView) view.findViewById(R.id.textView_gas_strategies);
		
	    
	    
	    textViewTitle1.setTypeface(font);
		textViewTitle2.setTypeface(font);
		
		// The app type selects the title text. Any type other than AppTypeGM or AppTypeLNG falls
		// through to the last branch, so adding a new type without a branch shows "Gas Matters
		// Today ".
		if (SettingsManager.getInstance().getAppType() == AppType.AppTypeGM) {
			
			textViewTitle1.setText("Gas Matters ");
		}
		else if (SettingsManager.getInstance().getAppType() == AppType.AppTypeLNG) {
			
			textViewTitle1.setText("LNG Business Review ");
		}
		else {
			
			textViewTitle1.setText("Gas Matters Today ");
		}
		
		
		
		
		Button buttonContentFeedback = (Button) view.findViewById(R.id.button_aboutus_content_feedback);
		buttonContentFeedback.setTypeface(font);
		buttonContentFeedback.setOnClickListener(new View.OnClickListener() {
			
			
			
			public void onClick(View arg0) {
			
				EmailManager.showContentFeedback(BaseActivity.getInstance());
			}
		});
		
		Button buttonTechnicalSupport = (Button) view.findViewById(R.id.button_aboutus_technical_support);
		buttonTechnicalSupport.setTypeface(font);
		buttonTechnicalSupport.setOnClickListener(new View.OnClickListener() {
			
			
			
			public void onClick(View arg0) {
			
				EmailManager.showTechnicalSupport(BaseActivity.getInstance());
			}
		});
		
		
		
		return view;
	}
	
	
	
	

	@Override
	public void viewWillAppear() {
		
		// Guards against viewWillAppear running before onCreateView has assigned the button. The
		// back button is hidden (GONE, not just invisible) whenever there is nothing to go back
		// to.
		if (buttonBack != null) {
			
			if (BaseActivity.getInstance().canGoBack()) {
				
				buttonBack.setVisibility(Button.VISIBLE);
			}
			else {
				
				buttonBack.setVisibility(Button.GONE);
			}
		}
		
		if (view != null) {
			
			ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview_about);
			// Resets the scroll position on every appearance, so the screen never reopens part way
			// down.
			scrollView.fullScroll(ScrollView.FOCUS_UP);
		}
	}
}
