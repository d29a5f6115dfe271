package cz.dratemex.ihcmarf.camera;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import app.loader.CameraTable;
import app.model.CameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The cameras: the stored ones are listed, and one is added by its name and the address of its
 * picture stream.
 */
public class ActivityCamerasSettings extends Activity implements View.OnClickListener {

    public ArrayAdapter<String> adapter;
    public EditText nameField;
    public EditText urlField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.setupActivity(this);
        setContentView(R.layout.activity_settings_list);
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.addCameras));
        findViewById(R.id.enable).setVisibility(View.GONE);
        nameField = (EditText) findViewById(R.id.name);
        urlField = (EditText) findViewById(R.id.url);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(android.R.id.list)).setAdapter(adapter);
        findViewById(R.id.add).setOnClickListener(this);
        showCameras();
    }

    public void showCameras() {
        List<String> names = new ArrayList<>();
        for (CameraInfo camera : CameraTable.getAll()) {
            names.add(camera.displayName + "\n" + camera.model);
        }
        adapter.clear();
        adapter.addAll(names);
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(nameField.getText()) || TextUtils.isEmpty(urlField.getText())) {
            Toast.makeText(this, getString(R.string.fillName), Toast.LENGTH_SHORT).show();
            return;
        }
        CameraInfo camera = new CameraInfo();
        camera.type = CameraInfo.CameraType.Custom;
        camera.displayName = nameField.getText().toString();
        camera.model = urlField.getText().toString();
        CameraTable.saveCamera(getContentResolver(), camera);
        nameField.setText("");
        urlField.setText("");
        showCameras();
    }
}
