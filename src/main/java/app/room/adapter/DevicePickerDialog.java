package app.room.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.device.listener.ActionListener;

/**
 * Lists the given names; the one that is tapped goes to the listener with the picker's event.
 */
public class DevicePickerDialog extends a.b.g.a.h implements DialogInterface.OnClickListener {

    public String[] items;
    public ActionListener.CallbackEvent event;
    public ActionListener actionListener;

    public static DevicePickerDialog newInstance(String[] items, ActionListener.CallbackEvent event) {
        DevicePickerDialog dialog = new DevicePickerDialog();
        Bundle args = new Bundle();
        args.putStringArray("items", items);
        args.putSerializable("event", event);
        dialog.m(args);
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
        a(manager, tag);
    }

    @Override
    public Dialog n(Bundle savedInstanceState) {
        items = m().getStringArray("items");
        event = (ActionListener.CallbackEvent) m().getSerializable("event");
        return new AlertDialog.Builder(getActivity()).setItems(items, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (actionListener != null) {
            actionListener.onEvent(event, items[which]);
        }
    }
}
