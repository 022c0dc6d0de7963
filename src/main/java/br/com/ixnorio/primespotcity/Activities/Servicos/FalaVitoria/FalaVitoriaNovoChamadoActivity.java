/*
 * Walks a user through opening a request for the service whose id arrives as the idServico extra:
 * a description panel, an optional address panel, then an optional panel of dynamic questions,
 * ending in one submission. getServico fetches a token and the service in the background, and
 * setInfo builds the panels from it; btnNextClicked and onBackPressed move between the panels by
 * checking which one is visible. Attachments from the gallery, photo camera or video camera
 * collect in files; when any exist, uploadArquivos sends them first and fills arquivos, and only
 * then does abrirChamado send the request. The address panel picks from bairro and logradouro
 * lists fetched in the background, and a single fused-location fix supplies optional coordinates.
 */
package br.com.ixnorio.primespotcity.Activities.Servicos.FalaVitoria;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RequestArquivosVitoria;
import br.com.ixnorio.primespotcity.Api.ResponseArquivosVitoria;
import br.com.ixnorio.primespotcity.Api.TokenRequest;
import br.com.ixnorio.primespotcity.Api.VitoriaApi;
import br.com.ixnorio.primespotcity.Models.Usuario;
import br.com.ixnorio.primespotcity.Models.Vitoria.Endereco;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicArquivo;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicInfoChamado;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicOpcao;
import br.com.ixnorio.primespotcity.Models.Vitoria.SicServico;
import br.com.ixnorio.primespotcity.Models.Vitoria.Token;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.PathUtils;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EActivity(R.layout.activity_fala_vitoria_novo_chamado)
public class FalaVitoriaNovoChamadoActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Request code for the combined storage and camera permission request;
     * onRequestPermissionsResult routes it to permissionsResultArquivos.
     */
    public static final int COD_REQUEST_FILES = 454;
    /**
     * Request code for the location permission request made in onConnected; routed to
     * permissionsResultLocalizacao.
     */
    private static final int COD_REQUEST_LOCALIZACAO = 665;

    /* VIEWS */
    @ViewById
    TextView assunto;
    @ViewById
    LinearLayout infoInicial;
    @ViewById
    EditText descricao;
    @ViewById
    LinearLayout endereco;
    @ViewById
    EditText bairro;
    @ViewById
    EditText logradouro;
    @ViewById
    EditText referencia;
    @ViewById
    EditText numero;
    @ViewById
    EditText complemento;
    @ViewById
    LinearLayout perguntas;
    @ViewById
    Button btnNext;
    @ViewById
    ProgressBar progress;
    @ViewById
    LinearLayout layoutAll;
    @ViewById
    LinearLayout layoutArquivos;
    @ViewById
    Toolbar toolbar;

    /* EXTRAS */
    @Extra
    int idServico;

    /**
     * One of three VitoriaApi clients. afterInject gives each its own root URL, and only this one
     * carries the X-Client header used for uploads.
     */
    @RestService
    VitoriaApi arquivosApi;
    @App
    PrimeApplication app;
    /**
     * Created lazily by showDialogChamado and reused, so the upload and the submission share one
     * progress dialog.
     */
    private ProgressDialog dialogChamado;
    @Bean
    MyErrorHandler errorHandler;

    /**
     * Stays null until location updates are actually requested; onDestroy reads it to decide
     * whether there are updates to remove.
     */
    private LocationRequest mLocationRequest = null;
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Both stay 0 until onLocationChanged runs; abrirChamado attaches them only when both are
     * non-zero.
     */
    private double latitude, longitude;

    /* SERVIÇO */
    SicServico servico;
    /**
     * Null until the background fetch returns; the pick dialogs show a message instead of a list
     * while they are null or empty. logradouros is reset to null on every new bairro choice.
     */
    ArrayList<Endereco> bairros, logradouros;
    /**
     * -1 means nothing picked yet, and this is the value sent when the service waives the address.
     */
    int idBairro = -1, idLogradouro = -1;

    /**
     * Set when the address panel is shown by code, so that the focus bairro receives right after
     * is not taken as a tap that opens the dialog; the next focus change clears it.
     */
    boolean justOpenedEndereco;
    String TAG = "SicVitoria";

    /**
     * Content URI of the file the camera app writes into; kept here because onCameraResult reads
     * the photo from it, not from the result intent.
     */
    private Uri mCameraUri;
    /**
     * Attachments in the order they were added; each has a thumbnail at the same position in
     * layoutArquivos, and updatePhotos rebuilds both together.
     */
    private ArrayList<File> files;
    /**
     * File descriptors returned by the upload; null until uploadArquivos runs, which resets it on
     * each call.
     */
    private ArrayList<SicArquivo> arquivos;
    public static final int VIDEO_CAMERA_REQUEST = 173;

    /**
     * Client for the token, the service and the submission; getServico gives it the Bearer header
     * that criaChamado later needs.
     */
    @RestService
    VitoriaApi vitoriaApi;
    /**
     * Client for the bairro and logradouro lists; it never receives the Bearer header.
     */
    @RestService
    VitoriaApi enderecoApi;

    /**
     * Request code for the attachments screen, which returns the edited file list to
     * telaArquivosResult.
     */
    public static final int COD_TELA_ARQUIVOS = 2209;

    /**
     * files is created here so it is non-null before any view binding or result callback touches
     * it.
     */
    public FalaVitoriaNovoChamadoActivity() {
        files = new ArrayList<>();
    }

    /**
     * Runs once the views are bound. Without a positive idServico nothing is fetched, so setInfo
     * never runs and the panels are never filled.
     */
    @AfterViews
    void init() {
        initToolbar();

        if (idServico > 0) {
            getServico();
        }
    }

    /**
     * Runs after injection and before the views, so all three clients are configured before
     * getServico can use vitoriaApi.
     */
    @AfterInject
    void afterInject() {
        vitoriaApi.setRestErrorHandler(errorHandler);
        vitoriaApi.setRootUrl("https://dados.vitoria.es.gov.br/api/v2/");

        enderecoApi.setRestErrorHandler(errorHandler);
        enderecoApi.setRootUrl("http://dados.vitoria.es.gov.br/api/");

        arquivosApi.setRestErrorHandler(errorHandler);
        arquivosApi.setRootUrl("https://arquivos.vitoria.es.gov.br/");
        arquivosApi.setHeader("X-Client", "YOUR_X_CLIENT_KEY");
    }

    /**
     * Sets the toolbar as the action bar and routes its navigation arrow through onBackPressed, so
     * the arrow steps back one panel exactly like the back key.
     */
    @UiThread
    void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("Chamados");
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Background
    void getServico() {
        show(progress);
        Token newToken = vitoriaApi.getToken(new TokenRequest());
        if (newToken != null) {
            // The header stays on vitoriaApi, so abrirChamado's later criaChamado call is sent
            // with the same token.
            vitoriaApi.setHeader("Authorization", "Bearer " + newToken.getAccessToken());
            servico = vitoriaApi.getServicoSic(idServico);
            Log.d(TAG, "getServico: " + new Gson().toJson(servico));
            hide(progress);

            if (servico != null) {
                setInfo();
            } else {
                showToast("Não foi possível buscar dados par criar um chamado no momento.");
            }
        } else {
            hide(progress);
            showToast("Não foi possível buscar dados par criar um chamado no momento.");
        }
    }

    /**
     * Builds the panels from servico. The address panel is prepared only when the service needs
     * it, and when neither an address nor questions are needed the description panel is the last
     * step, so its button reads Confirmar at once.
     */
    @UiThread
    void setInfo() {
        if (!servico.dispensaEndereco()) {
            initEndereco();
        }

        assunto.setText(servico.getDescricao());

        if (servico.dispensaEndereco() && (servico.getOpcoes() == null || servico.getOpcoes().size() == 0)) {
            btnNext.setText("Confirmar");
        }

        if (servico.getOpcoes() != null && !servico.getOpcoes().isEmpty()) {
            addPerguntas();
        }

        layoutAll.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the source chooser only when camera and storage are both granted; otherwise asks for
     * both, and the answer returns through onRequestPermissionsResult.
     */
    @Click
    void btnArquivosClicked() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            mostrarDialogEscolha();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, COD_REQUEST_FILES);
        }
    }

    /**
     * Called with the answers to the request made in btnArquivosClicked.
     */
    void permissionsResultArquivos(@NonNull int[] grantResults) {
        // Both answers, storage and camera, must be yes, as btnArquivosClicked asks.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            mostrarDialogEscolha();
        } else {
            // permission denied
            new AlertDialog.Builder(this).setMessage("As permissões de acesso devem estar ativadas para enviar um arquivo.").setNeutralButton("Ok", null).show();
        }
    }

    /**
     * The click index follows the item order: 0 gallery, 1 photo camera, 2 video camera.
     */
    void mostrarDialogEscolha() {
        new android.support.v7.app.AlertDialog.Builder(this).setItems(new String[]{"Escolher da galeria", "Tirar foto", "Gravar vídeo"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        escolherFotoGaleria();
                        break;
                    case 1:
                        escolherFotoCamera();
                        break;
                    case 2:
                        escolherVideoCamera();
                        break;
                }
            }
        }).show();
    }

    /**
     * Opens a picker on external media; the result comes back to onGalleryResult.
     */
    void escolherFotoGaleria() {
        Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        it.setType("image/* video/*");
        startActivityForResult(it, PrimePhotoChooserHelper.GALERIA_REQUEST);
    }

    /**
     * Checks in this order: result OK with data, a non-null URI, size within the limit, then a
     * type containing image or video.
     */
    @OnActivityResult(PrimePhotoChooserHelper.GALERIA_REQUEST)
    public void onGalleryResult(int resultCode, Intent data) {
        Log.d(TAG, "onGalleryResult: " + resultCode + " " + data);
        if (resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Log.d(TAG, "onGalleryResult: uri = " + uri);
            if (uri != null) {
                // PathUtils.getFileSize is compared with 20, the limit the message below states as
                // 20MB.
                if (PathUtils.getFileSize(this, uri) <= 20) {
                    String type = null;
                    // When the result carries no MIME type, the picked URI is searched for "image"
                    // or "video" instead (a media store URI names .../images/... or .../video/...).
                    // Images are compressed in the background. Videos are attached by path, unchanged.
                    if (data.getType() != null) {
                        // Explicit MIME type from the result, such as image/jpeg, which contains
                        // "image".
                        type = data.getType();
                    } else {
                        type = data.getDataString();
                    }

                    // A type such as video/mp4 matches neither image check nor fails; it takes the
                    // video branch below.
                    if (type != null && type.contains("image")) {
                        resizeImage(uri);
                    } else if (type != null && type.contains("video")) {
                        updatePhoto(new File(PathUtils.getPath(this, uri)));
                    } else {
                        showToast("Formato do arquivo inválido");
                    }
                } else {
                    showToast("Tamanho do arquivo excede o limite de 20MB");
                }
            } else {
                showToast("Não foi possível anexar arquivo");
            }
        }
    }

    /**
     * Does nothing when IxnorioUtils.createImageFile returns null. Otherwise the file is exposed
     * through a FileProvider URI whose authority is the package name plus .Utils.MyFileProvider,
     * which has to match the provider declared for the app.
     */
    void escolherFotoCamera() {
        File file = IxnorioUtils.createImageFile(this);
        if (file != null) {
            mCameraUri = FileProvider.getUriForFile(this, getPackageName() + ".Utils.MyFileProvider", file);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraUri);
            // 20.0 * 1024 * 1024 is 20971520.0, passed as a double.
            cameraIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20.0 * 1024 * 1024);

            // Each app that can handle the capture intent is granted read and write access to the
            // URI, since the camera app must be able to write into this app's file.
            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                grantUriPermission(packageName, mCameraUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            startActivityForResult(cameraIntent, PrimePhotoChooserHelper.CAMERA_REQUEST);
        }
    }

    /**
     * A cancelled capture or a missing URI gives a toast; a successful photo is read back from
     * mCameraUri and compressed in the background.
     */
    @OnActivityResult(PrimePhotoChooserHelper.CAMERA_REQUEST)
    public void onCameraResult(int resultCode) {
        if (resultCode == RESULT_OK && mCameraUri != null) {
            Log.d(TAG, "onCameraResult: " + mCameraUri);
            resizeImage(mCameraUri);
        } else {
            showToast("Não foi possível anexar arquivo");
        }
    }

    /**
     * When no app can record video, the method returns without any message. The limit is 20 * 1024
     * * 1024L, that is 20971520 bytes as a long, and quality 0 asks the recorder for low quality.
     */
    void escolherVideoCamera() {
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            takeVideoIntent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20 * 1024 * 1024L);
            takeVideoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(takeVideoIntent, VIDEO_CAMERA_REQUEST);
        }
    }

    /**
     * Unlike the photo result, a cancelled recording shows no toast. A successful one is checked
     * against the same 20 limit and attached by its resolved path without being changed.
     */
    @OnActivityResult(VIDEO_CAMERA_REQUEST)
    void onCameraVideoResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Uri videoUri = data != null ? data.getData() : null;
            Log.d(TAG, "onCameraVideoResult: uri = " + videoUri);

            if (videoUri != null) {
                Log.d(TAG, "onCameraVideoResult: " + videoUri.getPath() + " " + PathUtils.getPath(this, videoUri));
                if (PathUtils.getFileSize(this, videoUri) <= 20) {
                    String path = PathUtils.getPath(this, videoUri);
                    Log.d(TAG, "onCameraVideoResult: " + path);
                    updatePhoto(new File(path));
                } else {
                    showToast("Tamanho do arquivo excede o limite de 20MB");
                }
            } else {
                showToast("Não foi possível anexar arquivo");
            }
        }
    }

    /**
     * Runs in the background because compressing an image reads and writes files; any exception
     * becomes the same failure toast.
     */
    @Background
    void resizeImage(Uri uri) {
        if (uri != null) {
            try {
                // Null when the uri holds no image: nothing is attached.
                File imgFile = IxnorioUtils.createCompressedImage(this, uri);
                if (imgFile != null) {
                    updatePhoto(imgFile);
                } else {
                    showToast("Não foi possível anexar arquivo");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showToast("Não foi possível anexar arquivo");
            }
        }
    }

    /**
     * Runs on the UI thread, so every change to files happens there, whichever background task
     * found the file. The file is added before the thumbnail is built, so it stays attached even
     * if building the thumbnail throws.
     */
    @UiThread
    void updatePhoto(File file) {
        files.add(file);

        try {
            ImageView imagem = new ImageView(FalaVitoriaNovoChamadoActivity.this);
            // 60 dp square thumbnail, converted to pixels for the current screen density.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(IxnorioUtils.convertDpToPixel(this, 60), IxnorioUtils.convertDpToPixel(this, 60));
            imagem.setLayoutParams(params);
            imagem.setPadding(10, 10, 10, 10);
            Glide.with(this).load(file).into(imagem);

            // Any thumbnail opens the attachments screen with the whole list, not just its own
            // file.
            imagem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FalaVitoriaArquivosActivity_.intent(FalaVitoriaNovoChamadoActivity.this).files(files).startForResult(COD_TELA_ARQUIVOS);
                }
            });
            layoutArquivos.addView(imagem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the thumbnails and the list, then re-adds each file through updatePhoto so the
     * two stay at matching positions.
     */
    @UiThread
    void updatePhotos(ArrayList<File> newFiles) {
        layoutArquivos.removeAllViews();
        files.clear();
        for (File file : newFiles) {
            updatePhoto(file);
        }
    }

    /**
     * Only a non-null list replaces the attachments; a result without the extra keeps the current
     * ones.
     */
    @OnActivityResult(COD_TELA_ARQUIVOS)
    void telaArquivosResult(@OnActivityResult.Extra ArrayList<File> files) {
        if (files != null) {
            updatePhotos(files);
        }
    }

    /**
     * Shows the progress dialog and uploads all files at once. A null response or a null file list
     * leaves arquivos empty, and the request is still sent, without attachments. abrirChamado is
     * called only after arquivos has been filled.
     */
    @Background
    void uploadArquivos() {
        Log.d(TAG, "uploadArquivos: " + files.size());
        arquivos = new ArrayList<>();
        showDialogChamado();
        ResponseArquivosVitoria response = arquivosApi.uploadArquivos(new RequestArquivosVitoria(files));
        if (response != null && response.getFiles() != null) {
            arquivos.addAll(response.getFiles());
        }
        abrirChamado();
    }

    /**
     * Starts the bairro fetch, wires the two address fields to their pick dialogs, and starts the
     * location client. Each field opens its dialog on a click and on gaining focus, because the
     * first tap on an EditText usually only gives it focus.
     */
    void initEndereco() {
        buscarBairros();

        bairro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !justOpenedEndereco) {
                    openBairroDialog();
                }
                justOpenedEndereco = false;
            }
        });
        bairro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBairroDialog();
            }
        });
        logradouro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLogradouroDialog();
            }
        });
        logradouro.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    openLogradouroDialog();
                }
            }
        });

        // The client is built once and reused if this method runs again; onConnected follows a
        // successful connect.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }

        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Fills bairros in the background; until it returns, openBairroDialog shows that no bairros
     * are available.
     */
    @Background
    void buscarBairros() {
        bairros = enderecoApi.getBairros();
    }

    /**
     * Fetches the streets of the chosen bairro and re-enables logradouro only once the list is in
     * place, since the bairro pick disables it first.
     */
    @Background
    void buscarRuas(int idBairro) {
        logradouros = enderecoApi.getLogradouros(idBairro);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logradouro.setEnabled(true);
            }
        });
    }

    /**
     * Requests high-accuracy updates only when fine or coarse location is already granted;
     * otherwise it asks for both, and the answer returns through permissionsResultLocalizacao.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "onConnected " + bundle);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCALIZACAO", "startLocationUpdates: nao ta permitido");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, COD_REQUEST_LOCALIZACAO);
        } else {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Looks only at the first answer, then checks again that fine or coarse is granted before
     * starting updates with the same settings onConnected would use.
     */
    void permissionsResultLocalizacao(@NonNull int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("LOCALIZACAO", "onRequestPermissionsResult: permission granted");
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                mLocationRequest = new LocationRequest();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended: " + i);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed: " + connectionResult.toString());
    }

    /**
     * Keeps the first fix and removes the updates at once, so the coordinates are read a single
     * time per connection.
     */
    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();

        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }

        Log.d(TAG, "onLocationChanged: lat " + latitude + " long " + longitude);
    }

    /**
     * Labels are taken from bairros in list order, so the clicked index picks the matching entry.
     * A pick disables logradouro and clears the street list until buscarRuas brings the new
     * bairro's streets.
     */
    void openBairroDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        if (bairros != null && !bairros.isEmpty()) {
            String[] bairrosS = new String[bairros.size()];
            for (int i = 0; i < bairros.size(); i++) {
                bairrosS[i] = bairros.get(i).getDescricao();
            }
            dialog.setItems(bairrosS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bairro.setText(bairros.get(which).getDescricao());
                    idBairro = bairros.get(which).getId();
                    hideKeyboard();

                    logradouro.setEnabled(false);
                    logradouros = null;
                    buscarRuas(idBairro);
                }
            });
        } else {
            dialog.setMessage("Não há bairros disponiveis");
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
            }
        }).show();
    }

    /**
     * Shows the street list of the current bairro; while no bairro has been picked, or its streets
     * are still loading, it shows only the prompt to choose a bairro.
     */
    void openLogradouroDialog() {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        if (logradouros != null && !logradouros.isEmpty()) {
            String[] ruasS = new String[logradouros.size()];
            for (int i = 0; i < logradouros.size(); i++) {
                ruasS[i] = logradouros.get(i).getDescricao();
            }
            dialog.setItems(ruasS, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    logradouro.setText(logradouros.get(which).getDescricao());
                    idLogradouro = logradouros.get(which).getId();
                    hideKeyboard();
                }
            });
        } else {
            dialog.setMessage("Escolha um bairro");
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
            }
        }).show();
    }

    /**
     * True when the service waives the address. Otherwise bairro, logradouro and numero must have
     * text, while complemento and referencia may stay empty. Only the fields' text is checked, not
     * idBairro or idLogradouro.
     */
    boolean enderecoCompleto() {
        return servico.dispensaEndereco() || (bairro.getText().length() > 0 && logradouro.getText().length() > 0 && numero.getText().length() > 0);
    }

    /**
     * Types 1 to 4 each inflate one block, numbered from 1. respondeuTudo and getRespostas read
     * child i of perguntas as the block of option i.
     */
    void addPerguntas() {
        for (int i = 0; i < servico.getOpcoes().size(); i++) {
            SicOpcao opcao = servico.getOpcoes().get(i);

            switch (opcao.getIdTipoPergunta()) {
                case 1:
                    addPerguntaDescricao(opcao, i + 1);
                    break;
                case 2:
                    addPerguntaSimNao(opcao, i + 1);
                    break;
                case 3:
                    addPerguntaEscolhaUnica(opcao, i + 1);
                    break;
                case 4:
                    addPerguntaMultiplaEscolha(opcao, i + 1);
                    break;
            }
        }
    }

    /**
     * Type 1, a free-text answer. A mandatory option gets a trailing star: option 3 with text
     * Local becomes "3. Local *".
     */
    void addPerguntaDescricao(SicOpcao opcao, int numero) {
        LinearLayout pergunta = (LinearLayout) getLayoutInflater().inflate(R.layout.pergunta_descricao, null);
        String descricao = numero + ". " + opcao.getDescricao();
        if (opcao.isObrigatoria()) {
            descricao += " *";
        }
        ((TextView) pergunta.findViewById(R.id.pergunta)).setText(descricao);
        perguntas.addView(pergunta);
    }

    /**
     * Type 2, yes or no. The radio buttons come from the inflated layout; only the label is set
     * here.
     */
    void addPerguntaSimNao(SicOpcao opcao, int numero) {
        LinearLayout pergunta = (LinearLayout) getLayoutInflater().inflate(R.layout.pergunta_simnao, null);
        String descricao = numero + ". " + opcao.getDescricao();
        if (opcao.isObrigatoria()) {
            descricao += " *";
        }
        ((TextView) pergunta.findViewById(R.id.pergunta)).setText(descricao);
        perguntas.addView(pergunta);
    }

    /**
     * Type 3, one choice. Each entry of getListaOpcoes becomes a radio button in the block's
     * radio_group, which allows only one of them to be checked.
     */
    void addPerguntaEscolhaUnica(SicOpcao opcao, int numero) {
        LinearLayout pergunta = (LinearLayout) getLayoutInflater().inflate(R.layout.pergunta_escolhaunica, null);
        String descricao = numero + ". " + opcao.getDescricao();
        if (opcao.isObrigatoria()) {
            descricao += " *";
        }
        ((TextView) pergunta.findViewById(R.id.pergunta)).setText(descricao);
        for (String escolhaPossivel : opcao.getListaOpcoes()) {
            RadioButton radioBtn = (RadioButton) getLayoutInflater().inflate(R.layout.opcao_radiobutton, null);
            radioBtn.setText(escolhaPossivel);
            ((RadioGroup) pergunta.findViewById(R.id.radio_group)).addView(radioBtn);
        }
        perguntas.addView(pergunta);
    }

    /**
     * Type 4, several choices. Checkboxes are appended straight into the block after its label,
     * which is why the readers scan its children from index 1.
     */
    void addPerguntaMultiplaEscolha(SicOpcao opcao, int numero) {
        LinearLayout pergunta = (LinearLayout) getLayoutInflater().inflate(R.layout.pergunta_multiplaescolha, null);
        String descricao = numero + ". " + opcao.getDescricao();
        if (opcao.isObrigatoria()) {
            descricao += " *";
        }
        ((TextView) pergunta.findViewById(R.id.pergunta)).setText(descricao);
        for (String escolhaPossivel : opcao.getListaOpcoes()) {
            CheckBox check = (CheckBox) getLayoutInflater().inflate(R.layout.opcao_checkbox, null);
            check.setText(escolhaPossivel);
            pergunta.addView(check);
        }
        perguntas.addView(pergunta);
    }

    /**
     * Checks only mandatory options and returns false at the first one left unanswered. Types 1 to
     * 3 expect the input widget as child 1 of the block, with the label at child 0.
     */
    boolean respondeuTudo() {
        for (int i = 0; i < servico.getOpcoes().size(); i++) {
            SicOpcao opcao = servico.getOpcoes().get(i);
            if (opcao.isObrigatoria()) {
                LinearLayout pergunta = (LinearLayout) perguntas.getChildAt(i);

                switch (opcao.getIdTipoPergunta()) {
                    case 1: // DISCURSIVA
                        EditText descricao = (EditText) pergunta.getChildAt(1);
                        if (descricao.getText().toString().isEmpty()) {
                            return false;
                        }
                        break;
                    case 2: // SIM OU NAO
                        RadioGroup radioSN = (RadioGroup) pergunta.getChildAt(1);
                        if (radioSN.getCheckedRadioButtonId() == -1) {
                            return false;
                        }
                        break;
                    case 3: // ESCOLHA UMA
                        RadioGroup radioGroup = (RadioGroup) pergunta.getChildAt(1);
                        if (radioGroup.getCheckedRadioButtonId() == -1) {
                            return false;
                        }
                        break;
                    case 4: // MULTIPLA ESCOLHA
                        boolean escolheuUm = false;
                        // Child 0 is the label, so the scan starts at 1; one checked box is
                        // enough.
                        for (int k = 1; k < pergunta.getChildCount(); k++) {
                            CheckBox check = (CheckBox) pergunta.getChildAt(k);
                            if (check.isChecked()) {
                                escolheuUm = true;
                                break;
                            }
                        }
                        if (!escolheuUm) return false;
                        break;
                }
            }
        }
        return true;
    }

    /**
     * Returns null when the service has no options, and otherwise one SicOpcao per answered
     * option, pairing the option id with the answer text. Unanswered optional options are left
     * out.
     */
    ArrayList<SicOpcao> getRespostas() {
        ArrayList<SicOpcao> respostas = null;
        if (servico.getOpcoes() != null && !servico.getOpcoes().isEmpty()) {
            respostas = new ArrayList<>();
            for (int i = 0; i < servico.getOpcoes().size(); i++) {
                SicOpcao opcao = servico.getOpcoes().get(i);
                LinearLayout pergunta = (LinearLayout) perguntas.getChildAt(i);

                switch (opcao.getIdTipoPergunta()) {
                    case 1: // DISCURSIVA
                        EditText descricao = (EditText) pergunta.getChildAt(1);
                        String descServer = descricao.getText().toString();
                        if (!descServer.isEmpty()) {
                            respostas.add(new SicOpcao(opcao.getId(), descServer));
                        }
                        break;
                    case 2: // SIM OU NAO
                        RadioGroup radioSN = (RadioGroup) pergunta.getChildAt(1);
                        // The checked id is looked up inside the group to read the chosen button's
                        // label as the answer.
                        if (radioSN.getCheckedRadioButtonId() != -1) {
                            respostas.add(new SicOpcao(opcao.getId(), ((RadioButton) radioSN.findViewById(radioSN.getCheckedRadioButtonId())).getText().toString()));
                        }
                        break;
                    case 3: // ESCOLHA UMA
                        RadioGroup radioGroup = (RadioGroup) pergunta.getChildAt(1);
                        if (radioGroup.getCheckedRadioButtonId() != -1) {
                            respostas.add(new SicOpcao(opcao.getId(), ((RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString()));
                        }
                        break;
                    case 4: // MULTIPLA ESCOLHA
                        // Checked boxes A and C build "A,C,"; the substring below drops the final
                        // comma to send "A,C".
                        String opcoesMult = "";
                        for (int k = 1; k < pergunta.getChildCount(); k++) {
                            CheckBox check = (CheckBox) pergunta.getChildAt(k);
                            if (check.isChecked()) {
                                opcoesMult += check.getText().toString() + ",";
                            }
                        }
                        if (!opcoesMult.isEmpty()) {
                            respostas.add(new SicOpcao(opcao.getId(), opcoesMult.substring(0, opcoesMult.length() - 1)));
                        }
                        break;
                }
            }
        }
        return respostas;
    }

    /**
     * Steps back one panel: from the description it finishes, from the address it returns to the
     * description, and from the questions it returns to the address, or to the description when
     * the address is waived. The button text goes back to Próximo each time.
     */
    @Override
    public void onBackPressed() {
        if (infoInicial.getVisibility() == View.VISIBLE) {
            finish();
        } else if (endereco.getVisibility() == View.VISIBLE) {
            infoInicial.setVisibility(View.VISIBLE);
            endereco.setVisibility(View.GONE);
            btnNext.setText("Próximo");
        } else {
            if (servico.dispensaEndereco()) {
                infoInicial.setVisibility(View.VISIBLE);
            } else {
                // The address panel is shown by code here, so its next focus change must not open
                // the bairro dialog.
                justOpenedEndereco = true;
                endereco.setVisibility(View.VISIBLE);
            }
            perguntas.setVisibility(View.GONE);
            btnNext.setText("Próximo");
        }
    }

    /**
     * Validates the visible panel and either moves to the next one or submits. A submission
     * uploads first when there are attachments, or calls abrirChamado directly when there are
     * none.
     */
    @Click
    void btnNextClicked() {
        if (infoInicial.getVisibility() == View.VISIBLE) { // DESCRICAO
            if (descricao.getText().length() <= 0) {
                showToast("Preencha a descrição do chamado");
            } else {
                if (!servico.dispensaEndereco()) {
                    infoInicial.setVisibility(View.GONE);
                    // A street is already filled only when the user has been on this panel before;
                    // the flag then keeps the focus the panel receives from opening the bairro
                    // dialog again.
                    if (!logradouro.getText().toString().isEmpty()) {
                        justOpenedEndereco = true;
                    }
                    endereco.setVisibility(View.VISIBLE);
                    if (servico.getOpcoes() == null || servico.getOpcoes().isEmpty()) {
                        btnNext.setText("Confirmar");
                    }
                } else if (servico.getOpcoes() != null && servico.getOpcoes().size() > 0) {
                    infoInicial.setVisibility(View.GONE);
                    perguntas.setVisibility(View.VISIBLE);
                    btnNext.setText("Confirmar");
                } else {
                    if (files != null && !files.isEmpty()) {
                        uploadArquivos();
                    } else {
                        abrirChamado();
                    }
                }
            }
        } else if (endereco.getVisibility() == View.VISIBLE) { // ENDERECO
            if (!enderecoCompleto()) {
                showToast("Preencha o endereço completo");
            } else {
                if (servico.getOpcoes() != null && !servico.getOpcoes().isEmpty()) {
                    endereco.setVisibility(View.GONE);
                    perguntas.setVisibility(View.VISIBLE);
                    btnNext.setText("Confirmar");
                } else {
                    if (files != null && !files.isEmpty()) {
                        uploadArquivos();
                    } else {
                        abrirChamado();
                    }
                }
            }
        } else { // RESPOSTAS
            if (!respondeuTudo()) {
                showToast("Responda todas as perguntas obrigatórias");
            } else {
                if (files != null && !files.isEmpty()) {
                    uploadArquivos();
                } else {
                    abrirChamado();
                }
            }
        }
    }

    /**
     * Runs in the background and copies name, email, phone and CPF from the app's user into a new
     * Usuario for the request. On success it shows a toast, sets RESULT_OK and finishes; on a null
     * response the activity stays open so the user can try again.
     */
    @Background
    void abrirChamado() {
        Usuario usuario = app.getUsuario();
        Usuario usuarioEnviar = new Usuario(usuario.getNome(), usuario.getEmail(), usuario.getTelefone(), usuario.getCpf());
        SicInfoChamado chamado = new SicInfoChamado(descricao.getText().toString(), idBairro, idLogradouro, numero.getText().toString(), complemento.getText().toString(), referencia.getText().toString(), servico.getId(), usuarioEnviar);
        if (arquivos != null && !arquivos.isEmpty()) {
            chamado.setArquivos(arquivos);
        }
        chamado.setRespostas(getRespostas());
        // A zero in either coordinate is taken to mean no fix arrived, and no location is sent.
        if (latitude != 0 && longitude != 0) {
            chamado.setLocalizacao(latitude, longitude);
        }
        try {
            // The request is serialized with Jackson only for the log; a serialization error is
            // printed and the submission goes on.
            Log.d(TAG, "btnNextClicked: " + new ObjectMapper().writeValueAsString(chamado));
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        showDialogChamado();

        SicChamado chamadoAberto = vitoriaApi.criaChamado(chamado);

        hideDialogChamado();

        Log.d(TAG, "btnNextClicked: response chamado " + new Gson().toJson(chamadoAberto));
        if (chamadoAberto != null) {
            showToast("Chamado enviado com sucesso!");
            setResult(RESULT_OK);
            finish();
        } else {
            showToast("Não foi possível enviar seu chamado no momento");
        }
    }

    /**
     * Both uploadArquivos and abrirChamado call this, so the isShowing check keeps the single
     * dialog from being shown twice; it cannot be cancelled by the user.
     */
    @UiThread
    void showDialogChamado() {
        if (dialogChamado == null) {
            dialogChamado = new ProgressDialog(this);
            dialogChamado.setMessage("Enviando seu chamado...");
            dialogChamado.setCancelable(false);
        }

        if (!dialogChamado.isShowing()) {
            dialogChamado.show();
        }
    }

    @UiThread
    void hideDialogChamado() {
        if (dialogChamado != null && dialogChamado.isShowing())
            dialogChamado.dismiss();
    }

    @UiThread
    void show(View v) {
        v.setVisibility(View.VISIBLE);
    }

    @UiThread
    void hide(View v) {
        v.setVisibility(View.GONE);
    }

    /**
     * Does nothing when no view has focus, since there is then no window token to close the
     * keyboard with.
     */
    void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Posted to the main thread, so the background methods can report errors directly.
     */
    @UiThread
    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Updates are only removed if a request was made, which mLocationRequest marks. Without
        // location permission it stays null. The client is then disconnected.
        if (mGoogleApiClient != null && mLocationRequest != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        // The client is disconnected whenever it was built, whether or not updates were requested.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Routes each permission answer by its request code; answers to other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case COD_REQUEST_FILES:
                permissionsResultArquivos(grantResults);
                break;
            case COD_REQUEST_LOCALIZACAO:
                permissionsResultLocalizacao(grantResults);
                break;
        }
    }

}
