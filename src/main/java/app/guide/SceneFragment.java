package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import a.b.g.a.l;

import cz.dratemex.ihc_marf_us.R;

import app.loader.SceneTable;
import app.model.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The eLANs' scenes to check for the home-screen widget; each tap stores the check.
 */
public class SceneFragment extends l implements AdapterView.OnItemClickListener {

    public List<Scene> scenes = new ArrayList<>();
    public ListView list;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_guide_list, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(a(R.string.widgetScenes));
        scenes = SceneTable.listByCloud(false);
        List<String> labels = new ArrayList<>();
        for (Scene scene : scenes) {
            labels.add(scene.label);
        }
        list = (ListView) view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(R.id.emptyView));
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(h(), android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < scenes.size(); i++) {
            list.setItemChecked(i, scenes.get(i).selected);
        }
        list.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SceneTable.updateWidgetFlag(list.isItemChecked(position), scenes.get(position).updatedAt);
    }
}
