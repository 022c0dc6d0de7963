/*
 * Shows one news item: fills the title, date, HTML body, header image, optional photo gallery and
 * share controls from the noticia argument. When the screen was opened from a notification, it
 * also reports that receipt to the web service. init drives the flow once views are bound.
 * afterInject configures the REST client before any request is made, and enviaNotificacaoRecebida
 * runs off the UI thread. The click handlers all reuse the item's link, to open it in a browser,
 * share it, or send it through WhatsApp.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemNoticia;
import br.com.ixnorio.primespotcity.Models.NotificacaoRecebida;
import br.com.ixnorio.primespotcity.Models.Status;
import br.com.ixnorio.primespotcity.PrimeApplication;
import br.com.ixnorio.primespotcity.R;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.fragment_details_noticia)
public class DetailsNoticiasFragment extends DetailsMediaFragment {
    @ViewById
    TextView title, data;
    @ViewById
    WebView text;
    @ViewById
    View whatsapp;
    @ViewById
    LinearLayout gallery_fragment_root, share_container, continuar;

    @FragmentArg
    ItemNoticia noticia;

    @FragmentArg
    boolean abriuNotificacao;

    @RestService
    RestApi restApi;

    @Bean
    MyErrorHandler errorHandler;

    @App
    PrimeApplication app;

    /**
     * Sets the inherited contentType to news as soon as the instance exists, before any lifecycle
     * step runs.
     */
    public DetailsNoticiasFragment() {
        contentType = ContentType.NOTICIAS;
    }

    /**
     * Works on the bound views, so it must run after view lookup. The receipt is sent only when
     * abriuNotificacao is true, and that field stays false when the argument is absent.
     */
    @Override
    void init(){

        // The "continue" button is hidden only in the Viana build
        if("Aracruz".equals("Viana")) {
            continuar.setVisibility(View.GONE);
        }

        setTitle("Notícia");
        setupNoticias();

        if(abriuNotificacao){
            enviaNotificacaoRecebida();
        }
    }

    @AfterInject
    void afterInject(){
        // The error handler and the root URL from the ws_url string must be set before the first
        // request, which is why this runs right after the client is created.
        restApi.setRestErrorHandler(errorHandler);
        restApi.setRootUrl(getString(R.string.ws_url));
    }

    void setupNoticias(){
        // A null body becomes an empty string, so the WebView is always given content rather than
        // being skipped.
        if(noticia.getTexto() == null){
            IxnorioUtils.setWebView("", text);
        } else {
            IxnorioUtils.setWebView(noticia.getTexto(), text);
        }

        IxnorioUtils.setTextView(noticia.getTitulo(), title);
        IxnorioUtils.setTextView(noticia.getData(), data);

        Log.d("Noticia", "setupNoticias: " + noticia.getImage());
        // A non-empty image URL is loaded progressively; an empty one hands off to imageIsNull.
        if(!noticia.getImage().isEmpty()){
            IxnorioUtils.setImageWithProgressiveJpeg(image, noticia.getImage());
        } else {
           imageIsNull();
        }

        ArrayList<GalleryImage> galeria = noticia.getGaleriaFotos();
        // The gallery container stays hidden unless there is at least one photo. The
        // GalleryFragment is added through the child fragment manager, so it is nested inside this
        // fragment and replaces whatever the container held.
        if(galeria != null && !galeria.isEmpty()) {
            gallery_fragment_root.setVisibility(View.VISIBLE);

            GalleryFragment galleryFragment = GalleryFragment_.builder().photoGallery(galeria).build();
            FragmentManager fragmentManager = getChildFragmentManager();
            fragmentManager.beginTransaction().replace(R.id.gallery_fragment_root, galleryFragment).commit();
        }

        Log.d("Noticias", "setupNoticias: link " + noticia.getLink() );
        // With no link, both the share area and the continue button are hidden. With a link, only
        // the WhatsApp button is hidden, and only when canOpenWhatsapp reports it cannot handle
        // this title and link.
        if(noticia.getLink() == null){
            share_container.setVisibility(View.GONE);
            continuar.setVisibility(View.GONE);
        } else if(!IxnorioUtils.canOpenWhatsapp(getActivity(), noticia.getTitle(), noticia.getLink())) {
            whatsapp.setVisibility(View.GONE);
        }
    }

    @Click
    public void continuarClicked() {
        IxnorioUtils.webIntent(getActivity(), noticia.getLink());
    }

    @Click
    public void shareClicked() {
        IxnorioUtils.shareIntent(getActivity(), noticia.getTitle(), noticia.getLink());
    }

    @Click
    public void whatsappClicked() {
        IxnorioUtils.shareWhatsapp(getActivity(), noticia.getTitle(), noticia.getLink());
    }

    /**
     * Builds a receipt of type NOTICIA with the title and link, and adds the user's name only when
     * someone is logged in. The Status the server returns is only logged.
     */
    @Background
    void enviaNotificacaoRecebida() {
        if(noticia != null) {
            NotificacaoRecebida notificacaoRecebida = new NotificacaoRecebida("NOTICIA", noticia.getTitulo(),
                    noticia.getLink());

            if(app.isLoggedIn()){
                notificacaoRecebida.setUsuario(app.getUsuario().getNome());
            }
            Status resposta = restApi.enviaNotificacaoRecebida(notificacaoRecebida);
            Log.d("Notificacao_Noticia", "enviaNotificacaoRecebida: " + resposta);
        }
    }
}
