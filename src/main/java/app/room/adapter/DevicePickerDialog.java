/*
 * A list dialog of names whose tap handler passes the chosen name, with the event given at
 * creation, to the listener. The names and the event travel in the fragment's arguments and are
 * read back in onCreateDialog, so they survive the fragment being recreated. The listener is only
 * a field, so after recreation it is null until one of the three identical setters runs again, and
 * taps do nothing meanwhile.
 */
package app.room.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.device.listener.ActionListener;

/**
 * Lists the given names; the one that is tapped goes to the listener with the picker's event.
 */
public class DevicePickerDialog extends android.support.v4.app.DialogFragment implements DialogInterface.OnClickListener {

    public String[] items;
    public ActionListener.CallbackEvent event;
    public ActionListener actionListener;

    public static DevicePickerDialog newInstance(String[] items, ActionListener.CallbackEvent event) {
        DevicePickerDialog dialog = new DevicePickerDialog();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        // Stored with putSerializable, so the event must be Serializable to be kept in the
        // arguments.
        args.putSerializable("event", event);
        dialog.setArguments(args);
        return dialog;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setCallback(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void showDialog(android.support.v4.app.FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        items = getArguments().getStringArray("items");
        event = (ActionListener.CallbackEvent) getArguments().getSerializable("event");
        return new AlertDialog.Builder(getActivity()).setItems(items, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (actionListener != null) {
            // which is the index of the tapped row in items, so the listener receives the name,
            // not its position.
            actionListener.onEvent(event, items[which]);
        }
    }
}
