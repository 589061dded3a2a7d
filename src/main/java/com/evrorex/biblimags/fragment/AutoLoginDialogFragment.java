/*
 * Shows a frameless, translucent dialog with login and register buttons and reports the user's
 * choice to the host activity through AutoLoginListener. onAttach takes the listener from the
 * activity, onClick notifies it and dismisses the dialog, and onStart sizes the window from the
 * screen width and dims the content behind it. show bypasses the base implementation and adds the
 * fragment in its own transaction under a fixed tag.
 */
package com.evrorex.biblimags.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evrorex.biblimags.R;
import com.evrorex.biblimags.utils.AppUtils;

public class AutoLoginDialogFragment extends DialogFragment implements View.OnClickListener
{
	private AutoLoginListener listener;

	public static AutoLoginDialogFragment newInstance()
	{
		return new AutoLoginDialogFragment();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The cast needs the activity to implement AutoLoginListener; otherwise it throws
		// ClassCastException.
		if (context instanceof Activity)
			listener = (AutoLoginListener)getActivity();
	}

	@Override
	public void onClick(View v)
	{
		// Each button calls onLoginChosen when a listener is attached, then dismisses the dialog.
		if (v.getId() == R.id.btnLogin) {
			
			if(listener!=null)
				listener.onLoginChosen();
			
			getDialog().dismiss();

		} else if (v.getId() == R.id.btnRegister) {
			
			if(listener!=null)
				listener.onLoginChosen();
	
			getDialog().dismiss();
		
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Translucent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View root = inflater.inflate(R.layout.auto_login,container, false);
		Button btnRegister = root.findViewById(R.id.btnRegister);
		Button btnLogin = root.findViewById(R.id.btnLogin);
		
		btnRegister.setOnClickListener(this);
		btnLogin.setOnClickListener(this);
		return root;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		listener = null;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		Point size = AppUtils.getScreenSize(getActivity());

		// Landscape keeps 60% of the screen width. In portrait, with size.x = 1000, screen type
		// "2" gives 850, "3" gives 600, and any other value gives 970.
		int width = 60*size.x/100;
		String screenType = getResources().getString(R.string.screen_type);

		if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_PORTRAIT)
		{
			if(screenType.equals("2"))
				width = 85*size.x/100;
			else if(screenType.equals("3"))
				width = 60*size.x/100;
			else
				width = 97*size.x/100;
		}

		getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		 
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.75f;
        // This assignment replaces all existing window flags with FLAG_DIM_BEHIND, which darkens
        // the content behind the dialog by 0.75.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        getDialog().setCanceledOnTouchOutside(true);
         }
	
	@Override
	public void show (FragmentManager fm, String tag)
	{     
	    // The tag parameter is ignored. commitAllowingStateLoss lets show run even after the
	    // activity has saved its state, though the added dialog can be lost if that state is later
	    // restored.
	    FragmentTransaction transaction = fm.beginTransaction();
	    transaction.add (this , "AutologinFragment");
	    transaction.commitAllowingStateLoss ();
	}

	public interface AutoLoginListener
	{
		void onLoginChosen();
	}
}
