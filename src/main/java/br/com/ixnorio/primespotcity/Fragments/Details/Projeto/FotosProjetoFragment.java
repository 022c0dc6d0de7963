/*
 * Loads a project's photo gallery and shows it as a three-column grid of thumbnails. Once the
 * views exist, init starts getFotos on a background thread, which fetches the project again
 * through the REST client by its id. The photos are then handed to setFotos on the UI thread.
 * Tapping a thumbnail opens the gallery screen at that photo. The root URL and error handler are
 * set on restApi in afterInject, before any request can run.
 */
package br.com.ixnorio.primespotcity.Fragments.Details.Projeto;

import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.ixnorio.primelanlib.Gallery.GalleryActivity_;
import br.com.ixnorio.primelanlib.Gallery.GalleryImage;
import br.com.ixnorio.primespotcity.Api.MyErrorHandler;
import br.com.ixnorio.primespotcity.Api.RestApi;
import br.com.ixnorio.primespotcity.Models.ListItem.ItemProjeto;
import br.com.ixnorio.primespotcity.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.rest.spring.annotations.RestService;

@EFragment(R.layout.projeto_fotos)
public class FotosProjetoFragment extends Fragment {

    String TAG = FotosProjetoFragment.class.getSimpleName();

    @Bean MyErrorHandler myErrorHandler;

    @RestService RestApi restApi;

    @FragmentArg ItemProjeto projeto;

    @ViewById RecyclerView gridView;

    @ViewById TextView emptyView;

    @AfterInject
    void afterInject() {
        // Must run before getFotos; the request depends on the root URL and on myErrorHandler set
        // here.
        restApi.setRootUrl(getString(R.string.ws_url));
        restApi.setRestErrorHandler(myErrorHandler);
    }

    @AfterViews
    void init() {
        getFotos();
    }

    @Background
    void getFotos() {
        // Needs projeto and its id to be non-null, since getId() is dereferenced here.
        ItemProjeto response = restApi.getProjeto(projeto.getId().toString());
        // A missing response or gallery becomes an empty list, which setFotos treats as having
        // nothing to show.
        if (response != null && response.getGaleriaFotos() != null)
            setFotos(response.getGaleriaFotos());
        else
            setFotos(new ArrayList<GalleryImage>());
    }

    @UiThread
    public void setFotos(ArrayList<GalleryImage> fotos) {
        // With no photos the grid stays unset and emptyView keeps its layout visibility.
        if (fotos != null && !fotos.isEmpty()) {
            GalleryAdapter adapter = new GalleryAdapter(fotos);
            // Sets a grid layout manager with three columns; a new adapter and manager are set on
            // each call.
            gridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            gridView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        }
    }

    public class GalleryAdapter extends RecyclerView.Adapter<GalleryViewHolder> {

        /**
         * After construction it holds the caller's list, and the same list is passed to the
         * gallery screen on click.
         */
        private ArrayList<GalleryImage> mItems = new ArrayList<>();

        public GalleryAdapter(ArrayList<GalleryImage> items) {this.mItems = items;}

        @Override
        public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GalleryViewHolder(getLayoutInflater().inflate(R.layout.grid_gallery_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
            // Loads the thumb URL with a launcher-icon placeholder, first shows a copy at 10% of
            // the full size, and caches the final transformed image on disk.
            Glide.with(FotosProjetoFragment.this)
                    .load(mItems.get(position).getThumb())
                    .placeholder(R.mipmap.ic_launcher)
                    .thumbnail(0.1f)
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .listener(new LoggingListener<>())
                    .into(holder.imagem);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time becomes the gallery's starting index,
                    // together with the full list.
                    GalleryActivity_.intent(getActivity()).galleryImageList(mItems).position(position).start();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        public class LoggingListener<T, R> implements RequestListener<T, R> {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                Log.d("GLIDE", String.format(Locale.ROOT, "onException(%s, %s, %s, %s)", e, model, target, isFirstResource), e);
                return false;
            }
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.d("GLIDE", String.format(Locale.ROOT, "onResourceReady(%s, %s, %s, %s, %s)", resource, model, target, isFromMemoryCache, isFirstResource));
                return false;
            }
        }
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder {

        ImageView imagem;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            // Looks up the image view once per holder so later binds don't search the view tree
            // again.
            imagem = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
