package com.priredor.scorecard;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Asks before a game is deleted. The host activity puts the game's id under "gameId" into the
 * arguments and is called back when the delete is approved.
 */
public class DialogGameDelete extends DialogFragment {
	
	public interface GameDialogListener {
		public void onGameDeleteApproved(long gameId);
	}
	
	public static DialogGameDelete newInstance(int textId) {
		DialogGameDelete dialog = new DialogGameDelete();
		Bundle args = new Bundle();
		args.putInt("textId", textId);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setMessage(getArguments().getInt("textId"))
			.setPositiveButton(R.string.dialog_delete_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					((GameDialogListener) getActivity()).onGameDeleteApproved(getArguments().getLong("gameId"));
				}
			})
			// Cancel only closes the dialog
			.setNegativeButton(R.string.dialog_delete_cancel, null)
			.create();
	}
}
