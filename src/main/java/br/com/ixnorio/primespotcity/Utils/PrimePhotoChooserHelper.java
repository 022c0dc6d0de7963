/*
 * Lets a screen pick a photo for its foto view from the camera or the gallery, then shows a
 * compressed copy. A click on foto first checks the camera and storage permissions and asks for
 * both when either is missing. Once they are granted, a dialog offers the two sources and starts
 * the matching activity, from the fragment if one was set and otherwise from the activity. The
 * host must forward activity and permission results to onCameraResult, onGalleryResult and
 * onRequestPermissionsResult. Each result is compressed on a background thread into photoFile, and
 * foto is updated on the UI thread.
 */
package br.com.ixnorio.primespotcity.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import java.io.File;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EBean
public class PrimePhotoChooserHelper {

    @RootContext
    FragmentActivity activity;

    /**
     * When set through initWithFragment, requests go through this fragment so that its own
     * callbacks receive the results; otherwise the activity is used.
     */
    private Fragment fragment;

    /**
     * Request codes. This class never checks them itself, so the host must route each result to
     * the matching handler.
     */
    public static final int CAMERA_REQUEST = 109;
    public static final int GALERIA_REQUEST = 148;
    public static final int PERMISSIONS_REQUEST = 454;

    /**
     * Camera output target, set just before the camera starts. onCameraResult ignores the result
     * intent and reads this Uri instead.
     */
    private Uri mCameraUri;

    /**
     * Latest compressed image, or null after a failed attempt.
     */
    private File photoFile;

    @ViewById
    SimpleDraweeView foto;

    public void initWithFragment(Fragment f) {
        fragment = f;
    }

    public void onCameraResult(int resultCode) {
        // A cancelled capture, or no Uri, leaves the previous photo in place.
        if (resultCode != Activity.RESULT_OK || mCameraUri == null)
            return;

        resizeImage(mCameraUri);
    }

    public void onGalleryResult(int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null)
            return;

        Uri uri = data.getData();
        if (uri == null)
            return;

        resizeImage(uri);
    }

    public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d("CAMERA", "onRequestPermissionsResult: " + new Gson().toJson(grantResults));
        // Only the first result is checked, which is CAMERA in the order that fotoClicked requests
        // them.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mostrarDialogEscolha();
        } else {
            new android.app.AlertDialog.Builder(activity)
                    .setMessage("As permissões de acesso devem estar ativadas para enviar um arquivo.")
                    .setNeutralButton("Ok", null)
                    .show();
        }
    }

    public File getPhotoFile() {
        return photoFile;
    }

    private void escolherFotoCamera() {
        // A null file ends the flow here without starting the camera and without any message.
        File arquivo = IxnorioUtils.createImageFile(activity);
        if (arquivo == null)
            return;

        // If the authority has no matching provider, getUriForFile throws, and the dialog's catch
        // logs it and says so.
        mCameraUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".Utils.MyFileProvider", arquivo);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
        // Lets the camera app access the Uri.
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (fragment != null) {
            fragment.startActivityForResult(cameraIntent, CAMERA_REQUEST);
        } else {
            activity.startActivityForResult(cameraIntent, CAMERA_REQUEST);
        }

    }

    private void escolherFotoGaleria() {
        Intent it = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/*");

        if (fragment != null) {
            fragment.startActivityForResult(it, GALERIA_REQUEST);
        } else {
            activity.startActivityForResult(it, GALERIA_REQUEST);
        }

    }

    @Click
    void fotoClicked() {
        // Both permissions must be held. If either is missing, both are requested and the flow
        // resumes in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Without a fragment the request goes through the activity, so the activity's callback
            // must forward the result here.
            if (fragment == null) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_REQUEST);
            }

            return;
        }

        mostrarDialogEscolha();
    }

    private void mostrarDialogEscolha() {
        android.support.v7.app.AlertDialog.Builder builder;
        builder = new android.support.v7.app.AlertDialog.Builder(activity);

        String[] opcoesFoto = new String[]{"Capturar imagem", "Escolher da galeria"};

        builder.setItems(opcoesFoto, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // which is the index into opcoesFoto: 0 opens the camera and 1 opens the
                    // gallery.
                    switch (which) {
                        case 0:
                            escolherFotoCamera();
                            break;
                        case 1:
                            escolherFotoGaleria();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Não foi possível abrir a câmera ou a galeria", Toast.LENGTH_SHORT).show();
                }
            }
        });

        builder.create().show();
    }

    @Background
    void resizeImage(Uri uri) {
        // Runs on a background thread through the generated subclass, so compression stays off the
        // UI thread.
        if (uri == null)
            return;

        try {
            // A null result makes updatePhoto show a toast. An exception clears photoFile too, so
            // the previous image is not kept as the new one, and the toast appears.
            photoFile = IxnorioUtils.createCompressedImage(activity, uri);
            updatePhoto();
        } catch (Exception ex) {
            ex.printStackTrace();
            photoFile = null;
            updatePhoto();
        }
    }

    @UiThread
    void updatePhoto() {
        try {

            File f = getPhotoFile();
            if (f != null) {
                foto.setImageURI(Uri.fromFile(f));
                return;
            }

            Toast.makeText(activity, "Não foi possível selecionar uma imagem", Toast.LENGTH_SHORT).show();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
