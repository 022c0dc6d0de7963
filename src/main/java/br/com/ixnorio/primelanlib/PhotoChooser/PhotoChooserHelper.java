/*
 * Lets the user take a photo with the camera or pick one from the gallery, then shows a resized
 * copy in the foto view. Tapping foto opens a two-item dialog. The chosen intent is started from
 * the fragment if initWithFragment was called, otherwise from the activity, and the host must pass
 * the results on to onCameraResult or onGalleryResult. Those hand a file path to resizeImage on a
 * background thread, which calls updatePhoto on the UI thread to store the path, mark the photo
 * ready and show it. getPhotoFile returns the result once it is ready.
 */
package br.com.ixnorio.primelanlib.PhotoChooser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.commons.io.FileUtils;

@EBean
public class PhotoChooserHelper {
    /**
     * Request codes sent with the camera and gallery intents.
     */
    public static final int CAMERA_REQUEST = 109;
    public static final int GALERIA_REQUEST = 148;
    boolean fotoOK = false;
    /**
     * File URI the camera writes to; resizeImage compares its path with the one it receives to
     * tell a camera photo from a gallery one.
     */
    Uri mCameraUri;
    String fotoPath;
    /**
     * When set, intents are started from this fragment, so their results arrive in that fragment's
     * onActivityResult.
     */
    Fragment fragment;

    @RootContext FragmentActivity activity;
    @ViewById SimpleDraweeView foto;

    public void initWithFragment(Fragment f) {
        fragment = f;
    }

    public void onCameraResult(int resultCode) {
        // A cancelled capture leaves fotoOK and the previous photo unchanged.
        if (resultCode == Activity.RESULT_OK && mCameraUri != null) {
            // fotoOK stays false until resizing ends and updatePhoto sets fotoPath.
            fotoOK = false;
            resizeImage(mCameraUri.getPath());
        }
    }

    public void onGalleryResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null){

            Uri imageUri = data.getData();

            if (imageUri != null) {
                // The content URI is turned into a file path; if the path is null or empty,
                // resizeImage returns without updating anything.
                String pathFoto = IxnorioUtils.getRealPathFromURI(activity, imageUri);
                fotoOK = false;
                resizeImage(pathFoto);
            }
        }
    }

    public File getPhotoFile(){
        // Null until the photo of the latest camera or gallery result is resized.
        return (fotoOK ? new File(fotoPath) : null);
    }

    void escolherFotoCamera(){
        // If createImageFile returns null, the camera is not opened.
        File file = IxnorioUtils.createImageFile(activity);
        if (file != null) {
            mCameraUri = Uri.fromFile(file);
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size picture to this file instead of returning a
            // thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);

            if (fragment != null) {
                fragment.startActivityForResult(cameraIntent, CAMERA_REQUEST);
            } else {
                activity.startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        }
    }

    void escolherFotoGaleria(){
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/*");

        if (fragment != null) {
            fragment.startActivityForResult(it, GALERIA_REQUEST);
        } else {
            activity.startActivityForResult(it, GALERIA_REQUEST);
        }
    }

    @Click
    void fotoClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        String[] opcoesFoto = {"Capturar imagem", "Escolher da galeria"};
        builder.setItems(opcoesFoto, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item: 0 for camera, 1 for gallery. Failures in
                // either launch are only printed.
                switch (which){
                    case 0:
                        try {
                            escolherFotoCamera();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            escolherFotoGaleria();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                }
            }
        });
        Dialog d = builder.create();
        d.show();
    }

    @Background
    void resizeImage(String imageFilePath) {
        try {
            if (imageFilePath == null || imageFilePath.isEmpty()) return;

            File imgFile = new  File(imageFilePath);
            // A gallery photo is copied first, so that the user's original is not resized. The
            // camera's own file is resized in place, and the resized path is then shown.
            if (mCameraUri == null || !imageFilePath.equals(mCameraUri.getPath())) {
                // mCameraUri stays set after a camera pick, so a later gallery path is still
                // copied, because it differs from that path.
                File copia = IxnorioUtils.createImageFile(activity);
                FileUtils.copyFile(imgFile, copia);
                imgFile = copia;
                imageFilePath = copia.getPath();
            }
            IxnorioUtils.resizeImageFile(imgFile);

            // The subclass override of updatePhoto posts this call to the UI thread.
            updatePhoto(imageFilePath);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @UiThread
    void updatePhoto(String filepath) {
        fotoPath = filepath;
        // Set before getPhotoFile is called, so that it returns the file rather than null.
        fotoOK = true;
        try {
            File f = getPhotoFile();
            foto.setImageURI(Uri.fromFile(f));
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
