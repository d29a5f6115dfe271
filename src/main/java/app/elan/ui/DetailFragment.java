/*
 * Lists the eLANs that ElanContract.getAllNonRfpm returns and reloads them on every resume and
 * after each change made from a row. Each row binds three listeners to its eLAN. A tap on the
 * container toggles whether it is in use through the activity's UpdateChecker.UpdateListener, or
 * opens AddElanFragment when CLOUD_CONNECTED is on. A tap on the text area opens the guide's
 * editor, and a long press deletes after confirmation. The host must be an
 * ActivityApplicationGuide that also implements UpdateListener, because both casts are unchecked.
 */
package app.elan.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v4.app.Fragment;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.applicationGuide.ActivityApplicationGuide;
import cz.dratemex.ihcmarf.network.RequestService;

import app.cloud.UpdateChecker;
import app.elan.ElanListFragment;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.FeatureFlags;
import app.room.adapter.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored eLANs: the check marks the ones in use (with a cloud account, through the cloud
 * pairing dialog), a tap edits one, a long press deletes one, and "next" downloads the data of
 * the ones in use. With a cloud account, the account's eLANs are listed below.
 */
public class DetailFragment extends Fragment implements View.OnClickListener {

    /**
     * refresh replaces this list rather than changing it; the adapter reads the field on every
     * call, so it always sees the latest list.
     */
    public List<Device3> elans = new ArrayList<>();
    public ElanRowAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.elanList));
        adapter = new ElanRowAdapter(getActivity());
        ListView list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(R.id.emptyView));
        list.setAdapter(adapter);
        view.findViewById(R.id.next).setVisibility(View.VISIBLE);
        view.findViewById(R.id.next).setOnClickListener(this);
        // With the cloud flag on, the account's eLANs appear in a child fragment placed in
        // cloudElans, which is made visible only here.
        if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
            view.findViewById(R.id.cloudElans).setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.cloudElans, new ElanListFragment()).commit();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows changes made while another guide page was in front.
        refresh();
    }

    public void refresh() {
        elans = ElanContract.getAllNonRfpm();
        adapter.notifyDataSetChanged();
    }

    public ActivityApplicationGuide guide() {
        return (ActivityApplicationGuide) getActivity();
    }

    @Override
    public void onClick(View v) {
        // Once the data is ready, or InstallEndReceiver has set canProceed, the button only moves
        // to the next page. Otherwise at least one eLAN must be in use, and RequestService is
        // started with the install request.
        if (guide().dataReady || guide().canProceed) {
            guide().showNextPage();
        } else if (ElanContract.getSelectedElans().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.pleaseSelectElan), Toast.LENGTH_SHORT).show();
        } else {
            getActivity().startService(new Intent(getActivity(), RequestService.class)
                    .putExtra("requestType", RequestService.RequestType.install)
                    .putExtra("fromElanList", true));
        }
    }

    public class ElanRowAdapter extends BaseAdapter {

        public final LayoutInflater inflater;

        public ElanRowAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return elans.size();
        }

        @Override
        public Object getItem(int position) {
            return elans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The stored eLAN's id is used as the row id.
            return elans.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Listeners are recreated on every bind, so a recycled row acts on the eLAN it now
            // shows, not the one it showed before.
            View view = convertView != null ? convertView : inflater.inflate(R.layout.item_elan, parent, false);
            Device3 elan = elans.get(position);
            ((ImageView) view.findViewById(R.id.elan_image)).setImageResource(elan.selected ? R.drawable.elan_modry : R.drawable.elan_bily);
            ((TextView) view.findViewById(R.id.elan_text)).setText(elan.name + "\n" + elan.ip + ":" + elan.port);
            ((CheckBox) view.findViewById(R.id.elan_cbx)).setChecked(elan.selected);
            view.findViewById(R.id.container).setOnClickListener(new SelectClickListener(elan));
            view.findViewById(R.id.relativeLayout).setOnClickListener(new EditClickListener(elan));
            view.findViewById(R.id.relativeLayout).setOnLongClickListener(new DeleteLongClickListener(elan));
            return view;
        }
    }

    /**
     * An eLAN in use is left out; one taken into use with a cloud account is paired with it first.
     */
    public class SelectClickListener implements View.OnClickListener {
        public final Device3 elan;

        public SelectClickListener(Device3 elan) {
            this.elan = elan;
        }

        @Override
        public void onClick(View v) {
            // This is an unchecked cast, so the host activity must implement UpdateListener.
            UpdateChecker.UpdateListener listener = (UpdateChecker.UpdateListener) getActivity();
            if (elan.selected) {
                listener.onItemDeselected(elan);
            } else if (FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED")) {
                // The eLAN is not put into use here; the refresh below shows the state as stored
                // at this moment, and the pairing dialog decides the rest.
                AddElanFragment.newInstance(elan).show(getFragmentManager(), "addElan");
            } else {
                listener.onItemSelected(elan);
            }
            // Runs after every branch, so the row's check box and image follow the selected flag
            // as read again from ElanContract.
            refresh();
        }
    }

    public class EditClickListener implements View.OnClickListener {
        public final Device3 elan;

        public EditClickListener(Device3 elan) {
            this.elan = elan;
        }

        @Override
        public void onClick(View v) {
            guide().openEditor(elan.id);
        }
    }

    public class DeleteLongClickListener implements View.OnLongClickListener, Runnable {
        public final Device3 elan;

        public DeleteLongClickListener(Device3 elan) {
            this.elan = elan;
        }

        @Override
        public boolean onLongClick(View v) {
            // This listener is passed as the Runnable, and its run method does the deletion.
            // Returning true consumes the long press, so the tap listener on the same view does
            // not fire as well.
            DialogUtils.showConfirmDialog(getActivity(), getString(R.string.confirm_delete_elan, elan.name, elan.ip), null, this);
            return true;
        }

        @Override
        public void run() {
            // Deletes by the stored id, then reloads so the row disappears.
            ElanContract.deleteById(elan.id);
            refresh();
        }
    }
}
