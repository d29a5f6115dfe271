/*
 * Lists the scenes from SceneTable.listByCloud(false) as a checkable list and ticks each row from
 * the scene's stored selected flag. Every tap writes that row's check state back to the table.
 */
package app.guide;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cz.dratemex.ihc_marf_us.R;

import app.loader.SceneTable;
import app.model.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The eLANs' scenes to check for the home-screen widget; each tap stores the check.
 */
public class SceneFragment extends GuideListFragment {

    public List<Scene> scenes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scenes = SceneTable.listByCloud(false);
        List<String> labels = new ArrayList<>();
        for (Scene scene : scenes) {
            labels.add(scene.label);
        }
        // The loop below sets checks by index, so row i must be scenes.get(i); listView runs first
        // so the inherited list already holds these labels.
        View view = listView(inflater, container, R.string.widgetScenes, labels, true);
        for (int i = 0; i < scenes.size(); i++) {
            list.setItemChecked(i, scenes.get(i).selected);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The stored flag follows the row's check state as read here, and the row is matched by
        // the scene's updatedAt value rather than by an id.
        SceneTable.updateWidgetFlag(list.isItemChecked(position), scenes.get(position).updatedAt);
    }
}
