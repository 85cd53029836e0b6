/*
 * Base activity for the screens. It runs a hook once on first window focus, adds a banner ad on
 * demand, maps drawable names to resource IDs and runs one runtime permission request at a time.
 * checkPermision stores the permission, request code, dialog texts and listener in fields.
 * onRequestPermissionsResult matches the result against the stored code and reports success or
 * shows a dialog. The dialog either asks again or leads to the app's system settings. The state
 * lives in single fields, so a second checkPermision call replaces the listener and code of the
 * first.
 */
package com.zallalin.live.stickers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MasterActivity extends Activity {

    /**
     * Listener from the most recent checkPermision call; told whether the permission was allowed
     * or denied.
     */
    IPermissionInterface permissionListener;
    /**
     * Request code of the pending request; permission results with any other code are ignored.
     */
    private int permissionCode;
    private String permission;
    private String message;
    private String noPermissionMessage;
    protected void onDeniedPermission() {
    }

    protected void onRequestedPermission() {
    }

    /**
     * Hook that runs once per activity instance, the first time its window gains focus.
     */
    protected void onFirstInit() {

    }

    /**
     * Set in onCreate and cleared after the first focus change, so onFirstInit runs once even
     * though focus changes many times.
     */
    boolean firstInit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            onFirstInit();
            firstInit = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*
AdmobBannerAd.
 */

    public void initAdMobBanner(RelativeLayout container, String banner_status) {
        // Only a value equal to ON, ignoring case, adds a banner; any other value leaves the
        // container empty. The ad unit always comes from R.string.banner, and banner_status only
        // switches it on or off.
        if (banner_status.equalsIgnoreCase("ON")) {
            AdView adView = new AdView(this);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(getString(R.string.banner));
            container.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    public int getRes(String drawable) {
        // Looks up the drawable with the given name in this package; getIdentifier returns 0 when
        // no such resource exists.
        return getResources().getIdentifier(drawable, "drawable", getPackageName());
    }

    /**
     * permision interface
     */

    public interface IPermissionInterface {
        void permissionAllowed();
        void permissionDenied();
    }

    /**
     * Empty rationale or no-permission texts fall back to the storage-permission strings. If the
     * permission is already granted, the success hooks run right away; otherwise the system dialog
     * opens and the answer arrives in onRequestPermissionsResult.
     */
    public void checkPermision(String permision, int code, String rationale, String noPermissionText, IPermissionInterface permisionResultListener) {
        permissionListener = permisionResultListener;
        permission = permision;
        permissionCode = code;
        message=rationale;
        noPermissionMessage=noPermissionText;
        if(message.equals("")){
            message=getString(R.string.permission_storage);
        }
        if(noPermissionMessage.equals("")){
            noPermissionMessage=getString(R.string.no_storage_permission);
        }
        int permissionStatus = ContextCompat.checkSelfPermission(this, permision);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            //request for the permission
            ActivityCompat.requestPermissions(this, new String[]{permision}, code);
        } else {
            onRequestedPermission();
            if (permisionResultListener != null)
                permisionResultListener.permissionAllowed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is read, since checkPermision always requests a single
        // permission. An empty result array is ignored and the listener is not called.
        if(grantResults.length>0){
            if(grantResults[0]== PackageManager.PERMISSION_GRANTED){
                if(requestCode==permissionCode){
                    onRequestedPermission();
                    if (permissionListener != null) permissionListener.permissionAllowed();
                }
            }else if(grantResults[0]== PackageManager.PERMISSION_DENIED){
                if(requestCode==permissionCode){
                    // True when the user denied without choosing not to be asked again; the Yes
                    // button then requests the permission again with the same code.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,permission))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions(MasterActivity.this, new String[]{permission}, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new  DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onDeniedPermission();
                                if(permissionListener != null) permissionListener.permissionDenied();
                            }
                        });
                        builder.show();
                    }else{
                        // Here the system will not show its request dialog again, so the positive
                        // button opens the app details settings screen, using the same code so
                        // onActivityResult can recheck on return.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(noPermissionMessage);
                        builder.setPositiveButton(getString(R.string.goToSettings), new  DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new  DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onDeniedPermission();
                                if(permissionListener != null) permissionListener.permissionDenied();
                            }
                        });
                        builder.show();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // On return from the settings screen, the permission status is checked again and
        // onRequestedPermission runs only if it is granted.
        if (requestCode == permissionCode) {
            int permissionStatus = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission();
            }

        }
    }
}
