/*
 * Lists the cameras from CameraTable and plays the tapped one in an MjpegView. The stream is
 * paused whenever the page pauses.
 */
package app.smarthome.core.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.view.MjpegView;

import app.loader.CameraTable;
import app.model.CameraInfo;

import java.util.List;

/**
 * The main screen's camera page: the cameras; a tap shows the chosen camera's stream.
 */
public class CameraFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener {

    /**
     * Loaded anew at each view creation. Row positions index this list, so it must match the
     * adapter's order.
     */
    public List<CameraInfo> cameras;
    public MjpegView preview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cameras, container, false);
        cameras = CameraTable.getAll();
        preview = (MjpegView) view.findViewById(R.id.cameraPreview);
        ListView list = (ListView) view.findViewById(R.id.pageList);
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        // ArrayAdapter shows each CameraInfo through its toString.
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_page_list, cameras));
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap calls startStream on the same preview with 5 and SourceType.classic, whichever
        // camera was playing before.
        preview.startStream(cameras.get(position), 5, MjpegView.SourceType.classic);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing restarts the stream on resume, so a new tap is needed.
        preview.pauseStream();
    }
}
