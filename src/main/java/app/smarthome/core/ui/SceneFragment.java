/*
 * Loads the scenes from the scene table when the view is built and keeps them in a list aligned
 * with the shown labels. The fragment is both row and button listener. A row tap runs the scene at
 * the same position, and the button opens the scene activity.
 */
package app.smarthome.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.scenes.ActivityScenes;

import app.cloud.CommandSender;
import app.loader.SceneTable;
import app.model.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's scene page: the eLAN's scenes; a tap runs one, and its button opens the scene list
 * where scenes are made, edited and deleted.
 */
public class SceneFragment extends android.support.v4.app.Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Replaced in each onCreateView. List positions index straight into it, so it must stay in the
     * same order as the adapter's labels.
     */
    public List<Scene> scenes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_list, container, false);
        scenes = SceneTable.listByCloud(false);
        List<String> labels = new ArrayList<>();
        for (Scene scene : scenes) {
            labels.add(scene.label);
        }
        ListView list = (ListView) view.findViewById(R.id.pageList);
        list.setEmptyView(view.findViewById(R.id.pageEmpty));
        list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_page_list, labels));
        list.setOnItemClickListener(this);
        // The shared page layout's action button is shown and labelled here; the other pages built
        // from this layout leave it alone.
        Button edit = (Button) view.findViewById(R.id.pageAction);
        edit.setText(R.string.scenesEdit);
        edit.setVisibility(View.VISIBLE);
        edit.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), ActivityScenes.class));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Scene scene = scenes.get(position);
        // The toast appears before the request is sent and says nothing about its result.
        Toast.makeText(getActivity(), R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
        CommandSender.INSTANCE.runScene(scene.key, "http://" + scene.group + "/api/scenes/");
    }
}
