/*
 * Downloads a binary data dump from an eLAN device with an HTTP GET to its /api/data endpoint,
 * saves it as a .bin file in an iHC-MARF_eLAN_backup folder under the public Downloads directory,
 * and later lists, reads, deletes or posts those files back to a device's same endpoint. A
 * download goes from downloadWithNetworkCheck (a warning dialog when the active network is not
 * Wi-Fi) to showDevicePicker, which lists the selected eLANs. startDownload then needs device to
 * be set, by download or setDevice, and registers this object as both Volley listeners. onResponse
 * writes the file and onErrorResponse chooses a toast. On their result paths both stop the
 * CloudRequestController session that startDownload opened and report through DownloadCallback.
 * The fields device, context and callback are set by one step and read by later ones, so one
 * instance serves one download at a time.
 */
package app.cloud;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import cz.dratemex.ihc_marf_us.R;
import cz.dratemex.ihcmarf.common.Application;

import android.support.v4.app.FragmentManager;

import app.device.listener.ActionListener;
import app.loader.ElanContract;
import app.model.Device3;
import app.prefs.CloudRequestController;
import app.prefs.Formats;
import app.room.adapter.DevicePickerDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

// Downloads eLAN backup data into Downloads/iHC-MARF_eLAN_backup and lists, reads, uploads and deletes the stored backups
public class BackupFileManager implements Response.Listener<byte[]>, Response.ErrorListener {

    /**
     * Optional listener for the download outcome; each call site checks it for null, so leaving it
     * unset only suppresses notification.
     */
    public DownloadCallback callback;
    /**
     * Used for every toast; startDownload replaces it, so toasts go through the context of the
     * most recent caller.
     */
    public Context context;
    /**
     * Suffix pattern for uniqueFileName: hour.minute.second_day.month.year, which contains no
     * colons or slashes that a file name could not hold.
     */
    public DateFormat dateFormat = new SimpleDateFormat("HH.mm.ss_dd.MM.yyyy");
    /**
     * Overwritten by each uniqueFileName call, so it holds the time of the latest name check.
     */
    public Date timestamp;
    public BinaryRequest request;
    /**
     * Holds the count from the last read of the copy loop in onResponse, so after a finished copy
     * it is -1.
     */
    public int bytesRead;
    /**
     * Target of startDownload's URL and source of the saved file's name; it must be non-null
     * before startDownload runs.
     */
    public Device3 device;
    /**
     * Set to true by download and reset to false by downloadWithNetworkCheck.
     */
    public boolean pendingDownload = false;


    /**
     * Leaves context null; startDownload supplies it before any toast can be shown.
     */
    public BackupFileManager(){}

    public BackupFileManager(Context context){
        this.context = context;
    }

    public static Context getContext(BackupFileManager manager) {
        return manager.context;
    }

    public static void startDownloadFor(BackupFileManager manager, Context context, FragmentManager fragmentManager) {
        manager.startDownload(context, fragmentManager);
    }

    public static void pickDevice(BackupFileManager manager, Context context, FragmentManager fragmentManager) {
        manager.showDevicePicker(context, fragmentManager);
    }

    /**
     * Stores the device on the manager and returns the same object, so the call can be used
     * inline.
     */
    public static Device3 setDevice(BackupFileManager manager, Device3 device) {
        manager.device = device;
        return device;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * onSuccess follows a completed file write; onFailure follows a write exception or a network
     * error.
     */
    public interface DownloadCallback {
        void onSuccess();
        void onFailure();
    }

    @Override
    public void onResponse(byte[] response) {

        // Without storage permission the progress session is ended and nothing is written or
        // reported to the callback.
        if(!Application.hasStoragePermission()){
            CloudRequestController.INSTANCE.stopSession();
            return;
        }

        HashMap map = new HashMap<>();

        // A null body ends here, with no toast and no callback.
        if(response != null){
            try {
                // Produces a name of the form eLAN_<ip>_fw_<fwVersion>.bin from the chosen device.
                String name = "eLAN_" + device.ip + "_fw_" + device.fwVersion + ".bin";
                Log.d("DEBUG::RESUME FILE NAME",name);
                try {
                    int file_size = response.length;
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(response);
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
                    // Creates the backup folder on the first download; when it already exists
                    // mkdirs returns false and that result is ignored.
                    path.mkdirs();


                    // The name is made unique before the output stream opens, because
                    // FileOutputStream would otherwise truncate an earlier backup with the same
                    // name.
                    name = uniqueFileName(name);

                    File resume_file = new File(path, name);
                    map.put("resume_path", resume_file.toString());

                    BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(resume_file));
                    byte[] buf = new byte[1024];
                    // Copies in 1024-byte chunks: a 3000-byte response gives reads of 1024, 1024
                    // and 952 bytes, then -1 ends the loop.
                    while ((bytesRead = inputStream.read(buf)) != -1) {
                        int total;
                        total = bytesRead;
                        out.write(buf, 0, bytesRead);
                    }
                    // Flushing and closing come before the success toast and callback, so the file
                    // is complete when onSuccess runs.
                    out.flush();
                    out.close();
                    inputStream.close();
                    CloudRequestController.INSTANCE.stopSession();
                    Toast.makeText(context,name + " " + context.getString(R.string.file_download_sucessful), Toast.LENGTH_SHORT).show();

                    if(callback != null){

                        callback.onSuccess();

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown so the outer catch handles it like every other failure, with the
                    // error toast and onFailure.
                    throw e;
                }

            }catch (Exception e){
                // Any exception from building the name or writing the file lands here; the session
                // is stopped before the user is told.
                CloudRequestController.INSTANCE.stopSession();
                Log.d("KEY_ERROR","UNABLE TO DOWNLOAD FILE");
                Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                e.printStackTrace();

                if(callback != null) {
                    callback.onFailure();
                }
            }

        }
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        // The session is stopped first, whichever message is chosen below.
        CloudRequestController.INSTANCE.stopSession();
        Log.d("KEY_ERROR","UNABLE TO DOWNLOAD FILE. ERROR:: " + error.getMessage());

        NetworkResponse networkResponse = error.networkResponse;
        if(networkResponse != null){
            // For HTTP 401, an error code of 2 extracted from the decoded body means admin
            // privileges are needed; any other code gets the generic error, and a 401 with no body
            // is treated as a privilege problem.
            if(networkResponse.statusCode == 401){
                byte[] responseMessage = networkResponse.data;
                if(responseMessage != null){
                    String body = Formats.decodeBody(responseMessage);
                    if(CommandSender.extractErrorCode(body) == 2){
                        Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
            }
        } else if(error instanceof AuthFailureError){
            Toast.makeText(context, R.string.adminPrivilegesRequired, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.file_dowload_error), Toast.LENGTH_SHORT).show();
        }

        // Called after the toast, whatever branch chose the message.
        if(callback != null) {
            callback.onFailure();
        }

    }

    /**
     * Returns bare file names, not paths, of regular files ending in .bin, in the order listFiles
     * gives; a missing or unreadable folder makes listFiles return null and yields an empty list.
     */
    public List<String> listBackupFiles(){

        List<String> filesInfo = new ArrayList<>();
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");

        if (folder.listFiles() != null) {

            if(folder.listFiles().length > 0){

                for (File file : folder.listFiles()) {
                    if (file.isFile() && file.getName().endsWith(".bin")) {
                        filesInfo.add(file.getName());
                    }
                }
            }

        }

        return  filesInfo;
    }

    /**
     * Skips the picker: the device is stored first because startDownload builds its URL from it.
     */
    public void download(Device3 device, Context context, FragmentManager fragmentManager){
        this.pendingDownload = true;
        this.device = device;
        startDownload(context, fragmentManager);
    }

    public final void startDownload(Context context, FragmentManager fragmentManager){

        this.context = context;
        final String url = "http://" + device.ip + ":" + device.port + "/api/data";

        CloudRequestController.INSTANCE.restartSession(R.string.download_backup_data, fragmentManager, "TAG");

        request = new BinaryRequest(Request.Method.GET, url, this, this, null, CommandSender.headersFor(CommandSender.encode(url)));
        Volley.newRequestQueue(context, new HurlStack()).add(request);
        Log.d(BackupFileManager.class.toString(), "eLAN data download started");

    }

    /**
     * Only an active Wi-Fi network goes straight to the picker; no active network (null) or any
     * other type shows a warning whose Download button continues through ConfirmClickListener and
     * whose Cancel goes to DismissClickListener.
     */
    public void downloadWithNetworkCheck(Context context, FragmentManager fragmentManager) {

        pendingDownload = false;

        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        final NetworkInfo mWifi = connManager.getActiveNetworkInfo();



        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI) {

            showDevicePicker(context, fragmentManager);

        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.MaterialDialog);
            dialog.setTitle(context.getString(R.string.mobile_data_usage));
            dialog.setMessage(context.getString(R.string.mobile_data_warning));
            dialog.setPositiveButton(context.getString(R.string.download), new ConfirmClickListener(this, context, fragmentManager));
            dialog.setNegativeButton(android.R.string.cancel, new DismissClickListener(this));
            dialog.show();
        }
    }

    /**
     * The ip:port labels are built in the same order as getSelectedElans returns devices, so a
     * position in the picker matches the same position in that list.
     */
    public final void showDevicePicker(final Context context, final FragmentManager fragmentManager) {
        List<Device3> devices = ElanContract.getSelectedElans();
        String[] addresses = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            Device3 device = devices.get(i);
            addresses[i] = (device.ip+":"+device.port);
        }
        DevicePickerDialog dialog = DevicePickerDialog.newInstance(addresses, ActionListener.CallbackEvent.elanList);
        dialog.setListener(new CloudMessageListener(this, context, fragmentManager));
        dialog.show(fragmentManager, "picker");
    }

    // appends a timestamp when a backup with the same name already exists
    public final String uniqueFileName(String name){

        // Taken once per call, so every rename in the loop below uses the same time.
        timestamp = new Date();

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");

        if(folder.listFiles() != null){

            File[] files = folder.listFiles();

            // Precondition: name contains .bin, since the substring uses lastIndexOf(".bin"). If a
            // regular file already has this name, eLAN_X_fw_Y.bin becomes
            // eLAN_X_fw_Y_t_<time>.bin, and later files are compared against the new name.
            for(File file : files)
                if(file.isFile() && file.getName().equals(name)) {
                    name = name.substring(0,name.lastIndexOf(".bin")) +  "_t_" + dateFormat.format(timestamp.getTime()) + ".bin";
                }
        }

        return name;
    }

    /**
     * Returns the contents of the backup whose file name equals name exactly, or null without
     * storage permission, when nothing matches, or when reading fails.
     */
    public byte[] readBackupFile(String name){


        if(Application.hasStoragePermission()){
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");

            if(folder.listFiles() != null) {

                File[] files = folder.listFiles();

                for (File file : files) {

                    if (file.isFile() && file.getName().equals(name)) {

                        try {

                            String route = folder.getPath() +"/" + name;

                            FileInputStream fis = new FileInputStream(route);

                            // The buffer is sized from the file length cast to int, and the bytes
                            // are returned only when the first read fills it completely.
                            byte[] byteArray = new byte[(int) new File(route).length()];

                            int total;
                            if ((total = fis.read(byteArray)) == byteArray.length) {

                                total = fis.read(byteArray);

                                return  byteArray;

                            } else {

                                total = fis.read(byteArray);
                                Log.d("FirmwareUpdate", "no equals");
                            }

                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Deletes every regular file in the backup folder whose name equals name, with one toast per
     * match reporting whether File.delete succeeded.
     */
    public void deleteBackup(String name){

        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS + "/iHC-MARF_eLAN_backup");
        File[] files = folder.listFiles();

        for (File file : files) {

            if (file.isFile() && file.getName().equals(name)) {

                if(file.delete()){
                    Toast.makeText(context, name + " was succesfully deleted...", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(context, "Error while deleting" + name, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The path argument is handed to readBackupFile, which matches it against file names in the
     * backup folder; an empty string sends nothing. The bytes are POSTed to the device's
     * /api/data, and the upload listeners receive this manager.
     */
    public void uploadBackup(String path, final FragmentManager fragmentManager, final Device3 device){

        if(!path.isEmpty() && !path.equalsIgnoreCase("")){

            CloudRequestController.INSTANCE.restartSession(R.string.uploading_backup, fragmentManager, "TAG");

            final String url = "http://" + device.ip + ":" + device.port + "/api/data";

            CommandSender.INSTANCE.sendBytes(Request.Method.POST, url, readBackupFile(path),
                    new BackupUploadSuccessListener(this),
                    new BackupUploadErrorListener(this));
        }
    }
}
