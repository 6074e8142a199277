/*
 * Shows a titled dialog listing the FeedbackAnswer choices. Picking the first calls
 * MyUtils.launchMarket and picking the second calls sendSupportEmail, while any other position
 * does nothing. MainActivity shows it from checkFeedback once the stored survey date has passed.
 */
package org.rensanor.netlab.liquidhourglass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class FeedbackDialogFragment extends DialogFragment
{
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder  .setTitle(R.string.FeedbackQuestion).setItems(R.array.FeedbackAnswer, new DialogInterface.OnClickListener() 
	        {
	            @Override
	            public void onClick(DialogInterface dialog, int which) 
	            {
	                // which is the position of the tapped entry in R.array.FeedbackAnswer.
	                switch (which)
	                {
		                case 0:
		                	MyUtils.launchMarket();
		                	break;
		                case 1:
		                	MyUtils.getInstance().sendSupportEmail();
		                	break;
	                }
	            }
	        });
     
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
