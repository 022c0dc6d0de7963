/*
 * Extends NewTicketFragment by filling its injected fields, binding its views and click handlers,
 * and moving chosen methods onto the main thread or a background thread. onCreate installs this
 * class's own notifier while init_ runs, so the fragment registers itself as a view listener
 * there. Then onViewCreated fires that notifier, which calls onViewChanged to look up views,
 * attach clicks and finally call init(). Methods that touch the UI run inline when already on the
 * main thread and are posted otherwise, while loadCategorias, getAddressFromLocation and
 * createOcorrencia always run on BackgroundExecutor. onDestroyView drops every view reference.
 */
package br.com.ixnorio.primespotcity.Fragments.eSic;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.ixnorio.primespotcity.Api.MyErrorHandler_;
import br.com.ixnorio.primespotcity.Api.RestApi_;
import br.com.ixnorio.primespotcity.PrimeApplication_;
import br.com.ixnorio.primespotcity.R;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper;
import br.com.ixnorio.primespotcity.Utils.PrimePhotoChooserHelper_;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.File;
import java.util.HashMap;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NewTicketFragment_
    extends NewTicketFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the fragment, which internalFindViewById searches; it is null before
     * onCreateView and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so init_ must run
        // between the two replaceNotifier calls for this fragment to land in
        // onViewChangedNotifier_. Restoring the previous notifier afterwards keeps later
        // registrations elsewhere from reaching it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the injected fields are already set when the superclass's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before the view exists every lookup yields null, which the null checks in onViewChanged
        // tolerate.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass may supply its own view. Only when it returns null is the layout
        // inflated, with attachToRoot false because the fragment manager attaches it.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_esic_novo_ticket, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these fields keeps the fragment from holding a destroyed view hierarchy while
        // it stays alive, for example on the back stack.
        contentView_ = null;
        buttonLocation = null;
        spinner1 = null;
        spinner2 = null;
        toolbar = null;
        emptyElement = null;
        solicitacaoIdText = null;
        solicitacaoDescription = null;
        solicitacaoDate = null;
        telefone = null;
        endereco = null;
        texto = null;
        sendButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity is non-null here because init_ runs from onCreate, after attachment.
        locationManager = ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE));
        application = PrimeApplication_.getInstance();
        myErrorHandler = MyErrorHandler_.getInstance_(getActivity());
        fotoHelper = PrimePhotoChooserHelper_.getInstance_(getActivity());
        restApi = new RestApi_(getActivity());
        // Called last, so afterInject can rely on restApi, myErrorHandler, fotoHelper and the
        // other fields set above.
        afterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged on each listener registered with this notifier, which is this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static NewTicketFragment_.FragmentBuilder_ builder() {
        return new NewTicketFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout has no view with that id, and the casts pass null
        // through.
        buttonLocation = hasViews.internalFindViewById(R.id.button_location);
        spinner1 = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinner1));
        spinner2 = ((MaterialSpinner) hasViews.internalFindViewById(R.id.spinner2));
        toolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        emptyElement = ((TextView) hasViews.internalFindViewById(R.id.emptyElement));
        solicitacaoIdText = ((TextView) hasViews.internalFindViewById(R.id.solicitacao_id_text));
        solicitacaoDescription = ((TextView) hasViews.internalFindViewById(R.id.solicitacao_description));
        solicitacaoDate = ((TextView) hasViews.internalFindViewById(R.id.solicitacao_date));
        telefone = ((EditText) hasViews.internalFindViewById(R.id.telefone));
        endereco = ((EditText) hasViews.internalFindViewById(R.id.endereco));
        texto = ((EditText) hasViews.internalFindViewById(R.id.texto));
        sendButton = ((Button) hasViews.internalFindViewById(R.id.send_button));
        if (buttonLocation!= null) {
            buttonLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewTicketFragment_.this.buttonLocationClicked();
                }

            }
            );
        }
        if (sendButton!= null) {
            sendButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    NewTicketFragment_.this.sendButtonClicked();
                }

            }
            );
        }
        // init() runs only after every view field and both click listeners are in place.
        init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass sees the result first. Camera and gallery codes are then dispatched, and
        // any other code is ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PrimePhotoChooserHelper.CAMERA_REQUEST:
                onCameraResult(resultCode);
                break;
            case PrimePhotoChooserHelper.GALERIA_REQUEST:
                onGalleryResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void setupCategoriasSpinner() {
        // On the main thread the call runs inline. From any other thread it is posted with no
        // delay. Either way it is skipped once the fragment has no activity.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setupCategoriasSpinner();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        NewTicketFragment_.super.setupCategoriasSpinner();
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void setupSubcategoriasSpinner() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.setupSubcategoriasSpinner();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        NewTicketFragment_.super.setupSubcategoriasSpinner();
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void setEndereco(final String address) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                // address is final so the posted runnable sees the same value the caller passed.
                super.setEndereco(address);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        NewTicketFragment_.super.setEndereco(address);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void dismissDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                super.dismissDialog();
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        NewTicketFragment_.super.dismissDialog();
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    public void finishCreate(final HashMap<String, Integer> result, final File fileToDelete) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (getActivity()!= null) {
                // result and fileToDelete are handed to the superclass unchanged, on the main
                // thread.
                super.finishCreate(result, fileToDelete);
            }
        } else {
            UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    if (getActivity()!= null) {
                        NewTicketFragment_.super.finishCreate(result, fileToDelete);
                    }
                }

            }
            , 0L);
        }
    }

    @Override
    void semCategorias() {
        // Always posted, even from the main thread, so it runs after the current call returns. It
        // is skipped if the fragment has no activity by then.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                if (getActivity()!= null) {
                    NewTicketFragment_.super.semCategorias();
                }
            }

        }
        , 0L);
    }

    @Override
    void enableSendButton(final boolean enable) {
        // Always posted, even from the main thread, and unlike the methods above it has no
        // activity check.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewTicketFragment_.super.enableSendButton(enable);
            }

        }
        , 0L);
    }

    @Override
    void showToast(final String msg) {
        // msg is captured and shown through the superclass on the main thread after the current
        // call returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewTicketFragment_.super.showToast(msg);
            }

        }
        , 0L);
    }

    @Override
    void showDialog() {
        // Posted like enableSendButton, so the dialog appears only after the current main-thread
        // work ends.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                NewTicketFragment_.super.showDialog();
            }

        }
        , 0L);
    }

    @Override
    public void loadCategorias() {
        // Returns at once. The superclass body runs on a BackgroundExecutor thread with empty id
        // and serial and no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Any Throwable from the superclass body is passed to the default
                    // uncaught-exception handler along with the worker thread.
                    NewTicketFragment_.super.loadCategorias();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getAddressFromLocation(final double lat, final double lng) {
        // lat and lng are captured so the lookup uses the coordinates given at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewTicketFragment_.super.getAddressFromLocation(lat, lng);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void createOcorrencia() {
        // Off the main thread, any UI updates made inside the superclass body must go through the
        // main-thread methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    NewTicketFragment_.super.createOcorrencia();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects fragment arguments in args, and build() returns this subclass so all of the wiring
     * above applies.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, NewTicketFragment>
    {


        @Override
        public NewTicketFragment build() {
            NewTicketFragment_ fragment_ = new NewTicketFragment_();
            // Arguments are attached before the fragment is returned, and so before it can be
            // added to an activity.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
