/*
 * Lists scenes from a cursor loader and runs, edits or deletes them. The cloud flag, read once in
 * onCreate, decides whether SceneTable loads eLAN or cloud scenes, and the loader's cursors feed a
 * plain adapter showing the name column. A tap runs an eLAN scene through CommandSender, while a
 * long tap stores selectedScene and opens a dialog whose buttons use it. Edit opens
 * ActivitySceneSettings with the scene; delete goes through CloudRPCProtocol for a cloud scene, or
 * sends an HTTP DELETE for an eLAN scene, and onResponse then removes its local row.
 */
package cz.dratemex.ihcmarf.scenes;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;
import cz.dratemex.ihcmarf.network.CloudRPCProtocol;

import app.cloud.CommandSender;
import app.loader.SceneTable;
import app.model.Scene;
import app.prefs.FeatureFlags;
import app.smarthome.core.ui.BaseActivity;

import org.json.JSONObject;

/**
 * The scene list: the eLANs' scenes, or the cloud's when the cloud is connected. A tap runs an
 * eLAN scene, a long tap offers to edit or delete a scene, and the add button makes a new one.
 */
public class ActivityScenes extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener, Response.Listener<JSONObject>, Response.ErrorListener {

    public SimpleCursorAdapter adapter;
    /**
     * Read only in onCreate, so a change of the cloud flag shows up only when the activity is
     * created again.
     */
    public boolean cloud;
    /**
     * Set on each long tap and read later by the dialog buttons and by onResponse.
     */
    public Scene selectedScene;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.initActivity(this);
        setContentView(R.layout.activity_scenes);
        setLeftControlText(R.string.back);
        cloud = FeatureFlags.INSTANCE.isEnabled("CLOUD_CONNECTED");

        // The adapter starts with no cursor and flag 0, so it never requeries by itself; the
        // loader delivers each cursor.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        ListView list = (ListView) findViewById(R.id.scenesList);
        // The empty view takes the list's place whenever the cursor has no rows or is not loaded
        // yet.
        list.setEmptyView(findViewById(R.id.scenesEmpty));
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
        findViewById(R.id.addScene).setOnClickListener(this);

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.controlBoxLeft:
                finish();
                break;
            case R.id.addScene:
                // Opened with no scene extra, which ActivitySceneSettings takes as a new scene.
                startActivity(new Intent(this, ActivitySceneSettings.class));
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return SceneTable.loaderByCloud(this, cloud);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor leaves the old cursor open; the loader that delivered it closes it.
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    public final Scene sceneAt(int position) {
        // adapter.getItem returns the adapter's cursor moved to that row, which SceneTable turns
        // into a Scene.
        return SceneTable.fromCursor((Cursor) adapter.getItem(position));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Scene scene = sceneAt(position);
        if (scene.isCloud) {
            // Cloud scenes are not run by a tap.
            return;
        }
        Toast.makeText(this, R.string.sceneInProgress, Toast.LENGTH_SHORT).show();
        // The scene key is passed on its own, apart from the base URL, which ends with a slash.
        CommandSender.INSTANCE.runScene(scene.key, "http://" + scene.group + "/api/scenes/");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        selectedScene = sceneAt(position);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MaterialDialog);
        dialogBuilder.setTitle(selectedScene.label);
        dialogBuilder.setPositiveButton(R.string.sceneEdit, this);
        dialogBuilder.setNeutralButton(R.string.sceneDelete, this);
        dialogBuilder.setNegativeButton(R.string.back, null);
        dialogBuilder.create().show();
        // Returning true consumes the long press, so onItemClick does not also run the scene.
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button has no listener, so any other button reaching here is the neutral
        // one, delete.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivity(new Intent(this, ActivitySceneSettings.class).putExtra("scene", selectedScene));
        } else if (selectedScene.isCloud) {
            // A cloud delete leaves the local row in place; nothing in this class removes it
            // afterwards.
            startService(new Intent(this, CloudRPCProtocol.class)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST", CloudRPCProtocol.CloudMethod.deleteScene)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST_ACTION_MAC_ADDRESS", selectedScene.source)
                    .putExtra("INTENT_CLOUD_METHOD_REQUEST_ID", selectedScene.sceneId));
        } else {
            CommandSender.INSTANCE.sendRequest(Request.Method.DELETE, null, "http://" + selectedScene.group + "/api/scenes/" + selectedScene.key, this, this, null);
        }
    }

    /**
     * The eLAN removed the scene, so its row goes too.
     */
    @Override
    public void onResponse(JSONObject response) {
        // The row is found by the scene's key, read from selectedScene when the answer arrives.
        SceneTable.deleteByServerId(selectedScene.key);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure the local row is kept, so the list still matches the eLAN.
        Toast.makeText(this, R.string.sceneDeleteFailed, Toast.LENGTH_SHORT).show();
    }
}
