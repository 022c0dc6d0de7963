/*
 * Shows one event passed in as the evento argument. init sets a fixed title and then setupEvento
 * fills the title, description, start, end and address text views. It also fills the image, a
 * static map from the coordinates, and a child gallery for a non-empty photo list, and hides
 * sharing when there is no link. Three click handlers act on the same event: the map opens a
 * route, the agenda view creates a calendar entry from the start and end, and the share button
 * sends the title, start time and link.
 */
package br.com.ixnorio.primespotcity.Fragments.Details;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primelanlib.Utils.IxnorioUtils;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment;
import br.com.ixnorio.primespotcity.Fragments.GalleryFragment_;
import br.com.ixnorio.primespotcity.Models.ContentType;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemEvento;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.StringRes;

/**
 * Fragmento que aparece nos detalhes de um evento;
 */
@EFragment(R.layout.fragment_details_evento)
public class DetailsEventosFragment extends DetailsMediaFragment {
    @StringRes
    String staticMapUrl;
    @ViewById
    LinearLayout gallery_fragment_root, map_root;
    @ViewById
    ImageView map;
    /**
     * Each of these is filled through IxnorioUtils.setTextView with one event field.
     */
    @ViewById
    TextView
            title,
            description,
            inicio,
            fim,
            endereco;

    @ViewById
    LinearLayout button_share;


    @FragmentArg
    ItemEvento evento;

    public DetailsEventosFragment() {
        // Tags the screen as ContentType.EVENTOS through the inherited contentType field.
        contentType = ContentType.EVENTOS;
    }

    @Override
    void init(){
        // The screen title is the fixed word "Evento"; the event's own name goes into the title
        // TextView instead.
        setTitle("Evento");
        setupEvento();
    }

    void setupEvento(){

        IxnorioUtils.setTextView(evento.getTitle(), title);
        IxnorioUtils.setTextView(evento.getDescricao(), description);
        // Date and time are separate fields on the event, combined into one string by
        // getDateTimeAsString; the end time below is built the same way.
        IxnorioUtils.setTextView(
                IxnorioUtils.getDateTimeAsString(evento.getDataInicio(), evento.getHoraInicio()),
                inicio
        );
        IxnorioUtils.setTextView(
                IxnorioUtils.getDateTimeAsString(evento.getDataFim(), evento.getHoraFim()),
                fim
        );
        IxnorioUtils.setTextView(evento.getEndereco(), endereco);

        //Propaga imagem--
        if(!evento.getImage().isEmpty()) {
            IxnorioUtils.setImageWithProgressiveJpeg(image, evento.getImage());
        }
        else {
            // With an empty image string the inherited imageIsNull takes over instead of a load.
            imageIsNull();
        }

        //Propaga mapa--
        if( evento.getLatitude() != null && evento.getLongitude() != null ) {
            map_root.setVisibility(View.VISIBLE);
            String coords = evento.getLatitude() + "," + evento.getLongitude();
            map.setVisibility(View.VISIBLE);
            // For latitude -20.3 and longitude -40.3, coords is "-20.3,-40.3", inserted into the
            // staticMapUrl pattern.
            String mapUrl = String.format(staticMapUrl, coords);
            Glide
                    .with(this)
                    .load(mapUrl)
                    .into(map);
        }

        //Propaga galeria--
        ArrayList<GalleryImage> galeria = evento.getGaleriaFotos();
        if(galeria!=null && !galeria.isEmpty()){
            gallery_fragment_root.setVisibility(View.VISIBLE);
            GalleryFragment galleryFragment = GalleryFragment_
                    .builder()
                    .photoGallery(galeria)
                    .build();
            FragmentManager fragmentManager = getChildFragmentManager();
            // replace swaps out any gallery already in the container, so galleries do not stack.
            fragmentManager.beginTransaction().replace(R.id.gallery_fragment_root, galleryFragment).commit();

        }

        // The share button is hidden only when there is no link, since buttonShareClicked sends
        // that link.
        if(evento.getLink()==null){
            button_share.setVisibility(View.GONE);
        }


    }

    @Click
    public void mapClicked(){
        IxnorioUtils.routeIntent(getActivity(), evento.getTitulo(), evento.getLatitude(), evento.getLongitude());
    }

    @Click
    public void agendaClicked(){
        // Start and end are each passed as the date field, one space, then the time field, with
        // the title and address.
        IxnorioUtils.calendarIntent(getActivity(), evento.getTitulo(),evento.getEndereco() , evento.getDataInicio() + " " + evento.getHoraInicio(), evento.getDataFim() +" " + evento.getHoraFim());

    }

    @Click
    public void buttonShareClicked(){
        // Shared text is the title, a newline, then the formatted start; the link goes as a
        // separate argument.
        IxnorioUtils.shareIntent(getActivity(),evento.getTitle() + "\n"+ IxnorioUtils.getDateTimeAsString(evento.getDataInicio(), evento.getHoraInicio()), evento.getLink());
    }
}
